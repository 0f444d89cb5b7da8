/*
 * Stand-in for the WeChat SDK's WXMediaMessage (not served): the shared message, a media object
 * with a title, a description and a thumbnail given as encoded image bytes.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * The content of a shared message, e.g. {@link WXWebpageObject}.
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

/*
 * Serializable holder for a list of hot tags, each with text, counts, timestamps and picture,
 * thumbnail and banner URLs and sizes.
 */
package me.pinv.pin.shaiba.modules.square.network;

import java.io.Serializable;
import java.util.List;

public class HotTagsResult implements Serializable {
  public List<HotTag> hotList;

  /**
   * The picture, thumbnail and banner sizes are kept as strings, while count is an int and the two
   * times are longs, so any arithmetic on sizes needs parsing first.
   */
  public static class HotTag implements Serializable {
    public String bannerHeight;

    public String bannerWidth;

    public int count;

    public long createTime;

    public String description;

    public String name;

    public String picHeight;

    public String picUrl;

    public String picWidth;

    public boolean showPhoto;

    public String thumbnailsHeight;

    public String thumbnailsUrl;

    public String thumbnailsWidth;

    public long updateTime;
  }

}

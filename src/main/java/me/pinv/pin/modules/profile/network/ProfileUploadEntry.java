/*
 * Plain data holder for a profile upload: head image, nickname and sex as public fields, with a
 * nested result type that wraps this entry in the shared HTTP result base.
 */
package me.pinv.pin.modules.profile.network;

import me.pinv.pin.network.base.BaseHttpResult;

public class ProfileUploadEntry {
    public String headImage;
    public String nick;
    public int sex;

    @Override
    public String toString() {
        return "ProfileUploadEntry{" +
                "headImage='" + headImage + '\'' +
                ", nick='" + nick + '\'' +
                ", sex=" + sex +
                '}';
    }

    public static class ProfileUploadResult extends BaseHttpResult<ProfileUploadEntry> {

    }
}

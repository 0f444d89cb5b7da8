/*
 * Serializable payload returned by a profile upload: the resulting head image and nickname plus
 * the user record. toString prints all three fields, including the user's own string form.
 */
package me.pinv.pin.modules.profile.network;

import java.io.Serializable;

import me.pinv.pin.shaiba.modules.login.network.UserInfo;

public class ProfileUploadResult implements Serializable {

    public String headImage;
    public String nick;

    public UserInfo user;

    @Override
    public String toString() {
        return "ProfileUploadResult{" +
                "headImage='" + headImage + '\'' +
                ", nick='" + nick + '\'' +
                ", user=" + user +
                '}';
    }
}

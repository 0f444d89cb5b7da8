/*
 * Serializable upgrade payload holding a version code, a download URL and a change description as
 * strings, with a toString that quotes each value.
 */
package me.pinv.pin.shaiba.modules.shaiba.network;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {
    public String vcode;	//版本号
    public String url;	//下载地址
    public String description;	//更新内容

    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "vcode='" + vcode + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}

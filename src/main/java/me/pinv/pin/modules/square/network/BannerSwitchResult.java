/*
 * Holds the banner switch as text; isBannerSwitch is true only for exactly "true", so null or
 * "TRUE" read as off.
 */
package me.pinv.pin.modules.square.network;

import java.io.Serializable;

public class BannerSwitchResult implements Serializable {

	public String bannerSwitch;

	public boolean isBannerSwitch() {
		return "true".equals(bannerSwitch);
	}
}

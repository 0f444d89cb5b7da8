/*
 * Serializable wrapper around one Banner; toString nests the banner's own text.
 */
package me.pinv.pin.modules.square.network;

import java.io.Serializable;

public class BannerInfo implements Serializable{
	
	public Banner banner;

	@Override
	public String toString() {
		return "BannerInfo{" +
				"banner=" + banner +
				'}';
	}
}

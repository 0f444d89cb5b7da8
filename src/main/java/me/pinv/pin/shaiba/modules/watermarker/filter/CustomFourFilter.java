/*
 * Passes the context and an empty string to the IFImageFilter constructor and adds no behavior of
 * its own.
 */
package me.pinv.pin.shaiba.modules.watermarker.filter;

import android.content.Context;

import me.pinv.pin.xhs_filter.IFImageFilter;

public class CustomFourFilter extends IFImageFilter {
	public CustomFourFilter(Context context) {
		super(context, "");
	}
}

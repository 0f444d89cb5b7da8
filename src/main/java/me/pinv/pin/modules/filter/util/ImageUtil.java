/*
 * Loads asset files bundled with the app as a Drawable or a Bitmap, and converts packed colors to
 * opaque RGB. Both loaders open the asset with try-with-resources, so the stream closes on success
 * or failure. An IOException is logged as a warning and the loader returns null.
 */
package me.pinv.pin.modules.filter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import me.pinv.pin.support.log.Logger;

public class ImageUtil {
	
    public static Drawable getDrawableByIcon(Context context, String path){
    	Drawable d = null; 
    	try (InputStream i = context.getAssets().open(path)) {
    		d = Drawable.createFromStream(i, "assert");
		} catch (IOException e) {
			Logger.w("ImageUtil getDrawableByIcon error:" + e.toString());
		}
    	return d;
	}
    
    public static Bitmap getBitmapByIcon(Context context, String path){
    	Bitmap b = null; 
    	try (InputStream i = context.getAssets().open(path)) {
            b = BitmapFactory.decodeStream(i);
		} catch (IOException e) {
			Logger.w("ImageUtil getBitmapByIcon error:" + e.toString());
		}
    	return b;
	}
    
    /**
     * Drops the alpha channel and returns the color as opaque RGB.
     */
    public static int transferColor(int color){
    	// The masks and shifts split out each channel. For example, 0x80123456 gives red 0x12,
    	// green 0x34 and blue 0x56, and Color.rgb then sets alpha to 0xFF.
    	int red = (color & 0x00ff0000) >> 16;
        int green = (color & 0x0000ff00) >> 8;
        int blue = (color & 0x000000ff);
        return Color.rgb(red, green, blue);
    }
}

/*
 * Serializable record for one image: its full-size and thumbnail URLs, a free-form parameter
 * string, a pixel size and an integer type code. ImagesViewerFragment stores a list of these in
 * its argument Bundle.
 */
package me.pinv.pin.modules.imagedetail;

import java.io.Serializable;

/**
 * hold the image url
 * 
 */
public class ImageMedia implements Serializable {
	
    public String mContentResourceUrl;
    public String mContentThumbnailUrl;
    public String mParameter;
    /**
     * Width and height default to 1, not 0, so a size that was never set still reads as a positive
     * value.
     */
    public int mWidth = 1;
    public int mHeight = 1;
    public int mImageType;
    
    /**
     * Puts the same URL in both the thumbnail and the resource field, and leaves size, type and
     * parameter at their defaults. The gallery loads thumbnail URLs, so for these entries it
     * fetches the given URL directly.
     */
    public static ImageMedia newImageMedia(String url) {
        ImageMedia imageMedia = new ImageMedia();
        imageMedia.setContentThumbnailUrl(url);
        imageMedia.setContentResourceUrl(url);
        return imageMedia;
    }
    
    public String getContentResourceUrl() {
        return mContentResourceUrl;
    }

    public void setContentResourceUrl(String contentResourceUrl) {
        this.mContentResourceUrl = contentResourceUrl;
    }

    public String getContentThumbnailUrl() {
        return mContentThumbnailUrl;
    }

    public void setContentThumbnailUrl(String mContentThumbnailUrl) {
        this.mContentThumbnailUrl = mContentThumbnailUrl;
    }

    public String getParameter() {
        return mParameter;
    }

    public void setParameter(String parameter) {
        mParameter = parameter;
    }

    public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public int getImageType() {
		return mImageType;
	}

	public void setImageType(int imageType) {
		mImageType = imageType;
	}
    
    

}

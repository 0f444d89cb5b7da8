/*
 * Constants shared by the recorder: temporary media location and file names, JPEG quality, frame
 * buffer preallocation, target video rate and resolution, and bitmap size limit; loading the class
 * creates the storage directory.
 */
package me.pinv.pin.modules.recorder;

import java.io.File;

public class Config {
	public final static String TEMP_MEDIA_STORAGE_PATH = "/mnt/sdcard";
	public final static String TEMP_YUV_NAME = "raw.yuv";
	public final static String TEMP_PCM_NAME = "raw.pcm";
	public final static String TEMP_JPG_NAME = "output.jpg";
	public final static int JPG_QUALITY = 80;	
	public final static long PRE_ALLOC_FRAME_BUFFER_FOR_RECORDING = 5000000L;
	public final static int TARGET_VIDEO_RATE = 15;		// 指定要录制的视频帧数
	public final static int TARGET_VIDEO_RESOLUTION = 480;
	public final static int BITMAP_MAX_SIZE_LIMIT = 1024 * 1024;
	
	static{
		new File(TEMP_MEDIA_STORAGE_PATH).mkdirs();
	}
}

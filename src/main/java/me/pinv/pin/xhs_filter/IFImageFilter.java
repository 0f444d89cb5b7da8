package me.pinv.pin.xhs_filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import me.pinv.pin.support.log.Logger;

/**
 * A filter with up to MAX_INPUT_TEXTURES extra input images loaded from drawables. The first added
 * drawable is bound to the uniform inputImageTexture2, the next to inputImageTexture3, and so on.
 * An empty fragment shader means the plain pass-through shader.
 */
public class IFImageFilter extends GPUImageFilter {

    private static final String TAG = "IFImageFilter";

    /** At most five extra inputs: inputImageTexture2 .. inputImageTexture6. */
    public static final int MAX_INPUT_TEXTURES = 5;

    /** Extra inputs use texture units from GL_TEXTURE3 on; unit 0 holds the source image. */
    private static final int FIRST_TEXTURE_UNIT = 3;

    protected final Context mContext;

    private final List<Integer> mInputDrawables = new ArrayList<Integer>();
    private final int[] mInputTextureUniforms = new int[MAX_INPUT_TEXTURES];
    private final int[] mInputTextures = new int[MAX_INPUT_TEXTURES];

    public IFImageFilter(Context context, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader == null || fragmentShader.length() == 0
                ? NO_FILTER_FRAGMENT_SHADER : fragmentShader);
        mContext = context;
        for (int i = 0; i < MAX_INPUT_TEXTURES; i++) {
            mInputTextureUniforms[i] = -1;
            mInputTextures[i] = OpenGlUtils.NO_TEXTURE;
        }
    }

    /**
     * Adds a drawable as the next extra input. Call it from the constructor; the texture is
     * loaded when the filter is initialized on the GL thread.
     */
    protected void addInputTexture(int drawableId) {
        if (mInputDrawables.size() >= MAX_INPUT_TEXTURES) {
            throw new IllegalStateException("At most " + MAX_INPUT_TEXTURES + " input textures");
        }
        mInputDrawables.add(drawableId);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < mInputDrawables.size(); i++) {
            mInputTextureUniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // init() runs on the GL thread, so the textures can be uploaded right here.
        for (int i = 0; i < mInputDrawables.size(); i++) {
            if (mInputTextures[i] != OpenGlUtils.NO_TEXTURE) {
                continue;
            }
            int drawableId = mInputDrawables.get(i);
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableId);
            if (bitmap == null) {
                Logger.w(TAG + " onInitialized cannot decode drawable:" + drawableId);
                continue;
            }
            mInputTextures[i] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < mInputDrawables.size(); i++) {
            if (mInputTextures[i] == OpenGlUtils.NO_TEXTURE || mInputTextureUniforms[i] < 0) {
                continue;
            }
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + FIRST_TEXTURE_UNIT + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mInputTextures[i]);
            GLES20.glUniform1i(mInputTextureUniforms[i], FIRST_TEXTURE_UNIT + i);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int count = 0;
        int[] textures = new int[MAX_INPUT_TEXTURES];
        for (int i = 0; i < MAX_INPUT_TEXTURES; i++) {
            if (mInputTextures[i] != OpenGlUtils.NO_TEXTURE) {
                textures[count++] = mInputTextures[i];
                mInputTextures[i] = OpenGlUtils.NO_TEXTURE;
            }
        }
        if (count > 0) {
            GLES20.glDeleteTextures(count, textures, 0);
        }
    }
}

/*
 * Stand-in for the support library's ScriptIntrinsicBlur (not served): a Gaussian blur of the
 * input allocation into the output, done in Java. The radius is in pixels, from above 0 to 25.
 * Colours are weighted by alpha, so transparent pixels do not darken their neighbours.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private final RenderScript mRS;
    private float mRadius = 5f;
    private Allocation mInput;
    private boolean mDestroyed;

    private ScriptIntrinsicBlur(RenderScript rs) {
        mRS = rs;
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        rs.checkAlive();
        if (e == null || e.mRS != rs) {
            throw new IllegalArgumentException("element of another RenderScript");
        }
        return new ScriptIntrinsicBlur(rs);
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new IllegalArgumentException("radius must be in (0, 25]: " + radius);
        }
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    /**
     * Blurs the input into the output; both must have the same size.
     */
    public void forEach(Allocation output) {
        checkAlive();
        if (mInput == null) {
            throw new IllegalStateException("no input set");
        }
        if (mInput.mWidth != output.mWidth || mInput.mHeight != output.mHeight) {
            throw new IllegalArgumentException("input and output sizes differ");
        }
        int width = mInput.mWidth;
        int height = mInput.mHeight;
        float[] kernel = buildKernel(mRadius);
        // Premultiplied channels a, r, g, b, four floats per pixel.
        float[] src = new float[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            int c = mInput.mPixels[i];
            float a = (c >>> 24) / 255f;
            src[i * 4] = a;
            src[i * 4 + 1] = ((c >> 16) & 0xff) * a;
            src[i * 4 + 2] = ((c >> 8) & 0xff) * a;
            src[i * 4 + 3] = (c & 0xff) * a;
        }
        float[] tmp = new float[src.length];
        blurPass(src, tmp, width, height, kernel, true);
        blurPass(tmp, src, width, height, kernel, false);
        for (int i = 0; i < width * height; i++) {
            float a = src[i * 4];
            if (a <= 0f) {
                output.mPixels[i] = 0;
                continue;
            }
            int alpha = clamp(Math.round(a * 255f));
            int r = clamp(Math.round(src[i * 4 + 1] / a));
            int g = clamp(Math.round(src[i * 4 + 2] / a));
            int b = clamp(Math.round(src[i * 4 + 3] / a));
            output.mPixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }
    }

    public void destroy() {
        mDestroyed = true;
        mInput = null;
    }

    private void checkAlive() {
        mRS.checkAlive();
        if (mDestroyed) {
            throw new IllegalStateException("script has been destroyed");
        }
    }

    /**
     * Normalised Gaussian weights for offsets 0..ceil(radius), sigma a third of the radius.
     */
    private static float[] buildKernel(float radius) {
        int size = (int) Math.ceil(radius);
        float sigma = Math.max(radius / 3f, 0.5f);
        float[] kernel = new float[size + 1];
        float sum = 0f;
        for (int i = 0; i <= size; i++) {
            kernel[i] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += i == 0 ? kernel[i] : 2 * kernel[i];
        }
        for (int i = 0; i <= size; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /**
     * One direction of the separable blur; pixels past an edge repeat the edge pixel.
     */
    private static void blurPass(float[] in, float[] out, int width, int height, float[] kernel,
            boolean horizontal) {
        int size = kernel.length - 1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float a = 0f, r = 0f, g = 0f, b = 0f;
                for (int k = -size; k <= size; k++) {
                    int sx = horizontal ? Math.min(Math.max(x + k, 0), width - 1) : x;
                    int sy = horizontal ? y : Math.min(Math.max(y + k, 0), height - 1);
                    int j = (sy * width + sx) * 4;
                    float w = kernel[k < 0 ? -k : k];
                    a += in[j] * w;
                    r += in[j + 1] * w;
                    g += in[j + 2] * w;
                    b += in[j + 3] * w;
                }
                int i = (y * width + x) * 4;
                out[i] = a;
                out[i + 1] = r;
                out[i + 2] = g;
                out[i + 3] = b;
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}

package me.pinv.pin.filter;

import android.content.Context;

import me.pinv.pin.xhs_filter.IFImageFilter;

/**
 * "沁心": refreshing; cool cyan-green tint with lifted shadows.
 */
public class GPUImageCustomSevenFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(vec3(0.0, 0.05, 0.06), vec3(1.0), src.rgb);\n"
            + "    c *= vec3(0.92, 1.02, 1.06);\n"
            + "    c = c * 1.03;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public GPUImageCustomSevenFilter(Context context) {
        super(context, SHADER);
    }
}

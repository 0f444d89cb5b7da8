package me.pinv.pin.filter;

import android.content.Context;

import me.pinv.pin.xhs_filter.IFImageFilter;

/**
 * "香浓": rich; deeper mid tones, warm and saturated.
 */
public class GPUImageCustomFourFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = pow(src.rgb, vec3(1.1));\n"
            + "    c *= vec3(1.08, 1.0, 0.9);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 1.25);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public GPUImageCustomFourFilter(Context context) {
        super(context, SHADER);
    }
}

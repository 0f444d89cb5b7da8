package me.pinv.pin.filter;

import android.content.Context;

import me.pinv.pin.xhs_filter.IFImageFilter;

/**
 * "甘醇": mellow; soft faded warm tone with a little less colour.
 */
public class GPUImageCustomFiveFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(vec3(0.06, 0.05, 0.03), vec3(0.97, 0.94, 0.88), src.rgb);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 0.9);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public GPUImageCustomFiveFilter(Context context) {
        super(context, SHADER);
    }
}

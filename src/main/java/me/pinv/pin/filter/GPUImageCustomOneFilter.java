package me.pinv.pin.filter;

import android.content.Context;

import me.pinv.pin.xhs_filter.IFImageFilter;

/**
 * "清爽": fresh and crisp; a little brighter, slightly cool, a touch more colour.
 */
public class GPUImageCustomOneFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = src.rgb * 1.05 + 0.02;\n"
            + "    c *= vec3(0.97, 1.0, 1.05);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 1.1);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public GPUImageCustomOneFilter(Context context) {
        super(context, SHADER);
    }
}

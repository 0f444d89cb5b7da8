package me.pinv.pin.filter;

import android.content.Context;

import me.pinv.pin.xhs_filter.IFImageFilter;

/**
 * "暗黑": dark; darker and muted, with dark corners.
 */
public class GPUImageCustomSixFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = pow(src.rgb, vec3(1.3));\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 0.6);\n"
            + "    float d = distance(textureCoordinate, vec2(0.5));\n"
            + "    c *= 1.0 - smoothstep(0.3, 0.75, d) * 0.6;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public GPUImageCustomSixFilter(Context context) {
        super(context, SHADER);
    }
}

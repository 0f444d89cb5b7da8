package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Warm, slightly faded look with a brighter centre.
 * inputImageTexture2: amaro_map, a tone curve strip (x = input level, each channel its own curve).
 * inputImageTexture3: overlay_map, a light mask multiplied over the picture (white keeps it).
 */
public class AmaroFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(vec3(0.08, 0.06, 0.04), vec3(1.0, 0.98, 0.94), src.rgb);\n"
            + "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture2, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 1.1);\n"
            + "    c *= texture2D(inputImageTexture3, textureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public AmaroFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.amaro_map);
        addInputTexture(R.drawable.overlay_map);
    }
}

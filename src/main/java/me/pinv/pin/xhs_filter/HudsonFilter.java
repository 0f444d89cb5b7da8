package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Cool, bright, airy tone.
 * inputImageTexture2: hudson_map, tone curve strip.
 * inputImageTexture3: hudson_background, light mask multiplied over the picture (white keeps it).
 */
public class HudsonFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = clamp(src.rgb * vec3(0.95, 1.0, 1.08) * 1.05, 0.0, 1.0);\n"
            + "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture2, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
            + "    c *= texture2D(inputImageTexture3, textureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public HudsonFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.hudson_map);
        addInputTexture(R.drawable.hudson_background);
    }
}

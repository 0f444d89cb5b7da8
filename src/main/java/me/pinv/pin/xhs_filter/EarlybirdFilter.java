package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Soft sepia morning tone with a glowing centre and darker edges.
 * inputImageTexture2: earlybird_curves, first tone curve strip.
 * inputImageTexture3: earlybird_overlay_map, edge mask multiplied over the picture (white keeps it).
 * inputImageTexture4: earlybird_blowout, glow mask screened over the picture (black keeps it).
 * inputImageTexture5: earlybird_map, final tone curve strip.
 */
public class EarlybirdFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "uniform sampler2D inputImageTexture4;\n"
            + "uniform sampler2D inputImageTexture5;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = vec3(texture2D(inputImageTexture2, vec2(src.r, 0.5)).r,\n"
            + "                  texture2D(inputImageTexture2, vec2(src.g, 0.5)).g,\n"
            + "                  texture2D(inputImageTexture2, vec2(src.b, 0.5)).b);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(c, luma * vec3(1.08, 0.96, 0.78), 0.25);\n"
            + "    vec3 glow = texture2D(inputImageTexture4, textureCoordinate).rgb;\n"
            + "    c = 1.0 - (1.0 - c) * (1.0 - glow * 0.3);\n"
            + "    c = vec3(texture2D(inputImageTexture5, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture5, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture5, vec2(c.b, 0.5)).b);\n"
            + "    c *= texture2D(inputImageTexture3, textureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public EarlybirdFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.earlybird_curves);
        addInputTexture(R.drawable.earlybird_overlay_map);
        addInputTexture(R.drawable.earlybird_blowout);
        addInputTexture(R.drawable.earlybird_map);
    }
}

package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Saturated, contrasty toy-camera look with dark corners.
 * inputImageTexture2: lomo_map, tone curve strip.
 * inputImageTexture3: vignette_map, edge mask multiplied over the picture (white keeps it).
 */
public class LomofFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = clamp((src.rgb - 0.5) * 1.2 + 0.5, 0.0, 1.0);\n"
            + "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture2, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 1.25);\n"
            + "    c *= texture2D(inputImageTexture3, textureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public LomofFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.lomo_map);
        addInputTexture(R.drawable.vignette_map);
    }
}

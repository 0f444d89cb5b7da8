package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Strong contrast and saturation, bluish shadows and yellowish highlights, dark corners.
 * inputImageTexture2: xpro_map, tone curve strip.
 * inputImageTexture3: vignette_map, edge mask multiplied over the picture (white keeps it).
 */
public class XprollFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(src.rgb, smoothstep(0.0, 1.0, src.rgb), 0.6);\n"
            + "    c.b = c.b * 0.85 + 0.08;\n"
            + "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture2, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(vec3(luma), c, 1.2);\n"
            + "    c *= texture2D(inputImageTexture3, textureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public XprollFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.xpro_map);
        addInputTexture(R.drawable.vignette_map);
    }
}

package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Black and white with a little extra contrast.
 * inputImageTexture2: inkwell_map, grey strip indexed by brightness.
 */
public class InkwellFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luma = dot(src.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    luma = clamp((luma - 0.5) * 1.1 + 0.5, 0.0, 1.0);\n"
            + "    vec3 c = texture2D(inputImageTexture2, vec2(luma, 0.5)).rgb;\n"
            + "    gl_FragColor = vec4(c, src.a);\n"
            + "}";

    public InkwellFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.inkwell_map);
    }
}

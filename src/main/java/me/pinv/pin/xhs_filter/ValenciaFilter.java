package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Warm, gently faded vintage tone.
 * inputImageTexture2: valencia_map, tone curve strip.
 * inputImageTexture3: valencia_gradient_map, colour strip indexed by brightness, mixed in lightly.
 */
public class ValenciaFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = mix(vec3(0.06, 0.04, 0.02), vec3(1.0, 0.96, 0.9), src.rgb);\n"
            + "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture2, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(c, texture2D(inputImageTexture3, vec2(luma, 0.5)).rgb, 0.2);\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public ValenciaFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.valencia_map);
        addInputTexture(R.drawable.valencia_gradient_map);
    }
}

package me.pinv.pin.xhs_filter;

import android.content.Context;

import com.prilatia.wuyue.R;

/**
 * Rich, contrasty warm tone with burnt edges.
 * inputImageTexture2: hefe_map, tone curve strip.
 * inputImageTexture3: hefe_gradient_map, colour strip indexed by brightness, mixed in lightly.
 * inputImageTexture4: edge_burn, edge mask multiplied over the picture (white keeps it).
 */
public class HefeFilter extends IFImageFilter {

    private static final String SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D inputImageTexture3;\n"
            + "uniform sampler2D inputImageTexture4;\n"
            + "\n"
            + "void main() {\n"
            + "    vec4 src = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 c = clamp((src.rgb - 0.5) * 1.15 + 0.5, 0.0, 1.0);\n"
            + "    c = vec3(texture2D(inputImageTexture2, vec2(c.r, 0.5)).r,\n"
            + "             texture2D(inputImageTexture2, vec2(c.g, 0.5)).g,\n"
            + "             texture2D(inputImageTexture2, vec2(c.b, 0.5)).b);\n"
            + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "    c = mix(c, texture2D(inputImageTexture3, vec2(luma, 0.5)).rgb, 0.3);\n"
            + "    c *= vec3(1.06, 1.0, 0.9);\n"
            + "    c *= texture2D(inputImageTexture4, textureCoordinate).rgb;\n"
            + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), src.a);\n"
            + "}";

    public HefeFilter(Context context) {
        super(context, SHADER);
        addInputTexture(R.drawable.hefe_map);
        addInputTexture(R.drawable.hefe_gradient_map);
        addInputTexture(R.drawable.edge_burn);
    }
}

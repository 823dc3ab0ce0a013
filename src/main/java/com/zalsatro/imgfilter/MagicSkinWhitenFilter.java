package com.zalsatro.imgfilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Whitens skin: each colour channel is lifted along a log curve, which brightens dark and middle
 * tones more than highlights.
 */
public class MagicSkinWhitenFilter extends GPUImageFilter {
    /**
     * With beta 4 a channel c becomes log(3c+1)/log 4. Example: 0 and 1 stay put, 0.5 becomes
     * about 0.66; alpha is kept.
     */
    private static final String WHITEN_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const lowp float beta = 4.0;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec3 white = log(color.rgb * (beta - 1.0) + 1.0) / log(beta);\n"
            + "    gl_FragColor = vec4(white, color.a);\n"
            + "}";

    public MagicSkinWhitenFilter() {
        super(NO_FILTER_VERTEX_SHADER, WHITEN_FRAGMENT_SHADER);
    }
}

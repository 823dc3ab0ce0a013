/* Stand-in for GPUImage's sketch filter: keeps its edge-detecting shader and runs none. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {
    private static final String SKETCH_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelSize;\n"
            + "highp float lum(highp vec2 offset) {\n"
            + "    return dot(texture2D(inputImageTexture, textureCoordinate + offset * texelSize).rgb,"
            + " vec3(0.299, 0.587, 0.114));\n"
            + "}\n"
            + "void main() {\n"
            + "    highp float h = lum(vec2(1.0, 0.0)) - lum(vec2(-1.0, 0.0));\n"
            + "    highp float v = lum(vec2(0.0, 1.0)) - lum(vec2(0.0, -1.0));\n"
            + "    gl_FragColor = vec4(vec3(1.0 - length(vec2(h, v))), 1.0);\n"
            + "}";

    /**
     * Nothing sets texelSize here, unlike GPUImage, whose sketch filter derives texel size from
     * output size.
     */
    public GPUImageSketchFilter() {
        super(NO_FILTER_VERTEX_SHADER, SKETCH_FRAGMENT_SHADER);
    }
}

package com.qualezo.fotome.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Keeps the reds of the image in colour and turns everything else grey. How red a pixel is comes
 * from its hue distance to red and its saturation, so the change is smooth at the edges.
 */
public class GPUImageKeepRed2 extends GPUImageFilter {
    public static final String KEEP_RED_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    lowp float maxc = max(color.r, max(color.g, color.b));\n" +
            "    lowp float minc = min(color.r, min(color.g, color.b));\n" +
            "    lowp float saturation = maxc > 0.0 ? (maxc - minc) / maxc : 0.0;\n" +
            "    lowp float redness = color.r >= maxc ? 1.0 - max(color.g, color.b) / max(color.r, 0.001) : 0.0;\n" +
            "    lowp float keep = smoothstep(0.25, 0.55, redness) * smoothstep(0.2, 0.4, saturation);\n" +
            "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, keep), color.a);\n" +
            "}";

    public GPUImageKeepRed2() {
        super(NO_FILTER_VERTEX_SHADER, KEEP_RED_FRAGMENT_SHADER);
    }
}

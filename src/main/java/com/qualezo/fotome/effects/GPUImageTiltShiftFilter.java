package com.qualezo.fotome.effects;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Spot blur: the sharp image given with setBitmap shows within a spot around the centre and the
 * filtered (blurred) input outside it. The change runs from focusStart to focusEnd, as distances
 * in fractions of the image from the centre; the centre is in the sharp image's coordinates
 * (0..1, y from the top).
 */
public class GPUImageTiltShiftFilter extends GPUImageTwoInputFilter {
    public static final String TILT_SHIFT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp vec2 focusCenter;\n" +
            "uniform highp float focusStart;\n" +
            "uniform highp float focusEnd;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 blurred = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 sharp = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    highp float d = distance(textureCoordinate2, focusCenter);\n" +
            "    gl_FragColor = mix(sharp, blurred, smoothstep(focusStart, focusEnd, d));\n" +
            "}";

    private PointF center;
    private final float focusStart;
    private final float focusEnd;
    private int centerLocation;

    public GPUImageTiltShiftFilter(PointF center, float focusStart, float focusEnd) {
        super(TILT_SHIFT_FRAGMENT_SHADER);
        this.center = center;
        this.focusStart = focusStart;
        this.focusEnd = focusEnd;
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "focusCenter");
        setFloat(GLES20.glGetUniformLocation(getProgram(), "focusStart"), focusStart);
        setFloat(GLES20.glGetUniformLocation(getProgram(), "focusEnd"), focusEnd);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setVignetteCenter(center);
    }

    public void setVignetteCenter(PointF center) {
        this.center = center;
        if (isInitialized()) {
            setPoint(centerLocation, center);
        }
    }
}

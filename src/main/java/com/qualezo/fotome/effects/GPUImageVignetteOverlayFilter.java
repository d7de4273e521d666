package com.qualezo.fotome.effects;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Spot brightness: darkens the image towards the given colour away from the spot, from start to
 * end (fractions of the distance to the spot), so the spot looks brighter.
 */
public class GPUImageVignetteOverlayFilter extends GPUImageVignetteFilter {
    public GPUImageVignetteOverlayFilter(PointF center, float[] color, float start, float end) {
        super(center, color, start, end);
    }
}

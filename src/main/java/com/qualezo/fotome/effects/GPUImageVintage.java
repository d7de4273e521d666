package com.qualezo.fotome.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;

/**
 * Vintage look: warm, faded colours with lifted blacks and softer blues.
 * Each row of four gives one output channel from r, g, b and a constant (alpha is 1).
 */
public class GPUImageVintage extends GPUImageColorMatrixFilter {
    public GPUImageVintage() {
        super(1.0f, new float[]{
                0.62f, 0.30f, 0.08f, 0.06f,
                0.22f, 0.62f, 0.10f, 0.05f,
                0.16f, 0.24f, 0.46f, 0.04f,
                0.0f, 0.0f, 0.0f, 1.0f
        });
    }
}

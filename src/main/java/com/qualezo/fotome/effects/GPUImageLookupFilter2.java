package com.qualezo.fotome.effects;

import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Colour lookup from a 512x512 lookup image (8x8 tiles of 64x64), given with setBitmap.
 */
public class GPUImageLookupFilter2 extends GPUImageLookupFilter {
}

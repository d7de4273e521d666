package com.qualezo.fotome.crop;

/**
 * Integer codes for crop shapes. Only these two values are defined.
 */
public class CropShape {

    /**
     * Rectangular image crop shape.
     */
    public static final int SHAPE_RECTANGLE = 0;

    /**
     * Oval image crop shape.
     */
    public static final int SHAPE_OVAL = 1;
}

/*
 * Holds an image's pixel dimensions in two public mutable fields set by the constructor; nothing
 * checks for negative values.
 */
package com.dratetia.support.common.util.image;

/**
 * Width and height of an image in pixels; 0 when unknown.
 */
public class ImageSize {

    public int width;
    public int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

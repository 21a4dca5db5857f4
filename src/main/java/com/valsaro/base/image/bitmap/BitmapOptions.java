package com.valsaro.base.image.bitmap;

/**
 * Size an image is decoded for; 0 keeps the image's own size.
 */
public class BitmapOptions {
    public int width;
    public int height;
}

/*
 * Converts a pixel dimension into one of a fixed set of "NxN" icon size strings.
 */
package com.brivirel.ringtones.ads;

public enum ImageSize {

    S80(80),
    S100(100),
    S150(150),
    S200(200),
    S256(256),
    S300(300),
    S400(400);

    int size;

    ImageSize(int size) {
        this.size = size;
    }

    /**
     * Walks down from the second-largest size while each size is still at least px, ending on the
     * smallest size that fits, so 120 gives "150x150" and 350 keeps "400x400".
     */
    public static String closestSizeName(int px) {
        ImageSize size = S400;

        int i = values().length - 2;
        for (; i >= 0; i--) {
            if (values()[i].size >= px) {
                size = values()[i];
            } else {
                break;
            }
        }
        // Every smaller size still fits: fall back to the default size
        if (i < 0) {
            size = S200;
        }
        return size.size+"x" + size.size;
    }
}

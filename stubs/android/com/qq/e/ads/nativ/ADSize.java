/*
 * Stand-in for the Tencent GDT ad SDK's ADSize (not the vendor's code): the size the app wants an
 * express ad to have.
 */
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Stand-in for the Tencent GDT ad SDK's AdData (not the vendor's code): what an express ad view
 * shows. The plain stand-in ads are pictures (pattern type 1, not 2 = video).
 */
package com.qq.e.comm.pi;

public class AdData {
    public String getTitle() {
        return "广告";
    }

    public String getDesc() {
        return "A plain stand-in ad";
    }

    public int getAdPatternType() {
        return 1;
    }
}

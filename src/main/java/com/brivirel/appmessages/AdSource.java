/*
 * Ad channels, each carrying a short tag string that other classes in the package can read through
 * the package-visible field.
 */
package com.brivirel.appmessages;

public enum AdSource {
    DIRECT_MARKETING("xdm"),
    TEST("tst"),
    BANNERWALL("ban"),
    APPMESSAGES("ams"),
    NATIVE_CROSS("nat"),
    HOUSE_ADS("hou"),
    ORGANIC_TRACKING("org");
    final String tag;
    AdSource(String tag) {
        this.tag = tag;
    }
}

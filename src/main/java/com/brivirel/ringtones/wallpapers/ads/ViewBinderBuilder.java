/*
 * Mutable set of view ids for the native ad layout: callers fill the public id fields, the layout
 * is fixed to item_native_ad, and the constructor replaces the empty extrasIds with a writable
 * HashMap.
 */
package com.brivirel.ringtones.wallpapers.ads;

import com.ringtonesapp.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ViewBinderBuilder{

    public int mainViewId;
    public int titleId;
    public int bodyId;
    public int callToActionId;
    public int mainImageId;
    public int iconImageId;
    public int optOutId;
    Map<String, Integer> extrasIds = Collections.emptyMap();

    final int layoutId;

    public ViewBinderBuilder() {
        this.layoutId = R.layout.item_native_ad;
        extrasIds = new HashMap<>();
    }
}

/*
 * Copies the layout and view ids out of a ViewBinderBuilder into final fields, so later changes to
 * the builder's int ids do not alter a built config. extrasIds is the builder's own map, not a
 * copy, so entries added to it afterwards still show up here.
 */
package com.brivirel.ringtones.wallpapers.ads;

import java.util.Map;

/**
 * The layout and view ids of one native ad layout, fixed when built from a ViewBinderBuilder.
 */
public final class AdViewBinderConfig {

    final int layoutId;
    final int mainViewId;
    final int titleId;
    final int bodyId;
    final int callToActionId;
    final int mainImageId;
    final int iconImageId;
    final int optOutId;
    final Map<String, Integer> extrasIds;

    public AdViewBinderConfig(ViewBinderBuilder builder) {
        this.layoutId = builder.layoutId;
        this.mainViewId = builder.mainViewId;
        this.titleId = builder.titleId;
        this.bodyId = builder.bodyId;
        this.callToActionId = builder.callToActionId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
        this.optOutId = builder.optOutId;
        this.extrasIds = builder.extrasIds;
    }
}

package com.brivirel.ringtones;

/**
 * Attribute set read by HorizontalProgressView: progress, track, buffer and thumb colours, then
 * progress, buffer and max, then clampThumb and showThumbShadow, at indexes 0 to 8.
 */
public final class ProgressStyleables {
    public static final int[] HorizontalProgress = com.ringtonesapp.R.styleable.HorizontalProgress;
}

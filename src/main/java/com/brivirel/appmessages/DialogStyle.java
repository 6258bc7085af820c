/*
 * Dialog style variants; the STARTS constant's label is STARS, so parsing "stars" yields STARTS.
 */
package com.brivirel.appmessages;

enum DialogStyle {
	CLASSIC("CLASSIC"),
	STARTS("STARS"),
	UNKNOWN("");

    private final String label;
    private DialogStyle(String label) {
        this.label = label;
    }
    
    /**
     * Case-insensitive match in declaration order; unrecognised labels return UNKNOWN, and a null
     * input throws.
     */
    public static DialogStyle fromString(String l) {
        for (DialogStyle style : DialogStyle.values()) {
            if (style.label.compareToIgnoreCase(l) == 0) return style;
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return label;
    }	
	
}

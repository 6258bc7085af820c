/*
 * Dialog layout variants, each with a text label used to parse them.
 */
package com.brivirel.appmessages;

enum DialogLayout {
	SIMPLIFIED("SIMPLIFIED"),
	COMPLICATED("COMPLICATED"),
	UNKNOWN("");

    private final String label;
    private DialogLayout(String label) {
        this.label = label;
    }
    
    /**
     * Case-insensitive label match in declaration order; unrecognised text gives UNKNOWN, while a
     * null input throws from compareToIgnoreCase.
     */
    public static DialogLayout fromString(String l) {
        for (DialogLayout layout : DialogLayout.values()) {
            if (layout.label.compareToIgnoreCase(l) == 0) return layout;
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return label;
    }	
	
}

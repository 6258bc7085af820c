/*
 * Campaign frequency values, each with a text label used to parse them.
 */
package com.brivirel.appmessages;

enum CampainFrequency {
	CV_ONETIME("ONETIME"),
	CV_EVENT("EVENT"),
	CV_ONGOING("ONGOING"),
	CV_EVERY("EVERY"),
	CV_UNKNOWN(""),
	;
	
    private final String label;
    private CampainFrequency(String l) {
        label = l;
    }
    
    /**
     * Compares the input case-insensitively against each label in declaration order, so "ongoing"
     * gives CV_ONGOING; unmatched text gives CV_UNKNOWN, and a null input throws from
     * compareToIgnoreCase.
     */
    public static CampainFrequency fromString(String l) {
        for (CampainFrequency type : CampainFrequency.values()) {
            if (type.label.compareToIgnoreCase(l) == 0) return type;
        }
        return CV_UNKNOWN;
    }    
    
    @Override
    public String toString() {
        return label;
    }	
}

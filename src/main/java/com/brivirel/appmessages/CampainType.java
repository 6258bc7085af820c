/*
 * Campaign kinds with their text labels; CROSS_PROMO parses from PROMO and IN_APP_PURCHASE parses
 * from IAP.
 */
package com.brivirel.appmessages;

enum CampainType {
	RATE("RATE"),
	CROSS_PROMO("PROMO"),
	IN_APP_PURCHASE("IAP"),
	UNKNOWN("");

    private final String label;
    private CampainType(String l) {
        label = l;
    }
    
    /**
     * Case-insensitive lookup by label where the first match wins; unmatched text yields UNKNOWN
     * and a null input throws.
     */
    public static CampainType fromString(String l) {
        for (CampainType type : CampainType.values()) {
            if (type.label.compareToIgnoreCase(l) == 0) return type;
        }
        return UNKNOWN;
    }
    
    @Override
    public String toString() {
        return label;
    }	
}

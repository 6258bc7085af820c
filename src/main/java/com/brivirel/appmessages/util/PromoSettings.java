/*
 * Immutable pair of a public key string and a private enabled flag; only code in this package can
 * construct it.
 */
package com.brivirel.appmessages.util;

public final class PromoSettings {
    public final String key;
    private final boolean enabled;

    PromoSettings(String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }
}

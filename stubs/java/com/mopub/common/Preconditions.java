// Stand-in for MoPub's Preconditions (native ad service SDK 4.0.0, not served here).
package com.mopub.common;

public final class Preconditions {

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("Object can not be null.");
        }
    }
}

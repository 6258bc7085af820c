// Stand-in for MoPub's VisibleForTesting annotation (native ad service SDK 4.0.0, not served here).
package com.mopub.common;

public @interface VisibleForTesting {
}

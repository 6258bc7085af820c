// Stand-in for MoPub's BaseNativeAd (native ad service SDK 4.0.0, not served here): the ad data a renderer is given.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}

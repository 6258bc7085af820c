// Stand-in for Fabric's Kit (crash reporting service SDK, not served here): what Fabric.with is given.
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, which has abstract methods.
 */
public abstract class Kit {
}

// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting kit host, which no package
// registry serves: the base of the kits that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

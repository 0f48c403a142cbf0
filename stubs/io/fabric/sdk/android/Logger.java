// Stand-in for Fabric (io.fabric.sdk.android), which no package registry serves: the logger that
// Fabric writes its own messages to.
package io.fabric.sdk.android;

public interface Logger {
}

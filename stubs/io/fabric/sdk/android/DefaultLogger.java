// Stand-in for Fabric (io.fabric.sdk.android), which no package registry serves: Fabric's default
// logger.
package io.fabric.sdk.android;

public class DefaultLogger implements Logger {
}

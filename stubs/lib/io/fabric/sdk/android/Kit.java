// Stand-in for Fabric's kit type (crash-report service, not served by any registry): a plain
// no-op stand-in with only the members the app calls.
package io.fabric.sdk.android;

public abstract class Kit {
}

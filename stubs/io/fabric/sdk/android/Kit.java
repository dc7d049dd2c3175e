// Stand-in for Fabric's Kit: a part (Crashlytics, Answers) that Fabric.with starts. No crash or
// analytics service stands behind the stand-ins.
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for Crashlytics, the crash-reporting kit that App hands to Fabric. No crash service
// stands behind it: it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

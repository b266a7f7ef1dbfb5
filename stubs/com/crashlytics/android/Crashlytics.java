// Stand-in for com.crashlytics.android.Crashlytics (Fabric crash reporting kit): collects and sends
// nothing.
package com.crashlytics.android;

public final class Crashlytics {
}

/*
 * Stand-in for Google Play's licensing library (LVL), which no registry reachable here serves.
 * Only what the plug-in calls. The policy the plug-in passes to its LicenseChecker.
 */
package com.google.android.vending.licensing;

public class StrictPolicy implements Policy {
}

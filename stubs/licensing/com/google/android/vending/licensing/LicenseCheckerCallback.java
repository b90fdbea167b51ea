/*
 * Stand-in for Google Play's licensing library (LVL), which no registry reachable here serves.
 * Only what the plug-in calls. The callback the plug-in implements for the licence answer.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

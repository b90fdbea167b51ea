/*
 * Stand-in for Google Play's licensing library (LVL), which no registry reachable here serves.
 * Only what the plug-in calls. It stands in for the licence server too, and so always refuses:
 * checkAccess answers dontAllow with NOT_LICENSED. No key is checked or made.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(final Context context, final Policy policy, final String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        // Calls back before returning, unlike LVL's asynchronous server check.
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public synchronized void onDestroy() {
    }
}

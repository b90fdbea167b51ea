/*
 * Stand-in for Google Play's licensing library (LVL), which no registry reachable here serves.
 * Only what the plug-in calls. The policy type a LicenseChecker is built with.
 */
package com.google.android.vending.licensing;

public interface Policy {
    /**
     * The reason given when the server says the application is not licensed.
     */
    int NOT_LICENSED = 0x0231;
}

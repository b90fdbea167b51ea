/*
 * Stores each license-check outcome in the shared DownloadService.licenseStatus. The value is 0
 * when the check allows use and a negative code otherwise, and ServiceHandler rejects requests
 * while it is negative.
 */
package com.bravetro.dir.radioreference;

import com.google.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCallback implements LicenseCheckerCallback {
    final DownloadService service;

    LicenseCallback(final DownloadService outerService) {
        service = outerService;
    }

    @Override
    public final void allow(final int reason) {
        final String msg = "License.allow() -> " + reason;

        DownloadService.licenseStatus = 0;
    }

    @Override
    public final void dontAllow(final int reason) {
        final String msg = "License.dontAllow() -> " + reason;

        // Reason 8233 is treated like an allow, so service continues.
        if (reason == 8233) {
            DownloadService.licenseStatus = 0;
        } else {
            DownloadService.licenseStatus = -14;
        }
    }

    @Override
    public final void applicationError(final int errorCode) {
        final String msg = "License.applicationError() -> " + errorCode;

        DownloadService.licenseStatus = -15;
    }
}

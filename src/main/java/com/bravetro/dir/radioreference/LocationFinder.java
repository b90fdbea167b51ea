package com.bravetro.dir.radioreference;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

/**
 * This class provides a last known location or starts a search for a new one.
 * Simple wrapper around LocationManager and LocationListener.
 */
final class LocationFinder implements LocationListener {
    /*
     * Object used as a mutex.
     */
    private Object lock;

    /*
     * The outer service.
     */
    final DownloadService service;

    /*
     * The location manager.
     */
    private LocationManager locationManager;

    /*
     * Set while waiting for a location update.
     */
    private boolean searching;

    /*
     * Last request to be processed after location is determined.
     */
    private DownloadRequest request;

    /**
     * Constructor.
     * 
     * @param owningService The outer service
     * @param manager The location manager
     */
    public LocationFinder(final DownloadService owningService,
            final LocationManager manager) {
        service = owningService;
        lock = new Object();
        // Manager may be null; findLocation then returns -13 instead of throwing.
        locationManager = manager;
    }

    /**
     * Stops listening for location updates.
     */
    public final void stop() {
        // Does not clear searching or request, so after stop a later findLocation keeps returning
        // 2.
        locationManager.removeUpdates(this);
    }

    /**
     * Sets a location to be used with the request. If location is already
     * determined or cached the return code will indicate to do so.
     * 
     * @param downloadRequest The request to fill with location
     * @return Result code, 0 if the location was set
     */
    public final int findLocation(final DownloadRequest downloadRequest) {
        // Codes: 0 location set on the request, 2 search already running, 5 search started and the
        // request completes later, -11 no network provider or no fix, -13 no manager.
        int result = 0;

        synchronized (lock) {
            LocationManager manager = locationManager;
            long age = 0;
            Location location = null;

            /*
             * Check if search is in progress already.
             */
            if (searching) {
                // A second request while searching is not queued; only the first stored request
                // gets the new location.
                result = 2;
            } else {
                /*
                 * If we do not have a location manager return an error.
                 */
                if (null == manager) {
                    result = -13;
                }

                /*
                 * Get last known location.
                 */
                if (0 == result) {
                    try {
                        location = manager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (null != location) {
                            /*
                             * Determine time to last fix.
                             */
                            age = System.currentTimeMillis()
                                    - location.getTime();
                        } else {
                            // No cached network fix at all is treated as an error rather than
                            // starting a search.
                            result = -11;
                        }
                    } catch (IllegalArgumentException ignore) {
                        result = -11;
                    }
                }

                // A negative age, a fix time in the future, is treated as stale too.
                if (0 == result) {
                    /*
                     * If the last fix is ten minutes old or more we need to
                     * search for a new one.
                     */
                    if (0 > age || 600000L <= age) {
                        /*
                         * Start searching asynchronously and store the request
                         * to fill it with the found location.
                         */
                        searching = true;
                        // Stored under lock so onLocationChanged, on the listener thread, reads
                        // the same request.
                        request = downloadRequest;

                        try {
                            manager.requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    15000L, 100.0F, this);

                            result = 5;
                        } catch (IllegalArgumentException ignore) {
                            searching = false;
                            result = -11;
                        }
                    } else {
                        // Fix younger than 600000 ms (10 minutes) is reused without searching.
                        downloadRequest.location = location;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public final void onLocationChanged(final Location location) {
        // Same lock as findLocation so a result cannot arrive between setting searching and
        // storing the request.
        synchronized (lock) {
            /*
             * If we are in searching mode continue with download.
             */
            if (searching) {
                final DownloadRequest downloadRequest = request;
                final ServiceHandler serviceHandler = service.serviceHandler;

                Log.v("DownloadService",
                        "LocationListener.onLocationChanged()");

                /*
                 * Stop listening for updates.
                 */
                locationManager.removeUpdates(this);

                /*
                 * Fill the location in the download request and send it for
                 * processing. This will trigger request execution in a service
                 * handler thread.
                 */
                downloadRequest.location = location;
                final Message msg = serviceHandler.obtainMessage();
                // -4 makes ServiceHandler run processRequest for this request on its own thread.
                msg.what = -4;
                msg.obj = downloadRequest;
                serviceHandler.sendMessage(msg);

                /*
                 * Turning off searching.
                 */
                searching = false;
            }
        }
    }

    @Override
    public final void onProviderDisabled(final String provider) {
        Log.w("DownloadService", "onProviderDisabled() -> provider: "
                + provider);
    }

    @Override
    public final void onProviderEnabled(final String provider) {
        Log.w("DownloadService",
                "onProviderEnabled() -> provider: " + provider);
    }

    @Override
    public final void onStatusChanged(final String provider, final int status,
            final Bundle extras) {
        Log.w("DownloadService",
                "onStatusChanged() -> provider: " + provider + ", status: "
                        + status);
    }
}

package com.bravetro.dir.radioreference;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Handler class for DownloadService events.
 */
@SuppressLint({ "ServiceHandler", "HandlerLeak" })
final class ServiceHandler extends Handler {
    /*
     * The outer object.
     */
    final DownloadService service;

    /**
     * Constructor
     * 
     * @param owner The outer service.
     * @param looper A looper instance from DownloadService.
     */
    public ServiceHandler(final DownloadService owner, final Looper looper) {
        super(looper);
        service = owner;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        // Second stage of a request that waited for a location search in LocationFinder.
        case -4: {
            final DownloadRequest request = (DownloadRequest) msg.obj;
            Log.v("DownloadService",
                    "ID_LOCATION_READY " + request.toString());

            if (service.processRequest(request)) {
                /*
                 * Stop the service asynchronously.
                 */
                service.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopService is posted to the main handler so it runs on the main thread,
                        // outside this handler's message.
                        service.stopService();
                    }
                });
            }
            break;
        }
        case 1: {
            /*
             * The incoming intent new one.
             */
            final Intent intent = (Intent) msg.obj;
            // Action may be null; the string equals below is written to tolerate that.
            final String intentAction = intent.getAction();

            /*
             * The start id.
             */
            final int startId = msg.arg1;

            /*
             * Assemble the download request.
             */
            final DownloadRequest request = new DownloadRequest(service);
            request.startId = startId;

            /*
             * Get the result receiver for status updates and final result
             * delivery.
             */
            request.resultReceiver = intent
                    .getParcelableExtra("results_receiver");

            /*
             * Determine the query id and param if any.
             */
            request.queryId = intent
                    .getIntExtra("query_id", -1);
            request.queryParam = intent
                    .getStringExtra("query_param");

            /*
             * Determine if we should force cache reloading.
             */
            request.reloadCache = intent.getBooleanExtra(
                    "reload_cache", false);

            boolean ready = false;

            // A failed or rejected license check answers every request with its negative code and
            // removes the stored query.
            if (DownloadService.licenseStatus < 0) {
                service.removeQuery(request.queryId);
                DownloadService.deliverResult(request, DownloadService.licenseStatus);
                ready = true;
            } else if ("com.bravetro.dir.intent.action.LOAD_MORE_STATIONS".equals(intentAction)) {
                // Load-more intents are answered with code 4 straight away, without processing.
                DownloadService.deliverResult(request, 4);
                ready = true;
            } else {
                // false means the work continues asynchronously, for example a location search;
                // the service then stops later from case -4 or -2.
                ready = service.processRequest(request);
            }

            /*
             * If processing is complete, stop the service (asynchronously).
             */
            if (ready) {
                service.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        service.stopService();
                    }
                });
            }
            break;
        }
        case -2: {
            final DownloadRequest request = (DownloadRequest) msg.obj;
            final int errorCode = msg.arg1;
            Log.v("DownloadService", "ID_DOWNLOAD_COMPLETE");

            /*
             * Report the result, except for code -16.
             */
            if (-16 != errorCode) {
                DownloadService.notifyError(request, errorCode);
            }

            /*
             * Stop the service asynchronously.
             */
            service.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    service.stopService();
                }
            });
            break;
        }
        default:
            break;
        }
    }
}

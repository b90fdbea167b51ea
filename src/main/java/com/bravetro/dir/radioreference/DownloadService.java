package com.bravetro.dir.radioreference;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bravetro.dir.rr.database.DatabaseHolder;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * The service the host starts for each request. Requests run on a ServiceHandler thread, each
 * download on a DataDownloader thread of its own, and every request is answered once through its
 * ResultReceiver.
 */
public class DownloadService extends Service implements RequestCallback {
    /*
     * 0 while the licence allows requests, -14 or -15 once the check refused them.
     */
    static int licenseStatus;

    /*
     * Set once a service has been created in this process.
     */
    static boolean ready;

    ServiceHandler serviceHandler;
    Handler mainHandler;

    private HandlerThread handlerThread;
    private LocationFinder locationFinder;
    private LicenseChecker licenseChecker;

    /*
     * The download threads, so that onDestroy can stop them.
     */
    private final ThreadGroup downloads = new ThreadGroup("DataDownloader");

    /*
     * Requests started and not yet finished; touched on the main thread only.
     */
    private int pendingRequests;

    /**
     * Returns true once a DownloadService has been created in this process.
     */
    public static boolean isReady() {
        return ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handlerThread = new HandlerThread("DownloadService");
        handlerThread.start();
        serviceHandler = new ServiceHandler(this, handlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        locationFinder = new LocationFinder(this,
                (LocationManager) getSystemService(LOCATION_SERVICE));
        ready = true;

        // The public key placeholder must be replaced with the application's own key.
        licenseChecker = new LicenseChecker(this, new StrictPolicy(), "YOUR_BASE64_PUBLIC_KEY");
        licenseChecker.checkAccess(new LicenseCallback(this));
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Each start must be matched by one stopService call; the service stops only when this
        // count is back to 0.
        pendingRequests++;
        // ServiceHandler reads the intent as message 1 with the start id in arg1.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(1, startId, 0, intent));
        // A killed service is not restarted to redo these requests.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        locationFinder.stop();
        licenseChecker.onDestroy();
        // A download stopped here ends with -16, which is never reported.
        downloads.interrupt();
        handlerThread.quit();
        super.onDestroy();
    }

    /**
     * Answers the request at once or starts the work that answers it later.
     * 
     * @param request The request
     * @return true when the request is answered and finished, false when it goes on elsewhere
     */
    boolean processRequest(final DownloadRequest request) {
        final int code = request.queryId;
        final String table = DirectoryContract.tableForCode(code);
        int result = 0;

        if (null == table) {
            // Browse (5) and genres (10) are built by the provider; any other code is unknown.
            if (0 == DirectoryContract.feedKindForCode(code)) {
                result = -12;
            }
        } else {
            // Local feeds need a location first; a request that already carries one skips the
            // search.
            if (4 == code && null == request.location) {
                result = locationFinder.findLocation(request);

                // Any other code from the search, such as -11 or 2, is delivered below without a
                // download.
                if (5 == result) {
                    // LocationFinder sends the request back as message -4 once it has a location.
                    return false;
                }
            }

            // A download happens only on reload or when the table holds another code or param;
            // otherwise the stored rows stand and the answer is 0.
            if (0 == result && (request.reloadCache || !queryKey(request).equals(
                    queries().getString(table, null)))) {
                final String url = FeedUrlBuilder.buildUrl(code, request.queryParam);

                if (null == url) {
                    result = -12;
                } else {
                    new DataDownloader(downloads, request, url, this).start();
                    return false;
                }
            }
        }

        // Reached with 0 for stored or provider-built lists, or with the code that stopped the
        // request.
        notifyError(request, result);
        return true;
    }

    @Override
    public void onRequestDone(final DownloadRequest request, final int errorCode) {
        // Runs on the download thread. The key is stored only on success, so a failed download
        // never marks the table as holding this query.
        if (0 == errorCode) {
            // The table now holds this query's rows.
            queries().edit().putString(DirectoryContract.tableForCode(request.queryId),
                    queryKey(request)).commit();
        }
        // Hands the request and its code back to the ServiceHandler thread as message -2, with the
        // code in arg1.
        serviceHandler.sendMessage(serviceHandler.obtainMessage(-2, errorCode, 0, request));
    }

    /**
     * Stops the service once no request is pending.
     */
    void stopService() {
        // Call on the main thread once per onStartCommand; the counter has no locking.
        if (0 == --pendingRequests) {
            stopSelf();
        }
    }

    /**
     * Forgets the query stored for the code's table and empties the table.
     * 
     * @param queryId The query code
     */
    void removeQuery(final int queryId) {
        // The key goes before the rows, so a table is never marked current while its rows are
        // gone.
        final String table = DirectoryContract.tableForCode(queryId);

        if (null != table) {
            queries().edit().remove(table).commit();

            final SQLiteDatabase db = DatabaseHolder.getSQLiteDatabase(this);
            // With no open database only the key is dropped, and the next request downloads again.
            if (null != db && db.isOpen()) {
                db.delete(table, null, null);
            }
        }
    }

    /*
     * The code and param whose rows each table holds, stored under the table's name.
     */
    private SharedPreferences queries() {
        return getSharedPreferences("DownloadService", MODE_PRIVATE);
    }

    private static String queryKey(final DownloadRequest request) {
        // E.g. code 9 with param "4" gives "9/4"; a null param gives "9/null".
        return request.queryId + "/" + request.queryParam;
    }

    /**
     * Sends the code through the request's ResultReceiver; for a request with a location the
     * Bundle carries its "lat" and "lon".
     */
    static void deliverResult(final DownloadRequest request, final int code) {
        // With no receiver nothing is sent, and notifyError only logs.
        if (null != request.resultReceiver) {
            final Bundle data = new Bundle();

            // Without a location the Bundle is sent empty.
            if (null != request.location) {
                data.putDouble("lat", request.location.getLatitude());
                data.putDouble("lon", request.location.getLongitude());
            }
            request.resultReceiver.send(code, data);
        }
    }

    /**
     * Logs a negative code and delivers the code.
     */
    static void notifyError(final DownloadRequest request, final int code) {
        // Codes of 0 and above, such as 2, 4 and 5, are delivered without a log line.
        if (0 > code) {
            Log.w("DownloadService", "notifyError() -> " + code + ", " + request);
        }
        deliverResult(request, code);
    }
}

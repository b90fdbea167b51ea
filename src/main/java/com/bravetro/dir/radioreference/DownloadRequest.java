package com.bravetro.dir.radioreference;

import android.location.Location;
import android.os.ResultReceiver;

/**
 * This class holds all data needed to complete a service request.
 */
final class DownloadRequest {
    /*
     * The outer object.
     */
    final DownloadService service;

    /*
     * The request type.
     */
    public int requestType;

    /*
     * The id of the query.
     */
    public int queryId;

    /*
     * The query parameter.
     */
    public String queryParam;

    /*
     * Set to true if to reload the cache.
     */
    public boolean reloadCache;

    /*
     * Set to true when more results are to be loaded.
     */
    public boolean loadMore;

    /*
     * The result delivery id.
     */
    public int startId;

    /*
     * A result receiver used for progress and result delivery.
     */
    public ResultReceiver resultReceiver;

    /*
     * A StatusListener if used, null otherwise.
     */
    public StatusListener listener;

    /*
     * The location, if any.
     */
    public Location location;

    /*
     * Retry count.
     */
    public int retryCount;

    /**
     * Constructor
     * 
     * @param sourceService where the request is created.
     */
    DownloadRequest(final DownloadService sourceService) {
        // Every other field starts at its Java default; ServiceHandler fills them from the intent.
        service = sourceService;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();

        // Used only for logging; requestType, retryCount and the receiver are left out.
        builder.append("startId: ").append(startId)
               .append(", queryId: ").append(queryId)
               .append(", queryParam: ").append(queryParam)
               .append(", reloadCache: ").append(reloadCache)
               .append(", loadMore: ").append(loadMore)
               .append(", location: ").append(location);

        return builder.toString();
    }
}

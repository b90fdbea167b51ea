package com.bravetro.dir.radioreference;

/**
 * This interface is used to report request completion
 */
public interface RequestCallback {
    /**
     * Report on request completion
     * 
     * @param request The request
     * @param errorCode the error code for info reporting
     * */
    void onRequestDone(DownloadRequest request, int errorCode);
}

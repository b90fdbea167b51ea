package com.bravetro.dir.radioreference;

/**
 * The type of DownloadRequest.listener; it declares nothing.
 */
interface StatusListener {
}

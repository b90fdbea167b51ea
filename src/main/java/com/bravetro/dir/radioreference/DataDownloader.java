package com.bravetro.dir.radioreference;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

import com.bravetro.dir.rr.database.Category;
import com.bravetro.dir.rr.database.DatabaseHolder;
import com.bravetro.dir.rr.database.Feed;
import com.bravetro.dir.rr.database.FeedQueries;

/**
 * Downloads one list from the API on a thread of its own, replaces the rows of the request's table
 * with it and reports through RequestCallback: 0, -10 for a failed fetch or parse, -16 when it
 * was interrupted.
 */
final class DataDownloader extends Thread {
    private final DownloadRequest request;
    private final String url;
    private final RequestCallback callback;

    /*
     * Set by interrupt(); FeedXmlHandler clears the thread's own flag when it sees it.
     */
    private volatile boolean stopped;

    DataDownloader(final ThreadGroup group, final DownloadRequest downloadRequest,
            final String downloadUrl, final RequestCallback requestCallback) {
        super(group, "DataDownloader");
        request = downloadRequest;
        url = downloadUrl;
        callback = requestCallback;
    }

    @Override
    public void interrupt() {
        stopped = true;
        super.interrupt();
    }

    @Override
    public void run() {
        // The old rows go only after the whole list has been fetched and parsed, so a failed fetch
        // or parse leaves the table as it was.
        final int code = request.queryId;
        final String table = DirectoryContract.tableForCode(code);
        // 2 is a feed list, 1 a region list.
        final boolean feeds = 2 == DirectoryContract.feedKindForCode(code);
        // Raw list: it holds Feed items for a feed list and Category items for a region list, and
        // the casts below rely on that.
        final ArrayList items = new ArrayList();
        int result = 0;

        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            try {
                final InputStream input = connection.getInputStream();
                final DefaultHandler handler = feeds ? new FeedXmlHandler(items)
                        : new RegionXmlHandler(items);
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                // The handlers match on localName, which needs a namespace aware parser.
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(input, handler);
            } finally {
                // Runs even when the parse throws, so the connection is let go on every path.
                connection.disconnect();
            }

            final SQLiteDatabase db = DatabaseHolder.getSQLiteDatabase(request.service);
            // One time stamp for every row of this download.
            final long timeStamp = System.currentTimeMillis();

            // The delete and all inserts commit together or not at all; an insert that throws
            // rolls the delete back as well.
            db.beginTransaction();
            try {
                db.delete(table, null, null);
                for (final Object item : items) {
                    if (feeds) {
                        FeedQueries.insertFeed(db, table, (Feed) item, timeStamp);
                    } else {
                        FeedQueries.insertCategory(db, table, (Category) item, timeStamp);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (final Exception e) {
            Log.w("DataDownloader", "run() -> " + url, e);
            // An interrupt during the fetch surfaces as an exception; stopped tells that apart
            // from a network or parse failure.
            result = stopped ? -16 : -10;
        }

        // Every outcome caught above reaches the callback exactly once, on this thread.
        callback.onRequestDone(request, result);
    }
}

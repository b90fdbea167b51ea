package com.bravetro.dir.radioreference;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bravetro.dir.rr.provider.DirectoryProvider;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host player's part, with Robolectric as Android. It asks for top feeds as a
 * host would and prints the answer code, the directory's type and the rows the provider gives.
 * The licence check stays in force, so with the stand-in library the answer is -14.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        // create() runs onCreate, which starts the licence check; nothing here answers it.
        final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Robolectric.setupContentProvider(DirectoryProvider.class, DirectoryContract.baseUri.getAuthority());
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        final BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        final Intent intent = new Intent();
        intent.putExtra("query_id", 0);
        intent.putExtra("results_receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int code, final Bundle data) {
                answers.add(code);
            }
        });
        // Start id 1, as the first start a service receives.
        service.onStartCommand(intent, 0, 1);

        // poll gives null when nothing arrives within 10 seconds, and then "null" is printed.
        System.out.println("answer: " + answers.poll(10, TimeUnit.SECONDS));
        System.out.println("type: " + resolver.getType(DirectoryContract.topHitsUri));
        // Browse and genre rows come from the provider without any download; top feeds stay empty
        // after a refusal.
        print(resolver, DirectoryContract.browseUri, "title");
        print(resolver, DirectoryContract.genresListUri, "title");
        print(resolver, DirectoryContract.topHitsUri, "feedName");
        // Stops the location search and any download threads before the test ends.
        service.onDestroy();
    }

    private static void print(final ContentResolver resolver, final Uri uri, final String column) {
        final Cursor cursor = resolver.query(uri, null, null, null, null);
        System.out.println(uri.getLastPathSegment() + ": " + cursor.getCount() + " rows");
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if the provider's cursor lacks the column.
            System.out.println("  " + cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
    }
}

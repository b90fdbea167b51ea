/*
 * Runs DownloadService and DirectoryProvider under Robolectric against a local ApiServer, with one
 * test per job or rule. Each request goes out through start(), which attaches a ResultReceiver
 * that puts the code and Bundle into the answers queue. answer() blocks on that queue because the
 * reply is sent from the service's handler thread, not the test thread. Rows are then read back
 * through the ContentResolver by column index with rows(). Several tests stop the server partway
 * through, so that a later answer of 0 shows the rows came from the cached table and not from a
 * new fetch.
 */
package com.bravetro.dir.radioreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.bravetro.dir.rr.database.DatabaseHolder;
import com.bravetro.dir.rr.provider.DirectoryProvider;
import com.bravetro.dir.util.ParamParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import rrapi.ApiServer;

/**
 * Each job of the plug-in as the host runs it: an intent to DownloadService, the answer through a
 * ResultReceiver, then the rows through the provider; then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryJobsTest {
    /**
     * Column indexes into the category cursors (browse, genres, regions), as read by rows().
     */
    private static final int TITLE = 1, NEXT = 2, PARAM = 3;
    /**
     * Column indexes into the feed cursors.
     */
    private static final int SOURCE = 1, NAME = 3, BOTTOM = 5;

    private ApiServer api;
    private DownloadService service;
    private ContentResolver resolver;
    private ShadowLocationManager locations;
    /**
     * Receives entries from another thread, so it must be a thread-safe queue; each entry holds
     * the code and the Bundle.
     */
    private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();
    /**
     * Incremented on each start, so every onStartCommand call gets its own start id.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        api = new ApiServer();
        // Set before the service is built and cleared in tearDown. The server binds port 0, so
        // each test gets its own port and URL.
        System.setProperty("radioreference.api.url", api.baseUrl());
        service = Robolectric.buildService(DownloadService.class).create().get();
        // The stand-in library refuses; the test answers the check itself.
        new LicenseCallback(service).allow(0);
        // Registers the provider under the contract's authority, so the resolver queries below
        // reach it.
        Robolectric.setupContentProvider(DirectoryProvider.class, DirectoryContract.baseUri.getAuthority());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The shadow lets tests set a last known fix and push location updates.
        locations = shadowOf((LocationManager) service.getSystemService(Context.LOCATION_SERVICE));
    }

    @After
    public void tearDown() {
        // Interrupts downloads that are still running; these end with -16, which the tests never
        // wait for.
        service.onDestroy();
        api.stop();
        System.clearProperty("radioreference.api.url");
        // These statics outlive the service object, so a test that changes the licence status or
        // readiness must not leak that change into the next test.
        DownloadService.licenseStatus = 0;
        DownloadService.ready = true;
        // Drops the held database, so the next test, which runs in a fresh application, opens its
        // own.
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "database", null);
    }

    private Intent intent(final int code, final String param) {
        final Intent intent = new Intent();
        intent.putExtra("query_id", code);
        intent.putExtra("query_param", param);
        return intent;
    }

    private void start(final Intent intent) {
        // With a null Handler, onReceiveResult runs directly on the thread that calls send.
        intent.putExtra("results_receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(final int code, final Bundle data) {
                answers.add(new Object[] { code, data });
            }
        });
        service.onStartCommand(intent, 0, ++startId);
    }

    private Object[] answer() throws InterruptedException {
        // A poll that times out returns null, which fails the test as "no answer".
        final Object[] answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    private Object[] send(final Intent intent) throws InterruptedException {
        start(intent);
        return answer();
    }

    private int request(final Intent intent) throws InterruptedException {
        return (Integer) send(intent)[0];
    }

    private int request(final int code, final String param) throws InterruptedException {
        return request(intent(code, param));
    }

    private List<String> rows(final Uri uri, final int column) {
        return rows(uri, column, null);
    }

    private List<String> rows(final Uri uri, final int column, final String order) {
        // A null cursor throws here, so tests that expect null call resolver.query directly.
        final Cursor cursor = resolver.query(uri, null, null, null, order);
        final List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(column));
        }
        cursor.close();
        return values;
    }

    private static Location fix(final double lat, final double lon, final long age) {
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // age is in milliseconds before now: 60000 gives a fix one minute old, 660000 one eleven
        // minutes old.
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    // Jobs

    @Test
    public void topFeedsAreStoredMostListenersFirst() throws Exception {
        assertEquals(0, request(0, null));
        final List<String> names = rows(DirectoryContract.topHitsUri, NAME);
        // Eight rows are expected; the server's top list is sorted by listeners, highest first.
        assertEquals(8, names.size());
        assertEquals("LAPD Central", names.get(0));
        // Its one county has no coordinates.
        assertTrue(names.contains("Illinois Amateur Repeaters"));
    }

    @Test
    public void searchFindsFeedsByText() throws Exception {
        assertEquals(0, request(1, "chicago"));
        // The list is compared whole, so its order is checked as well as its contents.
        assertEquals(Arrays.asList("Chicago Police Zone 4", "Chicago O'Hare Tower", "Metra Rail Chicago"),
                rows(DirectoryContract.searchUri, NAME));
    }

    @Test
    public void localFeedsComeNearestFirst() throws Exception {
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(43.7, -79.4, 60000L));
        final Object[] answer = send(intent(4, null));
        assertEquals(0, answer[0]);
        final Bundle data = (Bundle) answer[1];
        // The local URI carries the position the service reported, as lat and lon query values.
        final Uri uri = Uri.parse(DirectoryContract.localUri + "?lat=" + data.getDouble("lat")
                + "&lon=" + data.getDouble("lon"));
        assertEquals(43.7, data.getDouble("lat"), 0);
        final List<String> names = rows(uri, NAME);
        assertEquals(Arrays.asList("Toronto Harbour Marine", "Chicago Police Zone 4"), names.subList(0, 2));
        // Index 7 is the eighth row; the feed whose county has no coordinates is expected last.
        assertEquals("Illinois Amateur Repeaters", names.get(7));
    }

    @Test
    public void browseListsGenreAndLocation() throws Exception {
        // Browse has no table, so processRequest answers 0 at once and the provider builds the
        // rows.
        assertEquals(0, request(5, null));
        assertEquals(Arrays.asList("Genre", "Location"), rows(DirectoryContract.browseUri, TITLE));
        // NEXT holds the code of the request each row leads to: 10 for genres, 11 for countries.
        assertEquals(Arrays.asList("10", "11"), rows(DirectoryContract.browseUri, NEXT));
    }

    @Test
    public void genresLeadToGenreSearch() throws Exception {
        assertEquals(0, request(10, null));
        assertEquals(8, rows(DirectoryContract.genresListUri, TITLE).size());
        assertEquals("Aircraft", rows(DirectoryContract.genresListUri, TITLE).get(1));
        assertEquals(Arrays.asList("8", "8", "8", "8", "8", "8", "8", "8"),
                rows(DirectoryContract.genresListUri, NEXT));
        // PARAM of the second genre is "2", the value genreFeedsAreThoseOfTheGenre sends with code
        // 8.
        assertEquals("2", rows(DirectoryContract.genresListUri, PARAM).get(1));
    }

    @Test
    public void genreFeedsAreThoseOfTheGenre() throws Exception {
        assertEquals(0, request(8, "2"));
        assertEquals(Arrays.asList("Chicago O'Hare Tower", "LAX Approach"),
                rows(DirectoryContract.genreSearchUri, NAME));
    }

    @Test
    public void regionsLeadFromCountryToCounty() throws Exception {
        assertEquals(0, request(11, null));
        assertEquals(Arrays.asList("United States", "Canada"), rows(DirectoryContract.countriesListUri, TITLE));
        // Each level's NEXT and PARAM form the following request: country 1 with code 12, then
        // state 1 with code 13.
        assertEquals(Arrays.asList("12", "12"), rows(DirectoryContract.countriesListUri, NEXT));
        assertEquals(Arrays.asList("1", "2"), rows(DirectoryContract.countriesListUri, PARAM));

        assertEquals(0, request(12, "1"));
        assertEquals(Arrays.asList("Illinois", "California"), rows(DirectoryContract.statesListUri, TITLE));
        assertEquals("13", rows(DirectoryContract.statesListUri, NEXT).get(0));

        assertEquals(0, request(13, "1"));
        assertEquals(Arrays.asList("Cook", "DuPage", "Statewide"), rows(DirectoryContract.countiesListUri, TITLE));
        assertEquals(Arrays.asList("9", "9", "9"), rows(DirectoryContract.countiesListUri, NEXT));
        // DuPage's PARAM "2" is the county id that countyFeedsAreThoseOfTheCounty sends with code
        // 9.
        assertEquals("2", rows(DirectoryContract.countiesListUri, PARAM).get(1));
    }

    @Test
    public void countyFeedsAreThoseOfTheCounty() throws Exception {
        assertEquals(0, request(9, "2"));
        assertEquals(Arrays.asList("Chicago O'Hare Tower", "DuPage County Fire", "Metra Rail Chicago"),
                rows(DirectoryContract.countySearchUri, NAME));
    }

    @Test
    public void typeCarriesTheDirectoryLayout() {
        final String type = resolver.getType(DirectoryContract.browseUri);
        assertTrue(type, type.startsWith("vnd.android.cursor.dir/"));
        // The layout values follow the first '?'.
        final String values = type.substring(type.indexOf('?') + 1);
        final ParamParser parser = new ParamParser();
        parser.parse(values, "=&");
        // mode can be read as a number, but a comma list such as "0,5,4,1" does not parse, so
        // getDouble would give 0 for order. The lists are therefore checked as raw pieces of the
        // split text.
        assertEquals(2, parser.getDouble("mode"), 0);
        assertTrue(type, Arrays.asList(values.split("&")).containsAll(
                Arrays.asList("order=0,5,4,1", "randomOrder=0,5,4,1")));
    }

    @Test
    public void refusedLicenceAnswersMinus14AndRemovesTheQuery() throws Exception {
        assertEquals(0, request(0, null));
        service.onDestroy();
        // A new service runs the stand-in library's check, which refuses.
        service = Robolectric.buildService(DownloadService.class).create().get();
        assertEquals(-14, request(0, null));
        // The refusal also emptied the table that the first request had filled.
        assertEquals(0, rows(DirectoryContract.topHitsUri, NAME).size());

        new LicenseCallback(service).allow(0);
        api.stop();
        // The answer is -10 and not 0 because the refusal also removed the stored query, so this
        // request must fetch again and finds the server gone.
        assertEquals(-10, request(0, null));
    }

    @Test
    public void loadMoreIsAnswered4() throws Exception {
        final Intent intent = intent(0, null);
        intent.setAction("com.bravetro.dir.intent.action.LOAD_MORE_STATIONS");
        assertEquals(4, request(intent));
    }

    @Test
    public void sameRequestIsAnsweredFromTheTableUnlessReloaded() throws Exception {
        assertEquals(0, request(0, null));
        api.stop();
        // The stored query "0/null" still matches, so no download is started and the stopped
        // server does not matter.
        assertEquals(0, request(0, null));
        assertEquals(8, rows(DirectoryContract.topHitsUri, NAME).size());

        final Intent reload = intent(0, null);
        reload.putExtra("reload_cache", true);
        // reload_cache skips the match on the stored query and forces a fetch, which fails.
        assertEquals(-10, request(reload));
    }

    @Test
    public void contractLooksUpCodes() {
        assertEquals(13, DirectoryContract.matchUri(DirectoryContract.countiesListUri));
        assertEquals(-1, DirectoryContract.matchUri(Uri.withAppendedPath(DirectoryContract.baseUri, "other")));
        assertEquals(DirectoryContract.localUri, DirectoryContract.uriForCode(4));
        assertNull(DirectoryContract.uriForCode(3));
        assertEquals("tableBrowseFeeds", DirectoryContract.tableForCode(9));
        // Codes that the provider builds itself have no table.
        assertNull(DirectoryContract.tableForCode(10));
        assertEquals(2, DirectoryContract.feedKindForCode(8));
        assertEquals(1, DirectoryContract.feedKindForCode(12));
        assertEquals(0, DirectoryContract.feedKindForCode(7));
    }

    // Rules and error paths

    @Test
    public void badRequestsAndFailedFetchesAnswerNegative() throws Exception {
        // A search with no text is answered -12 without any fetch.
        assertEquals(-12, request(1, null));
        assertEquals(-12, request(new Intent()));
        // Nothing is cached for 8/"1", so this request must fetch and gets -10.
        api.stop();
        assertEquals(-10, request(8, "1"));
    }

    @Test
    public void genreAndCountyFeedsShareOneCachedTable() throws Exception {
        // Both codes write into one table, so the second request replaces the stored query "8/1"
        // with "9/4".
        assertEquals(0, request(8, "1"));
        assertEquals(0, request(9, "4"));
        api.stop();
        assertEquals(0, request(9, "4"));
        // Only the last query, "9/4", is held, so 8/"1" and 9/"5" must fetch again and fail.
        assertEquals(-10, request(8, "1"));
        assertEquals(-10, request(9, "5"));
    }

    @Test
    public void localNeedsAFreshFixOrWaitsForOne() throws Exception {
        // With no last known fix, the local request is answered -11 at once.
        assertEquals(-11, request(4, null));

        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(34.0, -118.0, 660000L));
        start(intent(4, null));
        // Waits up to five seconds (100 × 50 ms) for the service to register for location updates.
        for (int i = 0; i < 100 && locations.getLocationUpdateListeners().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The eleven-minute-old fix is not used, so the first request is still waiting when this
        // runs.
        assertTrue(answers.isEmpty());
        // A second request while the search runs is answered 2.
        assertEquals(2, request(4, null));

        locations.simulateLocation(fix(34.3, -118.2, 0L));
        final Object[] answer = answer();
        assertEquals(0, answer[0]);
        // The answer carries the new fix (34.3), not the stale one (34.0).
        assertEquals(34.3, ((Bundle) answer[1]).getDouble("lat"), 0);
    }

    @Test
    public void licenceErrorRefusesAndReason8233Allows() throws Exception {
        new LicenseCallback(service).applicationError(3);
        // A licence error refuses even browse, which needs no download.
        assertEquals(-15, request(5, null));
        new LicenseCallback(service).dontAllow(8233);
        assertEquals(0, request(5, null));
    }

    @Test
    public void providerAnswersOnlyKnownUrisOnceReady() throws Exception {
        assertEquals(0, request(0, null));
        assertNull(resolver.query(Uri.withAppendedPath(DirectoryContract.baseUri, "other"), null, null, null, null));

        assertEquals("Toronto Harbour Marine", rows(DirectoryContract.topHitsUri, NAME, "feedName DESC").get(0));
        // An order that is not a plain column term is not applied: the rows come back in their
        // default order, with LAPD Central first, and the table still answers.
        assertEquals("LAPD Central", rows(DirectoryContract.topHitsUri, NAME, "feedName; DROP TABLE tableTopFeeds").get(0));

        DownloadService.ready = false;
        // The provider returns null while no service is marked ready; tearDown sets the flag back.
        assertNull(resolver.query(DirectoryContract.browseUri, null, null, null, null));
    }

    @Test
    public void feedRowsShowOfflineAndTheFirstRelay() throws Exception {
        assertEquals(0, request(8, "3"));
        assertEquals(Arrays.asList("16kbps  Offline  Rail  Illinois, US"), rows(DirectoryContract.genreSearchUri, BOTTOM));
        assertEquals(0, request(8, "1"));
        assertEquals("16kbps  2,410LS  Public Safety  California, US", rows(DirectoryContract.genreSearchUri, BOTTOM).get(0));
        // SOURCE is built from the first relay's host and port followed by the feed's mount.
        assertEquals("http://relay1.example.net:80/lapd", rows(DirectoryContract.genreSearchUri, SOURCE).get(0));
    }

    @Test
    public void categoriesCanBeReadAgainAfterClose() {
        // The second pass checks that categories can be read again after rows() has closed their
        // cursor.
        for (int i = 0; i < 2; i++) {
            assertEquals(2, rows(DirectoryContract.browseUri, TITLE).size());
            assertEquals(8, rows(DirectoryContract.genresListUri, TITLE).size());
        }
    }
}

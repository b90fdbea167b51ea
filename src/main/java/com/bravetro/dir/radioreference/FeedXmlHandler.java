package com.bravetro.dir.radioreference;

import android.location.Location;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.bravetro.dir.rr.database.Feed;

/**
 * This class processes xml formated feed lists
 */
final class FeedXmlHandler extends DefaultHandler {
    /*
     * Member data.
     */
    private ArrayList feeds;
    /**
     * Only the most recently started feed; county and relay elements attach to it, and it stays
     * set after its end tag, so a county or relay after a closed feed still goes to that feed.
     */
    private Feed currentFeed;
    private DecimalFormat numberFormat;
    /**
     * Mount path of the current feed; appended to the first relay's host and port to form the
     * stream URL.
     */
    private String mountPoint;

    /**
     * Constructor.
     * 
     * @param feedList The feeds list to fill with entries
     */
    public FeedXmlHandler(final ArrayList feedList) {
        super();

        feeds = feedList;

        /*
         * Create commonly used format object.
         */
        numberFormat = new DecimalFormat("#,###,###");
    }

    @Override
    public final void startElement(final String uri, final String localName,
            final String name, final Attributes attributes) throws SAXException {
        // Uses localName, so the parser must be namespace aware; with namespaces off localName can
        // be empty and nothing matches.
        if (localName.equals("feed")) {
            final Feed feed = new Feed();

            feed.feed_id = parseInt(attributes.getValue("id"));
            feed.feed_name = attributes.getValue("descr");
            feed.genre = attributes.getValue("genre");
            // A missing or non-numeric attribute gives 0 through parseInt rather than an
            // exception.
            feed.bitrate = parseInt(attributes.getValue("bitrate"));

            /*
             * If feed is online read the number of listeners.
             */
            if (1 == parseInt(attributes.getValue("status"))) {
                feed.listeners = parseInt(attributes.getValue("listeners"));
            } else {
                // -1 marks an offline feed; bottomText tests for it to print "Offline" and drop
                // the "LS" suffix.
                feed.listeners = -1;
            }
            
            /*
             * Get the static part of the feed source.
             */
            mountPoint = attributes.getValue("mount");

            /*
             * Initialize the list objects.
             */
            feed.counties = new ArrayList();
            // Both lists grow in step: one location per county, at the same index.
            feed.locations = new ArrayList();

            /*
             * Set the description string.
             */
            feed.bottomText = feed.bitrate + "kbps  "
                    + (-1 == feed.listeners ? "Offline" : numberFormat
                            .format(feed.listeners))
                    + (-1 == feed.listeners ? "" : "LS") + "  " + feed.genre;

            /*
             * Add new feed to array and set it as current one.
             */
            feeds.add(feed);
            // Example: bitrate 32, online with 1234 listeners, genre "Public Safety" gives "32kbps
            // 1,234LS  Public Safety".
            currentFeed = feed;
        } else if (localName.equals("county")) {
            if (null != currentFeed) {
                /*
                 * If the list of counties is empty add the state and country
                 * to description.
                 */
                if (currentFeed.counties.isEmpty()) {
                    // Only the first county appends state and country, so a feed listed in several
                    // counties shows them once.
                    currentFeed.bottomText += "  "
                            + attributes.getValue("stateName") + ", "
                            + attributes.getValue("countryCode");
                }

                /*
                 * Add the county name to counties list.
                 */
                currentFeed.counties.add(attributes.getValue("name"));

                /*
                 * Build a location from the latitude and longitude attributes
                 * and add it to locations list.
                 */
                final Location location = new Location("RR");
                // Missing or bad coordinates become 0.0, so such a county is placed at latitude 0,
                // longitude 0.
                location.setLatitude(parseDouble(attributes.getValue("lat")));
                location.setLongitude(parseDouble(attributes.getValue("lon")));
                currentFeed.locations.add(location);
            }
        } else if (localName.equals("relay")) {
        	// Only the first relay is used; later relays are ignored once source is set, and no
        	// source is built when mount is absent.
        	if (null != currentFeed && null == currentFeed.source && null != mountPoint) {
        		currentFeed.source = "http://" + attributes.getValue("host") + ":"
        				   + attributes.getValue("port") + mountPoint;
        	}
        }

        /*
         * Check if we were asked to exit.
         */
        if (Thread.interrupted()) {
            // Thread.interrupted() clears the interrupt flag; the thrown SAXException is then the
            // only sign of the stop request.
            Log.w("DataDownloader", "While parsing xml was asked to exit!");
            throw new SAXException("\nAsked to stop working!");
        }
    }

    /**
     * Returns an int value from a string.
     * 
     * @param value The string representation of the int
     * @return int
     */
    private static int parseInt(final String value) {
        // Null or malformed input returns 0 instead of throwing, since Integer.parseInt throws
        // NumberFormatException for both.
        int number = 0;

        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }

        return number;
    }

    /**
     * Returns a double value from a string.
     * 
     * @param value The string representation of the double
     * @return double
     */
    private static double parseDouble(final String value) {
        // Null or malformed input returns 0, as in parseInt; Double.parseDouble throws
        // NullPointerException for null and NumberFormatException for bad text.
        double number = 0;

        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException ignore) {
        }

        return number;
    }
}

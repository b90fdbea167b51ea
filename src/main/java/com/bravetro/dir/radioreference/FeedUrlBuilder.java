package com.bravetro.dir.radioreference;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This static final utility class encapsulates logic for building RR.com API
 * Urls.
 */
public final class FeedUrlBuilder {
    /**
     * Returns a Url string to be used in request.
     * 
     * @param param Search parameter
     * @return The url, or null if param is null
     */
    public static String buildFeedUrl(final String param) {
        String url = null;

        if (null != param) {
            try {
                final StringBuilder builder = new StringBuilder();
                // Key placeholder must be replaced with a real API key; the API returns at most
                // 200 feeds per query.
                builder.append(baseUrl())
                        .append("&a=feeds").append("&s=")
                        .append(URLEncoder.encode(param, "UTF-8"))
                        .append("&top=200");

                url = builder.toString();
            } catch (final UnsupportedEncodingException e) {
                // Cannot happen in practice, since UTF-8 is a required charset; url then stays
                // null.
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Returns the Url string of the API call that fills a query code's table.
     * 
     * @param code The query code: 0 and 4 top feeds, 1 search, 8 genre feeds,
     *            9 county feeds, 11 countries, 12 states, 13 counties
     * @param param The search text, or the genre, county, country or state id
     * @return The url, or null if the call takes a param and param is null
     */
    public static String buildUrl(final int code, final String param) {
        // A call that ends in '=' takes the param.
        String call = "&a=feeds&top=200";

        switch (code) {
        case 8:
            call = "&a=feeds&top=200&genre=";
            break;
        case 9:
            call = "&a=county&ctid=";
            break;
        case 11:
            call = "&a=countries";
            break;
        case 12:
            call = "&a=states&coid=";
            break;
        case 13:
            call = "&a=counties&stid=";
            break;
        default:
            break;
        }

        String url = null;

        if (1 == code) {
            url = buildFeedUrl(param);
        } else if (!call.endsWith("=")) {
            url = baseUrl() + call;
        } else if (null != param) {
            url = baseUrl() + call + Uri.encode(param);
        }

        return url;
    }

    /*
     * The API's address, which the system property radioreference.api.url can
     * set (e.g. to a stand-in), with the key and the answer's format.
     */
    private static String baseUrl() {
        return System.getProperty("radioreference.api.url", "http://api.radioreference.com/audio/")
                + "?key=" + "YOUR_API_KEY" + "&type=xml";
    }
}

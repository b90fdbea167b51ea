package com.bravetro.dir.radioreference;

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
                builder.append("http://api.radioreference.com/audio/?key=")
                        .append("YOUR_API_KEY").append("&type=xml")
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
}

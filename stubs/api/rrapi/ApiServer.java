/*
 * Stand-in for the RadioReference audio API server, which cannot be had here: a small HTTP server
 * on 127.0.0.1 that computes the answers to the calls the plug-in makes (a=feeds with s, genre
 * and top; a=county&ctid; a=countries; a=states&coid; a=counties&stid) from api-data.xml beside
 * this file. Anything else gets HTTP 400. The key in the URL is not checked. Point the plug-in at
 * it with the system property radioreference.api.url set to baseUrl().
 */
package rrapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ApiServer {
    private final Element data;
    private final HttpServer server;

    public ApiServer() throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("stubs/api/rrapi/api-data.xml")).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/audio/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for (final String pair : (raw == null ? "" : raw).split("&")) {
            final int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n");
        final String call = String.valueOf(query.get("a"));
        if (call.equals("feeds") || (call.equals("county") && query.containsKey("ctid"))) {
            writeFeeds(out, query);
        } else if (call.equals("countries")) {
            writeRegions(out, "country", null, null);
        } else if (call.equals("states") && query.containsKey("coid")) {
            writeRegions(out, "state", "coid", query.get("coid"));
        } else if (call.equals("counties") && query.containsKey("stid")) {
            writeRegions(out, "county", "stid", query.get("stid"));
        } else {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        out.append("</response>\n");

        final byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    private void writeFeeds(final StringBuilder out, final Map<String, String> query) {
        final String text = query.get("s");
        final String genre = query.get("genre");
        final String county = query.get("ctid");
        final List<Element> feeds = new ArrayList<>();

        for (final Element feed : elements(data, "feed")) {
            if ((text == null || feed.getAttribute("descr").toLowerCase().contains(text.toLowerCase()))
                    && (genre == null || feed.getAttribute("genre").equals(genre))
                    && (county == null || counties(feed).contains(county))) {
                feeds.add(feed);
            }
        }
        feeds.sort((a, b) -> Integer.parseInt(b.getAttribute("listeners"))
                - Integer.parseInt(a.getAttribute("listeners")));
        final int top = query.containsKey("top") ? Integer.parseInt(query.get("top")) : feeds.size();

        for (final Element feed : feeds.subList(0, Math.min(top, feeds.size()))) {
            out.append("<feed");
            for (final String name : new String[] { "id", "descr", "bitrate", "status", "listeners", "mount" }) {
                attribute(out, name, feed.getAttribute(name));
            }
            attribute(out, "genre", find("genre", feed.getAttribute("genre")).getAttribute("name"));
            out.append(">\n");
            for (final String id : counties(feed)) {
                final Element place = find("county", id);
                final Element state = find("state", place.getAttribute("stid"));
                out.append("  <county");
                attribute(out, "id", id);
                attribute(out, "name", place.getAttribute("name"));
                attribute(out, "stateName", state.getAttribute("name"));
                attribute(out, "countryCode", find("country", state.getAttribute("coid")).getAttribute("code"));
                for (final String name : new String[] { "lat", "lon" }) {
                    if (place.hasAttribute(name)) {
                        attribute(out, name, place.getAttribute(name));
                    }
                }
                out.append("/>\n");
            }
            for (final Element relay : elements(feed, "relay")) {
                out.append("  <relay");
                attribute(out, "host", relay.getAttribute("host"));
                attribute(out, "port", relay.getAttribute("port"));
                out.append("/>\n");
            }
            out.append("</feed>\n");
        }
    }

    private void writeRegions(final StringBuilder out, final String tag, final String parent, final String parentId) {
        for (final Element region : elements(data, tag)) {
            if (parent == null || region.getAttribute(parent).equals(parentId)) {
                out.append("<").append(tag);
                attribute(out, "id", region.getAttribute("id"));
                attribute(out, "name", region.getAttribute("name"));
                out.append("/>\n");
            }
        }
    }

    private static List<String> counties(final Element feed) {
        return Arrays.asList(feed.getAttribute("counties").split(" "));
    }

    private Element find(final String tag, final String id) {
        for (final Element element : elements(data, tag)) {
            if (element.getAttribute("id").equals(id)) {
                return element;
            }
        }
        throw new IllegalStateException("api-data.xml has no " + tag + " " + id);
    }

    private static List<Element> elements(final Element parent, final String tag) {
        final NodeList nodes = parent.getElementsByTagName(tag);
        final List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static void attribute(final StringBuilder out, final String name, final String value) {
        out.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;")
                .replace("\"", "&quot;").replace("<", "&lt;")).append('"');
    }
}

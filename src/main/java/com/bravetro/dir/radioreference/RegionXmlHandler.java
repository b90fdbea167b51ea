/*
 * SAX handler that appends a Category, with its id and name attributes, for each country, state or
 * county element to the caller's list. Other elements are ignored. Nesting is not tracked, so
 * every matching element lands in one flat list in document order.
 */
package com.bravetro.dir.radioreference;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.bravetro.dir.rr.database.Category;

final class RegionXmlHandler extends DefaultHandler {
    /*
    * Member data.
    */
    private ArrayList regions;

    /**
     * Constructor.
     * 
     * @param regionList
     *            The category list to fill with entries
     */
    public RegionXmlHandler(final ArrayList regionList) {
        super();

        // Entries go straight into the caller's list, so results are read from that list after
        // parsing.
        regions = regionList;
    }

    @Override
    public final void startElement(final String uri, final String localName,
            final String name, final Attributes attributes) {
        if (localName.equals("country") || localName.equals("state")
                || localName.equals("county")) {
            final Category category = new Category();

            // A missing or non-numeric id becomes 0.
            category.id = parseInt(attributes.getValue("id"));
            category.name = attributes.getValue("name");

            regions.add(category);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both give
     * 0.
     */
    private static int parseInt(final String value) {
        int number = 0;

        try {
            number = Integer.parseInt(value);
        } catch (NumberFormatException ignore) {
        }

        return number;
    }
}

package com.tallezo.mapleta.gradebook.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups rows by two keys, e.g. the question and the user, keeping the rows' order.
 */
public class OrderedListTabulator {

    /** Gives the keys of a row. */
    public interface DataExtractor {
        Object getPrimarySortKey(Object x);

        Object getSecondarySortKey(Object x);
    }

    /**
     * Keeps each secondary key once, in the order of its first row.
     */
    private final Set<Object> secondaryKeys = new LinkedHashSet<Object>();
    private final Map<List<Object>, List<Object>> cells = new HashMap<List<Object>, List<Object>>();

    public OrderedListTabulator(DataExtractor extractor, List<?> rows) {
        for (Object row : rows) {
            Object secondary = extractor.getSecondarySortKey(row);
            secondaryKeys.add(secondary);
            // List keys compare by content, so rows with an equal key pair share one cell. List.of
            // rejects null, so neither key may be null.
            cells.computeIfAbsent(List.of(extractor.getPrimarySortKey(row), secondary),
                    k -> new ArrayList<Object>()).add(row);
        }
    }

    /** The secondary keys in the order of their first rows. */
    public List<Object> getSecondaryKeys() {
        return new ArrayList<Object>(secondaryKeys);
    }

    /** The rows with both keys, in their order. */
    public List<Object> getItems(Object primary, Object secondary) {
        // An unknown pair gives an empty, unmodifiable list rather than null.
        return cells.getOrDefault(List.of(primary, secondary), Collections.emptyList());
    }
}

/*
 * Keeps sort columns and their directions in two lists that stay index-aligned, built by chained
 * add calls.
 */
package com.tallezo.mapleta.persistence.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns that test records are sorted by, each ascending or descending.
 */
public class TestRecordOrderSpec {
    private final List<Object> items = new ArrayList<Object>();
    private final List<Boolean> ascending = new ArrayList<Boolean>();

    public TestRecordOrderSpec add(Object item, boolean asc) {
        items.add(item);
        ascending.add(asc);
        return this;
    }

    public int size() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * i must be below size(); the same index reads both the item and its direction.
     */
    public boolean isAsc(int i) {
        return ascending.get(i);
    }
}

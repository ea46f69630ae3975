package com.tallezo.mapleta.utilities.users;

/**
 * Selects the users whose name, login or student id starts with a text.
 */
public class AnyAttributeStartsWithUserFilter {
    private final String filterText;

    public AnyAttributeStartsWithUserFilter(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Null and "" both count as empty. Whitespace-only text does not.
     */
    public boolean isEmpty() {
        return filterText == null || filterText.isEmpty();
    }

    public String getFilterText() {
        return filterText;
    }
}

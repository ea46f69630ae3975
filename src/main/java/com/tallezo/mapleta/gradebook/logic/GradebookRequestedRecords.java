package com.tallezo.mapleta.gradebook.logic;

/**
 * The records of a gradebook page, kept in the session for the requests after the first.
 */
public class GradebookRequestedRecords {
    private GradebookRequest gradebookRequest;
    private OrderedListTabulator orderedListTabulator;

    public GradebookRequestedRecords(GradebookRequest gradebookRequest) {
        this.gradebookRequest = gradebookRequest;
    }

    /**
     * Replaced on each later request, so the stored records go with the current request.
     */
    public void setGradebookRequest(GradebookRequest gradebookRequest) {
        this.gradebookRequest = gradebookRequest;
    }

    /**
     * Null until a tabulator has been set.
     */
    public OrderedListTabulator getOrderedListTabulator() {
        return orderedListTabulator;
    }

    public void setOrderedListTabulator(OrderedListTabulator orderedListTabulator) {
        this.orderedListTabulator = orderedListTabulator;
    }
}

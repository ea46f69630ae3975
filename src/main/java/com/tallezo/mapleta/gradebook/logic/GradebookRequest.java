package com.tallezo.mapleta.gradebook.logic;

import javax.servlet.http.HttpServletRequest;

/**
 * A request to a gradebook page.
 */
public class GradebookRequest {
    private final HttpServletRequest request;

    public GradebookRequest(HttpServletRequest request) {
        this.request = request;
    }

    /** Whether the request asks for fresh records (clearCache=true). */
    public boolean isCacheClearing() {
        // Only the exact lower-case "true" counts; a missing parameter gives false.
        return "true".equals(request.getParameter("clearCache"));
    }
}

/*
 * Writes an HTML page whose onload script posts the stored parameters, as hidden fields, to the
 * context path plus /modules/ plus the location, in the target frame. The parameters, location and
 * target are set first, and doForward then renders them into one response. Every value placed in
 * the page goes through QuestionFrame.escape.
 */
package com.tallezo.mapleta.gateway;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import skin.QuestionFrame;

/**
 * Sends the browser on to a module: a page that posts the parameters to the module in a target
 * frame.
 */
public class Redirect {
    /**
     * A LinkedHashMap keeps the hidden inputs in the order the parameters were put in.
     */
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();
    private String location;
    /**
     * With no setTarget call, the form posts into the current frame.
     */
    private String target = "_self";

    /**
     * Replaces all earlier parameters with a copy of the given entries, so later changes to the
     * caller's map do not reach this page.
     */
    public void setParameterMap(Map<String, String> parameters) {
        this.parameters.clear();
        this.parameters.putAll(parameters);
    }

    public void removeParameter(String name) {
        parameters.remove(name);
    }

    /** The class name of the module. */
    public void setLocation(String location) {
        this.location = location;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void doForward(HttpServletRequest request, HttpServletResponse response) {
        try {
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter out = response.getWriter();
            // The action is built from the request's context path, so the module is reached under
            // this web application wherever it is deployed.
            out.println("<!DOCTYPE html><html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                    + request.getContextPath() + "/modules/" + QuestionFrame.escape(location) + "\" target=\""
                    + QuestionFrame.escape(target) + "\">");
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                out.println("<input type=\"hidden\" name=\"" + QuestionFrame.escape(param.getKey()) + "\" value=\""
                        + QuestionFrame.escape(param.getValue()) + "\">");
            }
            // The Continue button lets the user post the form by hand when the onload script does
            // not run.
            out.println("<input type=\"submit\" value=\"Continue\"></form></body></html>");
        } catch (IOException e) {
            // The servlet API declares an IOException from getWriter, but doForward declares none,
            // so the exception is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }
}

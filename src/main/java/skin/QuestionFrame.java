package skin;

import edu15.Properties;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import proctoredTest.QuestionSheet;

/**
 * The page of a module: its title, its active buttons, its popup messages and its content, which
 * is HTML or a JSP page under SystemConf.MODULES that reads the request attribute "cgi".
 */
public class QuestionFrame {
    /**
     * Labels are already HTML, hence &amp;. An id with no label shows as the id itself.
     */
    private static final Map<String, String> LABELS = Map.of("viewdetails", "View Details",
            "viewgrade", "View Grade", "quit_save", "Quit &amp; Save", "help", "Help");

    private final QuestionSheet sheet;
    /**
     * Insertion order is drawing order. Setting a key again keeps its place.
     */
    private final Map<String, Boolean> buttons = new LinkedHashMap<String, Boolean>();
    private String action;
    private String title = "";
    private String content = "";
    private File page;

    public QuestionFrame(QuestionSheet sheet) {
        this.sheet = sheet;
        // Buttons send to this same module unless setAction changes it.
        this.action = sheet.getClass().getName();
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** A JSP page of the web application, e.g. new File(SystemConf.MODULES, "telnoTro/result.html"). */
    public void setContent(File page) {
        this.page = page;
    }

    /** The module that the buttons run. */
    public void setAction(String action) {
        this.action = action;
    }

    /** Shows or hides a button; the last part of its key is the actionID that it sends. */
    public void setActiveButton(String key, boolean on) {
        buttons.put(key, on);
    }

    public void setModuleTitle(String title) {
        // A null title becomes empty, so the page never shows "null".
        this.title = title == null ? "" : title;
    }

    /** Writes the page. */
    public void manage() {
        HttpServletRequest request = sheet.getHttpServletRequest();
        HttpServletResponse response = sheet.getHttpServletResponse();
        try {
            response.setContentType("text/html;charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.println("<!DOCTYPE html><html><head><title>" + escape(Properties.SYSTEM_TITLE + " - " + title)
                    + "</title></head><body><h1>" + escape(title) + "</h1><div class=\"buttons\">");
            for (Map.Entry<String, Boolean> button : buttons.entrySet()) {
                // E.g. key "button.quit_save" gives actionID quit_save. A key with no dot is used
                // whole, since lastIndexOf gives -1 and the substring starts at 0.
                String id = button.getKey().substring(button.getKey().lastIndexOf('.') + 1);
                if (button.getValue()) {
                    out.println("<a class=\"button\" href=\"" + request.getContextPath() + "/modules/"
                            + escape(action) + "?actionID=" + id + "\">" + LABELS.getOrDefault(id, id) + "</a>");
                }
            }
            out.println("</div>");
            for (String popup : sheet.getPopups()) {
                out.println("<div class=\"popup\" role=\"alert\">" + escape(popup) + "</div>");
            }
            // Written as HTML; callers escape their own text.
            out.println(content);
            if (page != null) {
                // Flushed so the text so far precedes the included page's output.
                out.flush();
                // A servlet path needs '/' whatever the platform's separator.
                request.getRequestDispatcher(page.getPath().replace(File.separatorChar, '/'))
                        .include(request, response);
            }
            out.println("</body></html>");
        } catch (IOException | ServletException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text with the characters that HTML gives a meaning escaped. */
    public static String escape(String text) {
        // A null prints as "null" rather than throwing. & goes first so the & of the entities
        // added after it is not escaped again.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}

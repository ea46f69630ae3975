/*
 * Turns the path after /modules/ into a QuestionSheet subclass name, builds it with its
 * no-argument constructor and runs it. init binds the request, the session's student and the test,
 * then run writes the page. A Die thrown by either step ends the request with a frame that shows
 * its escaped message. A class that is missing or is not a QuestionSheet gives a 404.
 */
package proctoredTest;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import skin.QuestionFrame;

/**
 * Runs the module whose class name ends the path, e.g. /modules/telnoTro.Login.
 */
public class ModuleServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // getPathInfo keeps the leading slash, so substring(1) drops it; with no path the name is
        // empty and Class.forName fails into the 404 below.
        String name = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
        QuestionSheet sheet;
        try {
            sheet = Class.forName(name).asSubclass(QuestionSheet.class).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No module " + name);
            return;
        }
        try {
            sheet.init(request, response);
            sheet.run();
        } catch (QuestionSheet.Die e) {
            QuestionFrame frame = new QuestionFrame(sheet);
            frame.setContent("<p class=\"message\">" + QuestionFrame.escape(e.getMessage()) + "</p>");
            frame.manage();
        } catch (DAOException e) {
            throw new IllegalStateException(e);
        }
    }
}

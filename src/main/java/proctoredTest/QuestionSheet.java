package proctoredTest;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import gateway.ClassConf;
import gateway.Student;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A module that the student runs in the browser: ModuleServlet runs the one named in the URL on
 * the signed-in student's session.
 */
public abstract class QuestionSheet {
    protected static final Log log = LogFactory.getLog(QuestionSheet.class);

    /** A page that closes the module's window and gives the focus back to the window that opened it. */
    public static final String CLOSE_AND_REFOCUS = "<script>if (window.opener) { window.opener.focus(); }"
            + " window.close();</script><p>Your work is saved. You may close this window.</p>";

    /** Ends the request with its message; see die(String). */
    public static class Die extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Die(String message) {
            super(message);
        }
    }

    protected CGI cgi;
    protected Student student;
    protected Student.ActiveTestRecord active;
    protected String testName;
    protected long testId;
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * Shared with nested modules by run(Class), so their messages reach whichever frame is
     * written.
     */
    private List<String> popups = new ArrayList<String>();

    public abstract void run();

    /** Takes the request and the signed-in student with the test being taken. */
    void init(HttpServletRequest request, HttpServletResponse response) throws DAOException {
        // Set before the sign-in check, because a Die from it is drawn by a QuestionFrame that
        // reads this request and response.
        this.request = request;
        this.response = response;
        cgi = new CGI(request);
        request.setAttribute("cgi", cgi);
        student = (Student) request.getSession().getAttribute(Student.class.getName());
        // die throws, so student is non-null past this point.
        if (student == null) {
            die("Please sign in first.");
        }
        student.loadActive();
        active = student.getActive();
        // Name and id come from the active test, else from the last held record. With neither,
        // testName stays null and testId 0.
        Student.TestRecord record = active != null ? active : student.getTestRecord();
        if (record != null) {
            testName = record.getAnswerSheet().getAssignment().getName();
            testId = record.getAnswerSheet().getAssignment().getId();
        }
    }

    /** Runs another module on the same request. */
    public void run(Class<? extends QuestionSheet> module) {
        QuestionSheet sheet;
        try {
            sheet = module.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        sheet.request = request;
        sheet.response = response;
        sheet.cgi = cgi;
        sheet.student = student;
        sheet.active = active;
        sheet.testName = testName;
        sheet.testId = testId;
        sheet.popups = popups;
        sheet.run();
    }

    /** Ends the request with a page that shows the message; it never returns. */
    public void die(String message) {
        throw new Die(message);
    }

    /** Adds a message that the page shows. */
    public void popup(String message) {
        popups.add(message);
    }

    public List<String> getPopups() {
        return popups;
    }

    public ClassConf getClassConf() {
        return student.getActiveClass();
    }

    public String getClassName() {
        return getClassConf().getClassName();
    }

    /** Whether the student came from a Blackboard session (the sign-in's lms=bb). */
    public boolean isBBSession() {
        // The literal goes first so a missing lms attribute gives false.
        return "bb".equals(request.getSession().getAttribute("lms"));
    }

    /** Whether the student came from a Vista session (the sign-in's lms=vista). */
    public boolean isVistaSession() {
        return "vista".equals(request.getSession().getAttribute("lms"));
    }

    public String getVistaGradeType() {
        // Null when the session has no gradeType.
        return (String) request.getSession().getAttribute("gradeType");
    }

    public HttpServletRequest getHttpServletRequest() {
        return request;
    }

    public HttpServletResponse getHttpServletResponse() {
        return response;
    }
}

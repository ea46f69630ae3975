/*
 * Drives the proctored-test login pages against data that load() restores before each test and
 * before each policy case. Each test signs in a student and runs a page handler named by its class
 * with name/value parameter pairs. It then checks the returned page, the CGI values the handler
 * left on the shared request, and testrecord row 5. The proctor flow runs in a fixed order: Login
 * asks for authorization, Authorize grades and closes the record, and only a new-test request
 * brings the prompt back.
 */
package telnoTro;

import static org.junit.Assert.*;
import static support.TestData.*;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import proctoredTest.CGI;

public class LoginTest {
    private MockHttpSession alice;

    @Before
    public void setUp() throws Exception {
        load();
        execute("UPDATE assignment SET emailnotified=FALSE");
        alice = signIn("alice");
    }

    /**
     * Reads the CGI that the last run left as request attribute "cgi", so it only means something
     * after a run and reflects just that one.
     */
    private static CGI cgi() {
        return (CGI) request.getAttribute("cgi");
    }

    @Test
    public void proctorAuthorizesThenTheTestIsGradedOnce() throws Exception {
        assertTrue(run(alice, "telnoTro.Login").contains("obtain authorization from a proctor"));
        // A wrong proctor password must be refused without touching the record, which stays
        // active.
        String page = run(alice, "telnoTro.authorize.Authorize", "proctor", "proctor", "password", "wrong");
        assertTrue(page.contains("not accepted"));
        assertEquals(true, value("SELECT active FROM testrecord WHERE id=5"));

        run(alice, "telnoTro.authorize.Authorize", "proctor", "proctor", "password", "secret");
        assertEquals("/WEB-INF/modules/telnoTro/result.html", response.getIncludedUrl());
        assertTrue(cgi().get("result").endsWith("Total: 7 / 10 (70%)"));
        // One query checks four columns of row 5 at once, joined by commas: active, fullygraded,
        // score and proctor.
        assertEquals("false,true,7,10", value("SELECT active || ',' || fullygraded || ',' || score || ',' || proctor FROM testrecord WHERE id=5"));
        assertTrue(run(alice, "telnoTro.Login").contains(Login.NO_ACTIVE_GROUP));
        run(alice, "test.Test", "modeRequested", "ALLOW_NEW_TEST", "testId", "1");
        assertTrue(run(alice, "telnoTro.Login").contains("obtain authorization from a proctor"));
    }

    @Test
    public void refusals() throws Exception {
        assertTrue(run(signIn("bob"), "telnoTro.Login").contains(Login.NO_ACTIVE_GROUP));
        assertTrue(run(signIn("carol"), "telnoTro.Login").contains("was not taken as a proctored test"));
        // A BEFORE UPDATE row trigger that returns NULL makes PostgreSQL skip every update of
        // testrecord, so saving the graded test fails and Authorize must show its error instead of
        // the result page.
        execute("CREATE OR REPLACE FUNCTION skip_row() RETURNS trigger AS $$ BEGIN RETURN NULL; END $$ LANGUAGE plpgsql;"
                + "CREATE TRIGGER keep BEFORE UPDATE ON testrecord FOR EACH ROW EXECUTE FUNCTION skip_row()");
        String page = run(alice, "telnoTro.authorize.Authorize", "proctor", "proctor", "password", "secret");
        assertTrue(page.contains("There was an error saving your active test."));
        assertFalse(page.contains("result-page"));
    }

    @Test
    public void viewGradeFollowsTheFeedbackPolicy() throws Exception {
        // Each key is a SET clause for assignment 1, where empty means the loaded defaults. Each
        // value is what the page exposes, joined as built below: a future restrictfeedbackdate
        // gives "delayed,January 1, 2099,true", while a past one gives just "true".
        Map<String, String> cases = Map.of(
                "", "details,true",
                "commentpolicy=3, answerpolicy=3", "true",
                "commentpolicy=3", "details,true",
                "feedbackdelayed=TRUE, restrictfeedbackdate='2099-01-01'", "delayed,January 1, 2099,true",
                "feedbackdelayed=TRUE, restrictfeedbackdate='2000-01-01'", "true",
                "gradereported=FALSE", "details,false");
        for (Map.Entry<String, String> c : cases.entrySet()) {
            // Reloading for each case keeps one case's SET clause out of the next, since Map.of
            // gives no fixed order.
            load();
            if (!c.getKey().isEmpty()) {
                execute("UPDATE assignment SET " + c.getKey() + " WHERE id=1");
            }
            String page = run(signIn("alice"), "telnoTro.Login", "actionID", "viewgrade");
            CGI cgi = cgi();
            String seen = Stream.of(cgi.containsKey("details") ? "details" : "", cgi.getProperty("feedback", ""),
                    cgi.getProperty("expiry date", ""), cgi.get("isGradeReported"))
                    .filter(v -> !v.isEmpty()).collect(Collectors.joining(","));
            assertEquals(c.getKey(), c.getValue(), seen);
            // The viewdetails link must appear exactly when the CGI has a details entry.
            assertEquals(c.getKey(), cgi.containsKey("details"), page.contains("actionID=viewdetails"));
            assertTrue(cgi.get("result").endsWith("Total: 8 / 10 (80%)"));
            assertEquals("Thank you for taking the midterm.", cgi.get("resultsPageText"));
        }
        assertEquals(true, value("SELECT active FROM testrecord WHERE id=5"));
    }

    @Test
    public void viewDetailsAndQuitSave() throws Exception {
        assertTrue(run(alice, "telnoTro.Login", "actionID", "viewdetails").contains("<td>1.2 Integrate 2x.</td><td>1.0</td><td>3</td>"));
        // Quitting with a save must close the window without asking for authorization and leave
        // the record active.
        String page = run(alice, "telnoTro.Login", "actionID", "quit_save");
        assertTrue(page.contains("window.close()"));
        assertFalse(page.contains("authorization"));
        assertEquals(true, value("SELECT active FROM testrecord WHERE id=5"));
    }
}

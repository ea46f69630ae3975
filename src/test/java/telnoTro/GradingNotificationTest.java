/*
 * Tests what follows when a proctor authorizes grading of alice's active test through the
 * Authorize module. A result mail goes to the assignment's address and is caught by a GreenMail
 * SMTP server started for each test. No mail is sent when mail.enabled is false or the assignment
 * does not ask for it, and the page shows a message when sending fails. Blackboard and Vista
 * sessions add an entry to the LMS gradebook stub, and when results are not shown the next test is
 * started.
 */
package telnoTro;

import static org.junit.Assert.*;
import static support.TestData.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import stub.LmsGradebook;

public class GradingNotificationTest {
    private final GreenMail mail = new GreenMail(ServerSetupTest.SMTP);

    @Before
    public void setUp() throws Exception {
        load();
        mail.start();
    }

    @After
    public void tearDown() {
        mail.stop();
        // mail.enabled is cleared so that a value set by one test does not carry into the next.
        System.clearProperty("mail.enabled");
    }

    private String grade(String... signIn) throws Exception {
        // Signs alice in with any extra sign-in params and posts proctor credentials to Authorize,
        // which then grants the default ALLOW_GRADING.
        return run(signIn("alice", signIn), "telnoTro.authorize.Authorize", "proctor", "proctor", "password", "secret");
    }

    @Test
    public void gradeIsMailedToTheAssignmentAddress() throws Exception {
        grade();
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("Online Assessment Results", received[0].getSubject());
        assertEquals("instructor@localhost", received[0].getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(received[0]);
        assertTrue(body, body.startsWith("Class: Calculus I\r\nAssignment: Midterm\r\nDate: "));
        // Body lines end with CRLF, and the grade line is followed by a blank line.
        assertTrue(body, body.contains("\r\nStudent: Alice Adams\r\nSID: S1001\r\nGrade: 7 / 10 (70%)\r\n\r\n"));
    }

    @Test
    public void nothingIsSentWhenMailIsOffOrNotAskedFor() throws Exception {
        System.setProperty("mail.enabled", "false");
        // The first grade is made with mail switched off; the reload makes alice's test active
        // again for a second grade with emailnotified false, and neither run may send.
        grade();
        System.clearProperty("mail.enabled");
        load();
        execute("UPDATE assignment SET emailnotified=FALSE");
        grade();
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    public void failedMailIsShownAndTheGradeStillRecorded() throws Exception {
        mail.stop();
        // With the SMTP server stopped, the page reports the failed mail, yet record 5 is no
        // longer active, so the grade stands.
        assertTrue(grade().contains("unable to send email confirmation"));
        assertEquals(false, value("SELECT active FROM testrecord WHERE id=5"));
    }

    @Test
    public void gradeIsRecordedInTheSessionsLmsGradebook() throws Exception {
        // LmsGradebook keeps entries across tests, so only entries added after this count are
        // compared; the first grade, with no lms, adds none.
        int before = LmsGradebook.getEntries().size();
        grade();
        // Each reload makes alice's test active again before the next grade.
        load();
        grade("lms", "bb");
        load();
        // The Vista entry carries the session's gradeType, while the Blackboard entry shows null.
        grade("lms", "vista", "gradeType", "percent");
        assertEquals(List.of("bb|Calculus I|alice|Midterm|7.0|null", "vista|Calculus I|alice|Midterm|7.0|percent"),
                LmsGradebook.getEntries().subList(before, LmsGradebook.getEntries().size()));
    }

    @Test
    public void withoutResultsTheNextTestIsStarted() throws Exception {
        MockHttpSession alice = signIn("alice");
        // With show-results false and a requested test, the page holds a form aimed at test.Test
        // in the top window with the new-test fields hidden, and without actionID, the
        // requestedTest names or the password.
        String page = run(alice, "telnoTro.authorize.Authorize", "show-results", "false", "requestedTest",
                "Practice Quiz", "requestedTestId", "2", "actionID", "grade", "proctor", "proctor", "password", "secret");
        assertTrue(page, page.contains("action=\"/modules/test.Test\" target=\"_top\""));
        assertTrue(page.contains("name=\"testName\" value=\"Practice Quiz\"") && page.contains("name=\"testId\" value=\"2\"")
                && page.contains("name=\"modeRequested\" value=\"ALLOW_NEW_TEST\""));
        assertFalse(page.contains("actionID") || page.contains("requestedTest") || page.contains("secret"));

        // Posting those fields to test.Test starts the Practice Quiz: the page is titled by
        // testName, and exactly one active record exists for user 1 and assignment 2.
        page = run(alice, "test.Test",
                "modeRequested", "ALLOW_NEW_TEST", "testId", "2", "testName", "Practice Quiz");
        assertTrue(page.contains("<h1>Practice Quiz</h1>"));
        assertEquals(1L, value("SELECT COUNT(*) FROM testrecord WHERE userid=1 AND assignmentid=2 AND active"));
    }
}

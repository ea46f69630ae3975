package telnoTro;

import blackboard.plugin.Gradebook;

import com.tallezo.mapleta.bbvista.VistaGradebook;
import com.tallezo.mapleta.gateway.Redirect;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;

import edu15.Properties;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.ClassConf;
import gateway.Grade;
import gateway.Student;
import gateway.StudentGateway;

import telnoTro.authorize.Authorize;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

import test.Test;

import viewRecord.TestDetails;
import viewRecord.ViewRecord;

/**
 * Grades the student's current proctored test.
 */
public class Login extends QuestionSheet {
    public final static File GRADE_PROCTORED_TEST = new File(SystemConf.MODULES,
            "telnoTro");

    /** A message that is displayed when there is no active test to grade. */
    static final String NO_ACTIVE_GROUP = "There is no test in your record which "
            + "needs to be graded at this time.";

    /** HTML file for the result given by Maple TA. */
    static final File RESULT = new File(GRADE_PROCTORED_TEST, "result.html");

    /** Line separator used in the e-mail body. */
    private static final String CRLF = "\r\n";

    @Override
    public void run() {
        String action = cgi.getProperty("actionID", "");

        // First check to see if the student is trying to quit and save. If so,
        // then quitSave.
        if (action.equals("quit_save")) {
            QuestionFrame fr = new QuestionFrame(this);
            fr.setContent(CLOSE_AND_REFOCUS);
            fr.manage();
            return;
        } else if (action.equals("viewdetails")) { // the student may also choose
                                                   // to view the details of the
                                                   // test
            run(TestDetails.class);
            return;
        } else if (action.equals("viewgrade")) {// the student may also choose to
                                                // view the grade
            this.display();
            return;
        }

        if (this.active == null) {
            die(NO_ACTIVE_GROUP);
        }

        if (this.securityProblem()) {
            return;
        }

        if (!this.student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING)) {
            cgi
                    .put(
                            "authorizeMessage",
                            "In order to have your current proctored test graded, "
                                    + "you will need  to obtain authorization from a proctor.");
            cgi.getRequest().setAttribute("modeRequested",
                    StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING.name());
            run(Authorize.class);
            return;
        }
        // Grading runs before authorization is reset and before the record is saved, so the saved
        // record and the email both carry the computed grade.
        this.active.grade();

        // Grading authorization is withdrawn once the grade is computed, so a repeated request
        // falls through to the proctor authorization page instead of grading the same test again.
        this.student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING,
                this.active.getAnswerSheet().getAssignment(), null);

        // The email is sent before record() is called, because it reads the grade from the
        // student's active test.
        try {
            sendEmailNotification(this.student);
        } catch (IOException e) {
            popup("The system was unable to send email confirmation of your "
                    + "grade to your instructor (although the system has successfully "
                    + "recorded your grade in the system gradebook). "
                    + "Please report this problem to your instructor.");
        }

        // A returned ID of 0 means the active test was not saved. In that case die() is called
        // before any external gradebook is updated.
        long testID = this.active.record();
        if (testID == 0) {
            die("There was an error saving your active test.  Please contact "
                    + "your system administrator immediately.");
        }

        // Both checks run independently, so a session that reports both kinds of session records
        // its grade in both gradebooks.
        if (this.isBBSession()) {
            this.recordBBGrades();
        }
        if (this.isVistaSession()) {
            this.recordVistaGrades();
        }

        // Results are shown unless the request passes show-results with a value other than "true".
        // Any other value forwards to the test page instead.
        if (cgi.getProperty("show-results", "true").equals("true")) {
            display();
            return;
        }
        // we have return to the test page
        // Setting the mode to new test.
        cgi.put("modeRequested", StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST.toString());
        // The test name and ID requested for the next test are moved into testName and testId, so
        // the forwarded request starts that test in new-test mode.
        cgi.put("testName", cgi.remove("requestedTest"));
        cgi.put("testId", cgi.remove("requestedTestId"));
        Redirect redirect = new Redirect();
        redirect.setParameterMap(cgi.getParameterMap());
        // actionID is dropped so the forwarded request does not replay this grading action.
        redirect.removeParameter("actionID");
        redirect.setLocation(Test.class.getName());
        redirect.setTarget("_top");
        redirect.doForward(this.getHttpServletRequest(), this.getHttpServletResponse());
    }

    private void recordBBGrades() {
        Gradebook.add(getClassConf(), this.student, this.active);
    }

    private void recordVistaGrades() {
        VistaGradebook.add(getClassConf(), this.active, getVistaGradeType());
    }

    private void display() {
        QuestionFrame fr = new QuestionFrame(this);
        try {
            Student.TestRecord tr = this.student.getTestRecord();
            if (tr == null) {
                die("No test record held in memory.");
            }
            AnswerSheet sheet = tr.getAnswerSheet();
            Assignment asgn = sheet.getAssignment();

            // Set the results in CGI for JSTL tags to display
            cgi.put("result", Grade.getGrade(sheet).report());
            cgi.put("resultsPageText", asgn.getExitText());
            fr.setAction(Login.class.getName());

            // set the button active or not, and set the contenets in CGI for
            // EL/JSTL tags to access and display

            // checking feedback delayed to see if the 'View Details' Button
            // should be displayed
            Assignment.FeedbackPolicy fbPolicy = (asgn != null) ? asgn.getFeedbackPolicy()
                    : new Assignment.FeedbackPolicy();

            // With delayed feedback, the delay message is shown only while the effective
            // restrict-feedback date is still in the future. Once that date has passed, nothing is
            // added here.
            if (fbPolicy.isDelayedFeedback()) {
                if ((asgn != null) && asgn.hasEffectiveRestrictFeedbackDate()) {
                    Date date = asgn.getEffectiveRestrictFeedbackDate();
                    Date now = new Date();

                    if (now.before(date)) {
                        // display message
                        cgi.put("feedback", "delayed");
                        cgi.put("expiry date", SystemConf.getDate(date));
                    }
                }
            } else {// feedback not delayed
                // A value of 3 is tested for both the comment policy and the answer policy. View
                // Details is offered unless both equal 3; if either differs, the button is shown.
                if (fbPolicy.getCommentPolicy() != 3
                        || (fbPolicy.getAnswerPolicy() != 3)) {
                    // displays 'View Details' Button
                    cgi.put("details", ViewRecord.displayTestDetails(sheet));
                    fr.setActiveButton("MenuItem.actions.assignment.viewdetails", true);
                }
            }

            // disable help, enable quit and save.
            fr.setActiveButton("MenuItem.actions.assignment.help", false);
            fr.setActiveButton("MenuItem.actions.assignment.quit_save", true);

            // tells the page whether the grade may be reported to the student
            cgi.put("isGradeReported", String.valueOf(fbPolicy.isGradeReported()));

            cgi.put("className", getClassName());

            cgi.put("testName", testName);
            cgi.put("testId", String.valueOf(testId));
        } catch (Exception e) {
            // Any failure while building the result, including a null test record, leaves the
            // exception message as the displayed result. The page is still rendered after this.
            cgi.put("result", e.getMessage());
        }

        fr.setModuleTitle(testName);
        fr.setContent(RESULT); // the main part (jsp) that contains the message.
        fr.setActiveButton("MenuItem.actions.assignment.viewgrade", false);
        fr.manage(); // the JSP includes scripts need to be executed. Displaying
                     // the page.
    }

    /**
     * This returns <code>true</code> if this test cannot be graded.
     * 
     * @return <code>true</code> if this test cannot be graded
     */
    protected boolean securityProblem() {
        // Only a test taken in PROCTORED mode may be graded here. Any other mode ends the request
        // through die(), so this method returns false when it returns at all.
        if (this.active.getMode() != Assignment.Mode.PROCTORED) {
            die("The test \"" + this.active.getAssignmentClassName() + "\" "
                    + "was not taken as a proctored test, and so cannot be graded "
                    + "for credit as a proctored test. "
                    + "Please contact your instructor if this "
                    + "does not seem to be correct, or else request the system to grade the test "
                    + "in the mode it was originally taken.");
        }
        return false;
    }

    /*
     * Emails the student's grade for the active test to the assignment's
     * notification address, if email is enabled and requested.
     */
    public static void sendEmailNotification(Student student) throws IOException {
        Student.ActiveTestRecord active = student.getActive();
        Grade gr = active.getGrade();
        Assignment asgn = active.getAnswerSheet().getAssignment();
        ClassConf cc = student.getActiveClass();

        String address = asgn.getAddress();
        // When system email is off, only a warning is logged and no error is raised. Callers
        // therefore cannot tell this case apart from a successful send.
        if (!SystemConf.isEmailEnabled()) {
            if (log.isWarnEnabled()) {
                log.warn(String.format(
                        "Cannot email grades to '%s' for student:'%s', assignment:'%s', class:'%s'",
                        address, student.getLogin(), asgn.getName(), cc.getClassName()));
            }
            return;
        }
        // Sending also requires the assignment to have email notification turned on.
        if (!asgn.isEmailNotified())
            return;

        Date now = new Date();
        String time = SystemConf.getTime(now);
        String date = SystemConf.getDate(now);

        // Lines end in CRLF, the line ending used in mail message bodies. The grade is written as
        // gr.summary(), not as the full report.
        StringBuffer message = new StringBuffer();
        message.append("Class: ");
        message.append(cc.getClassName());
        message.append(CRLF);
        message.append("Assignment: ");
        message.append(active.getAssignmentClassName());
        message.append(CRLF);
        message.append("Date: ");
        message.append(time);
        message.append(", ");
        message.append(date);
        message.append(CRLF);
        message.append("Student: ");
        message.append(student.getFullName());
        message.append(CRLF);
        message.append("SID: ");
        message.append(student.getSID());
        message.append(CRLF);
        message.append("Grade: ");
        message.append(gr.summary());
        message.append(CRLF);
        message.append(CRLF);
        message.append("This message was generated automatically by the ");
        message.append("Maple T.A. 5.0").append(" Online Assessment System.");
        message.append(CRLF);
        message
                .append("If you prefer not to receive individual grade reports for this class by email,");
        message.append(CRLF);
        message
                .append("use the Assignment Editor to remove your email address from the mailing field");
        message.append(CRLF);
        message.append("for this assignment.");

        // A failure to create or send the mail reaches the caller as an IOException, so that the
        // caller can tell the student.
        try {
            IMailSender mailSender = MailSenderFactory.sender();
            mailSender.setTextMessage(message.toString());
            mailSender.setSubject(Properties.SYSTEM_TITLE + " Results");
            mailSender.setToAddress(asgn.getAddress());

            mailSender.send();
        } catch (Exception ex) {
            throw new IOException("Unable to send the grade e-mail to " + asgn.getAddress(), ex);
        }
    }
}

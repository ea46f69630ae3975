/*
 * Starts a new test attempt, and only when modeRequested is ALLOW_NEW_TEST. It looks up the
 * assignment by the testId parameter and has the student start it in the active class. It then
 * shows a page titled by testName with the number of questions on the new answer sheet.
 */
package test;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import gateway.Student;
import gateway.StudentGateway;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

/**
 * The test module: in new-test mode (modeRequested ALLOW_NEW_TEST) it starts the test testId
 * for the student and shows its frame titled testName.
 */
public class Test extends QuestionSheet {

    @Override
    public void run() {
        if (!StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST.name().equals(cgi.getProperty("modeRequested", ""))) {
            die("No new test was requested.");
        }
        AssignmentDTO asgn = null;
        Student.ActiveTestRecord record;
        try {
            // A missing or non-numeric testId makes parseLong throw, which leaves asgn null and
            // falls into the same "does not exist" page as a null lookup.
            asgn = ServiceFactory.assignmentService().findById(Long.parseLong(cgi.getProperty("testId", "")));
        } catch (NumberFormatException e) {
            // asgn stays null
        } catch (ServiceProviderException e) {
            throw new IllegalStateException(e);
        }
        if (asgn == null) {
            die("The requested test does not exist.");
        }
        try {
            // getClassConf maps the assignment into the student's active class; startTest returns
            // the record whose items are counted below.
            record = student.startTest(getClassConf().getAssignment(asgn));
        } catch (DAOException e) {
            throw new IllegalStateException(e);
        }
        QuestionFrame fr = new QuestionFrame(this);
        fr.setModuleTitle(cgi.getProperty("testName", ""));
        fr.setContent("<p>Your test has started: " + record.getAnswerSheet().getItems().size() + " questions.</p>");
        fr.manage();
    }
}

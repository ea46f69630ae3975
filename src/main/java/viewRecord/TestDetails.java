/*
 * Shows the test record held on the student as a frame titled with its assignment name, with
 * ViewRecord's question table as its body; when no record is held the request ends with a message.
 */
package viewRecord;

import gateway.Student;

import proctoredTest.QuestionSheet;

import skin.QuestionFrame;

/**
 * Shows the questions and grades of the student's last graded test.
 */
public class TestDetails extends QuestionSheet {

    @Override
    public void run() {
        Student.TestRecord record = student.getTestRecord();
        if (record == null) {
            die("No test record held in memory.");
        }
        QuestionFrame fr = new QuestionFrame(this);
        fr.setModuleTitle(record.getAnswerSheet().getAssignment().getName());
        fr.setContent(ViewRecord.displayTestDetails(record.getAnswerSheet()));
        fr.manage();
    }
}

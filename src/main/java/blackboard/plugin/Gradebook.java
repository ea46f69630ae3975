package blackboard.plugin;

import gateway.ClassConf;
import gateway.Student;

import stub.LmsGradebook;

/**
 * Records grades in the gradebook of the Blackboard course that the student came from.
 */
public class Gradebook {

    /**
     * The grade goes in with no grade type; the login is taken from the student passed in, not
     * from the record.
     */
    public static void add(ClassConf cc, Student student, Student.ActiveTestRecord active) {
        LmsGradebook.receive("bb", cc.getClassName(), student.getLogin(), active.getAssignmentClassName(),
                active.getGrade().getScore(), null);
    }
}

package com.tallezo.mapleta.bbvista;

import gateway.ClassConf;
import gateway.Student;

import stub.LmsGradebook;

/**
 * Records grades in the gradebook of the Vista course that the student came from.
 */
public class VistaGradebook {

    /**
     * The login is taken from the record's own student, and gradeType is passed on unchanged.
     */
    public static void add(ClassConf cc, Student.ActiveTestRecord active, String gradeType) {
        LmsGradebook.receive("vista", cc.getClassName(), active.getStudent().getLogin(),
                active.getAssignmentClassName(), active.getGrade().getScore(), gradeType);
    }
}

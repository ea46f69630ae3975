/*
 * Each call builds a new JDBC implementation of the assignment, gradebook or test record service.
 * Callers get a fresh object every time rather than a shared one.
 */
package com.tallezo.mapleta.persistence.factory;

import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.persistence.service.jdbc.AssignmentServiceProviderJdbc;
import com.tallezo.mapleta.persistence.service.jdbc.GradeBookServiceProviderJdbc;
import com.tallezo.mapleta.persistence.service.jdbc.TestRecordServiceProviderJdbc;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;

/**
 * Hands out the services, each over the database.
 */
public class ServiceFactory {
    /**
     * Callers see only the interface, so the implementation can change here alone.
     */
    public static IAssignmentServiceProvider assignmentService() {
        return new AssignmentServiceProviderJdbc();
    }

    public static IGradeBookServiceProvider gradeBookService() {
        return new GradeBookServiceProviderJdbc();
    }

    public static ITestRecordServiceProvider testRecordService() {
        return new TestRecordServiceProviderJdbc();
    }
}

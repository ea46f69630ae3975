/*
 * Plain mutable holder of one test record's columns, filled by the DAO and changed by Student as a
 * test is started, graded and saved.
 */
package com.tallezo.mapleta.pm.dto;

import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.util.Date;

/**
 * A row of the testrecord table: one attempt of a user at an assignment.
 */
public class TestRecordDTO {
    /**
     * Returned by the test record service's save when exactly one row was written, and used to
     * select this record's answer sheet items.
     */
    private long id;
    private long assignmentId;
    private long userId;
    /**
     * Set to true when Student.startTest creates the record, and to false by
     * ActiveTestRecord.record before saving.
     */
    private boolean active;
    private long duration;
    private boolean fullyGraded;
    private boolean passFail;
    private Date edited;
    private Date expiry;
    /**
     * ActiveTestRecord.record sets this to the time of saving.
     */
    private Date lastAction;
    private Date start;
    /**
     * Set by ActiveTestRecord.grade to the sum of the answer sheet's grades, with ungraded
     * questions counted as 0.
     */
    private double score;
    /**
     * Holds an Assignment.Mode ordinal: startTest stores it and ActiveTestRecord.getMode indexes
     * Mode.values() with it, so 2 reads back as PROCTORED and a value outside 0 to 2 fails there.
     */
    private int mode;
    /**
     * Set by Student.setAllow when a proctor gives an authorization while a test is active.
     */
    private long proctorId;
    private GradeProperties gradeProperties;
    private String remoteAddress;
    private int lastQuestionWorked;
    private int gradeType;
    private int passingScore;
    /**
     * Set by startTest from the student's class; the grade book queries filter testrecord rows on
     * classid.
     */
    private long classId;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getAssignmentId() { return assignmentId; }
    public void setAssignmentId(long assignmentId) { this.assignmentId = assignmentId; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public boolean isFullyGraded() { return fullyGraded; }
    public void setFullyGraded(boolean fullyGraded) { this.fullyGraded = fullyGraded; }
    public boolean isPassFail() { return passFail; }
    public void setPassFail(boolean passFail) { this.passFail = passFail; }
    public Date getEdited() { return edited; }
    public void setEdited(Date edited) { this.edited = edited; }
    public Date getExpiry() { return expiry; }
    public void setExpiry(Date expiry) { this.expiry = expiry; }
    public Date getLastAction() { return lastAction; }
    public void setLastAction(Date lastAction) { this.lastAction = lastAction; }
    public Date getStart() { return start; }
    public void setStart(Date start) { this.start = start; }
    public double getScore() { return score; }
    public void setScore(double score) { this.score = score; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public long getProctorId() { return proctorId; }
    public void setProctorId(long proctorId) { this.proctorId = proctorId; }
    public GradeProperties getGradeProperties() { return gradeProperties; }
    public void setGradeProperties(GradeProperties gradeProperties) { this.gradeProperties = gradeProperties; }
    public String getRemoteAddress() { return remoteAddress; }
    public void setRemoteAddress(String remoteAddress) { this.remoteAddress = remoteAddress; }
    public int getLastQuestionWorked() { return lastQuestionWorked; }
    public void setLastQuestionWorked(int lastQuestionWorked) { this.lastQuestionWorked = lastQuestionWorked; }
    public int getGradeType() { return gradeType; }
    public void setGradeType(int gradeType) { this.gradeType = gradeType; }
    public int getPassingScore() { return passingScore; }
    public void setPassingScore(int passingScore) { this.passingScore = passingScore; }
    public long getClassId() { return classId; }
    public void setClassId(long classId) { this.classId = classId; }
}

/*
 * Mutable holder of one user profile row; Student reads only its id, uid, givenName, sn and
 * studentID.
 */
package com.tallezo.mapleta.pm.dto;

import java.util.Date;

/**
 * A row of the user_profiles table.
 */
public class UserDTO {
    private long id;
    /**
     * Returned by Student.getLogin as the student's login.
     */
    private String uid;
    /**
     * Student.getFullName joins this and sn with one space between them.
     */
    private String givenName;
    private String sn;
    /**
     * userPassword, email, lastLogin, challenge and response have setters but no getters.
     */
    private String userPassword;
    private String email;
    private Date lastLogin;
    private String cn;
    private String mi;
    /**
     * Returned by Student.getSID.
     */
    private String studentID;
    private String challenge;
    private String response;
    /**
     * disabled, validated and deleted are stored as short values and, like the fields above, have
     * setters but no getters.
     */
    private short disabled;
    private short validated;
    private short deleted;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getGivenName() { return givenName; }
    public void setGivenName(String givenName) { this.givenName = givenName; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public void setUserPassword(String userPassword) { this.userPassword = userPassword; }
    public void setEmail(String email) { this.email = email; }
    public void setLastLogin(Date lastLogin) { this.lastLogin = lastLogin; }
    public void setCn(String cn) { this.cn = cn; }
    public void setMi(String mi) { this.mi = mi; }
    public String getStudentID() { return studentID; }
    public void setStudentID(String studentID) { this.studentID = studentID; }
    public void setChallenge(String challenge) { this.challenge = challenge; }
    public void setResponse(String response) { this.response = response; }
    public void setDisabled(short disabled) { this.disabled = disabled; }
    public void setValidated(short validated) { this.validated = validated; }
    public void setDeleted(short deleted) { this.deleted = deleted; }
}

package com.tallezo.mapleta.pm.dto.misc;

/**
 * A test record's id and score with the id of its user.
 */
public class IdScoreUseridDTO {
    /**
     * The id belongs to the test record and userId to its user. Score has only a setter here.
     */
    private long id;
    private double score;
    private long userId;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setScore(double score) { this.score = score; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
}

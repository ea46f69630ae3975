/*
 * Carries the columns that AssignmentServiceProviderJdbc.findById reads; only id and name have
 * getters, and Assignment uses both.
 */
package com.tallezo.mapleta.pm.dto;

import java.util.Date;

/**
 * A row of the assignment table.
 */
public class AssignmentDTO {
    private long id;
    private long classId;
    private String name;
    /**
     * weighting and totalPoints are read with getDouble, so a SQL NULL arrives as 0.
     */
    private double weighting;
    private double totalPoints;
    private Date lastModified;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public void setClassId(long classId) { this.classId = classId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setWeighting(double weighting) { this.weighting = weighting; }
    public void setTotalPoints(double totalPoints) { this.totalPoints = totalPoints; }
    public void setLastModified(Date lastModified) { this.lastModified = lastModified; }
}

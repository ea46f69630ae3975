/*
 * A gradebook cell with no data: zero score and percentage, an empty letter grade, completion
 * status 0 (not attempted), and no start or end date.
 */
package com.tallezo.mapleta.gradebook.logic.data;

import java.util.Date;

/**
 * A cell with no data.
 */
public class EmptyDataWrapper implements DataWrapper {
    public double getScore() {
        return 0;
    }

    public double getPercentage() {
        return 0;
    }

    public String getLetterGrade() {
        return "";
    }

    public int getCompletionStatus() {
        return 0;
    }

    public Date getStart() {
        return null;
    }

    public Date getEnd() {
        return null;
    }
}

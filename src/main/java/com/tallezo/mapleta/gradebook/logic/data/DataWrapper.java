package com.tallezo.mapleta.gradebook.logic.data;

import java.util.Date;

/**
 * What a gradebook cell shows of its data. Completion status: 0 not attempted, 1 finished,
 * 2 in progress, 3 averaged.
 */
public interface DataWrapper {
    double getScore();

    double getPercentage();

    String getLetterGrade();

    int getCompletionStatus();

    /**
     * Start and end may be null, as they are for a cell with no data.
     */
    Date getStart();

    Date getEnd();
}

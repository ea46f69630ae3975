package com.tallezo.mapleta.persistence.service.gradebook;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;

import java.util.Date;
import java.util.List;

/**
 * The per-question results of one question group of an assignment in a class. Each row is
 * [qugroup Integer, quref Integer, userid Long, grade Double, weighting Integer, TestRecordDTO],
 * the averaged rows without the test record. A null date leaves that side of the range open;
 * active 0 takes every record, 1 the active ones, any other value the finished ones.
 */
public interface IGradeBookServiceProvider {
    /**
     * Best, last and average share these parameters and the row layout described above.
     */
    List<Object[]> getBestQuestionRefScore(Date start, Date end, int active, long asgnId,
            long classId, int quGroup) throws ServiceProviderException;

    List<Object[]> getLastQuestionRefScore(Date start, Date end, int active, long asgnId,
            long classId, int quGroup) throws ServiceProviderException;

    /**
     * Averaged rows lack the trailing TestRecordDTO, so code reading these rows must not expect
     * one.
     */
    List<Object[]> getAverageQuestionRefScore(Date start, Date end, int active, long asgnId,
            long classId, int quGroup) throws ServiceProviderException;
}

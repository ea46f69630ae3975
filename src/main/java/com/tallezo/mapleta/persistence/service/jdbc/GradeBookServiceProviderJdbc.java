/*
 * Builds grade-book rows for one question group of an assignment in a class; each row joins an
 * answer sheet item with its test record and its assignment question. A shared FROM clause fixes
 * the assignment, class and group, and getWhere adds optional start-date and activity conditions,
 * passing the same inputs list to each helper. The best and last variants return every item row,
 * ordered so that the wanted record comes first per question and user, with its TestRecordDTO
 * attached. The average variant returns one aggregated row per question and user.
 */
package com.tallezo.mapleta.persistence.service.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.TestRecordDAOJdbc;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.gradebook.IGradeBookServiceProvider;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grade book rows, read from the answer sheet items of the assignment's test records.
 */
public class GradeBookServiceProviderJdbc extends BaseJdbcDAO implements IGradeBookServiceProvider {
    /**
     * Its three placeholders are bound from the first three entries that getWhere puts into
     * inputs, so anything appended after this clause must add its parameters after those.
     */
    private static final String FROM = " FROM answersheetitem i "
            + "JOIN testrecord t ON t.id=i.testrecordid "
            + "JOIN assignment_question q ON q.assignmentid=t.assignmentid AND q.qugroup=i.qugroup AND q.quref=i.quref "
            + "WHERE t.assignmentid=? AND t.classid=? AND i.qugroup=? ";

    public List<Object[]> getBestQuestionRefScore(Date start, Date end, int active, long asgnId,
            long classId, int quGroup) throws ServiceProviderException {
        // Within each question and user, the highest score comes first, and equal scores fall back
        // to the latest start.
        return getRows(start, end, active, asgnId, classId, quGroup, "t.score DESC, t.start DESC");
    }

    public List<Object[]> getLastQuestionRefScore(Date start, Date end, int active, long asgnId,
            long classId, int quGroup) throws ServiceProviderException {
        // Within each question and user, the most recently started record comes first.
        return getRows(start, end, active, asgnId, classId, quGroup, "t.start DESC");
    }

    public List<Object[]> getAverageQuestionRefScore(Date start, Date end, int active, long asgnId,
            long classId, int quGroup) throws ServiceProviderException {
        List<Object> inputs = new ArrayList<Object>();
        // Averages all matching grades of one user for one question; weighting is in the GROUP BY
        // because it is selected unaggregated. Example: grades 4 and 6 give one row with 5.
        String sql = "SELECT i.qugroup, i.quref, t.userid, AVG(i.grade), q.weighting" + FROM
                + getWhere(start, end, active, asgnId, classId, quGroup, inputs)
                + " GROUP BY i.qugroup, i.quref, t.userid, q.weighting ORDER BY i.quref, t.userid";
        try {
            return select(sql, inputs, 5);
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }

    private List<Object[]> getRows(Date start, Date end, int active, long asgnId, long classId,
            int quGroup, String order) throws ServiceProviderException {
        List<Object> inputs = new ArrayList<Object>();
        String sql = "SELECT i.qugroup, i.quref, t.userid, i.grade, q.weighting, t.id" + FROM
                + getWhere(start, end, active, asgnId, classId, quGroup, inputs)
                + " ORDER BY i.quref, t.userid, " + order;
        try {
            Map<Long, TestRecordDTO> records = new HashMap<Long, TestRecordDTO>();
            for (TestRecordDTO tr : new TestRecordDAOJdbc().getTestRecordsByAssignment(asgnId)) {
                records.put(tr.getId(), tr);
            }
            // Column 6 is the test record id; the loop replaces it with the matching TestRecordDTO
            // from the assignment's records, or with null when the map has no entry for it.
            List<Object[]> rows = select(sql, inputs, 6);
            for (Object[] row : rows) {
                row[5] = records.get(row[5]);
            }
            return rows;
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }

    private String getWhere(Date start, Date end, int active, long asgnId, long classId,
            int quGroup, List<Object> inputs) {
        inputs.addAll(Arrays.asList(asgnId, classId, quGroup));
        String where = "";
        if (start != null) {
            where += addAndGe("t.start", start, inputs);
        }
        if (end != null) {
            where += addAndLe("t.start", end, inputs);
        }
        // 0 adds no condition; 1 requires active records, and any other value, for example 2,
        // requires inactive ones because the bound value is active == 1.
        if (active != 0) {
            where += addAndEq("t.active", active == 1, inputs);
        }
        return where;
    }

    @SuppressWarnings("unchecked")
    private List<Object[]> select(String sql, List<Object> inputs, int columns) throws DAOException {
        return (List<Object[]>) query(sql, inputs.toArray(), rset -> {
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rset.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    row[i] = rset.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        });
    }
}

/*
 * Tests the JDBC test record DAO against the sample data that TestData.load puts into the
 * PostgreSQL test database before each test, so every expected id and score comes from that data
 * set. It covers insert, update, lookup and delete of one record; the finders and counts; best and
 * latest ordering; each kind of filter that getTestRecords accepts; averaged rows; best and
 * average scores; and the DAOException raised by a failing statement.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import static org.junit.Assert.*;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreUseridDTO;
import com.tallezo.mapleta.pm.usertype.GradeProperties;
import com.tallezo.mapleta.utilities.users.AnyAttributeStartsWithUserFilter;

import gateway.Assignment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import support.TestData;

public class TestRecordDAOJdbcTest {
    private final TestRecordDAOJdbc dao = new TestRecordDAOJdbc();

    @Before
    public void load() throws Exception {
        TestData.load();
    }

    /**
     * Gives midnight of the day in the JVM's default time zone; the round trip below compares
     * against a value built the same way.
     */
    private static Date date(String day) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day);
    }

    /**
     * Maps TestRecordDTO and IdScoreUseridDTO results to their ids, so finders with either row
     * type compare against one list; any other type fails the cast.
     */
    private static List<Long> ids(List<?> records) {
        return records.stream().map(r -> r instanceof TestRecordDTO ? ((TestRecordDTO) r).getId()
                : ((IdScoreUseridDTO) r).getId()).collect(Collectors.toList());
    }

    @Test
    public void insertUpdateFindAndDelete() throws Exception {
        TestRecordDTO tr = new TestRecordDTO();
        tr.setAssignmentId(1);
        tr.setUserId(3);
        tr.setClassId(1);
        tr.setStart(date("2026-12-03"));
        tr.setGradeProperties(new GradeProperties(new byte[] { 1, 2 }));
        dao.insert(tr);
        // With the sample data loaded, the insert is expected to get id 7 and write it back into
        // the DTO.
        assertEquals(7, tr.getId());
        tr.setScore(4.5);
        // update and delete return the number of rows changed, which is one here.
        assertEquals(1, dao.update(tr));
        TestRecordDTO found = dao.findByID(7);
        assertEquals(4.5, found.getScore(), 0);
        assertEquals(date("2026-12-03"), found.getStart());
        // The grade properties bytes must survive the round trip unchanged.
        assertArrayEquals(new byte[] { 1, 2 }, found.getGradeProperties().getBytes());
        assertEquals(1, dao.delete(found));
        assertNull(dao.findByID(7));
    }

    @Test
    public void findersCountsExistsAndDeletes() throws Exception {
        // User 1 in class 1 has records 1, 2 and 5, returned in that order.
        assertEquals(List.of(1L, 2L, 5L), ids(dao.findByUserAndClass(1, 1)));
        assertEquals(Integer.valueOf(1), dao.getActiveCountByAssignment(1L, 1L));
        assertEquals(Integer.valueOf(1), dao.getActive(1, 1, List.of((short) 1)));
        assertEquals(Integer.valueOf(0), dao.getActive(1, 1, List.of((short) 2)));
        assertTrue(dao.existByAssignment(2));
        assertFalse(dao.existByClassAssignment(2, 1));
        // The two deletes together remove three rows, leaving three records for assignment 1.
        assertEquals(3, dao.deleteByAssignmentInClass(1, 2) + dao.deleteByUserId(2));
        assertEquals(Integer.valueOf(3), dao.getTestRecordCountByAssignment(1L));
    }

    @Test
    public void bestAndLatestByUserGiveEachUsersRecordFirst() throws Exception {
        // User 1's records come before the others' in both finders; within each user, best gives
        // 2, 1, 5 and latest gives 5, 2, 1, the same order as alice's records sorted by start
        // descending below.
        assertEquals(List.of(2L, 1L, 5L, 3L, 4L), ids(dao.findBestByUser(1)));
        assertEquals(List.of(5L, 2L, 1L, 4L, 3L), ids(dao.findLatestByUser(1)));
    }

    @Test
    public void getTestRecordsWithEachKindOfFilter() throws Exception {
        TestRecordFilter flt = new TestRecordFilter();
        // ACTIVE alone matches records 5 and 6, sorted by t.id ascending.
        flt.add(TestRecordFilter.ACTIVE);
        assertEquals(List.of(5L, 6L), ids(dao.getTestRecords(flt, new TestRecordOrderSpec().add("t.id", true))));

        // Record 4 is made not fully graded, so REVIEW, which replaces the first filter through
        // set(0, ...), matches it alone.
        TestData.execute("UPDATE testrecord SET fullygraded=FALSE WHERE id=4");
        flt.set(0, TestRecordFilter.REVIEW);
        assertEquals(List.of(4L), ids(dao.getTestRecords(flt, null)));

        AssignmentDTO asgn = new AssignmentDTO();
        asgn.setId(1);
        // The date range takes the first slot and assignment 1 is added, leaving records 3, 2 and
        // 4 in ascending start order.
        flt.set(0, new TestRecordFilter.DateRange(date("2026-10-02"), date("2026-11-30")));
        flt.add(asgn);
        assertEquals(List.of(3L, 2L, 4L), ids(dao.getTestRecords(flt, new TestRecordOrderSpec().add("t.start", true))));

        UserDTO bob = new UserDTO();
        bob.setId(2);
        flt.clear();
        // The class, user and mode arrays plus a range with no start leave only bob's record 3.
        flt.add(new ClassDTO[] { new ClassDTO(1, "Calculus I") });
        flt.add(new UserDTO[] { bob });
        flt.add(new Assignment.Mode[] { Assignment.Mode.PROCTORED });
        flt.add(new TestRecordFilter.DateRange(null, date("2026-11-01")));
        assertEquals(List.of(3L), ids(dao.getTestRecords(flt, null)));

        flt.clear();
        // The uppercase prefix ALI still matches alice's records, which come back in descending
        // start order as 5, 2, 1.
        flt.add(new AnyAttributeStartsWithUserFilter("ALI"));
        assertEquals(List.of(5L, 2L, 1L), ids(dao.getTestRecords(flt, new TestRecordOrderSpec().add("t.start", false))));
    }

    @Test
    public void averagedTestRecordsPerAssignmentAndUser() throws Exception {
        AssignmentDTO asgn = new AssignmentDTO();
        asgn.setId(1);
        TestRecordFilter flt = new TestRecordFilter();
        flt.add(new AssignmentDTO[] { asgn });
        // Each row is an Object array of assignment, user, average score and a long; ordering by
        // p.uid puts alice first, with an average of 14/3.
        List<Object[]> rows = dao.getAveragedTestRecords(flt, new TestRecordOrderSpec().add("p.uid", true));
        assertEquals(2, rows.size());
        assertEquals("alice", ((UserDTO) rows.get(0)[1]).getUid());
        assertEquals("Midterm", ((AssignmentDTO) rows.get(0)[0]).getName());
        assertEquals(14.0 / 3, ((Number) rows.get(0)[2]).doubleValue(), 1e-9);
        assertEquals(2L, rows.get(1)[3]);
    }

    @Test
    public void bestAndAverageScoreOfFinishedRecords() throws Exception {
        // For the first set of ids the best finished score is 8.0 and the average 7.0; for 1, 3, 2
        // the best is null, not zero.
        assertEquals(8.0, dao.getBestScore(1, 1, 1), 0);
        assertEquals(7.0, dao.getAverageScore(1, 1, 1), 0);
        assertNull(dao.getBestScore(1, 3, 2));
    }

    @Test(expected = DAOException.class)
    public void failingStatementRaisesDAOException() throws Exception {
        // The unknown column t.nosuchcolumn makes the statement fail, and the DAO reports that as
        // DAOException.
        dao.getTestRecords(null, new TestRecordOrderSpec().add("t.nosuchcolumn", true));
    }
}

/*
 * The contract for reading, counting, writing and deleting test records: by id, user, class or
 * assignment, or through a TestRecordFilter with a TestRecordOrderSpec. Every method reports data
 * source failures as DAOException. The first four methods match the public signatures of
 * GenericJdbcDAO, so a subclass of it can meet them.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.utils.TestRecordFilter;
import com.tallezo.mapleta.persistence.utils.TestRecordOrderSpec;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreUseridDTO;

import java.util.List;

/**
 * Data access to the testrecord table.
 */
public interface TestRecordDAO {
    /**
     * insert, update, save and delete take Object, so an implementation must check the entity's
     * type itself, as GenericJdbcDAO.checkEntity allows.
     */
    void insert(Object entity) throws DAOException;

    int update(Object entity) throws DAOException;

    int save(Object entity) throws DAOException;

    int delete(Object entity) throws DAOException;

    TestRecordDTO findByID(long id) throws DAOException;

    /**
     * Marked deprecated, so the compiler warns every caller that still uses it.
     */
    @Deprecated
    List<TestRecordDTO> getInactiveByUser(long userId, long classId) throws DAOException;

    TestRecordDTO getLastInactiveByUser(long userId) throws DAOException;

    @Deprecated
    List<TestRecordDTO> getActiveByUser(long userId) throws DAOException;

    @Deprecated
    List<TestRecordDTO> getActiveByUserInClass(long userId, long classId) throws DAOException;

    @Deprecated
    TestRecordDTO getMostRecentlyStartedByStudent(long userId) throws DAOException;

    /**
     * getActive has three overloads. One takes a single id. One takes an assignment and a class
     * and returns records. One also takes role ids and returns an Integer.
     */
    List<TestRecordDTO> getActive(Long id) throws DAOException;

    Integer getActiveCountByAssignment(Long id) throws DAOException;

    Integer getActiveCountByAssignment(Long asgnid, Long classid) throws DAOException;

    List<TestRecordDTO> getActive(long asgnId, long classId) throws DAOException;

    Integer getActive(long asgnId, long classId, List<Short> roleIds) throws DAOException;

    List<TestRecordDTO> getTestRecordsByAssignment(Long id) throws DAOException;

    Integer getTestRecordCountByAssignment(Long id) throws DAOException;

    Integer getTestRecordCountByClassAssignment(Long classId, Long asgnId) throws DAOException;

    /**
     * These return IdScoreUseridDTO rows, one id, score and user each, rather than whole test
     * records.
     */
    List<IdScoreUseridDTO> findBestByUser(long asgnId) throws DAOException;

    List<IdScoreUseridDTO> findLatestByUser(long asgnId) throws DAOException;

    List<TestRecordDTO> findByUser(long userId) throws DAOException;

    List<TestRecordDTO> findByUserAndClass(long userId, long classId) throws DAOException;

    void deleteRecords(List<TestRecordDTO> testRecords) throws DAOException;

    List<TestRecordDTO> getInactiveForUserByAssignment(long userId, long asgnId, long classId)
            throws DAOException;

    /**
     * The delete methods return an int, a count, unlike deleteRecords, which returns nothing.
     */
    int deleteByUserId(long userId) throws DAOException;

    int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException;

    int deleteByAssignment(long assignmentId) throws DAOException;

    /**
     * Both take the same filter and order spec: the averaged form gives raw Object[] rows, the
     * other gives whole records.
     */
    List<Object[]> getAveragedTestRecords(TestRecordFilter flt, TestRecordOrderSpec ordSpec)
            throws DAOException;

    List<TestRecordDTO> getTestRecords(TestRecordFilter flt, TestRecordOrderSpec ordSpec)
            throws DAOException;

    boolean existByClassAssignment(long cid, long aid) throws DAOException;

    boolean existByAssignment(long aid) throws DAOException;

    /**
     * The scores are a boxed Double, so callers must allow for null.
     */
    Double getBestScore(long classId, long userId, long assignmentId) throws DAOException;

    Double getAverageScore(long classId, long userId, long assignmentId) throws DAOException;
}

/*
 * Maps rows of the testrecord table to TestRecordDTO objects and back, handing its SELECT, INSERT,
 * UPDATE and DELETE strings to the GenericJdbcDAO base through setQueries and supplying the
 * matching column readers and parameter binders. Column order is the shared contract: SELECT_QUERY
 * must line up with getObjectFromResultSet, and INSERT_QUERY and UPDATE_QUERY with
 * assignInsertFields and assignUpdateFields. Lookup methods pass WHERE fragments with ?
 * placeholders and value arrays to base helpers. Filtered listings build WHERE and ORDER BY text
 * from a TestRecordFilter and TestRecordOrderSpec, collecting bound values in one list whose order
 * must follow the placeholders. Two inner readers map custom result shapes:
 * per-assignment-and-user averages, and id/score/user triples.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectArrayDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectDAO;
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

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class provides data access to the testrecord database table
 * 
 */
public class TestRecordDAOJdbc extends GenericJdbcDAO implements TestRecordDAO
{
    /**
     * Twenty columns under the alias t, read by getObjectFromResultSet by position (id is 1,
     * classid is 20). The string ends after "FROM testrecord t " so callers can append either a
     * WHERE fragment or extra joined tables, as getTestRecords does.
     */
    private static final String SELECT_QUERY = "SELECT t.id, t.assignmentid, t.userid, t.active, t.duration, " +
                                               "t.fullygraded, t.ispassfail, t.edited, t.expiry, t.lastaction, " +
                                               "t.start, t.score, t.mode, t.proctor, t.gradeproperties, " +
                                               "t.remoteaddress, t.lastquestionworked, t.gradetype, " +
                                               "t.passingscore, t.classid FROM testrecord t ";

    /**
     * Nineteen placeholders, with id left for the database to assign, filled by assignInsertFields
     * in this exact column order. The second statement returns the sequence's current value for
     * this session as a single column, which suits setEntityKey reading column 1.
     */
    private static final String INSERT_QUERY = "INSERT INTO testrecord(assignmentid, userid, active, duration, " +
                                               "fullygraded, ispassfail, edited, expiry, lastaction, " +
                                               "start, score, mode, proctor, gradeproperties, " +
                                               "remoteaddress, lastquestionworked, gradetype, " +
                                               "passingscore, classid) " +
                                               "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                                               "?, ?, ?, ?, ?, ?, ?);" +
                                               "SELECT currval('testrecord_id_seq')";

    /**
     * Nineteen SET placeholders followed by id in the WHERE clause as the twentieth, all bound by
     * assignUpdateFields.
     */
    private static final String UPDATE_QUERY = "UPDATE testrecord SET assignmentid=?, userid=?, active=?, " +
                                               "duration=?, fullygraded=?, ispassfail=?, edited=?, expiry=?, " +
                                               "lastaction=?, start=?, score=?, mode=?, proctor=?, " +
                                               "gradeproperties=?, remoteaddress=?, lastquestionworked=?, " +
                                               "gradetype=?, passingscore=?, classid=? " +
                                               "WHERE id=?";

    /**
     * The single id placeholder is the only value this statement needs.
     */
    private static final String DELETE_QUERY = "DELETE FROM testrecord WHERE id=?";

    /**
     * Deliberately ends with "ORDER BY userid, " so findByUser must append a sort fragment such as
     * SORT_BY_SCORE or SORT_BY_START. Grouping includes id, so each row is one record and
     * MAX(score) equals that record's score; ordering by userid first keeps each user's records
     * together.
     */
    private static String BEST_TR_QUERY = " SELECT id, MAX(score), userid FROM testrecord t WHERE assignmentid=? GROUP BY id, userid, start, score ORDER BY userid, ";
    
    /**
     * Within one user, highest score first, with ties broken by the later start.
     */
    private static final String SORT_BY_SCORE = "t.score DESC, t.start DESC ";
    
    /**
     * Within one user, latest start first, with ties broken by the higher score.
     */
    private static final String SORT_BY_START = "t.start DESC, t.score DESC ";
    
    /**
     * Reads one row of getAveragedTestRecords into an array: slot 0 an AssignmentDTO from columns
     * 1 to 6, slot 1 a UserDTO from columns 7 to 21, and every further slot the raw value of the
     * next column in order.
     */
    public class ObjectArrayAssignmentUserDAO implements ISelectArrayDAO
    {
    	/**
    	 * Total array length including the two DTO slots; a value below 2 makes the DTO stores
    	 * fail and surface as a DAOException.
    	 */
    	private int numberOfObjects;
    	
    	public ObjectArrayAssignmentUserDAO( int numberOfObjects )
    	{
    		this.numberOfObjects = numberOfObjects;
    	}

		public Object[] getObjectsFromResultSet( ResultSet rset ) throws DAOException 
		{
			Object[] array = new Object[numberOfObjects];
            int i = 1;
            int j = 0;

            try
            {
                AssignmentDTO assignment = new AssignmentDTO();
                array[j++] = assignment;
                assignment.setId(rset.getLong(i++));
                assignment.setClassId(rset.getLong(i++));
                assignment.setName(rset.getString(i++));
                assignment.setWeighting(rset.getDouble(i++));
                assignment.setTotalPoints(rset.getDouble(i++));
                assignment.setLastModified(getTimestamp(rset, i++));
                
                UserDTO user = new UserDTO();
                array[j++] = user;
                user.setId(rset.getLong(i++));
                user.setUid(rset.getString(i++));
                user.setGivenName(rset.getString(i++));
                user.setSn(rset.getString(i++));
                user.setUserPassword(rset.getString(i++));
                user.setEmail(rset.getString(i++));
                user.setLastLogin(getTimestamp(rset, i++));
                user.setCn(rset.getString(i++));
                user.setMi(rset.getString(i++));
                user.setStudentID(rset.getString(i++));
                user.setChallenge(rset.getString(i++));
                user.setResponse(rset.getString(i++));
                user.setDisabled(rset.getShort(i++));
                user.setValidated(rset.getShort(i++));
                user.setDeleted(rset.getShort(i++));
                
                // Extra slots start at column 22. With a length of 4, slots 2 and 3 get columns 22
                // and 23, the AVG(t.score) and COUNT(t.id) of getAveragedTestRecords; any
                // order-spec columns after them are not read.
                for ( int k=2; k < array.length; ++k )
                {
                    array[k] = rset.getObject(i++);
                }
            }
            catch (Exception e)
            {
                // Any failure, including a bad column index or a short array, is rethrown as
                // DAOException.
                throw new DAOException(e);
            }

			return array;
		}
    	
    }

    /**
     * Dynamically sets the queries. Values are saved as static strings in the
     * class but they can be externalized.
     */
    protected void setQueries()
    {
        setSelectQuery(SELECT_QUERY);
        setInsertQuery(INSERT_QUERY);
        setUpdateQuery(UPDATE_QUERY);
        setDeleteQuery(DELETE_QUERY);
    }

    /**
     * Update the entity key based on the DAO source. This will normally be a
     * key for a table in the database. From SELECT, this helps correlate
     * changes in value objects with the original search results.
     */
    protected void setEntityKey( Object entity, ResultSet rset )
            throws DAOException
    {
        // Column 1 is id both in SELECT_QUERY and in the single-column result of INSERT_QUERY's
        // trailing select.
        try
        {
            ( ( TestRecordDTO ) checkEntity( entity, TestRecordDTO.class ) )
                    .setId( rset.getLong( 1 ) );
        }
        catch ( SQLException e )
        {
            throw new DAOException( e );
        }
    }

    /**
     * Return true if the object is persistent in the data source
     */
    protected Boolean isPersistent(Object entity) throws DAOException
    {
        // An id of zero or below is treated as not yet stored.
        if ( ( ( TestRecordDTO ) checkEntity(entity, TestRecordDTO.class) ).getId() > 0)
        {
            return ( true );
        }

        return ( false );
    }

    /**
     * Set the key fields for the object based using the prepared statement.
     * This is necessary for SELECT and UPDATE statements, since both of these
     * only identify objects which are already persistent.
     * 
     * @param stmt
     * @param entity
     * @param firstParamIdx
     * @return
     * @throws DAOException
     */
    protected int assignKeyFields( PreparedStatement stmt, Object entity,
            int firstParamIdx ) throws DAOException
    {
        TestRecordDTO test = ( TestRecordDTO ) checkEntity( entity,
                TestRecordDTO.class );

        try
        {                    
            // Only the id is bound, starting at the index the caller gives, so one binder serves
            // any statement whose key placeholder is not first.
            return ( setParams( stmt, firstParamIdx, 
                    new Object[] { test.getId() } ) );          
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    /**
     * Assigns fields used in insert statements.
     * 
     * @param stmt
     * @param entity
     * @return
     * @throws DAOException
     */
    protected int assignInsertFields( PreparedStatement stmt, Object entity )
            throws DAOException
    {
        TestRecordDTO test = ( TestRecordDTO ) checkEntity( entity,
                TestRecordDTO.class );
                    
        try
        {
            // The order must match INSERT_QUERY's column list one for one; primitive fields are
            // boxed so they fit the Object array, while gradeProperties is passed as its own
            // object.
            return ( setParams( stmt, 1, new Object[]{
                              test.getAssignmentId()
                            , test.getUserId()
                            , Boolean.valueOf( test.isActive() )
                            , Long.valueOf( test.getDuration() )
                            , Boolean.valueOf( test.isFullyGraded() )
                            , Boolean.valueOf( test.isPassFail() )
                            , test.getEdited()
                            , test.getExpiry()
                            , test.getLastAction()
                            , test.getStart()
                            , Double.valueOf( test.getScore() )
                            , Integer.valueOf( test.getMode() )
                            , Long.valueOf( test.getProctorId() )
                            , test.getGradeProperties()
                            , test.getRemoteAddress()
                            , Integer.valueOf( test.getLastQuestionWorked() )
                            , Integer.valueOf( test.getGradeType() )
                            , Integer.valueOf( test.getPassingScore() )
                            , Long.valueOf( test.getClassId() )                            
            } ) );         
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    /**
     * Assigns fields used in update statements.
     * 
     * @param stmt
     * @param entity
     * @return
     * @throws DAOException
     */
    protected int assignUpdateFields( PreparedStatement stmt, Object entity )
            throws DAOException
    {
    	TestRecordDTO test = ( TestRecordDTO ) checkEntity( entity, TestRecordDTO.class );
    
        try
        {
            // Same nineteen values as the insert, then id as the twentieth for the WHERE clause;
            // dropping or reordering any entry shifts every later placeholder.
            return ( setParams( stmt, 1, new Object[]{
                            test.getAssignmentId()
                          , test.getUserId()
                          , Boolean.valueOf( test.isActive() )
                          , Long.valueOf( test.getDuration() )
                          , Boolean.valueOf( test.isFullyGraded() )
                          , Boolean.valueOf( test.isPassFail() )
                          , test.getEdited()
                          , test.getExpiry()
                          , test.getLastAction()
                          , test.getStart()
                          , Double.valueOf( test.getScore() )
                          , Integer.valueOf( test.getMode() )
                          , Long.valueOf( test.getProctorId() )
                          , test.getGradeProperties()
                          , test.getRemoteAddress()
                          , Integer.valueOf( test.getLastQuestionWorked() )
                          , Integer.valueOf( test.getGradeType() )
                          , Integer.valueOf( test.getPassingScore() )
                          , Long.valueOf( test.getClassId() )                          
                          , Long.valueOf( test.getId() ) } ) );         
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    /**
     * Assign a single object of the appropriate type from the result set based
     * on the DAO's query.
     * 
     * @param rset
     * @return
     * @throws DAOException
     */
    protected Object getObjectFromResultSet(ResultSet rset) throws DAOException
    {
        TestRecordDTO testRecord = new TestRecordDTO();
        
        try
        {        
            // Indexes follow SELECT_QUERY's column order. Because getLong, getInt, getDouble and
            // getBoolean return 0 or false for SQL NULL, null numeric or flag columns arrive as
            // zero or false.
            int i = 1;
            testRecord.setId(rset.getLong(i++));
            testRecord.setAssignmentId(rset.getLong(i++));
            testRecord.setUserId(rset.getLong(i++));
            testRecord.setActive(rset.getBoolean(i++));
        	testRecord.setDuration(rset.getLong(i++));
        	testRecord.setFullyGraded(rset.getBoolean(i++));
        	testRecord.setPassFail(rset.getBoolean(i++));
        	testRecord.setEdited(getTimestamp(rset, i++));
        	testRecord.setExpiry(getTimestamp(rset, i++));
        	testRecord.setLastAction(getTimestamp(rset, i++));
        	testRecord.setStart(getTimestamp(rset, i++));
        	testRecord.setScore(rset.getDouble(i++));
        	testRecord.setMode(rset.getInt(i++));
        	testRecord.setProctorId(rset.getLong(i++));
        	
            // wasNull refers to the most recent read, so it must come directly after getBytes; a
            // NULL column yields null properties rather than building GradeProperties from a null
            // array.
            byte[] gradeprops = rset.getBytes(i++);
            testRecord.setGradeProperties(rset.wasNull() ? null : 
                new GradeProperties( gradeprops ));
            
        	testRecord.setRemoteAddress(rset.getString(i++));
        	testRecord.setLastQuestionWorked(rset.getInt(i++));
        	testRecord.setGradeType(rset.getInt(i++));
        	testRecord.setPassingScore(rset.getInt(i++));
        	testRecord.setClassId(rset.getLong(i++));
        	
            return testRecord;
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tallezo.mapleta.persistence.dao.TestRecordDAO#findByID(long)
     */
    public TestRecordDTO findByID( long id ) throws DAOException
    {
        // Looks up by primary key, so at most one row matches.
        return ( TestRecordDTO ) findOneWhere( " WHERE id=? ",
                new Object[] { Long.valueOf( id ) } );
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.tallezo.mapleta.persistence.dao.TestRecordDAO#getInactiveByUser(
     * long, long)
     */
    @Deprecated
    public List<TestRecordDTO> getInactiveByUser(long userId, long classId) throws DAOException
    {
        // Finished records of one user in one class, newest start first.
        return findListWhere( " WHERE active=FALSE AND userid=? AND classid=? ORDER BY start DESC ", new Object[] { Long.valueOf( userId ), Long.valueOf( classId ) } );
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.tallezo.mapleta.persistence.dao.TestRecordDAO#getLastInactiveByUser
	 * (long)
	 */
    public TestRecordDTO getLastInactiveByUser(long userId) throws DAOException
    {
        // The descending start order puts the most recently started inactive record first.
        return ( TestRecordDTO ) findOneWhere(
                " WHERE active=FALSE AND userid=? ORDER BY start DESC ",
                new Object[] { Long.valueOf( userId ) } );
    }

    /* (non-Javadoc)
	 * @see com.tallezo.mapleta.persistence.dao.TestRecordDAO#getActiveByUser(long)
	 */
	@Deprecated
	public List<TestRecordDTO> getActiveByUser( long userId ) throws DAOException
	{
	    return findListWhere( " WHERE active=TRUE AND userid=? ", new Object[] { Long.valueOf( userId ) } );
	}	
	
    /* (non-Javadoc)
	 * @see com.tallezo.mapleta.persistence.dao.TestRecordDAO#getActiveByUserInClass(long, long)
	 */
	@Deprecated
	public List<TestRecordDTO> getActiveByUserInClass(long userId, long classId) throws DAOException
	{
	    return findListWhere( " WHERE active=TRUE AND userid=? AND classid=? ", new Object[] { Long.valueOf( userId ), Long.valueOf( classId ) } );
	}	
	
	@Deprecated
	@Override
	public TestRecordDTO getMostRecentlyStartedByStudent(long userId) throws DAOException  {
		// Uses the same condition as getLastInactiveByUser, so only inactive records are
		// considered.
		return (TestRecordDTO) findOneWhere(" WHERE active=FALSE AND userid=? ORDER BY start DESC ", new Object[]{ Long.valueOf( userId ) } );
	}
	
    public List<TestRecordDTO> getActive(Long id) throws DAOException
    {
    	// Here id is an assignment id; it is passed as the Long it is, without re-boxing.
    	return findListWhere( " WHERE active=TRUE AND assignmentid=? ", new Object[] { id } );
    }
    
    public Integer getActiveCountByAssignment(Long id) throws DAOException
    {
    	// Counts instead of loading rows; the table name is passed to the base counting helper.
    	return getCount("testrecord", " WHERE active=TRUE AND assignmentid=? ", new Object[] { id } );
    }
    
    public Integer getActiveCountByAssignment(Long asgnid, Long classid) throws DAOException
    {
    	return getCount("testrecord", " WHERE active=TRUE AND assignmentid=? AND classid=? ", new Object[] { asgnid, classid } );
    }
    
    public List<TestRecordDTO> getActive(long asgnId, long classId) throws DAOException
    {
        return findListWhere( " WHERE active=TRUE AND assignmentid=? AND classid=? ", 
            new Object[] { Long.valueOf( asgnId ), Long.valueOf( classId ) } );
    }
    
    
	public Integer getActive(long asgnId, long classId, List<Short> roleIds) throws DAOException {
		// Counts only active records whose user holds one of roleIds in that same class, joining
		// on both userid and classid. Role ids are written into the SQL through createInCondition,
		// while the assignment and class ids are bound; a null roleIds fails at toArray.
		String sql = new StringBuilder("SELECT COUNT(t.id) FROM testrecord t, user_classes u WHERE u.userid = t.userid AND u.classid = t.classid AND t.active=TRUE AND t.assignmentid=? AND t.classid=? AND u.roleid IN ").append(createInCondition(roleIds.toArray())).toString();
		return getInt(sql,new Object[] { asgnId, classId });
	}
    
    public List<TestRecordDTO> getTestRecordsByAssignment(Long id) throws DAOException
    {
    	// Every record for the assignment, active or not, across all classes.
    	return findListWhere( " WHERE assignmentid=? ", new Object[] { id } );
    }
    
    public Integer getTestRecordCountByAssignment(Long id) throws DAOException
    {
    	return getCount("testrecord", " WHERE assignmentid=? ", new Object[] { id } );
    }
    
    public Integer getTestRecordCountByClassAssignment(Long classId, Long asgnId) throws DAOException{
    	// Note the parameter order here is class first, matching the placeholder order.
    	return getCount("testrecord", " WHERE classid=? AND assignmentid=? ", new Object[] { classId, asgnId } );
    }
    
    /**
     * Helper DAO used to get an instance of IdScoreUseridDTO.
     */
	public class IdScoreUserDAO implements ISelectDAO
	{
		public Object getObjectFromResultSet( ResultSet rset ) throws DAOException 
		{
			IdScoreUseridDTO val = new IdScoreUseridDTO();
	        
	        try
	        {        
	            int i = 1;
	            val.setId( rset.getLong( i++ ) );
	            val.setScore( rset.getDouble( i++ ) );
	            val.setUserId( rset.getLong( i++ ) );
	            
	            return val;
	        }
	        catch ( Exception e )
	        {
	            throw new DAOException( e );
	        }		
		}    		
	}

    /**
     * Per user, the best-scoring record comes first in the list.
     */
    public List<IdScoreUseridDTO> findBestByUser(long asgnId) throws DAOException {
    	return findByUser(asgnId, SORT_BY_SCORE);
    }
    
	/**
	 * Per user, the most recently started record comes first in the list.
	 */
	public List<IdScoreUseridDTO> findLatestByUser(long asgnId) throws DAOException{
    	return findByUser(asgnId, SORT_BY_START);
    }

	/**
	 * Overloads by signature with the private findByUser(long, String), which takes an assignment
	 * id rather than a user id.
	 */
	public List<TestRecordDTO> findByUser(long userId) throws DAOException {
        return findListWhere(" WHERE userid=? ", new Object[] { Long.valueOf( userId ) });
	}
	
	public List<TestRecordDTO> findByUserAndClass(long userId, long classId) throws DAOException {
        return findListWhere(" WHERE userid=? and classid=? ", new Object[] { Long.valueOf( userId ), Long.valueOf( classId ) });
	}
    
	public void deleteRecords(List<TestRecordDTO> testRecords) throws DAOException {
		// Delegates the whole list to the base delete.
		delete(testRecords);
	}   
    
    /**
     * The full query is passed with an empty WHERE argument because BEST_TR_QUERY already contains
     * its WHERE clause and the sort fragment completes its ORDER BY.
     */
    private List<IdScoreUseridDTO> findByUser( long asgnId, String sort ) throws DAOException {
        return selectListWhere( new IdScoreUserDAO(), new StringBuilder(BEST_TR_QUERY).append(sort).toString(), "", 
            new Object[]{Long.valueOf( asgnId )});
    	        
    }
    
    public List<TestRecordDTO> getInactiveForUserByAssignment(long userId, long asgnId, long classId) throws DAOException
    {
    	return findListWhere(" WHERE active=FALSE AND userid=? AND assignmentid=? AND classid=? ORDER BY start DESC ", 
    	    new Object[] { Long.valueOf(userId), Long.valueOf(asgnId), Long.valueOf(classId) });
    }
    
    public int deleteByUserId( long userId ) throws DAOException
    {
    	String query = "DELETE FROM testrecord WHERE userid=?";
    	// Removes every record of the user, in any class or assignment, returning what the base
    	// delete reports.
    	return delete(query, new Object[] {Long.valueOf(userId)} );
    }
    
    public int deleteByAssignmentInClass(long classId, long assignmentId) throws DAOException {
    	String query = "DELETE FROM testrecord WHERE classid=? AND assignmentid=?";
    	// Parameter order class then assignment matches the placeholders.
    	return delete(query, new Object[] {Long.valueOf(classId), Long.valueOf(assignmentId)});   	
    }
    
    public int deleteByAssignment(long assignmentId) throws DAOException {
    	String query = "DELETE FROM testrecord WHERE assignmentid=?";
    	return delete(query, new Object[] {Long.valueOf(assignmentId)});   	
    }
    
	/**
	 * Returns one row per assignment and user pair (plus any order-spec columns) with the average
	 * score and count of matching records. Order-spec columns go into both the select list and
	 * GROUP BY because, once rows are grouped, ORDER BY may only use grouped or aggregated values;
	 * getWhereFromFilter fills inputs in placeholder order.
	 */
	public List<Object[]> getAveragedTestRecords(
            TestRecordFilter flt, TestRecordOrderSpec ordSpec
			) throws DAOException 
	{
		ArrayList<Object> inputs = new ArrayList<Object>();
		
		// Six assignment columns then fifteen user columns, the exact layout
		// ObjectArrayAssignmentUserDAO reads; the name column is quoted in the SQL. The same list
		// is reused in GROUP BY so every non-aggregate column is grouped.
		final String nonGroupFields = " a.id, a.classid, a.\"name\", a.weighting, a.totalpoints, a.lastmodified , p.id, p.uid, p.givenname, p.sn, " +
			"p.userpassword, p.email, p.lastlogin, p.cn, p.mi, p.student_id, p.challenge, p.response, p.disabled, " +
			"p.validated, p.deleted ";
		
		String query = new StringBuilder("SELECT ")
					.append(nonGroupFields)
					.append(" ,AVG(t.score), ")
					.append(" COUNT(t.id) ")
					.append(getFieldsFromOrderSpec(ordSpec))
					.append(" FROM testrecord t, assignment a, assignment_class ac, user_profiles p ")
					.append(" WHERE t.assignmentid=a.id AND t.userid=p.id AND ac.assignmentid=a.id AND ac.classid=t.classid ")
					.append(getWhereFromFilter(flt, inputs))
					.append(" GROUP BY ").append(nonGroupFields).append(getFieldsFromOrderSpec(ordSpec))
					.append(getOrderFromOrderSpec(ordSpec))
					.toString();
		
        // Four slots: assignment, user, average score and record count. The query is complete, so
        // the WHERE argument is empty.
        return selectListWhere( new ObjectArrayAssignmentUserDAO( 4 ), 
            query, 
            "", 
            inputs.toArray() );
	}	    
	
    /**
     * The fragment begins with a comma because it is appended after SELECT_QUERY's "FROM
     * testrecord t", adding joined tables that the filter can test while still selecting only
     * testrecord columns.
     */
    public List<TestRecordDTO> getTestRecords(TestRecordFilter flt, TestRecordOrderSpec ordSpec) throws DAOException {
    	ArrayList<Object> inputs = new ArrayList<Object>();
    	String where = new StringBuilder(", assignment a, assignment_class ac, user_profiles p ")
    		.append(" WHERE t.assignmentid=a.id AND t.userid=p.id AND ac.assignmentid=a.id AND ac.classid=t.classid ")
    		.append(getWhereFromFilter(flt, inputs))
    		.append(getOrderFromOrderSpec(ordSpec))
    		.toString();

    	return findListWhere(where, inputs.toArray());
    }
    
    /**
     * Turns each filter item, chosen by its runtime type, into an " AND ..." clause, since the
     * callers' join conditions already open the WHERE clause. Single values go through the addAnd
     * helpers, which also append to inputs; id and mode arrays are written inline through
     * createInCondition and add nothing to inputs. A null filter, an empty array or an item of any
     * other type adds no condition.
     */
    private String getWhereFromFilter(TestRecordFilter flt, ArrayList<Object> inputs)
    {
    	StringBuffer where = new StringBuffer("");
    	
    	if (flt == null)
    		return where.toString();
    	
    	Object obj = null;
		
		for (int i = 0; i < flt.size(); i++) {
			obj = flt.get(i);
			
			// Activity state
			if (obj instanceof TestRecordFilter.ActivityState) {
				// The active flag is true only for ACTIVE; every other state, REVIEW included,
				// means inactive. REVIEW also requires fullygraded false, so it yields "active
				// false AND fullygraded false".
				TestRecordFilter.ActivityState s = (TestRecordFilter.ActivityState) obj;
				where.append(addAndEq("t.active", Boolean.valueOf(s == TestRecordFilter.ACTIVE), inputs));
				if(s == TestRecordFilter.REVIEW)
					where.append(addAndEq("t.fullygraded", Boolean.valueOf(false), inputs));
			}// Assignment ID
			else if (obj instanceof AssignmentDTO) {
				AssignmentDTO dtos = (AssignmentDTO) obj;
				where.append(addAndEq("t.assignmentid", Long.valueOf(dtos.getId()), inputs));
			} else if (obj instanceof AssignmentDTO[]) {
				AssignmentDTO[] list = (AssignmentDTO[]) obj;
				Long[] idList = new Long[list.length];
				for (int j = 0; j < list.length; j++) {
					AssignmentDTO dtos = list[j];
					idList[j] = dtos.getId();
				}
				// An empty array would produce an empty IN list, so it is skipped and leaves
				// assignments unrestricted; the class, mode and user arrays below follow the same
				// rule.
				if (idList.length > 0){
					where.append(" AND t.assignmentid IN ").append(createInCondition(idList));
				}
	        }// Class ID
			else if (obj instanceof ClassDTO) {
    			ClassDTO cls = (ClassDTO) obj;
				where.append(addAndEq("t.classid", Long.valueOf(cls.getCid()), inputs));
			// Class List
			} else if (obj instanceof ClassDTO[]){
				ClassDTO[] list = (ClassDTO[]) obj;
				Long[] idList = new Long[list.length];
				for (int j = 0; j < list.length; j++) {
					ClassDTO cls = list[j];
					idList[j] = cls.getCid();
				}
				if (idList.length > 0) {
					where.append(" AND t.classid IN ").append(createInCondition(idList));
				}
			// Assignment Mode
			}else if (obj instanceof Assignment.Mode[]) {
				Assignment.Mode[] list = (Assignment.Mode[]) obj;
				Integer[] modeList = new Integer[list.length];
				for (int j = 0; j < list.length; j++) {
					Assignment.Mode mode = list[j];
					// Modes are stored in the mode column by their ordinal number, so the IN list
					// holds those integers.
					modeList[j] = mode.getModeOrdinal();
				}
				if (modeList.length > 0) {
					where.append(" AND t.mode IN ").append(createInCondition(modeList));
				}
			}// Student (User ID)
			else if (obj instanceof UserDTO) {
				UserDTO usr = (UserDTO) obj;
				where.append(addAndEq("t.userid", Long.valueOf(usr.getId()), inputs));
			}
			else if (obj instanceof UserDTO[]) {
				UserDTO[] list = (UserDTO[]) obj;
				Long[] idList = new Long[list.length];
				for (int j = 0; j < list.length; j++) {
					UserDTO usr = list[j];
					idList[j] = usr.getId();
				}
				
				if (idList.length > 0){
					where.append(" AND t.userid IN ").append(createInCondition(idList));
				}

			}// Date Range
			else if (obj instanceof TestRecordFilter.DateRange) {
				TestRecordFilter.DateRange dr = (TestRecordFilter.DateRange) obj;
				Date start = dr.getStart();
				Date end = dr.getEnd();

				// With both dates null nothing is added; only end set uses addAndLe, only start
				// set uses addAndGe, and both set use addAndBetween, all on t.start.
				if ((start != null) || (end != null)){
					if(start == null)
						where.append(addAndLe("t.start", end, inputs));
					else if(end == null)
						where.append(addAndGe("t.start",start, inputs));
					else
						where.append(addAndBetween("t.start", start, end, inputs));					
				}
			// User attribute starts-with filter
			} else if (obj instanceof AnyAttributeStartsWithUserFilter) {
				AnyAttributeStartsWithUserFilter usrFlt = (AnyAttributeStartsWithUserFilter) obj;
				// The four starts-with tests are ORed inside one pair of parentheses so the OR
				// cannot escape the surrounding AND chain. getExampleCondition takes no inputs
				// list, so these tests add no bound values.
				if (!usrFlt.isEmpty()) {
					String fltStr = usrFlt.getFilterText();
					where.append(" AND ( ")
						 .append(getExampleCondition("p.sn", fltStr, false, DAOManagerConstants.QUERY_MODE.START)).append(" OR ")
						 .append(getExampleCondition("p.givenname", fltStr, false, DAOManagerConstants.QUERY_MODE.START)).append(" OR ")
						 .append(getExampleCondition("p.uid", fltStr, false, DAOManagerConstants.QUERY_MODE.START)).append(" OR ")
						 .append(getExampleCondition("p.student_id", fltStr, false, DAOManagerConstants.QUERY_MODE.START)).append(")");
				}
			}
		}

    	return where.toString();
    }
    
    /**
     * A null spec adds nothing; otherwise items are joined by commas, each with its direction.
     * Example: items a ascending and b descending give " ORDER BY  a ASC ,b DESC ".
     */
    private String getOrderFromOrderSpec( TestRecordOrderSpec ordSpec )
    {
    	StringBuffer order = new StringBuffer("");
    	
    	if(ordSpec == null)
    		return order.toString();
    	
    	order.append(" ORDER BY ");
    	for(int i = 0; i < ordSpec.size(); i++){
    		if(ordSpec.isAsc(i))
    			order.append(i == 0 ? " " : "," ).append(ordSpec.getItem(i).toString()).append(" ASC ");
    		else
    			order.append(i == 0 ? " " : ",").append(ordSpec.getItem(i).toString()).append(" DESC ");
    	}
    	
    	return order.toString();
    }
    
    /**
     * Each item gets a leading comma so the result can follow a select or GROUP BY list directly.
     * Both branches append the same text, so direction does not affect the output.
     */
    private String getFieldsFromOrderSpec( TestRecordOrderSpec ordSpec )
    {
    	StringBuffer fields = new StringBuffer("");
    	
    	if(ordSpec == null)
    		return fields.toString();
    	
    	for(int i = 0; i < ordSpec.size(); i++){
    		if(ordSpec.isAsc(i))
    			fields.append(",").append(ordSpec.getItem(i).toString());
    		else
    			fields.append(",").append(ordSpec.getItem(i).toString());
    	}
    	
    	return fields.toString();
    }
    
    public boolean existByClassAssignment(long cid, long  aid) throws DAOException
    {    	
    	// True when getInt yields a non-zero value, which the SELECT 1 supplies when a matching
    	// row exists.
    	if( getInt( "SELECT 1 FROM testrecord WHERE classId=? AND assignmentid=?", 
    	        new Object[] { Long.valueOf( cid ), Long.valueOf( aid ) }).intValue() != 0 )
    		return true;
    		
    	return false;
    }
    
    public boolean existByAssignment(long aid) throws DAOException
    {
    	// Same test as existByClassAssignment, without the class restriction.
    	if(getInt("SELECT 1 FROM testrecord WHERE assignmentid=?", 
    			new Object[]{Long.valueOf(aid)}).intValue() != 0)
    		return true;
    	
    	return false;   	
    }

	/**
	 * Highest score among the user's finished and fully graded records for that assignment in that
	 * class; active or ungraded attempts never count.
	 */
	public Double getBestScore(long classId, long userId, long assignmentId) throws DAOException
    {   		
         String query = " SELECT max(score) FROM testrecord WHERE active=FALSE AND fullygraded=TRUE AND classid=? AND userid=? AND assignmentid=? ";

        return (Double)selectOneWhere(new BaseJdbcDAO.DoubleDAO(this), query, "",
                new Object[]{ Long.valueOf(classId), Long.valueOf(userId), Long.valueOf(assignmentId) });

    }	
    /**
     * Same record set as getBestScore, but averaged instead of taking the maximum.
     */
    public Double getAverageScore(long classId, long userId, long assignmentId) throws DAOException{
        String query = " SELECT avg(score) FROM testrecord WHERE active=FALSE AND fullygraded=TRUE AND classid=? AND userid=? AND assignmentid=? ";

        return (Double)selectOneWhere(new BaseJdbcDAO.DoubleDAO(this), query, "",
                new Object[]{ Long.valueOf(classId), Long.valueOf(userId), Long.valueOf(assignmentId) });
        

    }
    
}

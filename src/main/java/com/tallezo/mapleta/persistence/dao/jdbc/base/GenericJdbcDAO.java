/*
 * The base of a data access object for one table. The constructor calls setQueries, where the
 * subclass stores its SELECT, INSERT, UPDATE and DELETE statements through the setters. The
 * abstract hooks then bind an entity's fields and read rows back. Each public operation runs one
 * statement through BaseJdbcDAO.execute on a connection of its own.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * A data access object for one table: its subclass gives the SELECT, INSERT, UPDATE and DELETE
 * queries and moves the fields of its entity in and out of them.
 */
public abstract class GenericJdbcDAO extends BaseJdbcDAO {
    private String selectQuery;
    private String insertQuery;
    private String updateQuery;
    private String deleteQuery;

    /**
     * setQueries runs before the subclass's field initializers, so it must not rely on subclass
     * fields.
     */
    protected GenericJdbcDAO() {
        setQueries();
    }

    protected abstract void setQueries();

    protected abstract void setEntityKey(Object entity, ResultSet rset) throws DAOException;

    protected abstract Boolean isPersistent(Object entity) throws DAOException;

    protected abstract int assignKeyFields(PreparedStatement stmt, Object entity, int firstParamIdx)
            throws DAOException;

    protected abstract int assignInsertFields(PreparedStatement stmt, Object entity)
            throws DAOException;

    protected abstract int assignUpdateFields(PreparedStatement stmt, Object entity)
            throws DAOException;

    protected abstract Object getObjectFromResultSet(ResultSet rset) throws DAOException;

    protected void setSelectQuery(String query) {
        selectQuery = query;
    }

    protected void setInsertQuery(String query) {
        insertQuery = query;
    }

    protected void setUpdateQuery(String query) {
        updateQuery = query;
    }

    protected void setDeleteQuery(String query) {
        deleteQuery = query;
    }

    /**
     * Gives subclasses a type check for the Object-typed entities. A null entity also fails, since
     * isInstance is false for null.
     */
    protected Object checkEntity(Object entity, Class<?> type) throws DAOException {
        if (!type.isInstance(entity)) {
            throw new DAOException("Expected a " + type.getName() + ", got " + entity);
        }
        return entity;
    }

    public Object findOneWhere(String where, Object[] params) throws DAOException {
        // selectQuery plus where, so where needs its own leading space and WHERE.
        return selectOneWhere((ISelectDAO) this::getObjectFromResultSet, selectQuery, where, params);
    }

    public <T> List<T> findListWhere(String where, Object[] params) throws DAOException {
        return selectListWhere((ISelectDAO) this::getObjectFromResultSet, selectQuery, where, params);
    }

    /** Inserts the entity and sets its key from the row that the insert query returns. */
    public void insert(Object entity) throws DAOException {
        execute(insertQuery, stmt -> {
            assignInsertFields(stmt, entity);
            // Walks past update counts until a result set appears. An update count of -1 with no
            // result set means there are no more results, so no key came back.
            for (boolean result = stmt.execute(); !result; result = stmt.getMoreResults()) {
                if (stmt.getUpdateCount() == -1) {
                    throw new DAOException("The insert query returned no key");
                }
            }
            try (ResultSet rset = stmt.getResultSet()) {
                // Reads the first row of the returned set, and setEntityKey takes the new key from
                // it.
                rset.next();
                setEntityKey(entity, rset);
            }
            return null;
        });
    }

    public int update(Object entity) throws DAOException {
        // Returns the number of rows changed, so 0 means no row matched the key.
        return (Integer) execute(updateQuery, stmt -> {
            assignUpdateFields(stmt, entity);
            return stmt.executeUpdate();
        });
    }

    /** Updates a persistent entity, inserts any other; returns the number of rows written. */
    public int save(Object entity) throws DAOException {
        // Whether an entity counts as persistent is left to the subclass. The answer selects
        // update, which may write 0 rows, or insert, which always reports 1.
        if (isPersistent(entity)) {
            return update(entity);
        }
        insert(entity);
        return 1;
    }

    public int delete(Object entity) throws DAOException {
        return (Integer) execute(deleteQuery, stmt -> {
            // Binds only the key fields, from index 1, to the delete query's placeholders.
            assignKeyFields(stmt, entity, 1);
            return stmt.executeUpdate();
        });
    }

    /**
     * Each delete runs on its own connection, so an exception stops the loop after the earlier
     * rows have already been deleted. The sum counts only the rows deleted.
     */
    public int delete(List<?> entities) throws DAOException {
        int count = 0;
        for (Object entity : entities) {
            count += delete(entity);
        }
        return count;
    }
}

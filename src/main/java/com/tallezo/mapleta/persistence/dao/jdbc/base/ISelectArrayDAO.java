package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.sql.ResultSet;

/**
 * Builds an array of objects from the current row of a result set.
 */
public interface ISelectArrayDAO {
    /**
     * Reads only the current row; the caller moves the cursor.
     */
    Object[] getObjectsFromResultSet(ResultSet rset) throws DAOException;
}

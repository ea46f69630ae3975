package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

import java.sql.ResultSet;

/**
 * Builds one object from the current row of a result set.
 */
public interface ISelectDAO {
    /**
     * Reads only the current row; the caller moves the cursor.
     */
    Object getObjectFromResultSet(ResultSet rset) throws DAOException;
}

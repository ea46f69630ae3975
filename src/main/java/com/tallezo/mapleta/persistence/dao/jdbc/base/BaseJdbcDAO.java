/*
 * Shared JDBC access for the data access objects. Each call to execute opens a connection from the
 * db.url, db.user and db.password settings, prepares one statement, runs a callback on it and
 * closes both, turning any SQLException into a DAOException. query, the select helpers, delete and
 * getInt are all built on execute. The addAnd helpers grow a WHERE clause and its parameter list
 * together, and setParams later binds that list. createInCondition and getExampleCondition write
 * values straight into the SQL as quoted literals.
 */
package com.tallezo.mapleta.persistence.dao.jdbc.base;

import com.tallezo.mapleta.dao.manager.DAOManagerConstants;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.usertype.GradeProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * JDBC access shared by the data access objects: connections to the database named in the
 * settings file, parameter binding, queries and SQL fragments.
 */
public class BaseJdbcDAO {

    /** Reads the first column of a row as a Double, or null when it is NULL. */
    public static class DoubleDAO implements ISelectDAO {
        /**
         * Holds the DAO so that it can reach the protected getDouble.
         */
        private final BaseJdbcDAO dao;

        public DoubleDAO(BaseJdbcDAO dao) {
            this.dao = dao;
        }

        public Object getObjectFromResultSet(ResultSet rset) throws DAOException {
            return dao.getDouble(rset, 1);
        }
    }

    /** Reads a whole result set. */
    public interface ResultReader {
        Object read(ResultSet rset) throws SQLException, DAOException;
    }

    /**
     * A new DriverManager connection on every call, with no pool, which execute closes again.
     */
    protected Connection getConnection() throws SQLException {
        return DriverManager.getConnection(SystemConf.getSetting("db.url"),
                SystemConf.getSetting("db.user"), SystemConf.getSetting("db.password"));
    }

    /**
     * The reader runs while the result set is open, so it must copy out all it needs before it
     * returns.
     */
    public Object query(String sql, Object[] params, ResultReader reader) throws DAOException {
        return execute(sql, stmt -> {
            setParams(stmt, 1, params);
            try (ResultSet rset = stmt.executeQuery()) {
                return reader.read(rset);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> selectListWhere(ISelectDAO dao, String query, String where, Object[] params)
            throws DAOException {
        // The where text is appended directly to the query, so it must begin with a space and its
        // own WHERE or AND.
        return (List<T>) query(query + where, params, rset -> {
            List<Object> list = new ArrayList<Object>();
            while (rset.next()) {
                list.add(dao.getObjectFromResultSet(rset));
            }
            return list;
        });
    }

    public List<Object[]> selectListWhere(ISelectArrayDAO dao, String query, String where,
            Object[] params) throws DAOException {
        // Adapts an array reader to the single-object form, so each row becomes one Object[] in
        // the list.
        return selectListWhere((ISelectDAO) dao::getObjectsFromResultSet, query, where, params);
    }

    public Object selectOneWhere(ISelectDAO dao, String query, String where, Object[] params)
            throws DAOException {
        // Reads only the first row and returns null when there is none. Any further rows are
        // ignored.
        return query(query + where, params,
                rset -> rset.next() ? dao.getObjectFromResultSet(rset) : null);
    }

    /** Prepares a statement of its own. */
    protected interface StatementRunner {
        Object run(PreparedStatement stmt) throws SQLException, DAOException;
    }

    /**
     * Connection and statement close in reverse order even when the runner throws.
     */
    protected Object execute(String sql, StatementRunner runner) throws DAOException {
        try (Connection con = getConnection(); PreparedStatement stmt = con.prepareStatement(sql)) {
            return runner.run(stmt);
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    protected int delete(String query, Object[] params) throws DAOException {
        // Runs any update statement, not only a DELETE, and returns the number of rows it changed.
        return (Integer) execute(query, stmt -> {
            setParams(stmt, 1, params);
            return stmt.executeUpdate();
        });
    }

    protected Integer getCount(String table, String where, Object[] params) throws DAOException {
        // The table is concatenated, so where must start with a space, as in selectListWhere.
        return getInt("SELECT COUNT(*) FROM " + table + where, params);
    }

    /** The first column of the first row, or 0 when no row comes back. */
    protected Integer getInt(String sql, Object[] params) throws DAOException {
        // getInt on a NULL column gives 0 too, so a NULL and an absent row both come back as 0.
        return (Integer) query(sql, params, rset -> rset.next() ? rset.getInt(1) : 0);
    }

    /** Binds the values from index idx on and returns the index after the last one. */
    protected int setParams(PreparedStatement stmt, int idx, Object[] values) throws SQLException {
        // Dates become Timestamps and GradeProperties become bytes; everything else, null
        // included, goes to setObject. For example, values {a Date, 5} from idx 1 bind the
        // timestamp at 1 and 5 at 2, and the method returns 3.
        for (Object value : values) {
            if (value instanceof Date) {
                stmt.setTimestamp(idx++, new Timestamp(((Date) value).getTime()));
            } else if (value instanceof GradeProperties) {
                stmt.setBytes(idx++, ((GradeProperties) value).getBytes());
            } else {
                stmt.setObject(idx++, value);
            }
        }
        return idx;
    }

    protected Date getTimestamp(ResultSet rset, int idx) throws SQLException {
        Timestamp time = rset.getTimestamp(idx);
        return time == null ? null : new Date(time.getTime());
    }

    protected Double getDouble(ResultSet rset, int idx) throws DAOException {
        try {
            double value = rset.getDouble(idx);
            // getDouble returns 0 for SQL NULL, so wasNull is checked to tell a NULL apart from a
            // real 0.
            return rset.wasNull() ? null : value;
        } catch (SQLException e) {
            throw new DAOException(e);
        }
    }

    /** The values as an SQL list, e.g. (1, 2, 'a''b'). */
    protected String createInCondition(Object[] values) {
        // An empty array gives "()". For example, {1, "x"} gives (1, 'x').
        StringBuilder in = new StringBuilder("(");
        for (int i = 0; i < values.length; i++) {
            in.append(i == 0 ? "" : ", ").append(literal(values[i]));
        }
        return in.append(")").toString();
    }

    /** A condition that field matches the example text in the given mode. */
    protected String getExampleCondition(String field, String text, boolean caseSensitive,
            DAOManagerConstants.QUERY_MODE mode) {
        // mode is not read, so the condition always matches values that start with the text. For
        // example, field name, text Sm and case-insensitive give LOWER(name) LIKE LOWER('Sm%').
        String pattern = literal(text + "%");
        return caseSensitive ? field + " LIKE " + pattern
                : "LOWER(" + field + ") LIKE LOWER(" + pattern + ")";
    }

    private static String literal(Object value) {
        // Numbers go in unquoted. Any other value becomes its string, quoted, with each single
        // quote doubled.
        return value instanceof Number ? value.toString()
                : "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * The addAnd helpers each append their value to inputs in the same order as the placeholders
     * they write, so inputs can go straight to setParams.
     */
    protected String addAndEq(String field, Object value, List<Object> inputs) {
        return addAnd(field + "=?", value, inputs);
    }

    protected String addAndLe(String field, Object value, List<Object> inputs) {
        return addAnd(field + "<=?", value, inputs);
    }

    protected String addAndGe(String field, Object value, List<Object> inputs) {
        return addAnd(field + ">=?", value, inputs);
    }

    private String addAnd(String condition, Object value, List<Object> inputs) {
        inputs.add(value);
        return " AND " + condition + " ";
    }

    /**
     * Adds start before end, matching the two placeholders of BETWEEN, whose range includes both
     * bounds.
     */
    protected String addAndBetween(String field, Object start, Object end, List<Object> inputs) {
        inputs.add(start);
        inputs.add(end);
        return " AND " + field + " BETWEEN ? AND ? ";
    }
}

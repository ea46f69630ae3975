package gateway;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;

/**
 * Queries of the gateway classes; a database failure ends the request.
 */
final class Db {
    private Db() {
    }

    static Object query(String sql, Object[] params, BaseJdbcDAO.ResultReader reader) {
        try {
            return new BaseJdbcDAO().query(sql, params, reader);
        } catch (DAOException e) {
            // The checked DAO exception becomes unchecked, so gateway code need not declare it and
            // the request ends.
            throw new IllegalStateException(e);
        }
    }
}

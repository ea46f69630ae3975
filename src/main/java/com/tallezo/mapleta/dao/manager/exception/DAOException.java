package com.tallezo.mapleta.dao.manager.exception;

/**
 * Raised when a data access object cannot read or write its data source.
 */
public class DAOException extends Exception {
    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure, such as an SQLException, keeping it as the cause.
     */
    public DAOException(Throwable cause) {
        super(cause);
    }
}

package com.tallezo.mapleta.persistence.service.exception;

/**
 * Raised when a service cannot reach or change its data.
 */
public class ServiceProviderException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Takes only a cause, so the message is the cause's own description.
     */
    public ServiceProviderException(Throwable cause) {
        super(cause);
    }
}

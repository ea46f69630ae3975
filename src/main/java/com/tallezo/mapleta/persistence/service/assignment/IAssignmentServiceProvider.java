package com.tallezo.mapleta.persistence.service.assignment;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

/**
 * Finds assignments.
 */
public interface IAssignmentServiceProvider {
    /** The assignment with that id, or null. */
    AssignmentDTO findById(long id) throws ServiceProviderException;
}

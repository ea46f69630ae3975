package com.tallezo.mapleta.persistence.service.testrecord;

import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreUseridDTO;

import java.util.List;

/**
 * Finds and saves test records.
 */
public interface ITestRecordServiceProvider {
    /** Every record of the assignment, by user, the highest score first. */
    List<IdScoreUseridDTO> findBestByUser(long asgnId) throws ServiceProviderException;

    /** Every record of the assignment, by user, the latest start first. */
    List<IdScoreUseridDTO> findLatestByUser(long asgnId) throws ServiceProviderException;

    /** Inserts a new record or updates a saved one; returns its id, or 0 when nothing was written. */
    long save(TestRecordDTO record) throws ServiceProviderException;
}

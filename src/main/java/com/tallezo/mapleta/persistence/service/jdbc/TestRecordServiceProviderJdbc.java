/*
 * Passes test record lookups and saves to one TestRecordDAOJdbc held per provider, turning each
 * DAOException into a ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.TestRecordDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.TestRecordDAOJdbc;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.persistence.service.testrecord.ITestRecordServiceProvider;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.misc.IdScoreUseridDTO;

import java.util.List;

/**
 * The test record service over TestRecordDAOJdbc.
 */
public class TestRecordServiceProviderJdbc implements ITestRecordServiceProvider {
    /**
     * Created with the provider, so every call on this instance shares one DAO.
     */
    private final TestRecordDAO dao = new TestRecordDAOJdbc();

    public List<IdScoreUseridDTO> findBestByUser(long asgnId) throws ServiceProviderException {
        try {
            return dao.findBestByUser(asgnId);
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }

    public List<IdScoreUseridDTO> findLatestByUser(long asgnId) throws ServiceProviderException {
        try {
            return dao.findLatestByUser(asgnId);
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }

    /**
     * The record's own id is returned only when the DAO reports exactly one written row; any other
     * count, such as 0, gives 0, which Student.ActiveTestRecord.record treats as not saved.
     */
    public long save(TestRecordDTO record) throws ServiceProviderException {
        try {
            return dao.save(record) == 1 ? record.getId() : 0;
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }
}

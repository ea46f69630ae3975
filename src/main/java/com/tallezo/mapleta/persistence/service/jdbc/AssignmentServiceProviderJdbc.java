/*
 * Looks up one assignment row by id through the base class's query helper and maps its columns
 * onto an AssignmentDTO; database failures come out as ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.jdbc;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.service.assignment.IAssignmentServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

/**
 * The assignment service over the assignment table.
 */
public class AssignmentServiceProviderJdbc extends BaseJdbcDAO implements IAssignmentServiceProvider {

    /**
     * Returns null when no row has the id; only the first result row is read, and the SELECT's
     * column order must match the positions used by the setters below.
     */
    public AssignmentDTO findById(long id) throws ServiceProviderException {
        try {
            return (AssignmentDTO) query("SELECT id, classid, name, weighting, totalpoints, lastmodified "
                    + "FROM assignment WHERE id=?", new Object[] { id }, rset -> {
                        if (!rset.next()) {
                            return null;
                        }
                        AssignmentDTO asgn = new AssignmentDTO();
                        asgn.setId(rset.getLong(1));
                        asgn.setClassId(rset.getLong(2));
                        asgn.setName(rset.getString(3));
                        asgn.setWeighting(rset.getDouble(4));
                        asgn.setTotalPoints(rset.getDouble(5));
                        // Column 6 is read through the base class's getTimestamp helper rather
                        // than from the result set directly.
                        asgn.setLastModified(getTimestamp(rset, 6));
                        return asgn;
                    });
        } catch (DAOException e) {
            throw new ServiceProviderException(e);
        }
    }
}

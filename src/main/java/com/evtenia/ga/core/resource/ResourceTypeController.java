/*
 * Resource-type lookups: each method borrows a connection from RDBMSDataSource, runs one
 * ResourceTypeDAO query and hands the connection back in finally, whether the query returns or
 * throws.
 */
package com.evtenia.ga.core.resource;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.resource.ResourceTypeDAO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;

import java.sql.Connection;
import java.util.List;

public class ResourceTypeController {

	protected static List<ResourceTypeVO> getResourceTypes(boolean activeOnly) throws DAOException{
		Connection cnn = null;
		try{
			cnn = RDBMSDataSource.getConnection();
			return ResourceTypeDAO.getResourceTypes(cnn,activeOnly);
		}
		finally{
			// cnn stays null if getConnection itself throws, and is still passed to
			// closeConnection then.
			RDBMSDataSource.closeConnection(cnn);
		}
	}

	protected static ResourceTypeVO getDetails(UserSession userSession, ResourceTypeVO val) throws DAOException {
		Connection cnn = null;
		try{
			cnn = RDBMSDataSource.getConnection();
			return ResourceTypeDAO.getDetails(cnn,val);
		}
		finally{
			RDBMSDataSource.closeConnection(cnn);
		}
	}
}

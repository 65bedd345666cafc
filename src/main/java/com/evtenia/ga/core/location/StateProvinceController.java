/*
 * Serves state/province lists from CountryStateCache and loads the country-to-states mapping from
 * the database when the cache fills itself.
 */
package com.evtenia.ga.core.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.location.StateProvinceDAO;
import com.evtenia.ga.data.db.location.StateProvinceVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StateProvinceController {
	
	protected static List<StateProvinceVO> getStateProvinces(int pCountryCode) {
		List<StateProvinceVO> vStateProvinces = CountryStateCache.getInstance().getStateProvinces(pCountryCode);
		// Replaces a missing entry with a new empty list, so callers never receive null for an
		// unknown country code.
		return vStateProvinces == null ? new ArrayList<>() : vStateProvinces;
	}	

	/**
	 * Gets the whole mapping keyed by country code on its own connection, which is always closed
	 * afterwards.
	 */
	protected static Map<Integer, List<StateProvinceVO>> loadStateCountryMapping() throws DAOException {
		Connection vDbConn = null;
		try {
			vDbConn = RDBMSDataSource.getConnection();
			return StateProvinceDAO.getStateCountryMapping(vDbConn);
		} finally {
			RDBMSDataSource.closeConnection(vDbConn);
		}
	}
}

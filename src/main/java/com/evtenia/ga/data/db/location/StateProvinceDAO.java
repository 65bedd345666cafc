/*
 * Public entry point that passes the caller's connection to StateProvinceDAOImpl and returns its
 * map of country code to states or provinces.
 */
package com.evtenia.ga.data.db.location;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class StateProvinceDAO {

	public static Map<Integer,List<StateProvinceVO>> getStateCountryMapping(Connection con) throws DAOException {
		return StateProvinceDAOImpl.getStateCountryMapping(con);
	}
}

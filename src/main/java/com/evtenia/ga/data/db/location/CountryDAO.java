/*
 * Public entry point that passes the caller's connection to CountryDAOImpl and returns its country
 * list unchanged.
 */
package com.evtenia.ga.data.db.location;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class CountryDAO {

	public static List<CountryVO> getCountries(Connection con) throws DAOException {
		return CountryDAOImpl.getCountries(con);
	}
}

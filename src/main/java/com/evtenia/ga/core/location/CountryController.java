/*
 * Serves country data from CountryStateCache, and loadCountries reads the full country list from
 * the database when the cache fills itself.
 */
package com.evtenia.ga.core.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.location.CountryDAO;
import com.evtenia.ga.data.db.location.CountryVO;

import java.sql.Connection;
import java.util.List;

public class CountryController {
	
   protected static List<CountryVO> getCountries() {
     return CountryStateCache.getInstance().getCountries();
   }
   
   protected static int getCountryCode(String pCountryName) {
     return CountryStateCache.getInstance().getCountryCode(pCountryName);
   }
   
	/**
	 * Opens its own connection and always closes it, so the cache can load without a caller
	 * connection.
	 */
	protected static List<CountryVO> loadCountries() throws DAOException {
		Connection vDbConn = null;
		try {
			vDbConn = RDBMSDataSource.getConnection();
			return CountryDAO.getCountries(vDbConn);
		} finally {
			RDBMSDataSource.closeConnection(vDbConn);
		}
	}
}

/*
 * Loads every row of the country table into a list of value objects holding a numeric code and a
 * name. The statement is closed in a finally block, and SQL errors are wrapped in DAOException.
 */
package com.evtenia.ga.data.db.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CountryDAOImpl {
	private final static String SELECT_COLUMNS = "country_code, country_name";
	
	private final static String COUNTRY_TABLE = "dpa_country";
			

	protected static List<CountryVO> getCountries(Connection con) throws DAOException {
		PreparedStatement stmt = null;
		List<CountryVO> list=null;
		ResultSet resultSet;
		String sql;
		int ind;
		CountryVO countryVO=null;
		try {
			// The query has no order by clause, so the list follows whatever order the database
			// returns.
			sql="select "+
			SELECT_COLUMNS+
			" from "+COUNTRY_TABLE;

			stmt = con.prepareStatement(sql);
			resultSet = stmt.executeQuery();

			// Created only after the query succeeds, so an empty table yields an empty list, not
			// null.
			list = new ArrayList<CountryVO>();
			while (resultSet.next()) {
				ind = 0;
				countryVO = new CountryVO();
				// The country code column is read as an int, matching the Integer keys of the
				// state mapping.
				countryVO.setCountryCode(resultSet.getInt(++ind));
				countryVO.setCountryName(resultSet.getString(++ind));
				list.add(countryVO);
			}
		} catch(SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		
		return list;
	}
}

package com.evtenia.ga.core.sms.countrycode;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeDAO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.sql.Connection;
import java.util.List;

/**
 * Reads the country calling codes and phone masks used for SMS numbers.
 */
public final class CountryCodeAPI {

	private CountryCodeAPI() {
	}

	/**
	 * All countries, in the order the table gives them.
	 */
	public static List<CountryCodeVO> getCountryCodes() throws DAOException {
		// Declared outside the try so the finally block closes it whether the DAO call returns or
		// throws. If getConnection throws, it is still null there.
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			return CountryCodeDAO.getCountryCodes(connection);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * The country of that name.
	 * 
	 * @throws DAOException (NoDataFoundException) when there is no such country
	 */
	public static CountryCodeVO getCountryCode(String countryName) throws DAOException {
		Connection connection = null;
		try {
			connection = RDBMSDataSource.getConnection();
			// A name with no match surfaces as a DAOException, not as a null result.
			return CountryCodeDAO.getCountryCode(connection, countryName);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}
}

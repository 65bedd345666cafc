/*
 * Public entry point for the SMS country code table; each static method forwards to
 * CountryCodeDAOImpl using the caller's connection.
 */
package com.evtenia.ga.data.db.sms.countrycode;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class CountryCodeDAO
{
	public static List<CountryCodeVO> getCountryCodes(
			final Connection connection) throws DAOException
	{
		return CountryCodeDAOImpl.getCountryCodes(connection);
	}

	public static CountryCodeVO getCountryCode(final Connection connection,
			final String countryName) throws DAOException
	{
		return CountryCodeDAOImpl.getCountryCode(connection, countryName);
	}

	public static void updateCountryCodes(final Connection connection,
			final List<CountryCodeVO> countryCodes) throws DAOException
	{
		// Deleting first makes the given list replace the table rather than add to it; whether
		// both steps commit together depends on the connection's auto-commit setting.
		CountryCodeDAOImpl.deleteCountries(connection);
		CountryCodeDAOImpl.insertCountries(connection, countryCodes);
	}
}

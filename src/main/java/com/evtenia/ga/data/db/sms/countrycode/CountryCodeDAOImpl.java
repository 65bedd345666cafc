/*
 * Reads and writes dpa_sms_country_codes rows over JDBC as CountryCodeVO objects. Writes also
 * store a lowercased copy of each name in country_name_lc, which the single-country lookup matches
 * against. Each method prepares one statement, closes it in finally, and wraps failures in
 * DAOException.
 */
package com.evtenia.ga.data.db.sms.countrycode;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CountryCodeDAOImpl
{
	private static final String TABLE_NAME = "dpa_sms_country_codes";
	private static final String SELECT_COLUMNS = "country_name, country_code, mask";

	protected static List<CountryCodeVO> getCountryCodes(
			final Connection connection) throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// Rows come back sorted by country_name, so the list follows the database's ordering
			// of names; an empty table yields an empty list.
			statement = connection.prepareStatement("select "
					+ SELECT_COLUMNS + " from " + TABLE_NAME
					+ " order by country_name");

			final ResultSet resultSet = statement.executeQuery();

			final List result = new ArrayList();

			while (resultSet.next())
			{
				// Pre-incrementing from 0 makes the first read use column 1, matching JDBC's
				// 1-based indexing; these reads must follow the order of SELECT_COLUMNS.
				int index = 0;
				final CountryCodeVO countryCode = new CountryCodeVO();

				countryCode.setCountryName(resultSet.getString(++index));
				// getSpaceAsEmptyString is the read-side counterpart of the getEmptyStringAsSpace
				// applied by insertCountries.
				countryCode.setCountryCode(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++index)));
				countryCode.setMask(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++index)));

				result.add(countryCode);
			}

			return result;
		} catch (final SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static CountryCodeVO getCountryCode(final Connection connection,
			final String countryName) throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// Compares the lowercased column with the parameter lowered by the database, so case
			// is ignored: a row inserted as "France" has country_name_lc "france" and is found by
			// "FRANCE".
			statement = connection.prepareStatement("select "
					+ SELECT_COLUMNS + " from " + TABLE_NAME
					+ " where country_name_lc=lower(?)");

			statement.setString(1, countryName);

			final ResultSet resultSet = statement.executeQuery();

			// An absent country raises NoDataFoundException rather than returning null; if several
			// rows match, only the first is mapped.
			if (!resultSet.next())
			{
				throw new NoDataFoundException(countryName + "Not Found");
			}

			int index = 0;
			final CountryCodeVO countryCode = new CountryCodeVO();

			countryCode.setCountryName(resultSet.getString(++index));
			countryCode.setCountryCode(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++index)));
			countryCode.setMask(RDBMSUtilities.getSpaceAsEmptyString(resultSet.getString(++index)));

			return countryCode;
		} catch (final SQLException e)
		{
			throw new DAOException(e.getMessage(), e);
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static void deleteCountries(final Connection connection)
			throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// Removes every row; updateCountryCodes relies on this before insertCountries refills
			// the table.
			statement = connection.prepareStatement("delete from "
					+ TABLE_NAME);

			statement.executeUpdate();
		} catch (final Throwable e)
		{
			throw new DAOException(e.getMessage(), e);
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static void insertCountries(final Connection connection,
			final List<CountryCodeVO> countryCodes) throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// One prepared statement is reused for all rows, with parameters rebound and executed
			// once per element; an empty list inserts nothing.
			statement = connection.prepareStatement("insert into "
					+ TABLE_NAME
					+ "(country_name, country_name_lc, country_code, mask) values(?, ?, ?, ?)");

			for (final CountryCodeVO countryCode : countryCodes)
			{
				int index = 0;

				statement.setString(++index, countryCode.getCountryName());
				// This lowercased copy is what getCountryCode compares against; a null country
				// name fails here and is wrapped in DAOException.
				statement.setString(++index, countryCode.getCountryName().toLowerCase());
				statement.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(countryCode.getCountryCode()));
				statement.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(countryCode.getMask()));

				statement.executeUpdate();

			}
		} catch (final Throwable e)
		{
			throw new DAOException(e.getMessage(), e);
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}
}

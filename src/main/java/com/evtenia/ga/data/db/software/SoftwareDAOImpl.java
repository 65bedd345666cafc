/*
 * Maps rows of dpa_software_library to SoftwareVO and back over JDBC. All reads share
 * SELECT_CLAUSE, whose column order mapSoftwareVO depends on, so the two must change together. The
 * version queries compare major, minor and patch as an ordered triple within one product, package
 * and operating system, while isLoaded tests for an exact match. Each method closes its statement
 * in finally and turns SQLException into DAOException; insert also separates data integrity
 * failures.
 */
package com.evtenia.ga.data.db.software;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.software.OperatingSystemType;
import com.evtenia.ga.core.software.PackageType;
import com.evtenia.ga.core.software.ProductType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SoftwareDAOImpl
{
	private static final String TABLE_NAME = "dpa_software_library";
	/**
	 * The 16 columns listed here are read by position in mapSoftwareVO; the clause ends with "from
	 * " so callers append the table name and any where clause.
	 */
	private static final String SELECT_CLAUSE = "select software_id, "
			+ "package_code, "
			+ "product_name, "
			+ "product_code, "
			+ "major_version, "
			+ "minor_version, "
			+ "patch_version, "
			+ "release_summary, "
			+ "release_date, "
			+ "operating_system_label, "
			+ "operating_system_code, "
			+ "filename, "
			+ "filesize, "
			+ "checksum, "
			+ "created_by, "
			+ "created_on "
			+ "from ";

	protected static List<SoftwareVO> getSoftware(final Connection connection)
			throws DAOException
	{
		Statement statement = null;
		final List result = new ArrayList(10);

		try
		{
			// A plain Statement suffices because this query has no parameters; with no order by,
			// row order is whatever the database returns.
			statement = connection.createStatement();

			final ResultSet rs = statement.executeQuery(SELECT_CLAUSE
					+ TABLE_NAME);

			while (rs.next())
			{
				result.add(SoftwareDAOImpl.mapSoftwareVO(rs));
			}
		} catch (final SQLException e)
		{
			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		// An empty table yields an empty list, not null.
		return (result);
	}

	public static List<SoftwareVO> getSoftware(final Connection connection,
			final ProductType productType, final PackageType packageType)
			throws DAOException
	{
		PreparedStatement statement = null;
		final List result = new ArrayList(10);

		try
		{
			// Filters on product and package codes only, so every version and operating system for
			// that pair is returned.
			statement = connection.prepareStatement(SELECT_CLAUSE
					+ TABLE_NAME + " where product_code=? and "
					+ "package_code=?");

			int index = 0;

			// A null productType or packageType fails here with NullPointerException, which the
			// SQLException handler does not catch.
			statement.setString(++index, productType.getCode());
			statement.setString(++index, packageType.getCode());

			final ResultSet rs = statement.executeQuery();

			while (rs.next())
			{
				result.add(SoftwareDAOImpl.mapSoftwareVO(rs));
			}
		} catch (final SQLException e)
		{
			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		return (result);
	}

	protected static List<SoftwareVO> getOldSoftware(
			final Connection connection, final ProductType productType,
			final PackageType packageType, final Version version,
			final OperatingSystemType osType) throws DAOException
	{
		PreparedStatement statement = null;
		final List result = new ArrayList(10);

		try
		{
			int index = 0;

			// The three OR branches express "strictly older" as a lexicographic comparison: for
			// 2.3.1, a row 1.9.9 matches the first branch, 2.2.7 the second, 2.3.0 the third,
			// while 2.3.1 and 2.4.0 match none.
			statement = connection.prepareStatement(SELECT_CLAUSE
					+ TABLE_NAME
					+ " where product_code=? and package_code=? and "
					+ "operating_system_code=? and "
					+ "((major_version<?) or "
					+ "(major_version=? and minor_version<?) or "
					+ "(major_version=? and minor_version=? and patch_version<?))");

			statement.setString(++index, productType.getCode());
			statement.setString(++index, packageType.getCode());
			statement.setString(++index, osType.getCode());
			// Bindings follow the placeholder order major, major, minor, major, minor, patch;
			// changing a branch means moving its bindings to the matching positions.
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMinorVersion());
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMinorVersion());
			statement.setInt(++index, version.getPatchVersion());

			final ResultSet rs = statement.executeQuery();

			while (rs.next())
			{
				result.add(SoftwareDAOImpl.mapSoftwareVO(rs));
			}
		} catch (final SQLException e)
		{
			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		return (result);
	}

	protected static SoftwareVO getDetails(final Connection connection, int id)
			throws DAOException
	{
		SoftwareVO detail = null;

		PreparedStatement statement = null;

		try
		{
			statement = connection.prepareStatement(SELECT_CLAUSE
					+ TABLE_NAME + " where software_id=?");

			statement.setInt(1, id);

			final ResultSet rs = statement.executeQuery();

			// A missing id raises NoDataFoundException instead of returning null; only the first
			// matching row is mapped.
			if (!rs.next())
			{
				throw (new NoDataFoundException("Software not found: " + id));
			}

			detail = SoftwareDAOImpl.mapSoftwareVO(rs);
		} catch (final SQLException e)
		{
			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		return (detail);
	}

	public static boolean isLoaded(final Connection connection,
			final ProductType productType, final PackageType packageType,
			final Version version, final OperatingSystemType osType)
			throws DAOException
	{
		boolean result = false;

		PreparedStatement statement = null;

		try
		{
			// Counts exact matches on all six identifying columns; any count above zero means this
			// release is already present.
			statement = connection.prepareStatement("select count(*) from "
					+ TABLE_NAME + " where "
					+ "product_code=? and "
					+ "package_code=? and "
					+ "major_version=? and "
					+ "minor_version=? and " + "patch_version=? and "
					+ "operating_system_code=?");

			int index = 0;

			statement.setString(++index, productType.getCode());
			statement.setString(++index, packageType.getCode());
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMinorVersion());
			statement.setInt(++index, version.getPatchVersion());
			statement.setString(++index, osType.getCode());

			final ResultSet rs = statement.executeQuery();

			// A count query without grouping always returns one row, so this check only guards
			// against an unexpected empty result.
			if (rs.next())
			{
				if (rs.getInt(1) > 0)
				{
					result = true;
				}
			}
		} catch (final SQLException e)
		{
			throw new DAOException(e);
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		return (result);
	}

	protected static boolean isNewerSoftwareLoaded(
			final Connection connection, final ProductType productType,
			final PackageType packageType, final Version version,
			final OperatingSystemType osType) throws DAOException
	{
		PreparedStatement statement = null;
		boolean result = false;

		try
		{
			// Mirror of getOldSoftware with > in place of <: for 2.3.1, rows 3.0.0, 2.4.0 or 2.3.2
			// count as newer, while 2.3.1 itself does not.
			statement = connection.prepareStatement("select count(*) from "
					+ TABLE_NAME
					+ " where product_code=? and package_code=? and "
					+ "operating_system_code=? and "
					+ "((major_version>?) or "
					+ "(major_version=? and minor_version>?) or "
					+ "(major_version=? and minor_version=? and patch_version>?))");

			int index = 0;

			statement.setString(++index, productType.getCode());
			statement.setString(++index, packageType.getCode());
			statement.setString(++index, osType.getCode());
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMinorVersion());
			statement.setInt(++index, version.getMajorVersion());
			statement.setInt(++index, version.getMinorVersion());
			statement.setInt(++index, version.getPatchVersion());

			final ResultSet rs = statement.executeQuery();

			if (rs.next())
			{
				if (rs.getInt(1) > 0)
				{
					result = true;
				}
			}
		} catch (final SQLException e)
		{
			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}

		return (result);
	}

	protected static int insert(final Connection connection, final SoftwareVO vo)
			throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// Fifteen placeholders are bound below; created_on is filled by the database with
			// current_timestamp, and created_by is lowercased by the database before storage.
			statement = connection.prepareStatement("insert into "
					+ TABLE_NAME + " ("
					+ "software_id, "
					+ "package_code, "
					+ "product_name, "
					+ "product_code, "
					+ "major_version, "
					+ "minor_version, "
					+ "patch_version, "
					+ "release_summary, "
					+ "release_date, "
					+ "operating_system_label, "
					+ "operating_system_code, "
					+ "filename, "
					+ "filesize, "
					+ "checksum, "
					+ "created_by, "
					+ "created_on"
					+ ") "
					+ "values("
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
					+ " ?, ?, ?, ?, lower(?), current_timestamp)");

			// The id is drawn from a sequence named after the table before the insert runs and is
			// returned to the caller, since nothing reads it back from the row.
			final int id = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			int index = 0;

			// Binding order must follow the column list above; release_date takes the VO's
			// Timestamp and filesize a long.
			statement.setInt(++index, id);
			statement.setString(++index, vo.getPackageType().getCode());
			statement.setString(++index, vo.getProductName());
			statement.setString(++index, vo.getProductType().getCode());
			statement.setInt(++index, vo.getMajorVersion());
			statement.setInt(++index, vo.getMinorVersion());
			statement.setInt(++index, vo.getPatchVersion());
			statement.setString(++index, vo.getReleaseSummary());
			statement.setTimestamp(++index, vo.getReleaseDate());
			statement.setString(++index, vo.getOperatingSystemLabel());
			statement.setString(++index, vo.getOperatingSystemType().getCode());
			statement.setString(++index, vo.getFilename());
			statement.setLong(++index, vo.getFilesize());
			statement.setString(++index, vo.getChecksum());
			statement.setString(++index, vo.getCreatedBy());

			statement.executeUpdate();

			return (id);
		} catch (final SQLException e)
		{
			// Errors that RDBMSDataSource classifies as integrity violations are rethrown as
			// DataIntegrityException so callers can handle them apart from other database
			// failures.
			if (RDBMSDataSource.isDataIntegrityException(e))
			{
				throw (new DataIntegrityException(e));
			}

			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	protected static void delete(final Connection connection, final int id)
			throws DAOException
	{
		PreparedStatement statement = null;

		try
		{
			// Removes the rows with this id; the affected-row count from executeUpdate is ignored,
			// so a missing id passes silently.
			statement = connection.prepareStatement("delete from "
					+ TABLE_NAME + " where software_id=?");

			int index = 0;

			statement.setInt(++index, id);
			statement.executeUpdate();
		} catch (final SQLException e)
		{
			throw (new DAOException(e));
		} finally
		{
			RDBMSDataSource.closeStatement(statement);
		}
	}

	/**
	 * Reads the current row in SELECT_CLAUSE column order, converting the stored package, product
	 * and operating system codes back into their types with parseByCode.
	 */
	private static SoftwareVO mapSoftwareVO(final ResultSet rs)
			throws SQLException
	{
		final SoftwareVO vo = new SoftwareVO();

		int index = 0;

		// Starting index at 0 and pre-incrementing gives columns 1 through 16; inserting a column
		// in SELECT_CLAUSE shifts every later read.
		vo.setId(rs.getInt(++index));
		vo.setPackageType(PackageType.parseByCode(rs.getString(++index)));
		vo.setProductName(rs.getString(++index));
		vo.setProductType(ProductType.parseByCode(rs.getString(++index)));
		vo.setMajorVersion(rs.getInt(++index));
		vo.setMinorVersion(rs.getInt(++index));
		vo.setPatchVersion(rs.getInt(++index));
		vo.setReleaseSummary(rs.getString(++index));
		vo.setReleaseDate(rs.getTimestamp(++index));
		vo.setOperatingSystemLabel(rs.getString(++index));
		vo.setOperatingSystemType(OperatingSystemType.parseByCode(
				rs.getString(++index)));
		vo.setFilename(rs.getString(++index));
		vo.setFilesize(rs.getLong(++index));
		vo.setChecksum(rs.getString(++index));
		vo.setCreatedBy(rs.getString(++index));
		vo.setCreatedOn(rs.getTimestamp(++index));

		return (vo);
	}
}

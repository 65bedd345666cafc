/*
 * Public facade for the software library table: every static method passes its arguments unchanged
 * to the matching method of SoftwareDAOImpl on the caller's connection. Lookups cover the full
 * list, a product and package filter, one row by id, and version comparisons within a given
 * product, package and operating system.
 */
package com.evtenia.ga.data.db.software;

import com.evtenia.commons.util.Version;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.software.OperatingSystemType;
import com.evtenia.ga.core.software.PackageType;
import com.evtenia.ga.core.software.ProductType;

import java.sql.Connection;
import java.util.List;

public class SoftwareDAO
{
	public static List<SoftwareVO> getSoftware(final Connection connection)
			throws DAOException
	{
		return SoftwareDAOImpl.getSoftware(connection);
	}

	public static List<SoftwareVO> getSoftware(final Connection connection,
			final ProductType productType, final PackageType packageType)
			throws DAOException
	{
		return (SoftwareDAOImpl.getSoftware(connection, productType,
				packageType));
	}

	/**
	 * Returns the rows strictly older than version for the same product, package and operating
	 * system.
	 */
	public static List<SoftwareVO> getOldSoftware(final Connection connection,
			final ProductType productType, final PackageType packageType,
			final Version version, final OperatingSystemType osType)
			throws DAOException
	{
		return (SoftwareDAOImpl.getOldSoftware(connection, productType,
				packageType, version, osType));
	}

	public static SoftwareVO getDetails(final Connection connection, int id)
			throws DAOException
	{
		return (SoftwareDAOImpl.getDetails(connection, id));
	}

	/**
	 * True when a row with exactly this product, package, version and operating system exists.
	 */
	public static boolean isLoaded(final Connection connection,
			final ProductType productType, final PackageType packageType,
			final Version version, final OperatingSystemType osType)
			throws DAOException
	{
		return (SoftwareDAOImpl.isLoaded(connection, productType, packageType,
				version, osType));
	}

	public static boolean isNewerSoftwareLoaded(final Connection connection,
			final ProductType productType, final PackageType packageType,
			final Version version, final OperatingSystemType osType)
			throws DAOException
	{
		return (SoftwareDAOImpl.isNewerSoftwareLoaded(connection, productType,
				packageType, version, osType));
	}

	/**
	 * Returns the id assigned to the new row; integrity violations surface as
	 * DataIntegrityException.
	 */
	public static int insert(final Connection connection, final SoftwareVO vo)
			throws DAOException
	{
		return (SoftwareDAOImpl.insert(connection, vo));
	}

	/**
	 * Deleting an id that has no row is not reported as an error.
	 */
	public static void delete(final Connection connection, final int id)
			throws DAOException
	{
		SoftwareDAOImpl.delete(connection, id);
	}
}

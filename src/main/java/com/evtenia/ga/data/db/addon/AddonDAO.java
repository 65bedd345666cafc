/*
 * Public static entry point for add-on persistence. Each method passes its arguments unchanged to
 * the matching protected method of AddonDAOImpl and returns that method's result. The caller
 * supplies the JDBC connection and remains responsible for its transaction and for closing it.
 */
package com.evtenia.ga.data.db.addon;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addon.AddonSearchRequest;

import java.sql.Connection;
import java.util.List;

public class AddonDAO 
{
	/**
	 * Lower-cased name expression that the implementation uses for case-insensitive lookup by
	 * name, for ordering enabled add-ons, and as an accepted sort column.
	 */
	public static final String COLUMN_NAME_LC = "lower(addon_name)";

	/**
	 * Column that holds the marketplace flag; the implementation reads and writes it under the
	 * same name.
	 */
	public static final String COLUMN_MARKETPLACE_ADDON = "marketplace_addon";

	
	public static List<AddonVO> getAddons(Connection conn, AddonSearchRequest searchRequest)throws DAOException
	{
		return AddonDAOImpl.getAddons(conn, searchRequest);
	}
	
	public static List<AddonVO> getEnabledAddons(Connection conn)throws DAOException
	{
		return AddonDAOImpl.getEnabledAddons(conn);
	}
	
	public static int getAddonCount(Connection conn, AddonSearchRequest searchRequest)throws DAOException
	{
		return AddonDAOImpl.getAddonCount(conn, searchRequest);
	}
	
	public static int getAddonCount(Connection conn, int typeCode)throws DAOException
	{
		return AddonDAOImpl.getAddonCount(conn, typeCode);
	}
	
	public static void insertAddon(Connection conn, AddonVO vo)throws DAOException
	{
		AddonDAOImpl.insertAddon(conn, vo);
	}
	
	public static void updateAddon(Connection conn, AddonVO vo)throws DAOException
	{
		AddonDAOImpl.updateAddon(conn, vo);
	}

	public static AddonVO getDetails(Connection conn, int addonId)throws DAOException
	{
		return AddonDAOImpl.getDetails(conn, addonId);
	}
	
	/**
	 * Matching ignores case, because both the stored name and the argument are lower-cased before
	 * they are compared.
	 */
	public static AddonVO getDetails(Connection conn, String addonName)throws DAOException
	{
		return AddonDAOImpl.getDetails(conn, addonName);
	}
	
	/**
	 * Returns the number of rows changed, summed over the whole list.
	 */
	public static int setStatus(Connection conn, List<AddonVO> addons)throws DAOException
	{
		return AddonDAOImpl.setStatus(conn, addons);
	}
	
	public static int delete(Connection conn, List<AddonVO> addons)throws DAOException
	{
		return AddonDAOImpl.delete(conn, addons);
	}
	
	public static AddonVO getAddonByUUID(Connection conn, String uuid)throws DAOException
	{
		return AddonDAOImpl.getAddonByUUID(conn, uuid);
	}

	public static List<AddonVO> getMarketplaceAddonsByType(Connection conn, int typeCode)throws DAOException
	{
		return AddonDAOImpl.getMarketplaceAddonsByType(conn, typeCode);
	}
	
}

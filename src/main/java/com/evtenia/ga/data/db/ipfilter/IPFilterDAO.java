/*
 * Public entry point for IP filter data: plain calls are forwarded to IPFilterDAOImpl for the
 * parent dpa_ip_filter rows or to IPFilterCidrDAOImpl for their CIDR rows. Only insert and update
 * combine both tables, in a fixed order, on the caller's connection.
 */
package com.evtenia.ga.data.db.ipfilter;

import com.evtenia.commons.net.CIDR;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class IPFilterDAO
{
	public static IPFilterVO getDetails(Connection con, IPFilterVO vo)
	throws DAOException
	{
		return IPFilterDAOImpl.getDetails(con, vo);
	}
	
	public static List<IPFilterVO> getLoadedEntries(Connection con, IPFilterType type)
	throws DAOException
	{
		return IPFilterDAOImpl.getLoadedEntries(con, type);
	}
	
	public static int getEntriesCount(Connection con, IPFilterType type)
	throws DAOException
	{
		return IPFilterDAOImpl.getEntriesCount(con, type);
	}
	
	public static Set<CIDR> getCIDREntries(Connection con, IPFilterType type)
		throws DAOException
	{	
		return IPFilterCidrDAOImpl.getCIDREntries(con, type);
	}
	
	public static List<CIDR> getCIDREntries(Connection con, int entryId)
	throws DAOException
	{	
		return IPFilterCidrDAOImpl.getCIDREntries(con, entryId);
	}
	
	public static void insertCIDR(Connection con, int id, List<CIDR> entries)
	throws DAOException
	{
		IPFilterCidrDAOImpl.insertCIDR(con, id, entries);
	}
	
	public static void deleteCIDRs(Connection con, int id)
	throws DAOException
	{
		IPFilterCidrDAOImpl.deleteCIDRs(con, id);
	}
	
	/**
	 * The parent row must be inserted first, because its sequence-generated id is the entry_id
	 * that the CIDR rows are written with.
	 */
	public static void insert(Connection con, IPFilterVO vo, List<CIDR> entries)
	throws DAOException
	{
		int id = IPFilterDAOImpl.insert(con, vo);
		IPFilterCidrDAOImpl.insertCIDR(con, id, entries);
	}
	
	/**
	 * Replaces the CIDR list wholesale by deleting all of the entry's rows, then inserting the new
	 * ones. Whether a failure midway leaves the entry with no CIDRs depends on the caller's commit
	 * settings.
	 */
	public static void update(Connection con, IPFilterVO vo, List<CIDR> entries)
		throws DAOException
	{
		IPFilterDAOImpl.update(con, vo);
		deleteCIDRs(con, vo.getId());
		insertCIDR(con, vo.getId(), entries);
	}
	
	/**
	 * Deletes only the dpa_ip_filter row and returns the number of rows removed. deleteCIDRs is
	 * not called here.
	 */
	public static int delete(Connection con, int id)
	throws DAOException
	{
		return IPFilterDAOImpl.delete(con, id);
	}
	
	public static int delete(Connection con, List<IPFilterVO> l)
	throws DAOException
	{
		return IPFilterDAOImpl.delete(con, l);
	}
}

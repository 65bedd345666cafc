/*
 * Deprecated reader for IP filter entries of one filter type: paged and column-sorted listings,
 * counts, all loaded entries, and CIDR ranges, returned as a set per type or as a list for one
 * filter id.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.net.CIDR;

import java.util.List;
import java.util.Set;

@Deprecated
public interface IPFilterDAO
{
	public IPFilterVO getDetails(IPFilterVO filterVO) throws DAOException;
	public List<IPFilterVO> getEntries(IPFilterType filterType, int startIndex, int rowCount, String colName, String colOrder) throws DAOException;
	public List<IPFilterVO> getLoadedEntries(IPFilterType filterType) throws DAOException;
	public int getEntriesCount(IPFilterType filterType) throws DAOException;
	public Set<CIDR> getCIDREntries(IPFilterType filterType) throws DAOException;
	public List<CIDR> getCIDREntries(int filterId) throws DAOException;
}

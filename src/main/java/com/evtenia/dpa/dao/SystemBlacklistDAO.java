/*
 * Persistence contract for blocked addresses held as SystemBlacklistVO entries. Entries are
 * inserted, fetched by address, listed whole, by page or between two timestamps, counted, and
 * removed one at a time or as a list, with a separate purge. getAllAddresses returns only the
 * addresses, as an ExpiringSet.
 */
package com.evtenia.dpa.dao;

import com.evtenia.commons.ExpiringSet;

import java.sql.Timestamp;
import java.util.List;

public interface SystemBlacklistDAO {

	public void insert(SystemBlacklistVO entry) throws DAOException;
	
	public SystemBlacklistVO getEntry(String address) throws DAOException;
	
	public List<SystemBlacklistVO> getEntries() throws DAOException;
	
	public List<SystemBlacklistVO> getEntries(int startIndex, int pageSize) throws DAOException;
	
	public List<SystemBlacklistVO> getEntries(Timestamp from, Timestamp to) throws DAOException;
	
	public int getEntryCount() throws DAOException;
	
	public ExpiringSet<String> getAllAddresses() throws DAOException;
	
	public int remove(SystemBlacklistVO entry) throws DAOException;
	
	public int remove(List<SystemBlacklistVO> entries) throws DAOException;
	
	public int purge() throws DAOException;
}

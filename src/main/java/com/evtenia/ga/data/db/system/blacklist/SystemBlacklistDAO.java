/*
 * Public static entry point that forwards each call unchanged to the protected methods of
 * SystemBlacklistDAOImpl.
 */
package com.evtenia.ga.data.db.system.blacklist;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;

import java.sql.Connection;
import java.util.List;

public class SystemBlacklistDAO
{
	public static List<SystemBlacklistVO> getEntries(Connection con) throws DAOException
	{
		return SystemBlacklistDAOImpl.getEntries(con);
	}
	
	/**
	 * This overload returns the single entry for one address and lets NoDataFoundException through
	 * when there is none.
	 */
	public static SystemBlacklistVO getEntries(Connection con, String ipAddress) throws DAOException
	{
		return SystemBlacklistDAOImpl.getEntry(con, ipAddress);
	}
	
	public static int remove(Connection con, List<SystemBlacklistVO> list) throws DAOException
	{
		return SystemBlacklistDAOImpl.remove(con, list);
	}
}

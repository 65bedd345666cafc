/*
 * Reads every system blacklist entry over a connection the caller opens and closes.
 */
package com.evtenia.ga.core.system.blacklist;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.ga.data.db.system.blacklist.SystemBlacklistDAO;

import java.sql.Connection;
import java.util.List;

public class SystemBlacklistWorker {
	
	public static List<SystemBlacklistVO> getEntries(Connection connection) throws DAOException {
		return SystemBlacklistDAO.getEntries(connection);
	}
}

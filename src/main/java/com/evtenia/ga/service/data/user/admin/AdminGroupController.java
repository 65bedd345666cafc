/*
 * Reads group records through GroupDAO, opening one database connection per call and closing it
 * with try-with-resources. An SQLException from opening or closing that connection is rethrown as
 * DAOException with the same message and cause.
 */
package com.evtenia.ga.service.data.user.admin;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.user.GroupDAO;
import com.evtenia.ga.data.db.user.GroupVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdminGroupController {
	protected static List<GroupVO> getConfigurableGroups(UserSession session) throws DAOException {
		try (Connection conn=RDBMSDataSource.getConnection()){
			return GroupDAO.getConfigurableGroups (conn);
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}
	}
	/**
	 * All ids are looked up on one shared connection in the set's iteration order. An empty set
	 * gives an empty list, and any exception thrown mid-loop returns no partial list.
	 */
	protected static List<GroupVO> getGroups(Set<Integer> groups) throws DAOException {
		List<GroupVO> results=new ArrayList<>();
		try (Connection conn=RDBMSDataSource.getConnection()){
			for (Integer gid:groups)
				results.add(GroupDAO.getDetails (conn,gid));
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}
		return results;
	}
}

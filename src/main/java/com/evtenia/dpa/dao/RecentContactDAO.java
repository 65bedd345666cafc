package com.evtenia.dpa.dao;

import java.sql.Connection;
import java.util.List;

/**
 * Recent contacts for a user. The overloads that take a Connection let the caller run the work
 * inside its own transaction.
 */
public interface RecentContactDAO {
	public void update(Connection connection, RecentContactVO contact) throws DAOException;
	public void update(RecentContactVO contact) throws DAOException;
	public void delete(RecentContactVO contact) throws DAOException;
	
	/**
	 * Deletes the specified recent contacts
	 * @param contacts the contacts to delete
	 */
	public void delete(List<RecentContactVO> contacts) throws DAOException;
	/**
	 * Returns the recent contacts for userId, sorted by orderBy in the given order.
	 */
	public List<RecentContactVO> getRecentlyUsed(int userId, String orderBy, String order) throws DAOException;
	public void updateMobilePhone(Connection connection, List<RecentContactVO> contacts) throws DAOException;
}

package com.evtenia.dpa.dao;

import java.sql.Timestamp;
import java.util.List;

/**
 * Reads a web user's activity from the audit log of one service.
 */
public interface ActivityLogDAO
{
	/**
	 * One page of the user's activity, sorted as asked.
	 *
	 * @param listenerType the service whose audit log is read
	 * @param severityArray the severities to include
	 * @param startRow the first row of the page, from 1
	 * @param endRow the last row of the page
	 */
	public List<ActivityLogVO> getActivityLogs(int listenerType, Timestamp startTime, Timestamp endTime, int userId,
			String[] severityArray, String orderByCol, String orderByWay, int startRow, int endRow) throws DAOException;

	/**
	 * The number of activity records the same filter matches.
	 */
	public int getActivityLogCount(int listenerType, Timestamp startTime, Timestamp endTime, int userId,
			String[] severityArray) throws DAOException;
}

/*
 * Static facade over admin API key storage: every method passes the caller's open JDBC connection
 * unchanged to the matching AdminUserAPIKeyDAOImpl method, so the caller owns that connection and
 * any transaction around it.
 */
package com.evtenia.ga.data.db.user.apikey;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class AdminUserAPIKeyDAO {
	
	public static int insert(Connection cnn, AdminUserAPIKeyVO data, String apiKey) throws DAOException {
		return AdminUserAPIKeyDAOImpl.insert(cnn, data, apiKey);
	}
	
	public static void update(Connection cnn, int id, String name, String description) throws DAOException {
		AdminUserAPIKeyDAOImpl.update(cnn, id, name, description);
	}
	
	public static AdminUserAPIKeyVO getDetails(Connection cnn, int id) throws DAOException {
		return AdminUserAPIKeyDAOImpl.getDetails(cnn, id);
	}
	
	/**
	 * Deletes one row per id with a separate statement on the same connection and sums the
	 * affected counts. An empty array returns 0, and missing or repeated ids add 0, so {3, 7, 3}
	 * with both keys present returns 2.
	 */
	public static int deleteMultiple(Connection cnn, int[] ids) throws DAOException {
		int rows = 0;
		
		for(int id : ids) {
			rows += AdminUserAPIKeyDAOImpl.delete(cnn, id);
		}
		
		return rows;
	}
	
	public static boolean isKeyUnique(Connection cnn, String key) throws DAOException {
		return AdminUserAPIKeyDAOImpl.isKeyUnique(cnn, key);
	}
	
	public static int getSearchResultCount(Connection cnn, List<BaseFilter> filters) throws DAOException {
		return AdminUserAPIKeyDAOImpl.getSearchResultCount(cnn, filters);
	}
	
	public static List<AdminUserAPIKeyVO> search(Connection cnn, List<BaseFilter> filters, int pageIndex, int maxResults, String sortField, SortOrder order) throws DAOException {
		return AdminUserAPIKeyDAOImpl.search(cnn, filters, pageIndex, maxResults, sortField, order);
	}
	
	public static AdminUserAPIKeyVO findByKeyValue(Connection cnn, String key) throws DAOException {
		return AdminUserAPIKeyDAOImpl.findByKeyValue(cnn, key);
	}
}

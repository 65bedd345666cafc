/*
 * Runs saved-filter operations against the database. Each method opens its own connection from
 * RDBMSDataSource, makes one or two UserFilterDAO calls, and passes the connection to
 * closeConnection in a finally block, so closing happens even when the DAO throws. No state is
 * kept between calls.
 */
package com.evtenia.ga.core.filter.user;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.filter.user.UserFilterDAO;
import com.evtenia.ga.data.db.filter.user.UserFilterVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class UserFilterController {
	
	protected static void save(UserFilterVO f, UserSession session) throws DAOException, JsonProcessingException {
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			// Set before the branch so that both insert and update record the session user as the
			// last modifier.
			f.setModifiedBy(session.getUserName());
			
			// A filter id of 0 marks a filter that is not stored yet. Only then are the owner id
			// and creator taken from the session and a row inserted. An existing filter keeps its
			// owner, and only its definitions are updated.
			if(f.getFilterId() == 0) {
				f.setUserId(session.getUserId());
				f.setCreatedBy(session.getUserName());
				
				UserFilterDAO.insert(con, f);
			}
			else {
				UserFilterDAO.updateFilterDefs(con, f);
			}
			
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	protected static List<String> getFilterNames(int uId, int pType) throws DAOException {
		Connection con = null;
		List<String> filterNames = null;

		try {
			con = RDBMSDataSource.getConnection();
			// The DAO takes the page type before the user id, which is the reverse of this
			// method's parameter order.
			filterNames = UserFilterDAO.getFilterNames(con, pType, uId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return filterNames;
	}
	
	protected static UserFilterVO getDetails(int uId, String filterName, int pType) throws DAOException, JsonParseException, JsonMappingException, IOException {
		Connection con = null;
		UserFilterVO filter = null;

		try {
			con = RDBMSDataSource.getConnection();
			filter = UserFilterDAO.getDetails(con, filterName, pType, uId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return filter;
	}
	
	protected static List<UserFilterVO> getFiltersByUser(int uId) throws DAOException {
		Connection con = null;
		List<UserFilterVO> filters = null;

		try {
			con = RDBMSDataSource.getConnection();
			filters = UserFilterDAO.getFiltersByUser(con, uId);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return filters;
	}
	
	protected static void delete(List<UserFilterVO> filters) throws DAOException {
		Connection con = null;

		try {
			con = RDBMSDataSource.getConnection();
			UserFilterDAO.delete(con, filters);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	protected static void rename(UserFilterVO filter, String newName) throws DAOException, JsonProcessingException {
		Connection con = null;
		// The name is set on the caller's object before a connection is opened, so it stays
		// changed even if the update then fails.
		filter.setFilterName(newName);
		
		try {
			con = RDBMSDataSource.getConnection();
			UserFilterDAO.update(con, filter);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
	
	protected static ManageFiltersSearchResults search(ManageFiltersSearchRequest query) throws DAOException {
		Connection con = null;
		ManageFiltersSearchResults results = new ManageFiltersSearchResults();

		try {
			con = RDBMSDataSource.getConnection();
			// The count runs before the page query because the offset correction depends on it.
			// For example, with 25 records an offset of 30 lies past the end. The corrected offset
			// is written back into the request, so the caller sees it too.
			int amount = UserFilterDAO.searchCount(con, query.getFilters(), query.getUserId());
			//Make sure if there are fewer number of records than the max records for the current page
			//we decrease the number of records so we properly remain on the last page until
			//we finally go back one full page of records
			query.setOffset(LazyDataUtilities.determineProperOffset(amount, query.getItemsPerPage(), query.getOffset()));
			results.setTotalRecords(amount);

			// With no matching records the page query is skipped, and the results keep their
			// initial empty list.
			if(amount > 0) {
				List<UserFilterVO> filters = UserFilterDAO.search(con,query.getFilters(),query.getOffset(),query.getItemsPerPage(),query.getSortColumn(),query.getSortOrder(),query.getUserId());
				results.setFilters(filters);
			}
		} finally {
			RDBMSDataSource.closeConnection(con);
		}

		return results;
	}
}

/*
 * Reads and writes admin API key rows with JDBC, and on reads left-joins dpa_user to add the
 * owner's user name. Every read query selects the same eight columns in the same order, and one
 * private mapper turns each row into an AdminUserAPIKeyVO by position. Search and its count share
 * the same from clause and filter clause, so a page and its total agree. Each method prepares its
 * statement in try-with-resources on the caller's connection and wraps SQL errors in DAOException.
 */
package com.evtenia.ga.data.db.user.apikey;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdminUserAPIKeyDAOImpl {
	
	private static final String TABLE_NAME = "dpa_admin_api_key";
	
	/**
	 * Column order must match the placeholders and bind order in insert. The name is stored twice,
	 * the second time through lower() as a lowercase copy.
	 */
	private static final String ALL_INSERT_COLUMNS = " api_key_id, user_id, api_key_name, api_key_name_lc, description, api_key, api_key_created_on, expires_on, api_key_created_by ";
	
	protected static int insert(Connection cnn, AdminUserAPIKeyVO data, String apiKey) throws DAOException {
		final String sql = "insert into " +
						   TABLE_NAME + " ( " +
						   ALL_INSERT_COLUMNS +
						   " ) values(?, ?, ?, lower(?), ?, ?, current_timestamp, ?, ?)";
		
		int keyId = 0;
		
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			// The id is drawn with getNextIntForSequence for this table before any binding, so the
			// value written is the value returned; a failure leaves by exception and returns no
			// id.
			keyId = RDBMSDataSource.getNextIntForSequence(TABLE_NAME);
			
			int pIndex = 0;
			stmt.setInt(++pIndex, keyId);
			stmt.setInt(++pIndex, data.getUserId());
			stmt.setString(++pIndex, data.getName());
			stmt.setString(++pIndex, data.getName());
			// Description goes through getEmptyStringAsSpace here and comes back through
			// getSpaceAsEmptyString in resultSetToVO, so the two must change together.
			stmt.setString(++pIndex, RDBMSUtilities.getEmptyStringAsSpace(data.getDescription()));
			stmt.setString(++pIndex, apiKey);
			stmt.setTimestamp(++pIndex, data.getExpiresOn());
			stmt.setString(++pIndex, data.getCreatedBy());
			
			stmt.executeUpdate();
		} catch(SQLException sqe) {
			// Constraint violations, as judged by isDataIntegrityException, surface as
			// DataIntegrityException so callers can tell them apart from other database failures.
			if (RDBMSDataSource.isDataIntegrityException(sqe)) {
				throw new DataIntegrityException(sqe);
			} else {
				throw new DAOException(sqe);
			}
		} catch(Throwable e) {
			throw new DAOException(e);
		}
		
		return keyId;
	}
	
	/**
	 * Changes only the name, its lowercase copy and the description. The key value, owner and
	 * expiry stay as inserted, and an id with no row updates nothing and raises no error.
	 */
	protected static void update(Connection cnn, int keyId, String name, String description) throws DAOException {
		final String sql = "update " + 
						   TABLE_NAME +  
						   " set api_key_name=?, api_key_name_lc=lower(?), description=? where api_key_id=?";
		
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			int pIndex = 0;
			stmt.setString(++pIndex, name);
			stmt.setString(++pIndex, name);
			stmt.setString(++pIndex, RDBMSUtilities.getEmptyStringAsSpace(description));
			stmt.setInt(++pIndex, keyId);
			
			stmt.executeUpdate();
		} catch(SQLException sqe) {
			if (RDBMSDataSource.isDataIntegrityException(sqe)) {
				throw new DataIntegrityException(sqe);
			} else {
				throw new DAOException(sqe);
			}
		} catch(Throwable e) {
			throw new DAOException(e);
		}
	}
	
	protected static int delete(Connection cnn, int keyId) throws DAOException {
		final String sql = "delete from " + TABLE_NAME + " where api_key_id=?";
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			stmt.setInt(1, keyId);
			
			return stmt.executeUpdate();
		} catch(SQLException sqe) {
			throw new DAOException(sqe);
		}
	}
	
	protected static AdminUserAPIKeyVO getDetails(Connection cnn, int keyId) throws DAOException {
		final String sql = "select api_key_id, " + 
							TABLE_NAME +".user_id, " + 
							"user_name, " +
							"api_key_name, " +
							"description, " +
							"api_key_created_on, " +
							"expires_on, " +
							"api_key_created_by " +
						   "from " +
						   TABLE_NAME + 
						   " left outer join dpa_user on " +
						   TABLE_NAME + ".user_id=dpa_user.user_id where api_key_id=?";
		
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			stmt.setInt(1, keyId);
			
			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException("No API Key data found: " + keyId);
			}
			return resultSetToVO(rs);
		} catch(SQLException sqe) {
			throw new DAOException(sqe.getMessage(), sqe);
		}
	}
	
	/**
	 * Counts the rows holding this exact key value and returns true only when that count is 0; a
	 * missing result row also yields false.
	 */
	protected static boolean isKeyUnique(Connection cnn, String apiKey) throws DAOException {
		boolean isUnique = false;
		
		final String sql = "select count(*) from " + TABLE_NAME + " where api_key = ?";
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			stmt.setString(1, apiKey);
			
			ResultSet rs = stmt.executeQuery();
			if (rs.next() && rs.getInt(1) == 0) {
				isUnique = true;
			}
		} catch(SQLException sqe) {
			throw new DAOException(sqe);
		}
		
		return isUnique;
	}
	
	/**
	 * Wraps the same select, join and filter clause that search uses in a subquery and counts it,
	 * with no paging or ordering, so the total covers all pages. Filter values are bound from the
	 * same offset as in search.
	 */
	protected static int getSearchResultCount(Connection cnn, List<BaseFilter> filters) throws DAOException{
		final String sql = "select count(*) from " +
							"(select api_key_id, " + 
							TABLE_NAME +".user_id, " + 
							"user_name, " +
							"api_key_name, " +
							"description, " +
							"api_key_created_on, " +
							"expires_on, " +
							"api_key_created_by " +
						   "from " +
						   TABLE_NAME + 
						   " left outer join dpa_user on " +
						   TABLE_NAME + ".user_id=dpa_user.user_id" + 
						   RDBMSUtilities.getFiltersClause(cnn, false, filters) + 
						   " ) query_table";
		
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			RDBMSUtilities.setFilterParameters(0, stmt, filters);
			
			ResultSet rs = stmt.executeQuery();
			int count = 0;
			if (rs.next()) {
				count = rs.getInt(1); 
			}
			return count;
		} catch(SQLException sqe) {
			throw new DAOException(sqe.getMessage(), sqe);
		}
	}
	
	/**
	 * buildPaginatedQuery combines the select list, from clause, filter clause and order clause
	 * with the page index and page size. The sort field goes into the SQL text as given, while
	 * filter values are bound as parameters.
	 */
	protected static List<AdminUserAPIKeyVO> search(Connection cnn, List<BaseFilter> filters, int pageIndex, int maxResults, 
												    String orderField, SortOrder order) throws DAOException{
		final String sql = RDBMSUtilities.buildPaginatedQuery(
			"select api_key_id, " +
			TABLE_NAME +".user_id, " + 
			"user_name, " +
			"api_key_name, " +
			"description, " +
			"api_key_created_on, " +
			"expires_on, " +
			"api_key_created_by ",
			"from " + 
			TABLE_NAME +
			" left outer join dpa_user on " +
			TABLE_NAME + ".user_id=dpa_user.user_id ",
			RDBMSUtilities.getFiltersClause(cnn, false, filters),
			"order by " + orderField + " " + order.getCode(),
			pageIndex,
			maxResults
		);
		
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			RDBMSUtilities.setFilterParameters(0, stmt, filters);
			
			ResultSet rs = stmt.executeQuery();
			// The list is presized to maxResults, so a negative maxResults makes ArrayList throw
			// IllegalArgumentException before any row is read.
			List<AdminUserAPIKeyVO> data = new ArrayList<AdminUserAPIKeyVO>(maxResults);
			while(rs.next()) {
				AdminUserAPIKeyVO key = resultSetToVO(rs);
				data.add(key);
			}
			return data;
		} catch(SQLException sqe) {
			throw new DAOException(sqe.getMessage(), sqe);
		}
	}
	
	/**
	 * Uses table aliases in place of full names. A key with no row raises NoDataFoundException,
	 * and if several rows share the value, only the first returned is mapped.
	 */
	protected static AdminUserAPIKeyVO findByKeyValue(Connection cnn, String apiKey) throws DAOException {
		final String sql = "select api_key_id, " + 
						   "k.user_id, " +
						   "user_name, " +
						   "api_key_name, " +
						   "description, " +
						   "api_key_created_on, " +
						   "expires_on, " +
						   "api_key_created_by from " + 
			               TABLE_NAME + " k left outer join dpa_user u " + 
			               "on k.user_id=u.user_id " +
			               "where api_key=?";
		
		try(PreparedStatement stmt = cnn.prepareStatement(sql)) {
			int pIndex = 0;
			stmt.setString(++pIndex, apiKey);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				return resultSetToVO(rs);
			}
			throw new NoDataFoundException("No API Key found");
		} catch(SQLException sqe) {
			throw new DAOException(sqe.getMessage(), sqe);
		}
	}
	
	/**
	 * Maps columns by position in select order: id, user id, user name, key name, description,
	 * created on, expires on, created by. Because dpa_user is outer joined, the user name is null
	 * when no user row matches.
	 */
	private static AdminUserAPIKeyVO resultSetToVO(final ResultSet rs) throws SQLException {
		AdminUserAPIKeyVO vo = new AdminUserAPIKeyVO();
		
		int i = 0;
		vo.setId(rs.getInt(++i));
		vo.setUserId(rs.getInt(++i));
		vo.setUserName(rs.getString(++i));
		vo.setName(rs.getString(++i));
		vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		vo.setCreatedOn(rs.getTimestamp(++i));
		vo.setExpiresOn(rs.getTimestamp(++i));
		vo.setCreatedBy(rs.getString(++i));
		
		// a missing expiry date means the key never expires
		if (vo.getExpiresOn() == null) {
			vo.setNeverExpire(true);
		}
		
		return vo;
	}
}

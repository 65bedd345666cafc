/*
 * Runs the SQL for saved user filters against dpa_user_filter on a caller-supplied connection and
 * maps rows to UserFilterVO. Each row stores the name both as entered and lower-cased in
 * filter_name_lc, which lets getDetails match names without regard to case. filterDef is stored as
 * UTF-8 bytes and decoded back into a string on read. search and searchCount build the same
 * user_id plus filter-clause condition, so a total and a page can be taken over one filter set.
 */
package com.evtenia.ga.data.db.filter.user;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFilterDAOImpl 
{
	private static final String TABLE  = "dpa_user_filter";
	/**
	 * Every full-row reader below depends on this column order: 1 filter_id, 2 filter_name, 3
	 * page_id, 4 filter_def, 5 user_id, 6 created_on, 7 created_by, 8 modified_on, 9 modified_by.
	 */
	private static final String SELECT_CLAUSE = "select filter_id, filter_name, page_id, filter_def, user_id, created_on, created_by, modified_on, modified_by";
	
	protected static void insert(Connection connection, UserFilterVO filter) throws DAOException 
	{
        PreparedStatement prepStmt = null;
        int seq = 0;
        
        // The id is taken from the table's sequence and stored on the VO before the statement
        // runs, so the caller's object carries it even if the insert then fails. This call sits
        // outside the try, so its exceptions do not pass through the catch clauses below.
        int filterId = RDBMSDataSource.getNextIntForSequence(TABLE);
        filter.setFilterId(filterId);
        
        try {
           	prepStmt = connection.prepareStatement( "insert into " + TABLE
           										    + " (filter_id, filter_name, filter_name_lc, page_id, filter_def, user_id, "
           										    + "created_on, created_by, modified_on, modified_by)"
           										    + "values (?, ?, ?, ?, ?, ?, current_timestamp, ?, current_timestamp, ?)");
            
            prepStmt.setInt(++seq, filter.getFilterId());
            prepStmt.setString(++seq, filter.getFilterName());
            // filterName and filterDef must be non-null, since toLowerCase and getBytes are called
            // on them. Both timestamps come from the database's current_timestamp.
            prepStmt.setString(++seq, filter.getFilterName().toLowerCase());
            prepStmt.setInt(++seq, filter.getPageId());
            // The definition is stored as UTF-8 bytes, and the readers decode it with the same
            // charset, so non-ASCII text round-trips.
            prepStmt.setBytes(++seq, filter.getFilterDef().getBytes("UTF-8"));
            prepStmt.setInt(++seq, filter.getUserId());
            prepStmt.setString(++seq, filter.getCreatedBy());
            prepStmt.setString(++seq, filter.getModifiedBy());
            
            prepStmt.executeUpdate();
       
        } catch (SQLException sqle) {
            if (RDBMSDataSource.isDataIntegrityException(sqle)) {
                throw new DataIntegrityException(sqle);
            }
            throw new DAOException(sqle);
        } catch (UnsupportedEncodingException e) {
            throw new DAOException(e);
		} finally {
            RDBMSDataSource.closeStatement(prepStmt);
        }
    }
	
	/**
	 * Returns every filter of one user across all pages, or an empty list if there are none. The
	 * query has no ORDER BY, so rows come back in database order.
	 */
	protected static List<UserFilterVO> getFiltersByUser(Connection connection, int userId) throws DAOException
	{
		PreparedStatement prepStmt = null;
	    
	     try {
	        prepStmt = connection.prepareStatement(SELECT_CLAUSE + " from " + TABLE + " where user_id=?");
	         
	        prepStmt.setInt(1, userId);
	        ResultSet rs = prepStmt.executeQuery();
	            
	        int i = 0;
	        List<UserFilterVO> filters = new ArrayList<UserFilterVO>();
	        while (rs.next()) {
	            UserFilterVO newFilter = new UserFilterVO();
	            newFilter.setFilterId(rs.getInt(++i));
	            newFilter.setFilterName(rs.getString(++i));
	            newFilter.setPageId(rs.getInt(++i));
	            newFilter.setFilterDef(new String(rs.getBytes(++i), "UTF-8"));
	            newFilter.setUserId(rs.getInt(++i));
	            newFilter.setCreatedOn(rs.getTimestamp(++i));
	            newFilter.setCreatedBy(rs.getString(++i));
	            newFilter.setModifiedOn(rs.getTimestamp(++i));
	            newFilter.setModifiedBy(rs.getString(++i));
	            filters.add(newFilter);
	            // Resetting the column counter after each row makes the next row's reads start at
	            // column 1 again.
	            i = 0;
	        }
	        return filters;     	        
	     } catch (SQLException e) {
	            throw new DAOException(e);
	     } catch (UnsupportedEncodingException e) {
	    	 throw new DAOException(e);
			} finally {
	            RDBMSDataSource.closeStatement(prepStmt);
	     }
	}
	
	protected static List<UserFilterVO> getFiltersByPage(Connection connection, int userId, int pageId) throws DAOException
	{
		PreparedStatement prepStmt = null;
	    
	     try {
	        prepStmt = connection.prepareStatement(SELECT_CLAUSE + " from " + TABLE + " where user_id=? and page_id=?");
	         
	        prepStmt.setInt(1, userId);
	        prepStmt.setInt(2, pageId);
	        ResultSet rs = prepStmt.executeQuery();
	            
	        int i = 0;
	        List<UserFilterVO> filters = new ArrayList<UserFilterVO>();
	        while (rs.next()) {
	            UserFilterVO newFilter = new UserFilterVO();
	            newFilter.setFilterId(rs.getInt(++i));
	            newFilter.setFilterName(rs.getString(++i));
	            newFilter.setPageId(rs.getInt(++i));
	            newFilter.setFilterDef(new String(rs.getBytes(++i), "UTF-8"));
	            newFilter.setUserId(rs.getInt(++i));
	            newFilter.setCreatedOn(rs.getTimestamp(++i));
	            newFilter.setCreatedBy(rs.getString(++i));
	            newFilter.setModifiedOn(rs.getTimestamp(++i));
	            newFilter.setModifiedBy(rs.getString(++i));
	            filters.add(newFilter);
	            i = 0;
	        }
	        return filters;     	        
	     } catch (SQLException e) {
	            throw new DAOException(e);
	     } catch (UnsupportedEncodingException e) {
	    	 throw new DAOException(e);
			} finally {
	            RDBMSDataSource.closeStatement(prepStmt);
	     }
	}

	/**
	 * Returns only the stored-case names of one user's filters on a page.
	 */
	protected static List<String> getFilterNames(Connection connection, int userId, int pageId) throws DAOException
	{
		PreparedStatement prepStmt = null;
	    
	     try {
	        prepStmt = connection.prepareStatement("select filter_name from " + TABLE + " where user_id=? and page_id=?");
	         
	        prepStmt.setInt(1, userId);
	        prepStmt.setInt(2, pageId);
	        ResultSet rs = prepStmt.executeQuery();
	            
	        int i = 0;
	        List<String> filterNames = new ArrayList<String>();
	        while (rs.next()) {
	        	String filterName = rs.getString(++i);
                filterNames.add(filterName);
	            i = 0;
	        }
	        return filterNames;     	        
	     } catch (SQLException e) {
	            throw new DAOException(e);
	     } finally {
	            RDBMSDataSource.closeStatement(prepStmt);
	     }
	}

	/**
	 * Finds one filter by name, user and page. The name is lower-cased and compared with
	 * filter_name_lc, so "Open Bugs" and "open bugs" find the same row. filterName must be
	 * non-null, and if several rows match, only the first one read is returned.
	 */
	protected static UserFilterVO getDetails(Connection connection, String filterName, int userId, int pageId) throws DAOException
	{
		PreparedStatement prepStmt = null;    
		     
	     try {
	        prepStmt = connection.prepareStatement(SELECT_CLAUSE + " from " + TABLE + " where filter_name_lc=? and user_id=? and page_id=?");
	         
	        prepStmt.setString(1, filterName.toLowerCase());
	        prepStmt.setInt(2, userId);
	        prepStmt.setInt(3, pageId);
	        ResultSet rs = prepStmt.executeQuery();
	        int i = 0;
	        if(rs.next())	{
	            UserFilterVO newFilter = new UserFilterVO();
	            newFilter.setFilterId(rs.getInt(++i));
	            newFilter.setFilterName(rs.getString(++i));
	            newFilter.setPageId(rs.getInt(++i));
	            newFilter.setFilterDef(new String(rs.getBytes(++i), "UTF-8"));
	            newFilter.setUserId(rs.getInt(++i));
	            newFilter.setCreatedOn(rs.getTimestamp(++i));
	            newFilter.setCreatedBy(rs.getString(++i));
	            newFilter.setModifiedOn(rs.getTimestamp(++i));
	            newFilter.setModifiedBy(rs.getString(++i));
	            
	            return newFilter;
	        } else {
	            // A missing row is reported by throwing NoDataFoundException rather than by
	            // returning null.
	            throw new com.evtenia.commons.util.NoDataFoundException();
	        }
	
	     } catch (SQLException e) {
	            throw new DAOException(e);
	     } catch (UnsupportedEncodingException e) {
	            throw new DAOException(e);
	     } finally {
	            RDBMSDataSource.closeStatement(prepStmt);
	     }
	}
	
	/**
	 * Rewrites the name, lower-cased name, filterDef and modifier of the row with the VO's
	 * filterId, and leaves created_*, page_id and user_id as stored. An id that matches no row
	 * changes nothing and is not reported.
	 */
	protected static void update(Connection connection, UserFilterVO filter) throws DAOException
	{
		PreparedStatement prepStmt = null;
	    int seq = 0;
	        
	     try {
	        prepStmt = connection.prepareStatement("update " + TABLE + " set filter_name = ?, filter_name_lc = ?, filter_def = ?, modified_on = current_timestamp, modified_by = ? where filter_id=?");
	         
	        prepStmt.setString(++seq, filter.getFilterName());
	        prepStmt.setString(++seq, filter.getFilterName().toLowerCase());
	        prepStmt.setBytes(++seq, filter.getFilterDef().getBytes("UTF-8"));
	        prepStmt.setString(++seq, filter.getModifiedBy());
	        
	        prepStmt.setInt(++seq, filter.getFilterId());
	        
	        prepStmt.executeUpdate();
	     } catch (SQLException sqle) {
	        if (RDBMSDataSource.isDataIntegrityException(sqle)) {
	            throw new DataIntegrityException(sqle);
	        }
	            throw new DAOException(sqle);
	     } catch (UnsupportedEncodingException e) {
	    	 throw new DAOException(e);
	     } finally {
	            RDBMSDataSource.closeStatement(prepStmt);
	     }
	}
	
	/**
	 * Deletes each listed filter by id with one reused statement and returns the summed counts.
	 * For example, three filters of which one is already gone give 2. An empty list executes
	 * nothing and returns 0.
	 */
	protected static int delete(Connection connection, List<UserFilterVO> filters) throws DAOException
	{
		PreparedStatement prepStmt = null;
	    int totalRows = 0;
	        
	     try {
	    	 prepStmt = connection.prepareStatement("delete from " + TABLE + " where filter_id=?");
	         
	    	 for (Iterator<UserFilterVO> i = filters.iterator(); i.hasNext();)	{
	    		 UserFilterVO filter = i.next();
	    		 prepStmt.setInt(1, filter.getFilterId());
	        
	    		 totalRows +=  prepStmt.executeUpdate();
	    	 }
	    	 return totalRows;
	     } catch (SQLException e) {
	            throw new DAOException(e);
	     } finally {
	            RDBMSDataSource.closeStatement(prepStmt);
	     }
	}

	/**
	 * Counts one user's filters that also satisfy the filter list, using the same WHERE
	 * construction as search so the total matches what search pages through.
	 */
	protected static int searchCount(Connection connection, List<BaseFilter> filters, int userId) throws DAOException {
	    PreparedStatement prepStmt = null;
	    try {
	        //Construct a dynamic query based off filters
	        StringBuilder sql = new StringBuilder();
	        sql.append("select count(*) from ");
	        sql.append(TABLE);
	        sql.append(" where user_id=? ");
	        String filterClause = RDBMSUtilities.getFiltersClause(connection, true, filters);
	        sql.append(filterClause);

	        prepStmt = connection.prepareStatement(sql.toString());
	        int index = 0;
	    	prepStmt.setInt(++index, userId);
	        // index is passed as 1, the position already bound to user_id, so the filter
	        // parameters come after it.
	        RDBMSUtilities.setFilterParameters(index, prepStmt, filters);

			ResultSet rs = prepStmt.executeQuery();
	        if (rs.next()) {
	            int result = rs.getInt(1);
	            return result;
	        } else {
	            // count(*) always yields a row, so this branch is a guard; like any other failure
	            // it is wrapped in DAOException by the catch below.
	            throw new NoDataFoundException("Nothing to count.");
	        }
	    } catch (Throwable t) {
	        throw new DAOException(t);
	    } finally {
	        RDBMSDataSource.closeStatement(prepStmt);
	    }
	}
	
	/**
	 * Returns one page of a user's matching filters, sorted by the validated column and
	 * sortDirection's code, which must be non-null. All matching rows are fetched, and paging
	 * happens while iterating.
	 */
	protected static List<UserFilterVO> search(Connection connection, List<BaseFilter> filters, int start, int limit, String sort, SortOrder sortDirection, int userId) throws DAOException
	{
		PreparedStatement prepStmt = null;
		List<UserFilterVO> filterList = new ArrayList<UserFilterVO>(50);
		
		// the sort column is concatenated into the SQL, so only plain column names are accepted
		if (sort == null || !sort.matches("[A-Za-z0-9_.]+")) {
			throw new DAOException(new IllegalArgumentException("Invalid sort column: " + sort));
		}
		
	    try {
	    	//Construct a dynamic query based off filters
			StringBuilder sql = new StringBuilder();
			    
			sql.append(SELECT_CLAUSE + " from " + TABLE + " where user_id=? ");
			String filterClause = RDBMSUtilities.getFiltersClause(connection, true, filters);
			sql.append(filterClause);
			sql.append(" order by ");
			sql.append(sort);
			sql.append(" ");
			sql.append(sortDirection.getCode());
			        
			prepStmt = connection.prepareStatement(sql.toString());
			int index = 0;
			prepStmt.setInt(++index, userId);
			RDBMSUtilities.setFilterParameters(index, prepStmt, filters);
			
			ResultSet rs = prepStmt.executeQuery();
			int count = 0;
			int i = 0;

	    	// For example, start 20 and limit 10 skip rows 1 to 20 and return rows 21 to 30, or
	    	// fewer if the result ends first. A start of 0 or less skips nothing.
	    	while (rs.next()) {
	            if (i < start) {
	                i++;
	                continue;
	            }
	            int col = 0;
	            UserFilterVO newFilter = new UserFilterVO();
	            newFilter.setFilterId(rs.getInt(++col));
	            newFilter.setFilterName(rs.getString(++col));
	            newFilter.setPageId(rs.getInt(++col));
	            newFilter.setFilterDef(new String(rs.getBytes(++col), "UTF-8"));
	            newFilter.setUserId(rs.getInt(++col));
	            newFilter.setCreatedOn(rs.getTimestamp(++col));
	            newFilter.setCreatedBy(rs.getString(++col));
	            newFilter.setModifiedOn(rs.getTimestamp(++col));
	            newFilter.setModifiedBy(rs.getString(++col));

	            filterList.add(newFilter);
	            count++;
	            // The check comes after the add, so a limit of 0 or less still returns one row
	            // when any row exists.
	            if (count >= limit) 
	            	break;
	        }
		} catch (SQLException e) {
	            // Only SQL and encoding errors are wrapped here, unlike searchCount, so other
	            // runtime exceptions from the filter helpers propagate unchanged.
	            throw new DAOException(e);
	    } catch (UnsupportedEncodingException e) {
	    	 throw new DAOException(e);
		}	finally {
    		RDBMSDataSource.closeStatement(prepStmt);
		}

		return filterList;
	}

}

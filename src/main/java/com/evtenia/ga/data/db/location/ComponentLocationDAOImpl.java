/*
 * Stores and reads one address row per component in a single location table, keyed by component id
 * plus the component type's code. Insert, update, delete and lookup each build one prepared
 * statement and bind parameters through a running index. Enum values are saved as their codes and
 * parsed back on read. Each statement is closed in a finally block, and SQL failures come back as
 * DAOException, or as DataIntegrityException on insert or update when the data source classes the
 * error as an integrity violation.
 */
package com.evtenia.ga.data.db.location;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.location.LocationType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ComponentLocationDAOImpl {

	/**
	 * Column order matters: the insert binds its ten placeholders in this order, and getDetails
	 * reads result columns by position 1 to 10 in this same order.
	 */
	private final static String SELECT_COLUMNS=
			"comp_id, comp_type, address, city, state_code, postal_code, country, location_type, latitude, longitude";
	
	
	private final static String COMP_LOCATION_TABLE="dpa_comp_location";

	protected static void insertLocation(Connection con,ComponentLocationVO compLocation) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		// Pre-incremented before every bind, so the first parameter gets index 1 as JDBC requires,
		// and the binds must follow the column list exactly.
		int ind=0;
		try {
			sql="insert into "+
		    COMP_LOCATION_TABLE+
		    " ("+SELECT_COLUMNS+")"+
		    " values(?,?,?,?,?,?,?,?,?,?)";
			
			stmt = con.prepareStatement(sql);
			stmt.setInt(++ind, compLocation.getComponentId());
			// Component type and location type are stored as their codes, and getDetails turns
			// them back into enums with parse.
			stmt.setString(++ind, compLocation.getComponentType().getCode());
			stmt.setString(++ind, compLocation.getAddress());
			stmt.setString(++ind, compLocation.getCity());
			stmt.setString(++ind, compLocation.getState());
			stmt.setString(++ind, compLocation.getPostalCode());
			stmt.setString(++ind, compLocation.getCountry());
			stmt.setString(++ind, compLocation.getLocationType().getCode());
			// Latitude and longitude are bound and stored as strings, not numbers.
			stmt.setString(++ind, compLocation.getLatitude());
			stmt.setString(++ind, compLocation.getLongitude());
			
			stmt.executeUpdate();
		} catch(SQLException e) {
			// Integrity violations, as judged by the data source helper, get their own exception
			// type so callers can tell them apart from other database failures.
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			}
			throw new DAOException(e.getMessage(),e);
		}finally {
			// Runs on success and on failure, so the statement is closed even when the bind or the
			// execute throws.
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Rewrites every non-key column of the row matching the component id and type; if no row
	 * matches, nothing changes and nothing is reported.
	 */
	protected static void updateLocation(Connection con,ComponentLocationVO compLocation) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		int ind=0;
		try {
			sql="update "+
		    COMP_LOCATION_TABLE+
		    " set address=?, city=?, state_code=?, postal_code=?, country=?, location_type=?, latitude=?, longitude=?"+ 
		    " where comp_id=? and comp_type=?";
			
			stmt = con.prepareStatement(sql);
			
			stmt.setString(++ind, compLocation.getAddress());
			stmt.setString(++ind, compLocation.getCity());
			stmt.setString(++ind, compLocation.getState());
			stmt.setString(++ind, compLocation.getPostalCode());
			stmt.setString(++ind, compLocation.getCountry());
			stmt.setString(++ind, compLocation.getLocationType().getCode());
			stmt.setString(++ind, compLocation.getLatitude());
			stmt.setString(++ind, compLocation.getLongitude());
			// The key is bound last because the where clause comes after the eight set columns,
			// making id and type parameters 9 and 10.
			stmt.setInt(++ind, compLocation.getComponentId());
			stmt.setString(++ind, compLocation.getComponentType().getCode());
			
			stmt.executeUpdate();
		} catch(SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			}
			throw new DAOException(e.getMessage(),e);
		}finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	/**
	 * Removes the row for this id and type; deleting a row that does not exist is not an error.
	 * Unlike insert and update, every SQL error here is wrapped as a plain DAOException.
	 */
	protected static void deleteLocation(Connection con,int componentId,ComponentType type) throws DAOException {
		PreparedStatement stmt = null;
		String sql;
		int ind=0;
		try {
			sql="delete from "+
				COMP_LOCATION_TABLE+
		    	" where comp_id=? and comp_type=?";
				
			stmt = con.prepareStatement(sql);
			stmt.setInt(++ind, componentId);
			stmt.setString(++ind, type.getCode());
			
			stmt.executeUpdate();
		} catch(SQLException e) {
			throw new DAOException(e);
		}finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
	protected static ComponentLocationVO getDetails(Connection con,int componentId,ComponentType type) throws DAOException {
		PreparedStatement stmt = null;
		ResultSet resultSet;
		String sql;
		int ind=0;
		
		try {
			sql="select "+
			SELECT_COLUMNS+
			" from "+COMP_LOCATION_TABLE+
			" where comp_id=? and comp_type=?";
			
			stmt = con.prepareStatement(sql);
			stmt.setInt(++ind, componentId);
			stmt.setString(++ind, type.getCode());
			resultSet = stmt.executeQuery();
			// Only the first matching row is read; an empty result gives null.
			if (!resultSet.next()) {
				return null;
			}
			
			// Reset so the reads below start at result column 1 and follow SELECT_COLUMNS order.
			ind=0;
			
			ComponentLocationVO loc = new ComponentLocationVO();
			loc.setComponentId(resultSet.getInt(++ind));
			loc.setComponentType(ComponentType.parse(resultSet.getString(++ind)));
			loc.setAddress(resultSet.getString(++ind));
			loc.setCity(resultSet.getString(++ind));
			loc.setState(resultSet.getString(++ind));
			loc.setPostalCode(resultSet.getString(++ind));
			loc.setCountry(resultSet.getString(++ind));
			loc.setLocationType(LocationType.parse(resultSet.getString(++ind)));
			loc.setLatitude(resultSet.getString(++ind));
			loc.setLongitude(resultSet.getString(++ind));
			
			return loc;
			
		} catch(SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
}

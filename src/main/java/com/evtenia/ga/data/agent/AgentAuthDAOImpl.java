/*
 * Stores and looks up agent authentication fingerprints in the dpa_agent_auth table, mapping each
 * fingerprint to an agent id. Each method prepares a statement on a connection supplied by the
 * caller, binds its parameters, runs it and closes the statement in finally, leaving the
 * connection open for the caller. SQL failures are wrapped in DAOException, except that insert
 * first turns integrity violations into DataIntegrityException.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.DataConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AgentAuthDAOImpl {
	
	private static final String TABLE="dpa_agent_auth";
	
	private static final String QUERY_INSERT="insert into " + TABLE + "(agent_id, auth_fingerprint) " + "values(?,?)";
	private static final String QUERY_SELECT_BY_AUTH="select agent_id from " + TABLE + " where auth_fingerprint=?";

	protected static void insert(Connection connection, int id, String fingerprint) throws DAOException {
		PreparedStatement stmt=null;

		try {
			stmt=connection.prepareStatement(QUERY_INSERT);
			
			// Pre-incremented before each bind so the parameter indexes run 1 then 2, matching the
			// placeholder order in QUERY_INSERT.
			int counter=0;
			
			stmt.setInt(++counter, id);
			stmt.setString(++counter, fingerprint);

			stmt.executeUpdate();
		} catch(SQLException e) {
			// Checked before the generic wrap so callers can catch integrity violations separately
			// from other SQL failures.
			if (RDBMSDataSource.isDataIntegrityException(e)) {
				throw new DataIntegrityException(e);
			}
			
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
		
	}

	protected static int find(Connection connection, String fingerprint) throws DAOException {
		// Starts at the AGENT_AGNOSTIC value, but a missing row throws rather than returning it.
		int id=DataConstants.AGENT_AGNOSTIC;
		
		PreparedStatement stmt=null;
		
		try {
			stmt=connection.prepareStatement(QUERY_SELECT_BY_AUTH);

			int counter=0;
			
			stmt.setString(++counter, fingerprint);

			ResultSet rs=stmt.executeQuery();

			// Only the first matching row is read; any further rows with the same fingerprint are
			// ignored.
			if (rs.next()) {
				id=rs.getInt(1);
			} else {
				throw new NoDataFoundException("No Agent Found");
			}
			
			return id;
		} catch(SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Removes every fingerprint row for the agent; a delete that matches no rows is not treated as
	 * an error.
	 */
	protected static void delete(Connection connection, int agentId) throws DAOException {
		PreparedStatement stmt=null;

		try {
			stmt=connection.prepareStatement("delete from " + TABLE + 
					" where agent_id=?");

			stmt.setInt(1, agentId);
			stmt.executeUpdate();
		} catch(SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}
	
}

/*
 * Hands out counters per domain and name pattern, starting at 1. The table stores the next value
 * to hand out, keyed by domain id and the lowercased pattern. getNextSequence reads the stored
 * value, returns it, and writes value+1; when no row exists it returns 1 and inserts 2. The method
 * is synchronized within this JVM and, when the cluster manager reports a connection, also holds a
 * named cluster lock, so nodes do not hand out the same value. It opens and closes its own
 * connection.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jgroups.ClusterManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.locks.Lock;

public class AgentNameSequenceDAOImpl {
	private static final String TABLE = "dpa_agent_name_sequence";

	protected static synchronized int getNextSequence(int domainId, String namePattern) throws DAOException {
		int value = 0;
		Connection connection = null;
		PreparedStatement pStmt = null;
		Lock lock = null;

		if (ClusterManager.getInstance().isConnected()) {
			// The lock name joins the domain id and the pattern as given, for example 5_srv. The
			// pattern is not lowercased here, although the table lookups are.
			String lockName = domainId + "_" + namePattern;

			lock = ClusterManager.getInstance().getLock(lockName);
		}

		try {
			if (lock!=null) {
				lock.lock();
			}

			connection = RDBMSDataSource.getConnection();

			pStmt = connection.prepareStatement("select next_value from " + TABLE + " where domain_id=? and name_pattern=lower(?)");
			pStmt.setInt(1, domainId);
			pStmt.setString(2, namePattern);

			ResultSet rSet = pStmt.executeQuery();

			if (!rSet.next()) {
				// start the sequence!
				RDBMSDataSource.closeStatement(pStmt);

				value = 1;
				pStmt = connection.prepareStatement("insert into " + TABLE + " (domain_id, name_pattern,next_value) values(?,?,?)");
				pStmt.setInt(1, domainId);
				pStmt.setString(2, namePattern.toLowerCase());
				pStmt.setInt(3, value + 1);

				pStmt.executeUpdate();
			}
			else {
				value = rSet.getInt(1);

				RDBMSDataSource.closeStatement(pStmt);

				pStmt = connection.prepareStatement("update " + TABLE + " set next_value=? where domain_id=? and name_pattern=?");
				pStmt.setInt(1, value + 1);
				pStmt.setInt(2, domainId);
				pStmt.setString(3, namePattern.toLowerCase());

				pStmt.executeUpdate();
			}

			return value;
		}
		catch(Throwable exc) {
			throw new DAOException(exc.getMessage(), exc);
		}
		finally {
			RDBMSDataSource.close(connection, pStmt);

			if (lock != null) {
				lock.unlock();
			}
		}
	}
}

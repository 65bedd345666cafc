/*
 * Runs JDBC SQL against dpa_alert_notification, where a row is identified by component id,
 * component type code and alert type code; dpa_group_agent_map is also read to find an agent's
 * groups. Values are bound to prepared statements by position, and each row is read back through
 * resultSetToVO. Every SQLException is wrapped in DAOException. Statements are closed in finally
 * blocks or by try-with-resources, and the connection is left open for the caller.
 */
package com.evtenia.ga.data.db.alert;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AlertNotificationDAOImpl {
	private static final String TABLE_NAME="dpa_alert_notification";

	/**
	 * This column order sets the order of the insert placeholders and the positional reads in
	 * resultSetToVO. If one is reordered without the other, the fields get mixed up.
	 */
	private static final String ALL_COLUMNS =
			"comp_id, comp_type, alert_type, notify_managers, notify_add_email, add_email";


	protected static void insertNotification(Connection connection, AlertNotificationVO vo) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement("insert into "+TABLE_NAME+" ("+ALL_COLUMNS+") values(?,?,?,?,?,?)");
			int i=0;
			ps.setInt(++i, vo.getComponentId());
			ps.setInt(++i, vo.getComponentType().getCode());
			ps.setInt(++i, vo.getAlertType().getCode());
			// Flags are stored as strings through RDBMSUtilities and turned back into booleans by
			// getStringAsBoolean when read.
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isNotifyManagers()));
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isNotifyAdditionalEmails()));
			ps.setString(++i, vo.getAdditionalEmails());
			ps.executeUpdate();
		}
		catch(SQLException ex) { 
			throw new DAOException(ex.getMessage(),ex); 
		}
		finally { 
			RDBMSDataSource.closeStatement(ps);
		}
	}
	/**
	 * Only the two flags and the address text change; the three key columns pick the row. If no
	 * row matches, executeUpdate affects nothing and no error is raised.
	 */
	protected static void updateNotification(Connection connection, AlertNotificationVO vo) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement(
					"update "+TABLE_NAME+" set notify_managers=?, notify_add_email=?, add_email=? " +
					"where comp_id=? and comp_type=? and alert_type=?");
			int i=0;
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isNotifyManagers()));
			ps.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isNotifyAdditionalEmails()));
			ps.setString(++i, vo.getAdditionalEmails());
			ps.setInt(++i, vo.getComponentId());
			ps.setInt(++i, vo.getComponentType().getCode());
			ps.setInt(++i, vo.getAlertType().getCode());
			ps.executeUpdate();
		}
		catch(SQLException ex) { 
			throw new DAOException(ex.getMessage(),ex); 
		}
		finally { 
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Removes every alert type's setting for the one component, for example before that component
	 * is deleted.
	 */
	protected static void deleteNotifications(Connection connection, int compId, AlertComponentType type) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement("delete from "+TABLE_NAME+" where comp_id=? and comp_type=?");
			int i=0;
			ps.setInt(++i, compId);
			ps.setInt(++i, type.getCode());
			ps.executeUpdate();
		}
		catch(SQLException ex) { 
			throw new DAOException(ex.getMessage(),ex); 
		}
		finally { 
			RDBMSDataSource.closeStatement(ps);
		}
	}

	protected static List<AlertNotificationVO> getNotifications(Connection connection, int compId, AlertComponentType type) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement("select "+ALL_COLUMNS+" from "+TABLE_NAME+" where comp_id=? and comp_type=?");
			int i=0;
			ps.setInt(++i, compId);
			ps.setInt(++i, type.getCode());
			// When nothing matches, the loop adds nothing and an empty list is returned.
			ResultSet rs = ps.executeQuery();
			List<AlertNotificationVO> list = new ArrayList<AlertNotificationVO>();
			while(rs.next()) {
				list.add(resultSetToVO(rs));
			}
			return list;
		}
		catch(SQLException ex) { 
			throw new DAOException(ex.getMessage(),ex); 
		}
		finally { 
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Takes raw int codes instead of enums. Only the first matching row is used, and an empty
	 * Optional is returned when there is none.
	 */
	protected static Optional<AlertNotificationVO> findNotification(Connection connection, int compId, int compType, int compAlertType) throws DAOException {
		String query = "select "+ALL_COLUMNS+" from "+TABLE_NAME+" where comp_id=? and comp_type=? and alert_type=?";
		try(PreparedStatement ps = connection.prepareStatement(query)) {
			int i=0;
			ps.setInt(++i, compId);
			ps.setInt(++i, compType);
			ps.setInt(++i, compAlertType);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return Optional.ofNullable(resultSetToVO(rs));
			}
		}
		catch(SQLException ex) { 
			throw new DAOException(ex.getMessage(),ex); 
		}
		return Optional.ofNullable(null);
	}
	
	private static AlertNotificationVO resultSetToVO(ResultSet rs) throws SQLException {
		AlertNotificationVO vo = new AlertNotificationVO();
		int i = 0;
		vo.setComponentId(rs.getInt(++i));
		// parse throws IllegalArgumentException for a stored code it does not know. That is not an
		// SQLException, so it passes through the DAOException wrapping in the callers.
		vo.setComponentType(AlertComponentType.parse(rs.getInt(++i)));
		vo.setAlertType(AlertType.parse(rs.getInt(++i)));
		vo.setNotifyManagers(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		vo.setNotifyAdditionalEmails(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		vo.setAdditionalEmails(rs.getString(++i));
		return vo;
	}

	/**
	 * Runs two queries: first the agent's group ids, then one select that matches rows set on the
	 * agent or on any of those groups.
	 */
	protected static List<AlertNotificationVO> getConsolidatedNotificationsForAgent(Connection connection, int agentId, AlertType type) throws DAOException {
		PreparedStatement ps=null;
		try {
			ps = connection.prepareStatement("select group_id from dpa_group_agent_map where agent_id=?");
			ps.setInt(1, agentId);
			ResultSet rs = ps.executeQuery();
			List<Integer> group = new ArrayList<Integer>();
			while(rs.next()) {
				group.add(rs.getInt(1));
			}
			// The first statement is closed here because ps is reassigned below, and the finally
			// block closes only the statement ps points to last.
			ps.close();
			// Example: agent 7 in groups 3 and 5 builds "(comp_id=? and comp_type=?) or (comp_id
			// in (?,?) and comp_type=?)" and binds 7, 1, 3, 5, 2. With no groups, the whole IN
			// clause is left out so that an empty "in ()" is never produced.
			String query = "select "+ALL_COLUMNS+" from "+TABLE_NAME+" where (comp_id=? and comp_type=?)"; 
			if (group.size() > 0) {
				query += " or (comp_id in (";
				for(int i=0; i < group.size(); i++) {
					if (i > 0) {
						query += ",";
					}
					query += "?";
				}
				query += ") and comp_type=?)";
			}

			ps = connection.prepareStatement(query);
			int i = 0;
			ps.setInt(++i, agentId);
			ps.setInt(++i, AlertComponentType.AGENT.getCode());
			// Bindings must follow the placeholder order built above: the agent pair first, then
			// each group id, then the group type code.
			if (group.size() > 0) {
				for (int c: group) {
					ps.setInt(++i, c);
				}
				ps.setInt(++i, AlertComponentType.AGENT_GROUP.getCode());
			}
			List<AlertNotificationVO> results = new ArrayList<AlertNotificationVO>();
			rs = ps.executeQuery();
			while(rs.next()) {
				results.add(resultSetToVO(rs));
			}
			return results;
		}
		catch(SQLException ex) { 
			throw new DAOException(ex.getMessage(),ex); 
		}
		finally { 
			RDBMSDataSource.closeStatement(ps);
		}
	}
}

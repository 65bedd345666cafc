package com.evtenia.ga.core.agent;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.core.user.UserWorker;
import com.evtenia.ga.data.agent.AgentAlertVO;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentLogDAO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles agent events - logs agent connect and disconnect events and gathers the information needed
 *  to send out offline alerts.
 * 
 */
public class AgentEventController {
	
	//----------------------------------------------------------------------------------------------
	//											Event Logging
	//----------------------------------------------------------------------------------------------

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentEventController.class);
		
	/**
	 * Logs a connect or disconnect event for the specified agent.  Uses an internal connection that is committed
	 * on success or rolled back upon failure.
	 * @param agentId Agent ID 
	 * @param eventType Agent status
	 */
	protected static void logEvent(int agentId, AgentEventType eventType) {
		// The connection is opened with auto-commit off, so the log row and any alert row written
		// by the worker are committed or rolled back together.
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// The agent is loaded with its groups so the worker can work out the group offline
			// thresholds.
			AgentVO vo = AgentDAO.getAgent(con, agentId, true);
			AgentEventWorker.logEvent(con, vo, eventType);
			RDBMSDataSource.commit(con);
		}
		catch (DAOException e) {
			// A failure is logged and swallowed, so a connect or disconnect never fails because
			// its audit entry could not be written.
			RDBMSDataSource.rollback(con);
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.close(con);
		}
	}

	//------------------------------------------------------------
	//					Offline Alerts
	//------------------------------------------------------------
	
	/**
	 * Retrieves alerts for Agents that are needing to be notified.
	 *  @return List&lt;List&lt;AgentAlertVO&gt;&gt;
	 */
	protected static List<List<AgentAlertVO>> getAgentAlerts() throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return AgentLogDAO.getAgentAlerts(con);
		}
		finally {
			RDBMSDataSource.close(con);
		}
	}
	
	/**
	 * Retrieves the email addresses for agents that need to be notified of an alert.  The output is an
	 * 		array of agent IDs with the corresponding email addresses.  This will include all the emails for the 
	 * 		managers in the agent's domain and all additional emails for the group.
	 * @param agGroups Map &lt;Integer, Integer&gt; - keys are Agent IDs and values are Domain IDs.
	 * @return Map&lt;Integer, Set&lt;String&gt;&gt;
	 * @throws DAOException
	 */
	protected static Map<Integer, Set<String>> getEmailsForAgents(Map<Integer, Integer> agGroups) throws DAOException {
		//first cache the manager emails per domain
		Map<Integer, List<String>> domainEmails = new HashMap<>();
		Map<Integer, Set<String>> output = new HashMap<>();
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			for (Map.Entry<Integer, Integer> me : agGroups.entrySet()) {
				// Only agent offline notifications are read here, including those set on the
				// agent's groups.
				List<AlertNotificationVO> notifs = AlertNotificationDAO.getConsolidatedNotificationsForAgent(con, me.getKey(), AlertType.AGENT_OFFLINE);
				Set<String> emails = new HashSet<>();
				boolean managers=false;
				for (AlertNotificationVO vo : notifs) {
					// Manager emails are added at most once per agent, even when several
					// notifications ask for them.
					if (managers == false && vo.isNotifyManagers()) {
						managers=true;
						List<String> m = domainEmails.get(me.getValue());
						// Manager lists are cached per domain, so agents sharing a domain query
						// the managers only once per call.
						if (m == null) {
							m = UserWorker.getNotifiableManagers(con, AdminRoleType.AGENT_MANGER, me.getValue());
							domainEmails.put(me.getValue(), m);
						}
						emails.addAll(m);
					}
					if (vo.isNotifyAdditionalEmails()) {
						addAdditionalEmails(emails, vo.getAdditionalEmails());
					}
				}
				// An agent with no matching notifications still gets an entry, holding an empty
				// set.
				output.put(me.getKey(), emails);
			}
		}
		finally {
			RDBMSDataSource.close(con);
		}
		return output;
	}
	
	/*
	 * Adds individual emails from a list into the given set
	 */
	private static void addAdditionalEmails(Set<String> emails, String addEmails) {
		try {
			// The string may hold several comma-separated addresses; a parse failure is logged and
			// adds none of them, and the other notifications are still processed.
			InternetAddress[] addr = InternetAddress.parse(addEmails);
			for (InternetAddress a : addr) {
				emails.add(a.getAddress());
			}
		} catch (AddressException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the AGENT_ALERT entries
	 * @throws DAOException
	 */
	protected static void deleteAgentAlerts() throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			// Passing null deletes every alert entry, not just the entries for one agent.
			AgentLogDAO.deleteAlerts(con, null);
		}
		finally {
			RDBMSDataSource.close(con);
		}
	}
	
	/**
	 * Purges the audit log for agents to remove all entries older than purgeDate.
	 * @param purgeDate - Entries older than this date will be removed
	 * @return int - number of entries deleted.
	 */
	protected static int purgeAuditLogs(Timestamp purgeDate) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();			
			return AgentLogDAO.purge(con, purgeDate);
		}
		finally {
			RDBMSDataSource.close(con);
		}
	}
	
}

/*
 * Static facade over the monitor tables. Most methods follow one pattern: open a connection from
 * RDBMSDataSource, delegate to MonitorDAO, and close the connection in a finally block. Write
 * methods take a connection from getConnection(false) and commit or roll it back themselves.
 * Saving a monitor runs add or update through validateForSave, then prepareMonitorForSave, then an
 * optional snapshot, then insert or the low-level update. Those last steps queue agent
 * notifications and write an admin log entry inside the same transaction. The mutating paths call
 * SystemWorkerDispatcher.agentNotification() only after the connection is closed, and only when an
 * agent or agent group is assigned.
 */
package com.evtenia.ga.core.monitors;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.MonitorDefinitionRequest;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.scheduler.DailyWithIntervalTrigger;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.scheduler.TriggerValidationWorker;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogMonitorWorker;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.agent.AgentNotificationWorker;
import com.evtenia.ga.core.agent.AgentWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.monitors.runtime.MonitorException;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.monitors.MonitorDAO;
import com.evtenia.ga.data.db.monitors.MonitorSearchRequest;
import com.evtenia.ga.data.db.monitors.MonitorSearchResponse;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.FileLockedException;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorController {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(MonitorController.class);

	
	/**
	 * Records that an agent finished a monitor task. A DAO failure is logged and swallowed rather
	 * than thrown, and the dispatcher is still triggered afterwards because that call sits outside
	 * the try block.
	 */
	protected static void agentMonitorFinished(int agentId, int monitorTaskId) {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			MonitorWorker.agentMonitorFinished(connection, agentId,
					monitorTaskId);
		} catch (DAOException de) {
			LOGGER.error("Unable to notify monitor that the action finished: "
					+ de.getMessage(), de);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		SystemWorkerDispatcher.agentNotification();
	}

	
	protected static List<MonitorVO> getMonitorsByType(UserSession userSession,
			MonitorType type, List<DomainVO> domains) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitorsByType(connection, type, domains);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static List<MonitorVO> getMonitorsByUser(UserSession userSession,
			String user) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitorsByUser(connection, user);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static List<MonitorVO> getMonitorsByProjectLocation(
			UserSession userSession, String projectLocation, DomainVO domain)
			throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitorsByProjectLocation(connection,
					projectLocation, domain);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	/**
	 * Stores the encrypted new password and returns the DAO's update count. It then writes one
	 * admin log UPDATE entry, carrying a fixed password-changed difference list, for each monitor
	 * that getMonitorsByUser returns for userId. The lookup and the log entries use the same
	 * uncommitted connection. A DAO or crypto failure anywhere rolls back the password change
	 * together with every log entry already written.
	 */
	protected static int updateUserPassword(UserSession userSession,
			String userId, String password) throws DAOException,
			CryptoException {
		Connection connection = null;
		int updateCount = 0;

		try {
			connection = RDBMSDataSource.getConnection(false);

			updateCount = MonitorDAO.updateUserPassword(connection, userId,
					EncryptionTool.encryptPassword(password),
					userSession.getUserName());

			List<MonitorVO> monitorsForUser = MonitorDAO.getMonitorsByUser(
					connection, userId);

			for (MonitorVO monitorVO : monitorsForUser) {
				// A fresh difference list is built per monitor, so no two log entries share a list
				// instance.
				List<DifferenceResult> changes = Comparator.monitorPasswordUpdated();

				new AdminLogMonitorWorker(AdminActionType.UPDATE, monitorVO,
						null, null, userSession).logEvent(connection, changes,
						false, userSession.getLocale());
			}

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} catch (CryptoException ce) {
			RDBMSDataSource.rollback(connection);
			throw ce;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		return updateCount;
	}

	
	/**
	 * Counts matching rows first so the response always carries the total, even for an empty page.
	 * The count also lets the requested offset be corrected before fetching. Note that this
	 * mutates the caller's searchRequest, which keeps the adjusted offset after the call.
	 */
	protected static MonitorSearchResponse getMonitors(
			MonitorSearchRequest searchRequest) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			MonitorSearchResponse response = new MonitorSearchResponse();

			int numRecordsFound = MonitorDAO.getMonitorCount(connection,
					searchRequest);

			response.setTotalRecords(numRecordsFound);

			// The offset is recomputed from the total and the page size, so a request for a page
			// past the end of a result set that has shrunk is moved to a valid position before the
			// page query runs.
			searchRequest.setOffset(LazyDataUtilities.determineProperOffset(
					numRecordsFound, searchRequest.getItemsPerPage(),
					searchRequest.getOffset()));

			// With zero matches the page query is skipped and the response's monitor list is never
			// set.
			if (numRecordsFound > 0) {
				response.setMonitors(MonitorDAO.getMonitors(connection,
						searchRequest));
			}

			return response;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static List<MonitorVO> getMonitors(List<DomainVO> domains)
			throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitors(connection, domains);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static MonitorVO getDetails(UserSession userSession,
			MonitorVO monitorVO) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getDetails(connection, monitorVO);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	public static MonitorVO find(UserSession userSession, String name,
			MonitorType type, List<DomainVO> domains, int domainId,
			int currMonitorId) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.find(connection, name, type, domains, domainId,
					currMonitorId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static MonitorVO getAction(UserSession userSession,
			MonitorVO monitorVO) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getAction(connection, monitorVO);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	/**
	 * Unlike its neighbours this opens no connection here; the DAO obtains the id on its own.
	 */
	protected static int getNextMonitorId(UserSession userSession)
			throws DAOException {
		return MonitorDAO.getNextMonitorId();
	}

	
	/**
	 * Inserts the row, queues agent notifications and writes the ADD log entry in one transaction,
	 * so a failure in any step rolls back all three. A monitor counts as agent-bound when either
	 * its agent group id or its agent id is positive.
	 */
	protected static void insert(UserSession userSession, int monitorId,
			MonitorVO monitorVO) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.insert(connection, monitorId, monitorVO);

			if (monitorVO.getAgentGroupId() > 0 || monitorVO.getAgentId() > 0) {
				notifyAgentsForAdd(connection, monitorVO);
			}

			// No previous VO is passed, so the log entry carries no difference list.
			insertAdminLogMonitorEntry(connection, AdminActionType.ADD,
					monitorVO, null, userSession);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		// Runs only after the finally block has closed the connection, so the dispatcher is woken
		// once the notification rows have been committed.
		if (monitorVO.getAgentGroupId() > 0 || monitorVO.getAgentId() > 0) {
			SystemWorkerDispatcher.agentNotification();
		}
	}

	
	/**
	 * Low-level update. The stored row is read before MonitorDAO.update so the admin log can diff
	 * the old state against monitorUpdateVO. Swapping those two calls would compare the new state
	 * with itself. The updateDefinition and fireTimeChanged flags are passed through to the DAO,
	 * and fireTimeChanged and running are also forwarded in the agent UPDATE request.
	 */
	protected static void update(UserSession userSession,
			MonitorVO monitorUpdateVO, boolean updateDefinition,
			boolean fireTimeChanged, boolean running) throws DAOException {
		Connection connection = null;
		MonitorVO monitorIdVO = new MonitorVO();

		try {
			connection = RDBMSDataSource.getConnection(false);

			monitorIdVO.setId(monitorUpdateVO.getId());

			MonitorVO currentMonitorVO = MonitorDAO.getDetails(connection,
					monitorIdVO);

			MonitorDAO.update(connection, monitorUpdateVO, updateDefinition,
					fireTimeChanged);

			if (monitorUpdateVO.getAgentGroupId() > 0
					|| monitorUpdateVO.getAgentId() > 0) {
				notifyAgentsForUpdate(connection, monitorUpdateVO,
						fireTimeChanged, running);
			}

			insertAdminLogMonitorEntry(connection, AdminActionType.UPDATE,
					monitorUpdateVO, currentMonitorVO, userSession);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		if (monitorUpdateVO.getAgentGroupId() > 0
				|| monitorUpdateVO.getAgentId() > 0) {
			SystemWorkerDispatcher.agentNotification();
		}
	}

	
	/**
	 * Deletes one monitor and returns the DAO's affected-row count.
	 */
	protected static int delete(UserSession userSession, MonitorVO monitorVO)
			throws DAOException, AgentIOException {
		Connection connection = null;
		int recordsAffected = 0;

		try {
			connection = RDBMSDataSource.getConnection(false);

			// The definition and action XML are copied onto monitorVO before the row is deleted,
			// because the DELETE notification and the admin log entry both read them and they
			// cannot be fetched once the row is gone.
			MonitorVO monitorDef = MonitorDAO.getMonitorDefinition(connection,
					monitorVO);

			monitorVO.setMonitorDefinitionXml(monitorDef
					.getMonitorDefinitionXml());

			MonitorVO monitorAction = MonitorDAO.getAction(connection,
					monitorVO);

			monitorVO.setActionXml(monitorAction.getActionXml());

			recordsAffected = MonitorDAO.delete(connection, monitorVO.getId());

			if (monitorVO.getAgentGroupId() > 0
					|| monitorVO.getAgentId() > 0) {
				notifyAgentsForDelete(connection, monitorVO);
			}

			insertAdminLogMonitorEntry(connection, AdminActionType.DELETE,
					monitorVO, null, userSession);

			RDBMSDataSource.commit(connection);

			// The snapshot file is removed only after a successful commit; if the commit throws,
			// control skips this line.
			deleteSnapshot(monitorVO.getId(), monitorVO.getMonitorType());
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		if (monitorVO.getAgentGroupId() > 0 || monitorVO.getAgentId() > 0) {
			SystemWorkerDispatcher.agentNotification();
		}

		return recordsAffected;
	}

	
	/**
	 * Batch delete in three passes. The first pass loads each monitor's definition and action XML
	 * while the rows still exist. The second issues a single DAO delete over all ids. The third
	 * logs, removes snapshot files and queues agent notifications per monitor. notifyAgents
	 * becomes true if any monitor in the array is agent-bound, so the dispatcher is woken once for
	 * the whole batch. The return value is the single count from MonitorDAO.delete.
	 */
	protected static int delete(UserSession userSession, MonitorVO[] monitors)
			throws DAOException, AgentIOException {
		Connection connection = null;
		boolean notifyAgents = false;
		int recordsAffected = 0;

		try {
			connection = RDBMSDataSource.getConnection(false);

			for (int x = 0; x < monitors.length; x++) {
				MonitorVO monitorDef = MonitorDAO.getMonitorDefinition(
						connection, monitors[x]);
				monitors[x].setMonitorDefinitionXml(monitorDef
						.getMonitorDefinitionXml());

				MonitorVO monitorAction = MonitorDAO.getAction(connection,
						monitors[x]);
				monitors[x].setActionXml(monitorAction.getActionXml());
			}

			int[] monitorIds = new int[monitors.length];
			for (int x = 0; x < monitors.length; x++) {
				monitorIds[x] = monitors[x].getId();
			}

			recordsAffected = MonitorDAO.delete(connection, monitorIds);

			for (int x = 0; x < monitors.length; x++) {
				insertAdminLogMonitorEntry(connection, AdminActionType.DELETE,
						monitors[x], null, userSession);

				// Snapshot files are removed inside the loop, before the commit at the end of the
				// try block.
				deleteSnapshot(monitors[x].getId(), monitors[x]
						.getMonitorType());

				if (monitors[x].getAgentGroupId() > 0
						|| monitors[x].getAgentId() > 0) {
					notifyAgents = true;
					notifyAgentsForDelete(connection, monitors[x]);
				}
			}

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		if (notifyAgents) {
			SystemWorkerDispatcher.agentNotification();
		}

		return recordsAffected;
	}

	/**
	 * Builds the snapshot path relative to the monitors directory as separator, type folder,
	 * separator, then id plus ".xml"; for id 42 the last part is "42.xml". File.delete reports a
	 * missing file by returning false, and that result is not checked, so deleting a snapshot that
	 * never existed is silent.
	 */
	private static void deleteSnapshot(int monitorId, MonitorType monitorType) {
		String relativePath = File.separatorChar + monitorType.getFolderName()
				+ File.separatorChar + String.valueOf(monitorId) + ".xml";
		File file = new File(DPASettings.getCurrentSettings()
				.getMonitorsDirectory(), relativePath);
		file.delete();
	}

	
	protected static List<MonitorVO> getMonitorsDue(UserSession userSession)
			throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitorsDue(connection);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static MonitorVO getMonitorDefinition(UserSession userSession,
			MonitorVO monitorVO) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitorDefinition(connection, monitorVO);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static boolean isMonitorActiveOrQueued(UserSession userSession,
			int monitorId) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.isMonitorActiveOrQueued(connection, monitorId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static List<MonitorVO> getActiveMonitors(UserSession userSession,
			boolean includeRunning, boolean includeQueued, String systemName,
			long limit, long offset, List<DomainVO> domains, int agentId,
			int agentGroupId) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getActiveMonitors(connection, includeRunning,
					includeQueued, systemName, limit, offset, domains,
					agentId, agentGroupId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static int getActiveMonitorsCount(UserSession userSession,
			boolean includeRunning, boolean includeQueued, String systemName,
			List<DomainVO> domains, int agentId, int agentGroupId)
			throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getActiveMonitorsCount(connection,
					includeRunning, includeQueued, systemName, domains, agentId,
					agentGroupId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static void updateActiveMonitors(UserSession userSession,
			List<MonitorVO> monitors) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.updateActiveMonitors(connection, monitors);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	/**
	 * currTime is handed straight to the DAO, which decides how it is compared with stored fire
	 * times.
	 */
	protected static List<MonitorVO> getMisfiredMonitors(UserSession userSession, long currTime) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMisfiredMonitors(connection, currTime);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static void updateMisfiredMonitors(UserSession userSession, List<MonitorVO> monitors) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.updateMisfiredMonitors(connection, monitors);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static void updateFired(UserSession userSession, MonitorVO monitor) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.updateFired(connection, monitor);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	/**
	 * Retries until the DAO call succeeds and never throws to the caller. Each failure is logged,
	 * then the thread sleeps 15 seconds (1000 * 15 ms) before trying again on a new connection. An
	 * interrupt during the sleep is swallowed, so the loop keeps going. No explicit commit or
	 * rollback is issued here, unlike the methods that use getConnection(false).
	 */
	protected static void updateRunningStatus(UserSession userSession, MonitorVO monitor) {
		boolean completed = false;

		while (!completed) {
			Connection connection = null;

			try {
				connection = RDBMSDataSource.getConnection();

				MonitorDAO.updateRunningStatus(connection, monitor);

				completed = true;
			} catch (DAOException daoe) {
				LOGGER.error(daoe.getMessage(), daoe);

				try {
					Thread.sleep(1000 * 15);
				} catch (InterruptedException ie) {
				}
			} finally {
				RDBMSDataSource.closeConnection(connection);
			}
		}
	}

	
	protected static void updateActionFired(UserSession userSession,
			MonitorVO monitor, long actionFiredTime) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.updateActionFired(connection, monitor, actionFiredTime);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	/**
	 * Changes one monitor's status and returns the DAO count. The stored details are read first so
	 * the log can diff against them. When the new status is "A" (in any case), the next fire time
	 * is recomputed from the trigger definition's first fire time. An unparsable trigger
	 * definition raises ParseException, which rolls back the transaction.
	 */
	protected static int setStatus(UserSession userSession,
			MonitorVO monitorVO) throws DAOException, AgentIOException,
			ParseException {
		Connection connection = null;
		int recordsAffected = 0;
		MonitorVO currMonitorVO = new MonitorVO();

		try {
			connection = RDBMSDataSource.getConnection(false);

			currMonitorVO.setId(monitorVO.getId());

			MonitorVO currMonitorVO2 = MonitorDAO.getDetails(connection,
					currMonitorVO);

			if (monitorVO.getStatus().equalsIgnoreCase("A")) {
				monitorVO.setNextFireTime(TriggerUtilities
						.parseTriggerDefinition(monitorVO.getTriggerDefinition())
						.getFirstFireTime().getTimeInMillis());
			}

			recordsAffected = MonitorDAO.setStatus(connection, monitorVO);

			if (monitorVO.getAgentGroupId() > 0 || monitorVO.getAgentId() > 0) {
				// For an agent-bound monitor, this same boolean is sent as both the
				// fire-time-changed and running flags of the agent UPDATE request.
				boolean fireTimeChanged = monitorVO.getStatus().equals("A");

				notifyAgentsForUpdate(connection, monitorVO, fireTimeChanged,
						fireTimeChanged);
			}

			insertAdminLogMonitorEntry(connection, AdminActionType.UPDATE,
					monitorVO, currMonitorVO2, userSession);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} catch (ParseException pe) {
			RDBMSDataSource.rollback(connection);
			throw pe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		if (monitorVO.getAgentGroupId() > 0 || monitorVO.getAgentId() > 0) {
			SystemWorkerDispatcher.agentNotification();
		}

		return recordsAffected;
	}

	
	/**
	 * Batch form of setStatus. Stored details are collected into currMonitors in the same order as
	 * monitorVOList, and next fire times are computed for every "A" entry before the single DAO
	 * call. Any ParseException stops the loop before anything is written and rolls back.
	 */
	protected static int setStatus(UserSession userSession,
			List<MonitorVO> monitorVOList) throws DAOException,
			AgentIOException, ParseException {
		Connection connection = null;
		int recordsAffected = 0;
		boolean notifyAgents = false;
		List<MonitorVO> currMonitors = new ArrayList<MonitorVO>();

		try {
			connection = RDBMSDataSource.getConnection(false);

			for (MonitorVO monitorVO : monitorVOList) {
				MonitorVO currMonitorVO = new MonitorVO();
				currMonitorVO.setId(monitorVO.getId());
				currMonitors.add(MonitorDAO.getDetails(connection,
						currMonitorVO));

				if (monitorVO.getStatus().equalsIgnoreCase("A")) {
					monitorVO.setNextFireTime(TriggerUtilities
							.parseTriggerDefinition(monitorVO
									.getTriggerDefinition())
							.getFirstFireTime().getTimeInMillis());
				}
			}

			recordsAffected = MonitorDAO.setStatus(connection, monitorVOList);

			// The two iterators advance in lockstep and rely on that shared order. For a list [m1,
			// m2] with stored details [d1, d2], the log entries pair (m1, d1) and then (m2, d2).
			Iterator<MonitorVO> currMonitorsIter = currMonitors.iterator();
			Iterator<MonitorVO> monitorVOListIter = monitorVOList.iterator();

			while (monitorVOListIter.hasNext()) {
				insertAdminLogMonitorEntry(connection, AdminActionType.UPDATE,
						monitorVOListIter.next(), currMonitorsIter.next(),
						userSession);
			}

			// notifyAgents is set once any monitor in the list is agent-bound, so the dispatcher
			// after close runs at most once for the batch.
			for (MonitorVO monitorVO : monitorVOList) {
				if (monitorVO.getAgentGroupId() > 0
						|| monitorVO.getAgentId() > 0) {
					notifyAgents = true;
					boolean fireTimeChanged = monitorVO.getStatus().equals("A");

					notifyAgentsForUpdate(connection, monitorVO,
							fireTimeChanged, fireTimeChanged);
				}
			}

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} catch (ParseException pe) {
			RDBMSDataSource.rollback(connection);
			throw pe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}

		if (notifyAgents) {
			SystemWorkerDispatcher.agentNotification();
		}

		return recordsAffected;
	}

	
	protected static void resetMisfires(UserSession userSession,
			MonitorVO monitor) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.resetMisfires(connection, monitor);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	
	protected static void addMonitorsToQueue(UserSession userSession,
			List<MonitorVO> monitorsToAdd) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection(false);

			MonitorDAO.addMonitorsToQueue(connection, monitorsToAdd);

			RDBMSDataSource.commit(connection);
		} catch (DAOException daoe) {
			RDBMSDataSource.rollback(connection);
			throw daoe;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * Checks run in a fixed order and the first failure throws a ValidationException holding a
	 * single error message. The order is: domain exists, name not empty, definition.validate for
	 * the domain, agent and agent group, then trigger type. An FTP definition is first given a
	 * UserVO carrying only the session's user id, before it validates. Any trigger other than
	 * DailyWithIntervalTrigger is rejected with invalidTriggerType. For the daily-with-interval
	 * trigger, updatePassword must be non-empty and at most 40 characters: 40 passes, 41 fails.
	 */
	private static void validateForSave(UserSession userSession,
			MonitorVO monitorVO, String updatePassword,
			MonitorDefinition definition, Action action, Trigger trigger)
			throws ValidationException, CryptoException {
		String domainErrMsg = DomainWorker.validateDomainExists(monitorVO
				.getDomain());

		if (domainErrMsg != null) {
			List<Message> messages = new ArrayList<Message>();

			messages.add(new Message(Message.Severity.ERROR, domainErrMsg));

			throw new ValidationException(messages);
		}

		if (StringUtilities.isEmpty(monitorVO.getName())) {
			List<Message> messages = new ArrayList<Message>();

			String errorMessage = MonitorMessages.getUIString(
					"error.monitorNameRequired", userSession.getLocale());

			messages.add(new Message(Message.Severity.ERROR, errorMessage));

			throw new ValidationException(messages);
		}

		if (definition instanceof FTPMonitorDefinition) {
			UserVO incomingUserVO = new UserVO();
			incomingUserVO.setId(userSession.getUserId());

			((FTPMonitorDefinition) definition).setUser(incomingUserVO);
		}

		definition.validate(monitorVO.getDomain().getId(),
				monitorVO.getAgentId(), monitorVO.getAgentGroupId());

		if (trigger instanceof DailyWithIntervalTrigger) {
			DailyWithIntervalTrigger triggerDef = (DailyWithIntervalTrigger) trigger;

			TriggerValidationWorker.validate(triggerDef);

			if (StringUtilities.isEmpty(updatePassword)) {
				List<Message> messages = new ArrayList<Message>();

				String errorMessage = MonitorMessages.getUIString(
						"error.passwordRequired", userSession.getLocale());

				messages.add(new Message(Message.Severity.ERROR, errorMessage));

				throw new ValidationException(messages);
			}

			if (updatePassword != null && updatePassword.length() > 40) {
				List<Message> messages = new ArrayList<Message>();

				String errorMessage = MonitorMessages.getUIString(
						"error.passwordLength", userSession.getLocale());

				messages.add(new Message(Message.Severity.ERROR, errorMessage));

				throw new ValidationException(messages);
			}

			// setDecryptedPassword may change what getPassword returns, so the prior value is
			// kept. On a validation or crypto failure it is restored with setPassword, leaving the
			// VO's password as the caller passed it in. On success the VO keeps the value set by
			// setDecryptedPassword.
			String savedEncPassword = monitorVO.getPassword();

			try {
				monitorVO.setDecryptedPassword(updatePassword);
				action.validate(monitorVO);
			} catch (ValidationException ve) {
				monitorVO.setPassword(savedEncPassword);
				throw ve;
			} catch (CryptoException ce) {
				monitorVO.setPassword(savedEncPassword);
				throw ce;
			}
		} else {
			List<Message> messages = new ArrayList<Message>();

			String errorMessage = MonitorMessages.getUIString(
					"error.invalidTriggerType", userSession.getLocale());

			messages.add(new Message(Message.Severity.ERROR, errorMessage));

			throw new ValidationException(messages);
		}
	}

	/**
	 * Fills the persisted fields of monitorVO from the typed objects. The definition and action
	 * are encoded as XML with the default bean config, the trigger's definition string is copied,
	 * previous fire time is reset to -1, and next fire time comes from the trigger's first fire
	 * time. A trigger with no first fire time gets -1. The name is trimmed, so it must be
	 * non-null; validateForSave has already rejected an empty name.
	 */
	private static void prepareMonitorForSave(MonitorVO monitorVO,
			MonitorDefinition definition, Action action, Trigger trigger,
			String user) throws EncodingException {
		XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig
				.getDefaultConfig());

		// 2048 is only the initial buffer capacity; StringWriter grows as needed for longer XML.
		StringWriter monitorDefStrWriter = new StringWriter(2048);

		encoder.encode(definition, monitorDefStrWriter);

		monitorVO.setMonitorDefinitionXml(monitorDefStrWriter.toString());

		StringWriter actionStrWriter = new StringWriter(2048);

		encoder.encode(action, actionStrWriter);

		monitorVO.setActionXml(actionStrWriter.toString());

		monitorVO.setTriggerDefinition(trigger.getDefinition());

		monitorVO.setPreviousFireTime(-1);

		Calendar nextFireTime = trigger.getFirstFireTime();

		if (nextFireTime == null) {
			monitorVO.setNextFireTime(-1);
		} else {
			monitorVO.setNextFireTime(nextFireTime.getTimeInMillis());
		}

		monitorVO.setModifiedBy(user);

		monitorVO.setName(monitorVO.getName().trim());
	}

	/**
	 * Builds a snapshot only when the status is "A" (any case). An FTP interface failure does not
	 * abort the save: it is logged, the method returns true, and the status is switched to "I" so
	 * the monitor is stored inactive. Every other exception propagates to the caller.
	 */
	private static boolean createSnapshot(UserSession userSession,
			MonitorVO monitorVO, MonitorDefinition definition)
			throws FileSystemException, IOException, EncodingException,
			FileLockedException, MonitorException, ValidationException, DAOException {
		boolean snapshotFailed = false;

		if ("A".equalsIgnoreCase(monitorVO.getStatus())) {
			try {
				com.evtenia.ga.core.monitors.runtime.MonitorUtilities
						.createSnapshot(userSession, monitorVO, definition);
			} catch (FTPInterfaceException fie) {
				LOGGER.error(fie.getMessage(), fie);

				snapshotFailed = true;

				monitorVO.setStatus("I");
			}
		}

		return snapshotFailed;
	}

	
	/**
	 * Creates a monitor and returns whether snapshot creation failed. An id of 0 means no id was
	 * supplied, so the next id is allocated. The order matters: the snapshot is attempted before
	 * insert, so a status downgraded to "I" by a failed snapshot is what gets stored. The VO's
	 * current password is used as the update password during validation.
	 */
	protected static boolean add(UserSession userSession,
			MonitorVO monitorVO, MonitorDefinition definition, Action action,
			Trigger trigger, boolean createSnapshot)
			throws ValidationException, EncodingException, FileSystemException,
			IOException, FileLockedException, MonitorException,
			CryptoException, DAOException {
		validateForSave(userSession, monitorVO, monitorVO.getPassword(),
				definition, action, trigger);

		if (monitorVO.getId() == 0) {
			monitorVO.setId(getNextMonitorId(userSession));
		}

		prepareMonitorForSave(monitorVO, definition, action, trigger,
				userSession.getUserName());

		monitorVO.setCreatedBy(userSession.getUserName());

		boolean snapshotFailed = false;

		if (createSnapshot) {
			snapshotFailed = createSnapshot(userSession, monitorVO, definition);
		}

		insert(userSession, monitorVO.getId(), monitorVO);

		return snapshotFailed;
	}

	
	/**
	 * Saves changes to an existing monitor and returns whether snapshot creation failed. It
	 * refuses with IllegalStateException while the monitor is active or queued. The stored details
	 * are read on their own connection, outside the transaction opened later by the low-level
	 * update. The createSnapshot flag is forwarded as that update's running argument.
	 */
	protected static boolean update(UserSession userSession,
			MonitorVO monitorVO, String updatePassword,
			MonitorDefinition definition, Action action, Trigger trigger,
			boolean createSnapshot) throws ValidationException,
			EncodingException, DAOException, DecodingException,
			FileSystemException, IOException, FileLockedException,
			MonitorException, CryptoException {
		if (isMonitorActiveOrQueued(userSession, monitorVO.getId())) {
			throw new IllegalStateException();
		}

		validateForSave(userSession, monitorVO, updatePassword, definition,
				action, trigger);

		prepareMonitorForSave(monitorVO, definition, action, trigger,
				userSession.getUserName());

		MonitorVO currMonitorVO = new MonitorVO();
		currMonitorVO.setId(monitorVO.getId());

		MonitorVO currMonitorDetailsVO = getDetails(userSession, currMonitorVO);

		// Any textual difference between the newly encoded definition XML and the stored XML
		// counts as a definition change and is passed on as updateDefinition.
		boolean monitorDefinitionChanged = !monitorVO
				.getMonitorDefinitionXml().equals(
						currMonitorDetailsVO.getMonitorDefinitionXml());

		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(com.evtenia.ga.core.monitors.runtime.MonitorUtilities.DECODE_ALIAS_MAP);

		MonitorDefinition currDefinition = (MonitorDefinition) decoder
				.decode(currMonitorDetailsVO.getMonitorDefinitionXml());

		boolean fireTimeChanged = false;

		// A new fire time is needed when the trigger definition string differs from the stored one
		// or the definition type reports that it needs one. For example, a trigger edited from one
		// interval to another changes the string and sets fireTimeChanged.
		if (!monitorVO.getTriggerDefinition().equals(
				currMonitorDetailsVO.getTriggerDefinition())
				|| definition.requiresNewFireTime(currDefinition)) {
			fireTimeChanged = true;

			Calendar nextFireTime = trigger.getFirstFireTime();

			if (nextFireTime == null) {
				monitorVO.setNextFireTime(-1);
			} else {
				monitorVO.setNextFireTime(nextFireTime.getTimeInMillis());
			}
		}

		boolean snapshotFailed = false;

		// When a new snapshot is requested but this definition does not require a saved snapshot,
		// the old file is deleted first, so a leftover file from the earlier definition is not
		// kept.
		if (createSnapshot) {
			if (!definition.isSavedSnapshotRequired()) {
				deleteSnapshot(monitorVO.getId(), monitorVO.getMonitorType());
			}

			snapshotFailed = createSnapshot(userSession, monitorVO, definition);
		}

		update(userSession, monitorVO, monitorDefinitionChanged,
				fireTimeChanged, createSnapshot);

		return snapshotFailed;
	}

	/**
	 * Builds one ADD request with both flags false, then queues it on the given connection so it
	 * commits or rolls back with the caller's transaction. A positive agent group id takes
	 * precedence: every agent returned for the group gets its own notification row. Otherwise a
	 * single row is written for monitorVO's agent id. The message bytes are serialized again for
	 * each recipient.
	 */
	private static void notifyAgentsForAdd(Connection connection,
			MonitorVO monitorVO) throws DAOException {
		MonitorDefinitionRequest monitorReq = new MonitorDefinitionRequest(
				MonitorDefinitionRequest.MonitorDefRequestType.ADD, monitorVO.getId(),
				monitorVO.getName(), monitorVO.getStatus(), monitorVO
						.getMonitorType().getCode(), monitorVO
						.getTriggerDefinition(), false, false, monitorVO
						.getMonitorDefinitionXml());

		if (monitorVO.getAgentGroupId() > 0) {
			for (AgentVO agentVO : AgentGroupAPI.getGroup(monitorVO
					.getAgentGroupId(), true).getAgents()) {
				AgentNotificationVO notificationVO = new AgentNotificationVO();
				notificationVO.setAgentId(agentVO.getId());
				notificationVO.setMessage(AgentWorker
						.getRequestMessageBytes(monitorReq));

				AgentNotificationWorker.addNotification(connection,
						notificationVO);
			}
		} else {
			AgentNotificationVO notificationVO = new AgentNotificationVO();
			notificationVO.setAgentId(monitorVO.getAgentId());
			notificationVO.setMessage(AgentWorker
					.getRequestMessageBytes(monitorReq));

			AgentNotificationWorker.addNotification(connection, notificationVO);
		}
	}

	/**
	 * Same delivery rules as notifyAgentsForAdd with an UPDATE request. Here the running and
	 * fireTimeChanged flags come from the caller; in the request constructor, running comes before
	 * fireTimeChanged.
	 */
	private static void notifyAgentsForUpdate(Connection connection,
			MonitorVO monitorUpdateVO, boolean fireTimeChanged, boolean running)
			throws DAOException {
		MonitorDefinitionRequest monitorReq = new MonitorDefinitionRequest(
				MonitorDefinitionRequest.MonitorDefRequestType.UPDATE, monitorUpdateVO.getId(),
				monitorUpdateVO.getName(), monitorUpdateVO.getStatus(),
				monitorUpdateVO.getMonitorType().getCode(), monitorUpdateVO
						.getTriggerDefinition(), running, fireTimeChanged,
				monitorUpdateVO.getMonitorDefinitionXml());

		if (monitorUpdateVO.getAgentGroupId() > 0) {
			for (AgentVO agentVO : AgentGroupAPI.getGroup(monitorUpdateVO
					.getAgentGroupId(), true).getAgents()) {
				AgentNotificationVO notificationVO = new AgentNotificationVO();
				notificationVO.setAgentId(agentVO.getId());
				notificationVO.setMessage(AgentWorker
						.getRequestMessageBytes(monitorReq));

				AgentNotificationWorker.addNotification(connection,
						notificationVO);
			}
		} else {
			AgentNotificationVO notificationVO = new AgentNotificationVO();
			notificationVO.setAgentId(monitorUpdateVO.getAgentId());
			notificationVO.setMessage(AgentWorker
					.getRequestMessageBytes(monitorReq));

			AgentNotificationWorker.addNotification(connection, notificationVO);
		}
	}

	/**
	 * Same delivery rules with a DELETE request and both flags false. The definition XML must
	 * already be on monitorVO, which is why the delete methods load it before removing the row.
	 */
	private static void notifyAgentsForDelete(Connection connection,
			MonitorVO monitorVO) throws DAOException {
		MonitorDefinitionRequest monitorReq = new MonitorDefinitionRequest(
				MonitorDefinitionRequest.MonitorDefRequestType.DELETE, monitorVO.getId(), monitorVO
						.getName(), monitorVO.getStatus(), monitorVO
						.getMonitorType().getCode(), monitorVO
						.getTriggerDefinition(), false, false, monitorVO
						.getMonitorDefinitionXml());

		if (monitorVO.getAgentGroupId() > 0) {
			for (AgentVO agentVO : AgentGroupAPI.getGroup(monitorVO
					.getAgentGroupId(), true).getAgents()) {
				AgentNotificationVO notificationVO = new AgentNotificationVO();
				notificationVO.setAgentId(agentVO.getId());
				notificationVO.setMessage(AgentWorker
						.getRequestMessageBytes(monitorReq));

				AgentNotificationWorker.addNotification(connection,
						notificationVO);
			}
		} else {
			AgentNotificationVO notificationVO = new AgentNotificationVO();
			notificationVO.setAgentId(monitorVO.getAgentId());
			notificationVO.setMessage(AgentWorker
					.getRequestMessageBytes(monitorReq));

			AgentNotificationWorker.addNotification(connection, notificationVO);
		}
	}

	
	/**
	 * Read-only pre-check that tells the caller what an update will need, without writing
	 * anything. It checks only the name and definition.validate; the domain, trigger and password
	 * checks of validateForSave are not run here. The stored definition is decoded and deflated
	 * before it is compared with the incoming one.
	 */
	protected static MonitorUpdateRequirements getRequirementsForUpdate(
			UserSession userSession, MonitorVO monitorVO,
			MonitorDefinition definition) throws ValidationException,
			DAOException, DecodingException {
		if (StringUtilities.isEmpty(monitorVO.getName())) {
			List<Message> messages = new ArrayList<Message>();

			String errorMessage = MonitorMessages.getUIString(
					"error.monitorNameRequired", userSession.getLocale());

			messages.add(new Message(Message.Severity.ERROR, errorMessage));

			throw new ValidationException(messages);
		}

		if (definition instanceof FTPMonitorDefinition) {
			UserVO incomingUserVO = new UserVO();
			incomingUserVO.setId(userSession.getUserId());

			((FTPMonitorDefinition) definition).setUser(incomingUserVO);
		}

		definition.validate(monitorVO.getDomain().getId(),
				monitorVO.getAgentId(), monitorVO.getAgentGroupId());

		MonitorVO monitorIdVO = new MonitorVO();
		monitorIdVO.setId(monitorVO.getId());
		MonitorVO currMonitorDetailsVO = getDetails(userSession, monitorIdVO);
		MonitorVO currMonitorDefinitionVO = getMonitorDefinition(userSession,
				currMonitorDetailsVO);

		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(com.evtenia.ga.core.monitors.runtime.MonitorUtilities.DECODE_ALIAS_MAP);
		MonitorDefinition currDefinition = (MonitorDefinition) decoder
				.decode(currMonitorDefinitionVO.getMonitorDefinitionXml());

		currDefinition.deflateXML();

		MonitorUpdateRequirements requirements = new MonitorUpdateRequirements();

		// A new snapshot is needed only when the incoming status is "A" and either the stored
		// status is "I" or the definition type asks for one. For example, incoming "A" with stored
		// "I" yields true, while incoming "I" always yields false.
		if ("A".equalsIgnoreCase(monitorVO.getStatus())
				&& ("I".equalsIgnoreCase(currMonitorDefinitionVO.getStatus()) || definition
						.requiresNewSnapshot(currDefinition))) {
			requirements.setNewSnapshot(true);
		} else {
			requirements.setNewSnapshot(false);
		}

		if (definition.requiresNewFireTime(currDefinition)) {
			requirements.setNewFireTime(true);
		} else {
			requirements.setNewFireTime(false);
		}

		return requirements;
	}

	
	protected static int getMonitorId(UserSession userSession,
			MonitorVO monitorVO) throws DAOException {
		Connection connection = null;

		try {
			connection = RDBMSDataSource.getConnection();

			return MonitorDAO.getMonitorId(connection, monitorVO);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * Writes one admin log entry inside the caller's transaction. Definition or action XML missing
	 * from the VO is first loaded through the same connection and written back onto the VO. Each
	 * present XML string is decoded with the same alias map used elsewhere in this class. A
	 * difference list is computed only for UPDATE with a previous VO; ADD and DELETE entries are
	 * logged with null changes.
	 */
	private static void insertAdminLogMonitorEntry(Connection connection,
			AdminActionType type, MonitorVO monitorVO,
			MonitorVO prevMonitorVO, UserSession userSession)
			throws DAOException {
		MonitorDefinition definition = null;
		Action action = null;
		XMLBeanDecoder decoder = new XMLBeanDecoder();
		decoder.setConfig(BeanConfig.getDefaultConfig());
		decoder.setAliasMap(com.evtenia.ga.core.monitors.runtime.MonitorUtilities.DECODE_ALIAS_MAP);

		try {
			if (monitorVO.getMonitorDefinitionXml() == null) {
				MonitorVO key = MonitorDAO.getMonitorDefinition(connection,
						monitorVO);
				if (key != null) {
					monitorVO.setMonitorDefinitionXml(key
							.getMonitorDefinitionXml());
				}
			}

			if (monitorVO.getMonitorDefinitionXml() != null) {
				definition = (MonitorDefinition) decoder.decode(monitorVO
						.getMonitorDefinitionXml());
			}

			if (monitorVO.getActionXml() == null) {
				MonitorVO key = null;

				// A missing action row is tolerated: a DAOException whose cause is
				// NoDataFoundException leaves key null and the action stays null. Any other DAO
				// failure is rethrown.
				try {
					key = MonitorDAO.getAction(connection, monitorVO);
				} catch (DAOException de) {
					if (!(de.getCause() instanceof NoDataFoundException)) {
						throw de;
					}
				}

				if (key != null) {
					monitorVO.setActionXml(key.getActionXml());
				}
			}

			if (monitorVO.getActionXml() != null) {
				action = (Action) decoder.decode(monitorVO.getActionXml());
			}

			List<DifferenceResult> changes = null;

			if (prevMonitorVO != null && type == AdminActionType.UPDATE) {
				changes = Comparator.compareMonitors(monitorVO, prevMonitorVO);
			}

			new AdminLogMonitorWorker(type, monitorVO, definition, action,
					userSession).logEvent(connection, changes, userSession
					.getLocale());
		} catch (ParseException pe) {
			throw new AdminLogException(pe);
		} catch (DecodingException de) {
			throw new AdminLogException(de);
		}
	}
}

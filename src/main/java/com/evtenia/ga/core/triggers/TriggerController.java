/*
 * Runs trigger database work through the TriggerDAO, keeping admin logs and the trigger cache in
 * step with it. Writes open a connection with getConnection(false), do the DAO changes and their
 * admin log rows on it, then commit, or roll back and rethrow on DAOException. Most writes refresh
 * TRIGGER_CACHE only after the commit. Reads open a connection, make one DAO call and close it in
 * finally. Search counts matches first, corrects the request's paging offset, then fetches a page
 * only when there is something to show.
 */
package com.evtenia.ga.core.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerDAO;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.triggers.TriggerMessages;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.adminlog.AdminLogTriggerWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible to manage all DB calls for trigger actions
 */
public class TriggerController {

	protected static int save(UserSession userSession, TriggerVO vo) throws DAOException, ValidationException {
		Connection connection = null;
		TriggerVO prevVo = null;
		int id = 0;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		// Checked before any connection opens: a password over 40 characters, e.g. 41, throws
		// ValidationException, and null or empty passwords pass.
		if (!StringUtilities.isEmpty(vo.getPassword()) && vo.getPassword().length() > 40) {
			List<Message> errorMessages = new ArrayList<Message>();
			String msg = TriggerMessages.getSystemString("error.passwordLength");
			errorMessages.add(new Message(Message.Severity.ERROR, msg));
			throw new ValidationException(errorMessages);
		}
		try {
			connection = RDBMSDataSource.getConnection(false);
			AdminActionType adminActionType = null;
			// An id of -1 marks a new trigger; the DAO-assigned id is written back onto vo, so the
			// admin log sees the stored id.
			if (vo.getId() == -1) {
				id = addTrigger(connection, vo);
				vo.setId(id);
				adminActionType = AdminActionType.ADD;
			} else {
				new TriggerVO().setId(vo.getId());
				// The stored state is read before updateTrigger overwrites it, so the log can
				// record what changed.
				prevVo = triggerDAO.getDetails(connection, vo.getId());
				updateTrigger(connection, vo);
				adminActionType = AdminActionType.UPDATE;
			}

			// With no session nothing is logged, though the save still commits.
			if (userSession != null) {
				insertAdminLogTriggerEntry(connection, adminActionType, vo, prevVo, userSession);
			}
			RDBMSDataSource.commit(connection);
			// Refreshed after commit so the cache reloads committed rows.
			SystemWorkerDispatcher.refreshCache(CacheType.TRIGGER_CACHE);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		// Only the insert branch sets id, so an update returns 0.
		return id;
	}

	/**
	 * This method deletes a trigger from the database, renumbers the priorities of
	 * its event type, logs the deletion and refreshes the trigger cache.
	 *
	 * @param - userSession: session used for the admin log entry
	 * @param - vo: Trigger to be deleted
	 * @throws - DAOException
	 */
	protected static int delete(UserSession userSession, TriggerVO vo) throws DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		int success = 0;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// The deletion and the renumbering of the remaining priorities of the same event type
			// share one transaction.
			success = triggerDAO.delete(connection, vo);
			triggerDAO.updatePriorities(connection, vo.getEventTypeID());
			insertAdminLogTriggerEntry(connection, AdminActionType.DELETE, vo, null, userSession);
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		// Reached only when the commit succeeded, because a DAOException rethrown from the catch
		// skips it.
		SystemWorkerDispatcher.refreshCache(CacheType.TRIGGER_CACHE);
		return success;
	}

	/**
	 * The method deletes a list of Triggers in one transaction
	 *
	 * @param userSession
	 * @param list
	 * @return - number of deleted triggers
	 * @throws - DAOException
	 */
	protected static int delete(UserSession userSession, List<TriggerVO> list) throws DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		int totalDeleted = 0;
		try {
			connection = RDBMSDataSource.getConnection(false);
			// Every trigger is deleted, renumbered and logged before the single commit, so one
			// failure rolls back all of them; an empty list commits nothing and returns 0.
			for (TriggerVO vo : list) {
				totalDeleted += triggerDAO.delete(connection, vo);
				triggerDAO.updatePriorities(connection, vo.getEventTypeID());
				insertAdminLogTriggerEntry(connection, AdminActionType.DELETE, vo, null, userSession);
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.TRIGGER_CACHE);
		return totalDeleted;
	}

	/**
	 * The method gets details of a Trigger
	 *
	 * @param triggerId
	 * @return - TriggerVO
	 * @throws - DAOException
	 */
	protected static TriggerVO getDetails(UserSession userSession, int triggerId) throws DAOException {
		Connection connection = null;
		// The empty TriggerVO is always replaced by the DAO result; if the DAO throws, the
		// exception propagates after the connection closes.
		TriggerVO trigger = new TriggerVO();
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		try {
			connection = RDBMSDataSource.getConnection();
			trigger = triggerDAO.getDetails(connection, triggerId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return trigger;
	}

	/**
	 * The method adds an new trigger into the database along with actions and
	 * conditions
	 *
	 * @param - connection
	 * @param - trigger
	 * @return - triggerID
	 * @throws - DAOException
	 */
	private static int addTrigger(Connection connection, TriggerVO vo) throws DAOException {
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		int id = 0;
		// Conditions and the action are stored under the id the insert returned, so the insert
		// must come first.
		id = triggerDAO.insert(connection, vo);
		triggerDAO.insertConditions(connection, id, vo.getConditions());
		triggerDAO.insertAction(connection, id, vo.getAction());
		return id;
	}

	/**
	 * The method updates an existing trigger in the database
	 *
	 * @param - connection
	 * @param - trigger
	 * @throws - DAOException
	 */
	private static void updateTrigger(Connection connection, TriggerVO vo) throws DAOException {
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		triggerDAO.update(connection, vo);
		// Conditions and the action are replaced by deleting and reinserting them, so the stored
		// set always equals the one on vo.
		triggerDAO.deleteConditions(connection, vo.getId());
		triggerDAO.insertConditions(connection, vo.getId(), vo.getConditions());
		triggerDAO.deleteAction(connection, vo.getId());
		triggerDAO.insertAction(connection, vo.getId(), vo.getAction());
	}

	private static void insertAdminLogTriggerEntry(Connection connection, AdminActionType actionType, TriggerVO vo,
			TriggerVO prevVo, UserSession session) throws DAOException {
		List diffs = null;
		// Field differences are computed only for an UPDATE with a previous state; other actions
		// log with null diffs.
		if (prevVo != null && actionType == AdminActionType.UPDATE) {
			diffs = Comparator.compareTriggers(vo, prevVo);
		}
		AdminLogTriggerWorker logWorker = new AdminLogTriggerWorker(actionType, vo, session);
		// session must not be null because its locale is read; callers other than save pass it
		// unchecked.
		logWorker.logEvent(connection, diffs, session.getLocale());
	}

	protected static List<TriggerVO> getTriggersByUser(UserSession userSession, String userName) throws DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		try {
			connection = RDBMSDataSource.getConnection();
			return triggerDAO.getTriggersByUser(connection, userName);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	protected static List<TriggerVO> getTriggersByProjectLocation(UserSession userSession, String location,
			DomainVO domain) throws DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		try {
			connection = RDBMSDataSource.getConnection();
			return triggerDAO.getTriggersByProjectLocation(connection, location, domain);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	protected static List<TriggerVO> getTriggers(int eventTypeId, List<DomainVO> domains) throws DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		try {
			connection = RDBMSDataSource.getConnection();
			return triggerDAO.getTriggers(connection, eventTypeId, domains);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	public static GenericSearchResults<TriggerVO> search(TriggerSearchRequest triggerSearchRequest)
			throws DAOException {
		Connection connection;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		// A failure from opening or closing the connection, or from any step inside, is rethrown
		// wrapped in a DAOException.
		try (Connection connThrower = RDBMSDataSource.getConnection()) {
			connection = connThrower;
			GenericSearchResults<TriggerVO> response = new GenericSearchResults<TriggerVO>();
			int recordCount = triggerDAO.getTriggerCount(connection, triggerSearchRequest.getFilters(),
					triggerSearchRequest.getDomains());
			// The corrected offset is written back into the request, so the caller sees the page
			// that was actually queried.
			triggerSearchRequest.setOffset(LazyDataUtilities.determineProperOffset(recordCount,
					triggerSearchRequest.getItemsPerPage(), triggerSearchRequest.getOffset()));
			// With no matches the DAO is not queried again and the response keeps its default
			// results and total.
			if (recordCount > 0) {
				response.setResults(triggerDAO.getTriggers(connection, triggerSearchRequest.getFilters(),
						triggerSearchRequest.getDomains(), triggerSearchRequest.getOffset(),
						triggerSearchRequest.getItemsPerPage(), triggerSearchRequest.getSortColumn(),
						triggerSearchRequest.getSortOrder()));
				response.setTotalRecords(recordCount);
			}
			return response;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	protected static List<TriggerVO> getTriggersByExecutionOrder(int eventTypeId) throws DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		try {
			connection = RDBMSDataSource.getConnection();
			return triggerDAO.getTriggersByExecutionOrder(connection, eventTypeId);
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
	}

	/**
	 * Applies each priority change of the request in one transaction and fails if
	 * a trigger no longer has its original priority.
	 *
	 * @param userSession
	 * @param request
	 * @throws DAOException
	 * @throws ReorderExecutionException
	 */
	protected static void updateExecutionOrder(UserSession userSession, ReorderExecutionRequest request)
			throws ReorderExecutionException, DAOException {
		Connection connection = null;
		TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
		try {
			connection = RDBMSDataSource.getConnection(false);
			for (ReorderExecutionRequest.ExecutionOrder order : request.getExecutionOrders()) {
				// Changes are applied in request order, each passing the trigger id with its
				// original and new priority.
				int affected = triggerDAO.updatePriority(connection, order.getTrigger().getId(),
						order.getOriginalPriority(), order.getNewPriority());
				// Any count other than exactly one throws ReorderExecutionException, which leaves
				// the loop before the commit and skips the cache refresh.
				if (affected != 1) {
					throw new ReorderExecutionException();
				} else {
					insertAdminLogPriorityChanged(userSession, connection, order.getTrigger(),
							order.getOriginalPriority(), order.getNewPriority());
				}
			}
			RDBMSDataSource.commit(connection);
		}

		catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		SystemWorkerDispatcher.refreshCache(CacheType.TRIGGER_CACHE);
	}

	private static void insertAdminLogPriorityChanged(UserSession userSession, Connection connection, TriggerVO vo,
			int originalPriority, int newPriority) throws DAOException {
		AdminActionType actionType = AdminActionType.UPDATE;
		// The log records only the priority change, from originalPriority to newPriority.
		List diffs = Comparator.compareTriggerPriority(originalPriority, newPriority);
		AdminLogTriggerWorker logWorker = new AdminLogTriggerWorker(actionType, vo, userSession);
		logWorker.logEvent(connection, diffs, false, userSession.getLocale());
	}

	/**
	 * Updates the password stored in the triggers of a user and logs the change
	 * for each affected trigger.
	 *
	 * @param userSession
	 * @param userName
	 * @param password
	 * @return
	 * @throws DAOException
	 */
	protected static int updateUserPassword(UserSession userSession, String userName, String password)
			throws DAOException {
		Connection connection = null;
		int success = 0;
		try {
			TriggerDAO triggerDAO = RDBMSDAOFactory.getInstance().getTriggerDAO();
			connection = RDBMSDataSource.getConnection(false);
			// The acting session's user name is passed along with the target user name and
			// password.
			success = triggerDAO.updateUserPassword(connection, userName, password, userSession.getUserName());
			// Read on the same open transaction, so the query sees this call's uncommitted
			// password update.
			List<TriggerVO> affectedTriggers = triggerDAO.getTriggersByUser(connection, userName);
			for (TriggerVO trigger : affectedTriggers) {
				// Each trigger logs a password-updated difference that takes no arguments, so the
				// new password itself is not passed to the log.
				List diffs = Comparator.triggerPasswordUpdated();
				AdminLogTriggerWorker logWorker = new AdminLogTriggerWorker(AdminActionType.UPDATE, trigger, userSession);
				logWorker.logEvent(connection, diffs, false, userSession.getLocale());
			}
			RDBMSDataSource.commit(connection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(connection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(connection);
		}
		return success;
	}

}

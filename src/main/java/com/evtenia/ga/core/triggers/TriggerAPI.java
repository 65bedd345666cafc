/*
 * Public static facade for trigger management: saving, deleting, lookups, paged search, priority
 * reordering and user password updates. Each method forwards unchanged to TriggerController, so
 * its transactions, admin logging and cache refreshes apply.
 */
package com.evtenia.ga.core.triggers;

import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.util.List;

public class TriggerAPI {

	/**
	 * Returns the new id when the trigger's id is -1, and 0 when an existing trigger is updated.
	 */
	public static int save(UserSession session, TriggerVO trigger) throws DAOException, ValidationException {
		return TriggerController.save(session, trigger);
	}

	public static int delete(UserSession session, TriggerVO trigger) throws DAOException {
		return TriggerController.delete(session, trigger);
	}

	public static int delete(UserSession session, List<TriggerVO> triggers) throws DAOException {
		return TriggerController.delete(session, triggers);
	}

	public static TriggerVO getDetails(UserSession session, int triggerId) throws DAOException {
		return TriggerController.getDetails(session, triggerId);
	}

	public static List<TriggerVO> getTriggersByUser(UserSession session, String userName) throws DAOException {
		return TriggerController.getTriggersByUser(session, userName);
	}

	public static List<TriggerVO> getTriggersByProjectLocation(UserSession session, String location, DomainVO domain)
			throws DAOException {
		return TriggerController.getTriggersByProjectLocation(session, location, domain);
	}

	public static List<TriggerVO> getTriggers(int eventTypeId, List<DomainVO> domains) throws DAOException {
		return TriggerController.getTriggers(eventTypeId, domains);
	}

	public static GenericSearchResults<TriggerVO> search(TriggerSearchRequest request) throws DAOException {
		return TriggerController.search(request);
	}

	/**
	 * The value is passed on as the event type id whose triggers are listed.
	 */
	public static List<TriggerVO> getTriggersByExecutionOrder(int executionOrder) throws DAOException {
		return TriggerController.getTriggersByExecutionOrder(executionOrder);
	}

	/**
	 * Throws ReorderExecutionException when any requested change does not update exactly one row;
	 * changes after it in the request are not attempted.
	 */
	public static void updateExecutionOrder(UserSession session, ReorderExecutionRequest request)
			throws ReorderExecutionException, DAOException {
		TriggerController.updateExecutionOrder(session, request);
	}

	/**
	 * Returns the DAO's update count and logs a password change for each of the user's triggers.
	 */
	public static int updateUserPassword(UserSession session, String userName, String password) throws DAOException {
		return TriggerController.updateUserPassword(session, userName, password);
	}

}

package com.evtenia.ga.ui.admin.action;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for admin actions; the constructor captures the current admin session and a fresh response,
 * so an action must be created on the request thread.
 */
public abstract class AbstractAdminClientAction
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractAdminClientAction.class);

	protected UserSession userSession = null;
	protected AdminClientResponse response = null;

	public AbstractAdminClientAction()
	{
		loadUser();
		// Runs after loadUser, and an override executes before the subclass constructor's fields
		// are assigned.
		loadResponse();
	}

	/**
	 * Executes the action.
	 * 
	 * @return - AdminClientResponse
	 * @throws DAOException
	 */
	protected abstract AdminClientResponse execute() throws DAOException;

	private void loadUser()
	{
		userSession = AdminClientUIUtilities.getAdminUserSession();
	}

	/**
	 * Loads the response for this class. If the subclass must return customized
	 * Response it can override this method.
	 */
	public void loadResponse()
	{
		response = new AdminClientResponse();
	}
}

/*
 * Provides the shared base for web client actions: a subclass builds the action, calls execute(),
 * then reads isSuccessful(). The no-argument constructor captures the current web user and user
 * session from WebClientUIUtilities when the action is created.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWebClientAction {
	protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractWebClientAction.class);
	
	protected WebUserVO webUser = null;
	protected WebUserSession userSession = null;
	protected boolean successful = false;
	
	public AbstractWebClientAction() {
    	loadWebUser();	
	}
	
	/**
	 * This constructor uses the given user and does no lookup, so userSession stays null.
	 */
	public AbstractWebClientAction(WebUserVO webUserParam) {
		webUser = webUserParam;
	}
	
	abstract public void execute();
	

	/**
	 * Stays false unless a subclass sets successful during execute().
	 */
	public boolean isSuccessful() {
		return successful;
	}
	
	private void loadWebUser() {
		webUser = WebClientUIUtilities.getCurrentUser();
		userSession = WebClientUIUtilities.getWebUserSession();
	}

}

/*
 * Adds a lookup of localized text from one message bundle to the base action, for actions that
 * report to the user.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ResourceBundle;

public abstract class AbstractWebClientGoDriveAction extends AbstractWebClientAction {

	public AbstractWebClientGoDriveAction() {
		super();
	}
	
	public AbstractWebClientGoDriveAction(WebUserVO webUserParam) {
		super(webUserParam);
	}
	
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.webclient.godrive.GoDriveWebClientActions";
	
	/**
	 * Loads the bundle again on each call for the browser's locale; ResourceBundle.getString
	 * throws if the key is missing.
	 */
	protected static String getBundleString(String key) {
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
	
}

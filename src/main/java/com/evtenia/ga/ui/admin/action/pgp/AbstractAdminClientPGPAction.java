package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

public abstract class AbstractAdminClientPGPAction extends
		AbstractAdminClientAction {

	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientPGPActions";

	/**
	 * Unlike the monitor bundle lookup, the locale here is always the admin interface locale.
	 */
	protected static String getBundleString( String key ) {
		return ResourceBundle.getBundle( MESSAGE_BUNDLE,
				SystemInfo.getAdminInterfaceLocale() ).getString( key );
	}
}

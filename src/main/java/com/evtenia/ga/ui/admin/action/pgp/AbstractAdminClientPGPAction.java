package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.io.File;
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

	/**
	 * The key ring file typed: a relative path in the home, as the preferences' rings (one of spaces
	 * too); an empty one as it stands, so that it is not taken for the home folder.
	 */
	protected static File keyRingFile( String path ) {
		return "".equals( path ) ? new File( path ) : GAFileUtilities.resolveFile( path );
	}
}

/*
 * Keeps the name of the selected server log file under serverLogPreferences, with a default set
 * when the instance is built.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;

public class ServerLogPreferences extends AbstractXMLBean {

	public static final String	TAG_NAME = "serverLogPreferences";
	
	private String selectedLogFileName = null;
	
	public ServerLogPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public String getSelectedLogFileNameElement() {
		return selectedLogFileName;
	}

	public void setSelectedLogFileNameElement(String selectedLogFile) {
		this.selectedLogFileName = selectedLogFile;
	}
	
	private void loadDefaults() {
		// The default is a fixed base name followed by the global log extension from
		// LogManagerSettings. It is read once, when the constructor runs.
		selectedLogFileName = "goanywhere" + LogManagerSettings.getInstance().getGlobalLogExtension();
	}
	
}

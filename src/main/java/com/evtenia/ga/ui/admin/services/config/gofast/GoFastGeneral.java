/*
 * Supplies the general page for GoFast settings in the preferences UI. It keeps the
 * GoFastServiceSettings object passed to the constructor, gives labels in the current admin
 * language, and returns that same settings object through getSettings so it can be edited.
 */
package com.evtenia.ga.ui.admin.services.config.gofast;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.gofast.GoFastServiceSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

/**
 *  Pojo bean used to edit general settings for a GoFast server.
 */

public class GoFastGeneral extends AbstractPreferencesComponent {

	private GoFastServiceSettings	settings	= null;
	
	public GoFastGeneral(GoFastServiceSettings settings) {
		this.settings = settings;
	}

	public String getDisplayString() {
		return ServiceConfigMessages.getUIString("label.general", AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.gofast.general", AdminClientUIUtilities.getCurrentLanguage());
	}

	public void validate()
	  throws ValidationException {
	}

	/**
	 * Fixed identifier that sets this component apart from the gofastListenerConfig and
	 * gofastServerConfig components.
	 */
	public String getComponentType() {
		return "gofastGeneralSettings"; //$NON-NLS-1$
	}

	public GoFastServiceSettings getSettings() {
		return settings;
	}
}

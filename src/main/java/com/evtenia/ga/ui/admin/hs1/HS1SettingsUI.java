/*
 * Read-only display view over an HS1SettingsBE that passes the HS1 bundle name to UIWrapperVO; its
 * getters delegate to the wrapped settings, and the ForDisplay methods turn flags and codes into
 * translated labels.
 */
package com.evtenia.ga.ui.admin.hs1;

import com.evtenia.ga.core.hs1.settings.HS1SettingsBE;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

public class HS1SettingsUI extends UIWrapperVO {
	private static final long serialVersionUID = 6276688250863063961L;
	
	private HS1SettingsBE settings = null;
	
	/**
	 * settings must not be null, since every getter dereferences it.
	 */
	public HS1SettingsUI(HS1SettingsBE settings) {
		super(HS1AdminUIMessages.BUNDLE);
		this.settings = settings;
	}
	
	public boolean isEnabled() {
		return settings.isEnabled();
	}
	
	public String getRegistrationKeyID() {
		return settings.getRegistrationKeyID();
	}
	
	public String getHomeDirectory() {
		return settings.getHomeDirectory();
	}
	
	public boolean isRestrictedToHomeDirectory() {
		return settings.isRestrictedToHomeDir();
	}
	
	public String getRestrictedToHomeDirectoryForDisplay() {
		if (isRestrictedToHomeDirectory()) {
			return HS1AdminUIMessages.getUIString("text.yes");
		}
		return HS1AdminUIMessages.getUIString("text.no");
	}
	
	public int getFilePermissions() {
		return settings.getFilePermissions();
	}

	public String getFilePermissionsForDisplay() {
		String text = "";
		// Code 1 shows the read-only label, 3 the read/write label, and any other code an empty
		// string.
		switch (getFilePermissions()) {
			case 1:
				text = HS1AdminUIMessages.getUIString("label.readOnly");
				break;
			case 3:
				text = HS1AdminUIMessages.getUIString("label.readWrite");
				break;
		}
		return text;
	}
}

/*
 * Mutable holder for HS1 settings as handed to callers by HS1SettingsDelegate.get, which fills
 * every field from the stored HS1SettingsVO.
 */
package com.evtenia.ga.core.hs1.settings;

public class HS1SettingsBE {
	
	private boolean enabled;
	private String registrationKeyID;
	private String homeDirectory;
	private boolean restrictedToHomeDir;
	private int filePermissions;
	
	/**
	 * The defaults are disabled, no key ID or home directory, not restricted and permissions 0;
	 * the delegate overwrites each of them when mapping.
	 */
	public HS1SettingsBE() {
		
		super();
			
		enabled = false;
		registrationKeyID = null;
		homeDirectory = null;
		restrictedToHomeDir = false;
		filePermissions = 0;
	}

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public String getRegistrationKeyID() { return registrationKeyID; }
	/**
	 * The parameter is named registrationKey, but the delegate passes the key ID from the settings
	 * record here.
	 */
	public void setRegistrationKeyID(String registrationKey) { this.registrationKeyID = registrationKey; }

	public String getHomeDirectory() { return homeDirectory; }
	public void setHomeDirectory(String homeDirectory) { this.homeDirectory = homeDirectory; }
	
	public boolean isRestrictedToHomeDir() { return restrictedToHomeDir; }
	public void setRestrictedToHomeDir(boolean restrictedToHomeDir) { this.restrictedToHomeDir = restrictedToHomeDir; }
	
	public int getFilePermissions() { return filePermissions; }
	public void setFilePermissions(int filePermissions) { this.filePermissions = filePermissions; }

}

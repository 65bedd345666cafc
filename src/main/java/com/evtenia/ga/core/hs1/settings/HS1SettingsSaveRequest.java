/*
 * Input for HS1SettingsDelegate.save, carrying only the editable HS1 settings: home directory,
 * restriction flag and file permissions.
 */
package com.evtenia.ga.core.hs1.settings;

public class HS1SettingsSaveRequest {
	
	private String homeDirectory;
	private boolean restrictedToHomeDir;
	private int filePermissions;

	/**
	 * With these defaults, a request whose setters were never called saves a null home directory,
	 * no restriction and permissions 0.
	 */
	public HS1SettingsSaveRequest() {
		
		super();
			
		homeDirectory = null;
		restrictedToHomeDir = false;
		filePermissions = 0;
	}
	
	public String getHomeDirectory() { return homeDirectory; }
	public void setHomeDirectory(String homeDirectory) { this.homeDirectory = homeDirectory; }
	
	public boolean isRestrictedToHomeDir() { return restrictedToHomeDir; }
	public void setRestrictedToHomeDir(boolean restrictedToHomeDir) { this.restrictedToHomeDir = restrictedToHomeDir; }
	
	public int getFilePermissions() { return filePermissions; }
	public void setFilePermissions(int filePermissions) { this.filePermissions = filePermissions; }
}

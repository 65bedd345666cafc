/*
 * Mutable holder for one snapshot of HS1 settings, filled by the cache from stored values and read
 * on the save path for comparison and writing.
 */
package com.evtenia.ga.service.data.setting.hs1;

public class HS1SettingsVO {
    /**
     * These defaults stand for any setting absent from the database, since the cache starts each
     * load from a fresh object.
     */
    private boolean enabled = false;
    private String registrationKeyID = null;
    private String homeDirectory = null;
    private boolean restrictedToHomeDir = false;
    /**
     * Set by Integer.parseInt on the stored string, so any int is accepted with no range check.
     */
    private int filePermissions = 0;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRegistrationKeyID() {
        return registrationKeyID;
    }

    public void setRegistrationKeyID(String registrationKeyID) {
        this.registrationKeyID = registrationKeyID;
    }

    public String getHomeDirectory() {
        return homeDirectory;
    }

    public void setHomeDirectory(String homeDirectory) {
        this.homeDirectory = homeDirectory;
    }

    public boolean isRestrictedToHomeDir() {
        return restrictedToHomeDir;
    }

    public void setRestrictedToHomeDir(boolean restrictedToHomeDir) {
        this.restrictedToHomeDir = restrictedToHomeDir;
    }

    public int getFilePermissions() {
        return filePermissions;
    }

    public void setFilePermissions(int filePermissions) {
        this.filePermissions = filePermissions;
    }
}

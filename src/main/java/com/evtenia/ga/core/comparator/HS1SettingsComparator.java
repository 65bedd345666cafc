/*
 * Compares the home directory, directory restriction and file permission settings of two HS1
 * settings objects, using labels from a resource bundle named after this class. Raw values are
 * first turned into option names so the report shows readable text, and a custom path is compared
 * on its own row.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.ga.service.data.setting.hs1.HS1SettingsVO;

import java.util.List;
import java.util.ResourceBundle;

public class HS1SettingsComparator extends GenericComparator {
	
	private HS1SettingsVO oldSettings = null;
	private HS1SettingsVO newSettings = null;
	
	public HS1SettingsComparator(HS1SettingsVO newSettings, HS1SettingsVO oldSettings){
		this.newSettings = newSettings;
		this.oldSettings = oldSettings;
	}
	
	@Override
	public List<DifferenceResult> compare() {
		checkField("label.homeDirectory", getHomeDirectorySettingString(newSettings.getHomeDirectory()), getHomeDirectorySettingString(oldSettings.getHomeDirectory()));
		checkField("label.homedir.other", getHomeDirectoryPathString(newSettings.getHomeDirectory()), getHomeDirectoryPathString(oldSettings.getHomeDirectory()));
		checkField("label.restrictedToHomeDir", newSettings.isRestrictedToHomeDir(), oldSettings.isRestrictedToHomeDir());
		checkField("label.filePermissions", getFilePermissionString(newSettings.getFilePermissions()), getFilePermissionString(oldSettings.getFilePermissions()));
		return compareResults;
	}
	
	/**
	 * A permission value of 3 reads as read/write. Every other value, including 0, reads as read
	 * only.
	 */
	private String getFilePermissionString(int filePermission) {
		String label = getBundleString("option.homedirperm.r");
		if (filePermission == 3) {
			label = getBundleString("option.homedirperm.rw");
		}
		return label;
	}
	
	/**
	 * An "other" value gives the other label. Otherwise DEFAULT or DOCROOT are matched ignoring
	 * case, and anything else leaves an empty label.
	 */
	private String getHomeDirectorySettingString(String newHomeDir) {
		String label = "";
		if (HomeDirectory.isOther(newHomeDir)) {
			label = getBundleString("option.homedir.other");
		}
		else {
			if (newHomeDir.equalsIgnoreCase(HomeDirectory.DEFAULT)) {
				label = getBundleString("option.homedir.docuser");
			}
			else if (newHomeDir.equalsIgnoreCase(HomeDirectory.DOCROOT)) {
				label = getBundleString("option.homedir.docroot");
			}
		}
		return label;
	}
	
	private String getHomeDirectoryPathString(String newHomeDir) {
		//simply return home dir and the Compare class will handle the actual compare
		String path = "";
		// Only an "other" directory carries a path, so the path row compares two empty strings
		// when both sides use a predefined directory.
		if (HomeDirectory.isOther(newHomeDir)) {
			path = newHomeDir;
		}
		return path;
	}
	
	@Override
	public String getBundleString(String name) {
		// The locale is the system log locale, read from the current settings on each call.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.HS1SettingsComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(name);
	}
}

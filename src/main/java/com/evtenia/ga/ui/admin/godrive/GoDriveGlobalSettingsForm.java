/*
 * Backs the drive global settings page. init works on a clone of the shared settings instance and
 * on the storage volume, and keeps a clone of the volume, its starting path and a snapshot of the
 * e-mail notification settings as baselines. save runs validate. If the volume path changed, it
 * raises a warning flag and waits for confirmSave or confirmCancel; otherwise it goes straight to
 * saveSettings. saveSettings persists settings and volume together, reinitialises the notification
 * engine only when the notification snapshot differs, and refreshes the baselines. The SaveHandler
 * methods let a navigation guard check for pending edits and save before leaving, returning either
 * this page's outcome or the stored navigateTo path.
 */
package com.evtenia.ga.ui.admin.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.TimeOfDayUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.ProtectionLevel;
import com.evtenia.ga.core.godrive.email.EmailNotificationEngine;
import com.evtenia.ga.core.godrive.email.EmailNotificationInterval;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveGlobalSettingsForm implements SaveHandler {

	private static Logger LOGGER = LoggerFactory.getLogger(GoDriveGlobalSettingsForm.class);

	/**
	 * The settings field holds the page's clone of the shared settings, and volume is the volume
	 * the page edits. originalVolume is passed alongside volume to settings.save and is re-cloned
	 * after every successful save.
	 */
	private GoDriveSettings settings = null;
	private GoDriveVolumeVO volume = null;
	private GoDriveVolumeVO originalVolume = null;
	/**
	 * Starting path of the volume, compared case-insensitively in save to decide whether the
	 * path-change warning is needed.
	 */
	private String oldVolumePath = null;
	/**
	 * Drives the path-change confirmation dialog. It is set by save and cleared by confirmSave or
	 * confirmCancel.
	 */
	private boolean showWarning = false;

	private List<SelectItem> availableNotificationIntervals = null;
	/**
	 * Snapshot of the notification settings from the last load or save. A change against it
	 * triggers a notification engine reinit.
	 */
	private Properties oldEmailNotificationSettings = null;

	/**
	 * When false at save time, the settings are switched to unlimited revisions before persisting.
	 */
	private boolean revisionsLimited = false;

	private boolean changesMade = false;
	private String navigateTo = null;

	private List<SelectItem> availableLinkProtectionLevels = null;

	/**
	 * Set initial java bean properties (settings)
	 */
	@PostConstruct
	public void init() {
		// Any failure here is reported and logged, and the fields assigned after the failing step
		// stay null.
		try {
			settings = (GoDriveSettings) GoDriveSettings.getInstance().clone();
			oldEmailNotificationSettings = getEmailNotificationSettings(settings);
			volume = GoDriveAPI.getVolume();
			oldVolumePath = volume.getPath();
			originalVolume = (GoDriveVolumeVO) volume.clone();
			revisionsLimited = settings.isRevisionsLimited();
		} catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error("Error initializing GoDrive Settings", e);
		}
	}

	/**
	 * Save the settings
	 * 
	 * @return outcome
	 */
	public String save() {
		// Validate
		if (!validate()) {
			return null;
		}
		// A path change needs explicit confirmation, so null keeps the page open with the warning
		// shown. The check ignores case, so "D:\Data" to "d:\data" counts as unchanged.
		if (!oldVolumePath.equalsIgnoreCase(volume.getPath())) {
			showWarning = true;
			return null;
		}

		return saveSettingsWithNavigation();
	}

	/**
	 * Does not validate again; it relies on the save call that raised the warning having already
	 * passed validate.
	 */
	public String confirmSave() {
		showWarning = false;
		return saveSettingsWithNavigation();
	}

	public String confirmCancel() {
		showWarning = false;
		return null;
	}

	private String saveSettingsWithNavigation() {
		// On success it clears changesMade and returns the pending navigation path if set,
		// otherwise this page's outcome.
		if (!saveSettings()) {
			return null;
		}
		changesMade = false;
		if (!StringUtilities.isEmpty(navigateTo))
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		else
			return "goDriveGlobalSettings";
	}

	private boolean saveSettings() {
		boolean saved = false;
		try {
			// Save
			if (!revisionsLimited) {
				settings.setRevisionsUnlimited();
			}
			settings.save(volume, originalVolume);
			saved = true;

			// If Email Notification settings changed, reinitialize
			// EmailNotificationEngine
			Properties emailNotificationSettings = getEmailNotificationSettings(GoDriveSettings.getInstance());
			if (!oldEmailNotificationSettings.equals(emailNotificationSettings)) {
				EmailNotificationEngine.getInstance().reinit();
				oldEmailNotificationSettings = emailNotificationSettings;
			}
			UIUtilities.addInfo(getBundleString("info.settingsUpdated"));
			oldVolumePath = volume.getPath();
			// Refreshing both baselines means a later save compares against what was just stored.
			// A clone failure is only printed, and the save still counts as done.
			try {
				originalVolume = (GoDriveVolumeVO) volume.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		} catch (DAOException ex) {
			UIUtilities.addError(ex);
			LOGGER.error(ex.getMessage(), ex);
		}
		return saved;
	}

	public String getConfirmMessage() {
		return getBundleString("dialog.pathchanged.message");
	}

	/**
	 * Get the settings
	 * 
	 * @return GoDriveSettings
	 */

	public GoDriveSettings getSettings() {
		return settings;
	}

	/**
	 * Validate the settings
	 * 
	 * @return true if the settings are valid
	 */
	public boolean validate() {
		// Errors are collected in isValid so most problems are shown together. The link-expiration
		// checks at the end instead return false on their first failure.
		boolean isValid = true;
		// If GoDrive is enabled, validate the index and data directories
		if (settings.isEnabled()) {
			if (!SystemUtilities.validateSharedFolder(false, false, false, false, false,
					DPASettings.getCurrentSettings().getIndexDirectorySetting())) {
				UIUtilities.addError(getBundleString("error.godrive.indexdirectory.invalid"));
				isValid = false;
			}

			// Stays false for an empty path or a failed path check, and the else branch below then
			// marks the form invalid.
			boolean isDirectoryValid = false;

			// validate path
			if (!StringUtilities.isEmpty(volume.getPath()))
				if (!ResourcePathUtilities.validateFilePath("dataDirectory", volume.getPath())) {
					UIUtilities.addError(MessageFormat.format(
							CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
							volume.getPath()));
				} else {
					// The data directory must be readable and writable and is created if missing;
					// on failure the wrapper below adds the error message.
					isDirectoryValid = validateSharedFolder(true, true, false, false, true, "GoDrive Directory",
							volume.getPath());
				}

			// validate connection
			if (isDirectoryValid) {
				try {
					BaseFile dri = FileSystemUtilities.resolveLocalOrNetworkFile(-1, volume.getPath());
					// A missing directory is created along with any missing parents. An exception
					// from resolving the path is reported as a connection failure.
					if (!dri.exists()) {
						// if file does not exist then try creating new (nested
						// too)
						if (!dri.mkdirs()) {
							UIUtilities.addError(
									MessageFormat.format(getBundleString("error.failedGoDriveDir"), volume.getPath()));
							isValid = false;
						}
					}

				} catch (Exception ex) {
					UIUtilities.addError(MessageFormat
							.format(getBundleString("error.failedGoDriveDirConnection"), volume.getPath(), ex.getMessage()));
					LOGGER.error(ex.getMessage(), ex);
					isValid = false;
				}

			} else {
				isValid = false;
			}
		}

		// Validate the notification configuration
		if (settings.isEmailNotificationsEnabled()) {
			EmailNotificationInterval interval = settings.getEmailNotificationInterval();
			// Time 1 is needed for once- and twice-daily intervals, and time 2 only for twice
			// daily. The two times must also differ when both are set for twice daily.
			if (settings.getEmailNotificationTime1() == null && (interval == EmailNotificationInterval.ONCE_DAILY
					|| interval == EmailNotificationInterval.TWICE_DAILY)) {
				UIUtilities.addError(getBundleString("error.notificationTime1Required"));
				isValid = false;
			}
			if (settings.getEmailNotificationTime2() == null && interval == EmailNotificationInterval.TWICE_DAILY) {
				UIUtilities.addError(getBundleString("error.notificationTime2Required"));
				isValid = false;
			}
			if (settings.getEmailNotificationTime1() != null && settings.getEmailNotificationTime2() != null
					&& interval == EmailNotificationInterval.TWICE_DAILY
					&& settings.getEmailNotificationTime1().equals(settings.getEmailNotificationTime2())) {
				UIUtilities.addError(getBundleString("error.notificationTimeSame"));
				isValid = false;
			}
		}

		// Validate offline file access
		if (settings.getDeviceSettings().isOfflineAccessEnabled()) {
			// Both the offline time limit and the password reverification interval must be in
			// 1..99 inclusive, so 0 or 100 is rejected. The second check applies only when a
			// password is required and reverification is on.
			if (settings.getDeviceSettings().isOfflineAccessLimited())
				if (settings.getDeviceSettings().getOfflineAccessLimitValue() < 1
						|| settings.getDeviceSettings().getOfflineAccessLimitValue() > 99) {
					UIUtilities.addError(getBundleString("error.godrive.offline.time.limit"));
					isValid = false;
				}

			if (settings.getDeviceSettings().isOfflineAccessPasswordRequired()
					&& settings.getDeviceSettings().isOfflineAccessPasswordReverification())
				if ((settings.getDeviceSettings().getOfflineAccessPasswordReverificationValue() < 1)
						|| settings.getDeviceSettings().getOfflineAccessPasswordReverificationValue() > 99) {
					UIUtilities.addError(getBundleString("error.godrive.offline.reverify.interval"));
					isValid = false;
				}
		}

		if (settings.isMediaViewerEnabled()) {
			if (settings.getAllowedMediaViewerTypes().isEmpty()) {
				UIUtilities.addError(getBundleString("error.noSelectedFileTypesMediaViewer"));
				isValid = false;
			}
		}

		if (settings.isThumbnailsEnabled()) {
			if (settings.getAllowedThumbnailTypes().isEmpty()) {
				UIUtilities.addError(getBundleString("error.noSelectedFileTypesThumbnails"));
				isValid = false;
			}
		}
		
		if (settings.isLinksEnabled()) {
			// Validate default protection level is one of the enabled protection levels
			if (!settings.getLinkEnabledProtectionLevels().contains(settings.getDefaultLinkProtectionLevel())) {
				UIUtilities.addError(getBundleString("error.link.defaultProtectionLevelNotEnabled"));
				isValid = false;
			}
			
			if (settings.isEnforceLinkExpirationRange()) {
				int min = settings.getLinkExpirationMin();
				int max = settings.getLinkExpirationMax();
				
				// Validate min <= max
				if (min > max) {
					UIUtilities.addError(getBundleString("error.link.invalidExpirationRange"));
					return false;
				}
	
				// Validate default is not empty
				String defaultString = settings.getDefaultLinkExpiration();
				if (StringUtilities.isEmpty(defaultString)) {
					UIUtilities.addError(getBundleString("error.link.expirationDefaultRequired"));
					return false;
				}
				
				// Validate default is a number
				int defaultInt = 0;
				try {
					defaultInt = Integer.parseInt(defaultString);
				} catch (NumberFormatException e) {
					UIUtilities.addError(getBundleString("error.link.invalidExpirationDefaultNumber"));
					return false;
				}
				
				// Validate default is within range
				if (defaultInt < min || defaultInt > max) {
					UIUtilities.addError(getBundleString("error.link.invalidExpirationDefault"));
					return false;
				}
			}
		}

		return isValid;
	}

	/**
	 * Wraps the shared-folder check so that a failure adds an error naming the folder type and
	 * path.
	 */
	private boolean validateSharedFolder(boolean readAccessNeeded, boolean writeAccessNeeded,
			boolean checkIfFileExists, boolean checkIfFileIsDirectory, boolean createIfNotExist, String folderType,
			String path) {

		if (SystemUtilities.validateSharedFolder(readAccessNeeded, writeAccessNeeded, checkIfFileExists,
				checkIfFileIsDirectory, createIfNotExist, path))
			return true;

		UIUtilities.addError(MessageFormat.format(getBundleString("error.folderNotAbsolute"), folderType, path));
		return false;

	}

	/**
	 * 
	 * @return List<SelectItem>
	 */
	public List<SelectItem> getAvailableNotificationIntervals() {
		// Built once and cached, so the labels use the language that was current on the first
		// call.
		if (availableNotificationIntervals == null) {
			availableNotificationIntervals = new ArrayList<>();
			for (EmailNotificationInterval val : EmailNotificationInterval.values()) {
				SelectItem item = new SelectItem(val.getCode(),
						val.getLabel(AdminClientUIUtilities.getCurrentLanguage()));
				availableNotificationIntervals.add(item);
			}
		}

		return availableNotificationIntervals;
	}

	/**
	 * Determine if the first notification time box is rendered
	 *
	 * @return boolean true if the interval is once a day or twice a day
	 */
	public boolean isFirstNotificationTimeRendered() {
		EmailNotificationInterval emailNotificationInterval = settings.getEmailNotificationInterval();
		if (emailNotificationInterval == EmailNotificationInterval.ONCE_DAILY
				|| emailNotificationInterval == EmailNotificationInterval.TWICE_DAILY) {
			return true;
		}

		return false;
	}

	/**
	 * Determine if the second notification time box is rendered
	 *
	 * @return boolean true if the interval is twice a day
	 */
	public boolean isSecondNotificationTimeRendered() {
		return settings.getEmailNotificationInterval() == EmailNotificationInterval.TWICE_DAILY;
	}

	public GoDriveVolumeVO getVolume() {
		return volume;
	}

	public void setVolume(GoDriveVolumeVO volume) {
		this.volume = volume;
	}

	public boolean isRevisionsLimited() {
		return revisionsLimited;
	}

	public void setRevisionsLimited(boolean revisionsLimited) {
		// When revisions become limited and the stored maximum is negative, it is raised to 1 so
		// the field starts at a valid value.
		this.revisionsLimited = revisionsLimited;
		if (revisionsLimited && settings.getMaxRevisions() < 0) {
			settings.setMaxRevisions(1);
		}
	}

	public boolean isShowWarning() {
		return showWarning;
	}

	public void setShowWarning(boolean showWarning) {
		this.showWarning = showWarning;
	}

	private Properties getEmailNotificationSettings(GoDriveSettings notifSettings) {
		// Stores the four notification values as strings so that equals in saveSettings compares
		// them by value.
		Properties emailNotificationSettings = new Properties();
		emailNotificationSettings.setProperty("enabled", String.valueOf(notifSettings.isEmailNotificationsEnabled()));
		emailNotificationSettings.setProperty("interval", notifSettings.getEmailNotificationIntervalCode());
		emailNotificationSettings.setProperty("time1",
				TimeOfDayUtilities.convertDateToString(notifSettings.getEmailNotificationTime1()));
		emailNotificationSettings.setProperty("time2",
				TimeOfDayUtilities.convertDateToString(notifSettings.getEmailNotificationTime2()));

		return emailNotificationSettings;
	}
	
	public List<SelectItem> getAvailableLinkProtectionLevels() {
		// Two choices, URL and password protection, cached after the first call.
		if (availableLinkProtectionLevels == null) {
			availableLinkProtectionLevels = new ArrayList<>(2);
			availableLinkProtectionLevels.add(new SelectItem(ProtectionLevel.URL.getCode(), getBundleString("option.protectionLevel.url")));
			availableLinkProtectionLevels.add(new SelectItem(ProtectionLevel.PASSWORD.getCode(), getBundleString("option.protectionLevel.password")));
		}
		return availableLinkProtectionLevels;
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	@Override
	public String saveRedirect() {
		// When save is stopped by the path-change warning it returns null, so this reports not
		// saved, re-renders the form and tells the client not to continue.
		boolean saved = save() != null;
		if (saved) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("GoDriveGlobal");
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		return "goDriveGlobalSettings";
	}

	public boolean isDataDirectoryDisabled() {
		// In restricted mode the data directory field is disabled.
		return SystemInfo.isRestrictedMode();
	}

	private static String getBundleString(String key) {
		// Looks up the page's resource bundle on every call in the current user's language.
		return ResourceBundle
				.getBundle("com.evtenia.ga.ui.admin.godrive.GoDriveGlobalSettings",
						AdminClientUIUtilities.getCurrentLanguage())
				.getString(key);
	}
}

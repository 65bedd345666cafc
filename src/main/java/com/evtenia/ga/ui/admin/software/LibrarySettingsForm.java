/*
 * Backs an admin form that edits the library directory on a private clone of the stored library
 * settings, validates it and saves it. initialize loads the clone once and fills in the default
 * directory when none is set; the page then edits the object returned by getSettings. update runs
 * validateSettings before saving; validateSettings checks the path format, shared-folder read
 * access, and that the directory exists or can be created. After a successful save, update passes
 * to finishUpdate for the info message and the navigation outcome. saveRedirect is the
 * save-before-leaving entry point and reports success to the client through the continueNav
 * callback parameter.
 */
package com.evtenia.ga.ui.admin.software;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.settings.LibrarySettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibrarySettingsForm implements Serializable, SaveHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(LibrarySettingsForm.class);

	private static final long serialVersionUID = -1859391195492698622L;
	/**
	 * Return target set by the caller; when non-empty, finishUpdate resolves it into the outcome
	 * instead of the library page.
	 */
	private String navigateTo = null;
	/**
	 * True while edits are unsaved: set when the default directory is filled in or by
	 * changesMade(), and cleared after a successful save.
	 */
	private boolean changesMade = false;
	/**
	 * Decides in saveRedirect whether to skip saving and only run finishUpdate; finishUpdate
	 * resets it to false when it falls back to the library page.
	 */
	private boolean redirecting = false;
	private LibrarySettings settings = null;
	/**
	 * Guards initialize so repeated calls keep the edited clone rather than reloading it; it is
	 * set even when loading fails, so settings then stays null.
	 */
	private boolean initialized = false;

	public LibrarySettingsForm() {
	}

	public void initialize() {
		if (!initialized) {
			try {
				// Works on a clone so edits do not reach the stored settings until
				// saveLibrarySettings is called.
				settings = (LibrarySettings)SettingsAPI.getLibrarySettings().clone();
				if (StringUtilities.isEmpty(settings.getLibraryDirectorySetting())) {
					settings.setLibraryDirectorySetting(settings.getDefaultLibraryDirectory());
					// Filling in the default counts as an unsaved change, so the page treats it as
					// needing a save.
					changesMade = true;
				}
			} catch (Exception ex) {
				LOGGER.error("Error cloning settings", ex);
				UIUtilities.addError("Unable to load settings");
			}
			initialized = true;
		}
	}

	public LibrarySettings getSettings() {
		return settings;
	}

	/**
	 * Returns false on an empty directory without adding any message; otherwise each failing check
	 * adds its own error. Only a directory that passes the path and shared-folder checks is
	 * resolved and created if absent.
	 */
	private boolean validateSettings() {
		boolean ret = true;
		if (!StringUtilities.isEmpty(settings.getLibraryDirectorySetting())) {
			if (!ResourcePathUtilities.validateFilePath("libraryDirectory", settings.getLibraryDirectorySetting())) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
						new Object[] { settings.getLibraryDirectorySetting() }));
				ret = false;
			} else {
				// Checks read access only; the other four permission flags are false.
				ret = validateSharedFolder(true, false, false, false, false, settings.getLibraryDirectorySetting());
			}
		} else {
			ret = false;
		}
		if (ret) {
			try {
				ServiceFile ff = ServiceFileSystemUtilities.resolveFile(settings.getLibraryDirectorySetting(), null);
				// mkdirs runs only when the directory does not exist, and a false result from it
				// fails validation.
				if (!ff.exists() && !ff.mkdirs()) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDir"),
							new Object[] { settings.getLibraryDirectorySetting() }));
					ret = false;
				}
			} catch (FileSystemException ex) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDirConnection"),
						new Object[] { settings.getLibraryDirectorySetting(), ex.getMessage() }));
				LOGGER.error(ex.getMessage(), ex);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Delegates to SystemUtilities and on failure adds the not-absolute-folder message naming the
	 * folder.
	 */
	private boolean validateSharedFolder(boolean canRead, boolean canWrite, boolean canDelete, boolean canCreate,
			boolean canChangeDirectory, String folder) {
		if (SystemUtilities.validateSharedFolder(canRead, canWrite, canDelete, canCreate, canChangeDirectory,
				folder)) {
			return true;
		}
		UIUtilities.addError(MessageFormat.format(getBundleString("error.folderNotAbsolute"), new Object[] { folder }));
		return false;
	}

	/**
	 * Returns null to stay on the page when validation or the save fails; a DAO error is logged
	 * and shown.
	 */
	public String update() {
		if (!validateSettings()) {
			return null;
		}
		try {
			SettingsAPI.saveLibrarySettings(AdminClientUIUtilities.getCurrentUserVO(), settings,
					AdminClientUIUtilities.getAdminUserSession());
			// Cleared only after the save succeeds, so a failed save keeps the form marked as
			// changed.
			changesMade = false;
			return finishUpdate();
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			UIUtilities.addError(ex);
		}
		return null;
	}

	public String finishUpdate() {
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.settingsUpdated"),
				new Object[] { "GoAnywhere" }));
		// A non-empty navigateTo takes precedence over the default library page outcome.
		if (!StringUtilities.isEmpty(this.navigateTo)) {
			return SaveHandlerUtilities.getReturnPath(this.navigateTo);
		}
		this.redirecting = false;
		return "softwareLibrary";
	}

	public boolean isChangesMade() {
		return this.changesMade;
	}

	public void changesMade() {
		this.changesMade = true;
	}

	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	public String getNavigateTo() {
		return this.navigateTo;
	}

	/**
	 * With redirecting false this saves first; ok is true only if a non-null outcome came back,
	 * and only then are the queued messages copied to the session. The outcome is the library page
	 * either way, and the client decides from continueNav whether to continue.
	 */
	public String saveRedirect() {
		boolean ok = false;
		if (this.redirecting) {
			ok = finishUpdate() != null;
		} else {
			ok = update() != null;
		}
		if (ok) {
			SaveHandlerUtilities.addMessagesToSession();
		}
		UIUtilities.addCallbackParam("continueNav", Boolean.valueOf(ok));
		return "softwareLibrary";
	}

	/**
	 * The directory field is disabled whenever the system runs in restricted mode.
	 */
	public boolean isLibraryDirectoryDisabled() {
		return SystemInfo.isRestrictedMode();
	}

	/**
	 * Looks up the key in the form's own bundle for the current admin language.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.software.LibrarySettings",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}

/*
 * Backs the form that edits the HS1 settings: the constructor runs loadSettings to copy the stored
 * settings into bean fields, the page edits them through the getters and setters, and save turns
 * them back into an HS1SettingsSaveRequest. The home directory is held as one of the HomeDirectory
 * constants plus a separate free path, which createSaveRequest folds back into one value. Failures
 * become page error messages, not exceptions, and the SaveHandler methods report navigation using
 * changesMade and navigateTo.
 */
package com.evtenia.ga.ui.admin.hs1;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.ga.core.BusinessException;
import com.evtenia.ga.core.UnauthorizedActionException;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.hs1.settings.HS1SettingsBE;
import com.evtenia.ga.core.hs1.settings.HS1SettingsSaveRequest;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditHS1SettingsForm implements SaveHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(EditHS1SettingsForm.class);
	private boolean changesMade = false;
	private boolean redirecting = false;
	/**
	 * Set through setNavigateTo; when non-empty, finishUpdate returns its path instead of the view
	 * page.
	 */
	private String navigateTo = null;
	
    /**
     * Holds one of the HomeDirectory constants while editing; for a custom location this is OTHER
     * and the location itself sits in homeDirectoryPath.
     */
    private String homeDirectory = null;
    private String homeDirectoryPath = null;
	private boolean restrictedToHomeDir = false;
    // 1 = read only, 3 = read/write
    private int filePermissions = 3;
	
    public EditHS1SettingsForm() {
		loadSettings();
	}

	public void loadSettings() {
        try {
			HS1SettingsBE settings = HS1API.getSettings(AdminClientUIUtilities.getAdminUserSession());
			homeDirectory = settings.getHomeDirectory();
			// An empty stored value shows as DEFAULT; a value that HomeDirectory.isOther accepts,
			// such as /data/share, moves into homeDirectoryPath and the selector shows OTHER.
			if (StringUtilities.isEmpty(homeDirectory)) {
				homeDirectory = HomeDirectory.DEFAULT;
			} else if (HomeDirectory.isOther(homeDirectory)) {
				homeDirectoryPath = homeDirectory;
				homeDirectory = HomeDirectory.OTHER;
			}
			restrictedToHomeDir = settings.isRestrictedToHomeDir();
			filePermissions = settings.getFilePermissions();
		} catch (UnauthorizedActionException e) {
			// On refusal the fields keep their initial values (no home directory, not restricted,
			// read/write) and an error message is shown.
			handleUnauthorizedAction(e);
		}
	}
	
	public String save() {
		try {
            HS1SettingsSaveRequest request = createSaveRequest();
            HS1API.saveSettings(AdminClientUIUtilities.getAdminUserSession(), request);
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
			return null;
		} catch (Exception e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
		return finishUpdate();
	}
    
    private HS1SettingsSaveRequest createSaveRequest() throws Exception {
        HS1SettingsSaveRequest request = new HS1SettingsSaveRequest();
		// Only the OTHER choice is rewritten: a non-empty path must pass validateFilePath, while
		// an empty path is sent as it is.
		if (HomeDirectory.OTHER.equalsIgnoreCase(homeDirectory)) {
			if (!StringUtilities.isEmpty(homeDirectoryPath) && !ResourcePathUtilities.validateFilePath("homeDirectoryPath", homeDirectoryPath)) {
				String message = MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), homeDirectoryPath);
				throw new Exception(message);
			}
			// Overwrites the field as well as the request value, so /data/share chosen under OTHER
			// is saved as /data/share, not as the marker.
			homeDirectory = homeDirectoryPath;
		}
		request.setHomeDirectory(homeDirectory);
		request.setRestrictedToHomeDir(restrictedToHomeDir);
		request.setFilePermissions(filePermissions);
        return request;
    }
	
	public String finishUpdate() {
		changesMade = false;
		UIUtilities.addInfo(HS1AdminUIMessages.getUIString("info.saved"));
		// A pending navigation target wins; otherwise the user returns to the settings view page.
		if (!StringUtilities.isEmpty(navigateTo)) {
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}
		redirecting = false;
        return "/hs1/ViewHS1.xhtml";
	}
	
	/**
	 * Queries the service on each call and answers false when the query fails, after showing why.
	 */
	public boolean isServiceActive() {
		try {
            return HS1API.getInfo(AdminClientUIUtilities.getAdminUserSession()).getConnectionStatus().isActive();
		} catch (UnauthorizedActionException e) {
			handleUnauthorizedAction(e);
		} catch (BusinessException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return false;
	}

	@Override
	public String saveRedirect() {
		boolean ok;
		// save returns null on any failure, so ok is false exactly when the chosen step returned
		// null.
		if (redirecting) {
			ok = finishUpdate() != null;
		} else {
			ok = save() != null;
		}
		// On success the messages move to the session so they survive the redirect; on failure the
		// form area is re-rendered to show the errors, and continueNav tells the client which
		// happened.
		if (ok) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("editHS1SettingsForm");
		}
		UIUtilities.addCallbackParam("continueNav", ok);
		return "/hs1/ViewHS1.xhtml";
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

	private void handleUnauthorizedAction(UnauthorizedActionException e) {
		LOGGER.error(e.getMessage(), e);
		UIUtilities.addError(CommonMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
	}

	public List<SelectItem> getAvailableHomeDirectoryLocations() {
		List<SelectItem> list = new ArrayList<>(3);
		list.add(new SelectItem(HomeDirectory.DEFAULT, getBundleUIString("option.home.docroot.user")));
		list.add(new SelectItem(HomeDirectory.DOCROOT, getBundleUIString("option.home.docroot")));
		list.add(new SelectItem(HomeDirectory.OTHER,  getBundleUIString("option.home.other")));
		return list;
	}

	public List<SelectItem> getAvailableFilePermissions() {
		List<SelectItem> list = new ArrayList<>(2);
		list.add(new SelectItem(Integer.valueOf(1), getBundleUIString("label.readOnly")));
		list.add(new SelectItem(Integer.valueOf(3),  getBundleUIString("label.readWrite")));
		return list;
	}
	
	/**
	 * Shows the free path field only while OTHER is selected, compared ignoring case as in
	 * createSaveRequest.
	 */
	public boolean isHomeDirectoryPathRendered() {
		return HomeDirectory.OTHER.equalsIgnoreCase(homeDirectory);
	}
	
	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public String getHomeDirectoryPath() {
		return homeDirectoryPath;
	}

	public void setHomeDirectoryPath(String homeDirectoryPath) {
		this.homeDirectoryPath = homeDirectoryPath;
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
	
	private String getBundleUIString(String key) {
		return HS1AdminUIMessages.getUIString(key);
	}
}

package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.secureform.SecureFormsSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for the Secure Forms settings web page.
 * 
 */
public class SecureFormsSettingsForm implements SaveHandler
{
	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormsSettingsForm.class);

    /**
     * Copy of the settings which can be modified.
     */
	private SecureFormsSettings settings = null;
	
	private boolean changesMade = false;
	private String navigateTo = null;
	
	/**
	 * Constructor.
	 */
	public SecureFormsSettingsForm()
	{
		// Works on a clone so that edits stay local to this page until save() persists them; the
		// shared instance is left untouched if the user abandons the page.
		this.settings = SecureFormsSettings.getInstance().clone();
	}

	/**
	 * @return the {@link SecureFormsSettings}
	 */
	public SecureFormsSettings getSettings() 
	{
	    return settings;
	}

	/**
	 * Saves the secure forms settings and returns the page to navigate to.
	 */
	public String save()
	{
		// Returns null on a failed save so the user stays on the page with the error messages that
		// were added.
		if (saveSettings())
		{
			return finishSave();
		}
		return null;
	}
	
	/**
	 * Finishes saving the SecureFormsSettings by performing any navigation and clearing the changes made flag.
	 * 
	 * @return The string key corresponding to the page to navigate to.
	 */
	private String finishSave()
	{
		// The flag is cleared only after a successful save, so a failed save keeps the page marked
		// as having unsaved changes.
		this.changesMade = false;
		// With no pending navigation target, null keeps the user on the current page.
		if (!StringUtilities.isEmpty(navigateTo))
		{
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		}
		return null;
	}

	/**
	 * Saves the settings and does a final validation of the settings and displays error messages if needed.
	 * @return true if the settings were saved
	 */
	private boolean saveSettings()
	{
		boolean saveSuccess = false;
		
		if (validate())
		{
			try
			{
				// The save is attempted only after validate() passes; a DAOException leaves
				// saveSuccess false and shows the error instead of the info message.
				this.settings.save(AdminClientUIUtilities.getAdminUserSession());
				UIUtilities.addInfo(getBundleString("info.save"));
				saveSuccess = true;
			}
			catch (DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
			}
		}
		return saveSuccess;
	}
	
	/**
	 * Validates that the settings are complete and valid.
	 * @return false if there were any errors
	 */
	private boolean validate()
	{
		boolean valid = true;
		// Directory checks run only when the feature is enabled, so a disabled configuration saves
		// without them.
		if (this.settings.isEnabledSetting())
		{
			// The path format check is skipped for an empty directory, but the shared folder check
			// below still runs with that empty value.
			if (!StringUtilities.isEmpty(settings.getFormsDirectorySetting()))
			{
				if (!ResourcePathUtilities.validateFilePath("formDirectory", settings.getFormsDirectorySetting()))
				{
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), this.settings.getFormsDirectorySetting()));
					return false;
				}
			}
			// This runs whether or not the directory setting is empty.
			if (!SystemUtilities.validateSharedFolder(false, false, false, false, false, this.settings.getFormsDirectorySetting()))
			{
				UIUtilities.addError(getBundleString("error.folderNotAbsolute"));
				return false;
			}
			
			ServiceFile dir;
			try
			{
				dir = ServiceFileSystemUtilities.resolveFile(settings.getFormsDirectorySetting(), null);
				// An existing directory is accepted as is; otherwise it must be creatable, so a
				// failed mkdirs stops the save.
				if (!dir.exists() && !dir.mkdirs())
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDir"), settings.getFormsDirectorySetting()));
					return false;
				}
			}
			catch (FileSystemException e)
			{
				UIUtilities.addError(MessageFormat.format(getBundleString("error.failedDirConnection"), settings.getFormsDirectorySetting(), e.getMessage()));
				LOGGER.error(e.getMessage(), e);
				return false;
			}
		}
		// Every failing check returns false directly, so reaching here means valid is still true.
		return valid;
	}

	/**
	 * Gets a value from the SecureFormsSettings.properties resource bundle for the current UI language.
	 * 
	 * @param key The key
	 * @return The value
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.secureform.SecureFormsSettings", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	@Override
	public boolean isChangesMade()
	{
		return this.changesMade;
	}

	@Override
	public void changesMade()
	{
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo)
	{
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo()
	{
		return this.navigateTo;
	}

	@Override
	public String saveRedirect()
	{
		// Messages go to the session only on success because a redirect follows; on failure the
		// form is re-rendered in place so the errors show.
		boolean saveSettings = saveSettings();
		if (saveSettings)
		{
			SaveHandlerUtilities.addMessagesToSession();
		}
		else
		{
			UIUtilities.update("secureFormSettingsForm");
		}
		
		// The client reads this flag to decide whether to continue the pending navigation.
		UIUtilities.addCallbackParam("continueNav", saveSettings);
		
		return "secureFormSettings";
	}

	/**
	 * @return Returns if the Form Processing Location text field should be disabled. If the server is in 'Restricted Mode' the user can not specify their own location.
	 */
	public boolean isFormsDirectoryDisabled()
	{
		return SystemInfo.isRestrictedMode();
	}
}

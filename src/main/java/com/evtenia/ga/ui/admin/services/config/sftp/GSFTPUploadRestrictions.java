/*
 * Validates the upload restriction settings held by a GSFTPSettings object for an admin
 * configuration panel. When the file extension filter is enabled, the extension list must be
 * non-empty and no entry may start with a dot; these problems throw a ValidationException. Entries
 * that contain whitespace only post a warning to the UI message list. Message text comes from a
 * resource bundle loaded in the admin client's current language.
 */
package com.evtenia.ga.ui.admin.services.config.sftp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.gsftp.GSFTPSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class GSFTPUploadRestrictions extends AbstractPreferencesComponent{

	/**
	 * Supplied by the constructor and read by validate for both the filter and the extension
	 * string, so it must be set before validate runs.
	 */
	private GSFTPSettings	settings = null;
	
	public GSFTPUploadRestrictions(GSFTPSettings settings)
	{
		super();
		this.settings = settings;
	}
	
	public String getDisplayString() {
		return ServiceConfigMessages.getUIString(
				"label.uploadRestrictions", AdminClientUIUtilities.getCurrentLanguage());
	}

	public String getLabel() {
		return "Upload Restrictions";
	}

	public void validate() throws ValidationException
	{
		List<Message> messages = new ArrayList<Message>();
		// The cast assumes the settings hand back a FileExtensionFilter, and anything else fails
		// here with a ClassCastException.
		FileExtensionFilter filter = (FileExtensionFilter) this.settings.getFileExtensionFilter();
		if (!filter.isFileExtensionFilterDisabled()) {
			String extensions = settings.getFileExtensionsSetting();
			// An empty list while the filter is enabled is reported at once, because there are no
			// entries left to check.
			if (StringUtilities.isEmpty(extensions)) {
				String message = getBundleString("error.noExtensions");			
				messages.add(new Message(Message.Severity.ERROR, message));
				throw new ValidationException(messages);
			}
			List<String> fileExtensionList = CollectionsUtilities.csvToList(extensions,true);
			for(String extension : fileExtensionList) {
				// The first entry that starts with a dot stops validation. For "txt,.csv,doc",
				// "txt" passes, ".csv" throws, and "doc" is never checked. Warnings already posted
				// for earlier entries stay posted.
				if(extension.startsWith(".")){
					String message = getBundleString("error.extensionsExplained");
					messages.add(new Message(Message.Severity.ERROR,message));
					throw new ValidationException(messages);
				} 
				// Whitespace is only a warning. The message is added to the UI and the loop goes
				// on, so validation can still pass.
				if(StringUtilities.containsWhiteSpaces(extension, false)) {
					Message message = new Message(Message.Severity.WARN,
							MessageFormat.format(getBundleString(
											"warning.extensionWithSpace"), extension));
					UIUtilities.addMessage(message);
				}
			}
		}
	}
	
	public String getComponentType() {
		return "gsftpUploadRestrictionSettings";
	}
	
	/**
	 * Loads the bundle again on each call. A missing key throws MissingResourceException out of
	 * validate.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle
				.getBundle("com.evtenia.ga.ui.admin.services.GSFTPSettings",
						AdminClientUIUtilities.getCurrentLanguage())
				.getString(key);
	} 

}

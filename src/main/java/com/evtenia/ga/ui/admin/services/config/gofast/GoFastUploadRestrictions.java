/*
 * Validates the upload file extension list of a GoFast service settings object. While the
 * extension filter is enabled, the list must not be empty and no entry may start with a dot.
 * Either failure throws a ValidationException at once with a single error, while an entry that
 * contains whitespace only adds a warning to the UI and checking goes on. Message texts come from
 * a resource bundle in the current admin language.
 */
package com.evtenia.ga.ui.admin.services.config.gofast;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.gofast.GoFastServiceSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class GoFastUploadRestrictions extends AbstractPreferencesComponent {
	private GoFastServiceSettings settings = null;

	public GoFastUploadRestrictions(final GoFastServiceSettings settings) {
		super();
		this.settings = settings;
	}

	@Override
	public String getDisplayString() {
		return ServiceConfigMessages.getUIString("label.uploadRestrictions", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.gofast.uploadRestrictions", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public void validate() throws ValidationException {
		final List<Message> messages = new ArrayList<Message>();
		// The settings' filter must be a FileExtensionFilter, or this cast throws
		// ClassCastException.
		final FileExtensionFilter filter = (FileExtensionFilter) settings.getFileExtensionFilter();
		if (!filter.isFileExtensionFilterDisabled()) {
			final String fileExtensionList = settings.getFileExtensionsSetting();
			if (StringUtilities.isEmpty(fileExtensionList)) {
				final String text = getBundleString("error.noExtensions");
				messages.add(new Message(Message.Severity.ERROR, text));
				// Thrown at once, so the per-extension checks below are skipped.
				throw new ValidationException(messages);
			}
			@SuppressWarnings("unchecked")
			final List<String> extensions = (List<String>) (List<?>) CollectionsUtilities.csvToList(fileExtensionList, true);
			for (final String extension : extensions) {
				// The first entry that starts with a dot ends validation. For "pdf,.doc,exe", pdf
				// passes, .doc throws, and exe is never checked.
				if (extension.startsWith(".")) {
					final String text = getBundleString("error.extensionsExplained");
					messages.add(new Message(Message.Severity.ERROR, text));
					throw new ValidationException(messages);
				}
				// Whitespace gives only a warning, which goes straight to the UI rather than into
				// the exception, and the loop continues.
				if (StringUtilities.containsWhiteSpaces(extension, false)) {
					final String text = getBundleString("warning.extensionWithSpace");
					final Message _message = new Message(Message.Severity.WARN, MessageFormat.format(text, extension));
					UIUtilities.addMessage(_message);
				}
			}
		}
	}

	@Override
	public String getComponentType() {
		return "gofastUploadRestrictions";
	}

	/**
	 * The bundle is looked up on each call, in the language that is current at that moment.
	 */
	private static String getBundleString(final String key) {
		final ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.services.GoFastSettings", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
}

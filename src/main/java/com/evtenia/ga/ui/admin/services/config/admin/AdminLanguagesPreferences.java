/*
 * Preferences page for the admin client's languages, backed by an AdminClientSettings object that
 * the constructor or setSettings supplies. Its display string and label both come from the same
 * message key in the current UI language. validate checks that the configured default language is
 * usable and reports a failure as a ValidationException carrying a single message.
 */
package com.evtenia.ga.ui.admin.services.config.admin;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.admin.AdminClientSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.DisplayLanguage;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.ga.ui.core.Languages;

import java.util.ArrayList;
import java.util.List;

public class AdminLanguagesPreferences extends AbstractPreferencesComponent {
	private AdminClientSettings settings = null;

	public AdminLanguagesPreferences(AdminClientSettings settings){
		this.settings = settings;
	}


	@Override
	public String getDisplayString() {
		return ServiceConfigMessages.getUIString("label.languages", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.languages", AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public String getComponentType(){
		return "adminLanguages";
	}
	
	@Override
	public void validate() throws ValidationException {
		List<Message> messages = new ArrayList<>();
		Languages defaultLanguage = this.settings.getDefaultLanguage();
		
		List<DisplayLanguage> activeLanguages = this.settings.getLanguages().getTarget();
		// English is accepted as the default without looking at the active list; any other default
		// is checked against it.
		if(!Languages.EN.equals(defaultLanguage))
		{
			// a non-English default language must be one of the active languages
			boolean validDefaultLanguage = activeLanguages.stream().anyMatch(language -> defaultLanguage.getCode().equals(language.getLanguageCode()));
			
			// When this throws, the message list holds just this one entry; returning normally
			// from validate means the settings passed.
			if (!validDefaultLanguage){
				String msg = ServiceConfigMessages.getUIString("error.invalidDefaultLanguage", AdminClientUIUtilities.getCurrentLanguage());
				messages.add(new Message(msg));
				throw new ValidationException(messages);
			}
		}
	}
	public AdminClientSettings getSettings() {
		return settings;
	}

	public void setSettings(AdminClientSettings settings) {
		this.settings = settings;
	}
}

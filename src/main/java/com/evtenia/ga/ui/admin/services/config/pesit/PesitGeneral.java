package com.evtenia.ga.ui.admin.services.config.pesit;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.services.pesit.PesitServiceMessages;
import com.evtenia.ga.core.services.pesit.PesitServiceSettings;
import com.evtenia.ga.data.db.pesit.PesitIdentificationVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractPreferencesComponent;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Preferences page of the PeSIT service: start with the program, the session timeout and the
 * server IDs the service answers to, of which it needs one to start. It edits the settings object
 * it was given.
 */
public class PesitGeneral extends AbstractPreferencesComponent
{
	private PesitServiceSettings settings = null;

	public PesitGeneral(PesitServiceSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public String getDisplayString()
	{
		return ServiceConfigMessages.getUIString("label.general", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getLabel()
	{
		return "General";
	}

	/**
	 * Every server ID needs its text.
	 */
	@Override
	public void validate() throws ValidationException
	{
		// Stops at the first empty ID, so only one error is reported however many are empty.
		for (PesitIdentificationVO id : settings.getServerIds())
		{
			if (StringUtilities.isEmpty(id.getServerId()))
			{
				List<Message> messages = new ArrayList<Message>(1);
				messages.add(new Message(Message.Severity.ERROR, PesitServiceMessages.getBundleString("error.serverIdRequired")));
				throw new ValidationException(messages);
			}
		}
	}

	@Override
	public String getComponentType()
	{
		return "pesitGeneralSettings";
	}

	public void addServerId()
	{
		// The new ID starts empty and fails validate until its text is filled in.
		settings.getServerIds().add(new PesitIdentificationVO());
	}

	public void deleteServerId(PesitIdentificationVO id)
	{
		// Removes the first element equal to id, so it depends on how PesitIdentificationVO
		// defines equals.
		settings.getServerIds().remove(id);
	}
}

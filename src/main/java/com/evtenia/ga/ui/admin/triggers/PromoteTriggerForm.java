/*
 * Backs the page that copies one trigger to another server. The constructor wraps the trigger in a
 * one-item list and fills in the server and user from saved promotion preferences; when no user is
 * saved, it uses the current login. promote writes the chosen server and user back into the
 * preferences and builds an import-trigger action for the target domain. It sends the action
 * through a CommandCenterClient and uses the reply's status to choose between success with
 * navigation and an error shown on the page.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportTriggerAction;
import com.evtenia.dpa.commandcenter.codec.TriggerVOCodec;
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.dpa.services.triggers.TriggerUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteTriggerForm implements Serializable
{

	private static Logger LOGGER = LoggerFactory.getLogger(PromoteTriggerForm.class);
	
	private static final long serialVersionUID = 8230246159056121240L;
	
	private List<TriggerVO> triggers = null;
	private TriggerVO selectedTrigger = null;
	private String targetServer = null;
	private String targetServerUser = null;
	private String targetServerPassword = null;
	private boolean replaceTargetTriggers = false;
	private PromotionPreferences preferences = null;
	private String targetDomain = null;

	public PromoteTriggerForm(TriggerVO trigger)
	{
		this.selectedTrigger = trigger;
		
		// The list starts with only the selected trigger, so getTriggers exposes that one entry.
		triggers = new ArrayList<TriggerVO>(1);
		triggers.add(this.selectedTrigger);
		
		preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
		String value = preferences.getServerElement();
		// An empty saved server leaves targetServer null, so the field starts blank.
		if (!StringUtilities.isEmpty(value))
			this.targetServer = value;
		else
			this.targetServer = null;

		// When no user name is saved, the current login user is offered.
		value = preferences.getUserElement();
		if (!StringUtilities.isEmpty(value))
			this.targetServerUser = value;
		else
			this.targetServerUser = AdminClientUIUtilities.getCurrentUser();
	}

	public String promote()
	{
		try
		{
			// The trigger is stamped with the remote user as creator and modifier before it is
			// encoded into the action.
			selectedTrigger.setCreatedBy(targetServerUser);
			selectedTrigger.setModifiedBy(targetServerUser);
			// The preference object is updated before sending, so it holds the entered values even
			// if the promotion fails.
			preferences.setServerElement(targetServer);
			preferences.setUserElement(targetServerUser);

			// The command name and version come from IMPORT_TRIGGER, matching the
			// ImportTriggerAction sent below.
			SupportedCommand sc = SupportedCommand.IMPORT_TRIGGER;
			CommandCenterClient c = new CommandCenterClient();
			c.setURL(targetServer);
			c.setUser(targetServerUser);
			c.setPassword(targetServerPassword);
			c.setCommand(sc.getCommand());
			c.setCommandVersion(sc.getVersion());
			
			ImportTriggerAction action = new ImportTriggerAction();
			// Prepares the trigger's actions for export before the trigger is wrapped in a codec.
			TriggerUtilities.prepareActionVOExportPromote(selectedTrigger);
			TriggerVOListCodec list = new TriggerVOListCodec();
			list.add(new TriggerVOCodec(selectedTrigger));
			action.setTriggers(list);
			action.setReplaceTrigger(replaceTargetTriggers);
			action.setDomainElement(targetDomain);
			c.setAction(action);
	
			// Status "0" counts as success; any other status takes the reason from the message
			// property.
			Properties response = c.sendAction();
			if (response.getProperty("status").equals("0"))
			{
				String message = MessageFormat.format(getBundleString("info.logPromote"), selectedTrigger.getName(), targetServer, AdminClientUIUtilities.getCurrentUser());
				LOGGER.info(message);
				
				message = MessageFormat.format(getBundleString("info.promote"), selectedTrigger.getName());
				UIUtilities.addInfo(message);
				return "listTriggers";
			}
			
			// A failure is logged with the server and user, and also shown to the user; returning
			// null keeps the page.
			String errorMessage = response.getProperty("message");
			String message = MessageFormat.format(getBundleString("error.logPromote"), selectedTrigger.getName(), targetServer, AdminClientUIUtilities.getCurrentUser(), errorMessage);
			LOGGER.error(message);
			
			message = MessageFormat.format(getBundleString("error.promote"), selectedTrigger.getName(), errorMessage);
			UIUtilities.addError(message);
			return null;
		}
		catch (Throwable err)
		{
			// Errors thrown while building or sending the request end here and are shown as they
			// are.
			LOGGER.error("Error promoting Trigger", err);
			UIUtilities.addError(err);
			return null;
		}
	}

	/**
	 * @return the targetServer
	 */
	public String getTargetServer()
	{
		return targetServer;
	}

	/**
	 * @param targetServer the targetServer to set
	 */
	public void setTargetServer(String targetServer)
	{
		this.targetServer = targetServer;
	}

	/**
	 * @return the targetServerUser
	 */
	public String getTargetServerUser()
	{
		return targetServerUser;
	}

	/**
	 * @param targetServerUser the targetServerUser to set
	 */
	public void setTargetServerUser(String targetServerUser)
	{
		this.targetServerUser = targetServerUser;
	}

	/**
	 * @return the targetServerPassword
	 */
	public String getTargetServerPassword()
	{
		return targetServerPassword;
	}

	/**
	 * @param targetServerPassword the targetServerPassword to set
	 */
	public void setTargetServerPassword(String targetServerPassword)
	{
		this.targetServerPassword = targetServerPassword;
	}

	/**
	 * @return the replaceTargetTriggers
	 */
	public boolean isReplaceTargetTriggers()
	{
		return replaceTargetTriggers;
	}

	/**
	 * @param replaceTargetTriggers the replaceTargetTriggers to set
	 */
	public void setReplaceTargetTriggers(boolean replaceTargetTriggers)
	{
		this.replaceTargetTriggers = replaceTargetTriggers;
	}

	/**
	 * @return the triggers
	 */
	public List<TriggerVO> getTriggers()
	{
		return triggers;
	}

	/**
	 * @param triggers the triggers to set
	 */
	public void setTriggers(List<TriggerVO> triggers)
	{
		this.triggers = triggers;
	}

	/**
	 * @return the targetDomain
	 */
	public String getTargetDomain()
	{
		return targetDomain;
	}

	/**
	 * @param targetDomain the targetDomain to set
	 */
	public void setTargetDomain(String targetDomain)
	{
		this.targetDomain = targetDomain;
	}

	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.triggers.Trigger", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
}

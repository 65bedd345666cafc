/*
 * Deletes a cloud connector add-on by name as a command-center command. validate requires the
 * name, checks the caller's add-on delete permission, and loads the add-on into a field. execute
 * passes that loaded add-on to the add-on API and formats a success message with the name.
 * validate must therefore have succeeded on the same instance first.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteCloudConnectorAction extends AbstractXMLBean 
	implements ExternalActionInterface {
	private static final Logger LOGGER = LoggerFactory.getLogger(DeleteCloudConnectorAction.class);
	private static final String TAG_NAME = "command";
	private CommandDefinition commandDefinition = null;
	private String cloudConnectorName = null;
	/**
	 * Filled by validate and consumed by execute.
	 */
	private AddonBE addon = null;
	
	public DeleteCloudConnectorAction() {
		List arrayList = new ArrayList(1);
		arrayList.add(new CommandParameter("cloudConnectorName", true,
				CommandParameterType.STRING,
				getBundleString("description.parameter.cloudConnectorName")));
		
		commandDefinition = new CommandDefinition("deleteCloudConnector",
				getBundleString("description.action"), arrayList);		
	}
	
	public void validate(DefaultPrincipal currentUser, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		if(StringUtilities.isEmpty(cloudConnectorName))
			throw new CommandValidationException(getBundleString("error.nameRequired"));
		// Permission is checked after the name check but before the lookup, so an unauthorized
		// caller gets the same authorization error whether or not the connector exists.
		if(!AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_DELETE, new AuthorizationContext(currentUser.getId()))){
			throw new CommandAuthorizationException();
		}
		try{
			addon = AddonAPI.getDetails(cloudConnectorName);
		}catch(NoDataFoundException e){
			// A missing connector is a validation error naming the requested connector.
			String msg = MessageFormat.format(getBundleString("error.notFound"), cloudConnectorName);
			throw new CommandValidationException(msg);
		}catch(DAOException e){
			// Other data-access failures are logged and wrapped, keeping the DAO message as the
			// validation message.
			LOGGER.error("Error deleting cloud connector",e);
			throw new CommandValidationException(e.getMessage(),e);
		}
	}

	public String execute(DefaultPrincipal currentUser, UserSession session)
			throws Throwable {
		// No catch here: failures from the delete reach the caller unchanged.
		AddonAPI.delete(addon,session);
		return MessageFormat.format(getBundleString("info.deleteSuccessful"), cloudConnectorName);			
	}

	public Map<String, String> getResponseProperties() {
		return new HashMap<String, String>();
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	public String getTagName() {
		return TAG_NAME;
	}
	
	/**
	 * The only setter for the name; the command supplies it through this element setter.
	 */
	public void setCloudConnectorNameElement(String conName){
		this.cloudConnectorName = conName;
	}

	/**
	 * Protected and static; it loads the bundle in the system log locale on each call.
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.DeleteCloudConnectorActionMessages", //$NON-NLS-1$
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}

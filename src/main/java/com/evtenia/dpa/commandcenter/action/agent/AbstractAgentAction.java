/*
 * Shared base for agent commands: it holds the agent name and domain bound from the command's
 * elements, checks the name and resolves the domain, and lazily builds and caches each subclass's
 * command definition. validate must run before a subclass's execute, because validate is what
 * fills domainVO, which subclasses hand to the agent API.
 */
package com.evtenia.dpa.commandcenter.action.agent;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ExternalActionInterface;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class AbstractAgentAction extends AbstractXMLBean implements ExternalActionInterface {

	private static final String TAG_NAME = "command";
	
	protected String commandName = null;
	protected String name;
	protected String domain;
	protected DomainVO domainVO = null;
	
	/** The definition object. */
	protected CommandDefinition commandDefinition;
	
	
	public AbstractAgentAction(String commandName) {
		this.commandName = commandName;
	}

	public String getNameElement() {
		// String.valueOf on an unset field returns the text "null", not a null reference.
		return String.valueOf(name);
	}
	
	public void setNameElement(String name) {
		this.name = name;
	}
	
	public String getDomainElement() {
		return String.valueOf(this.domain);
	}
	
	public void setDomainElement(String domain) {
		this.domain = domain;
	}
	
	@Override
	public void validate(DefaultPrincipal sourcePrincipal, UserSession us) throws CommandValidationException, CommandAuthorizationException {
		// A null or empty name is rejected before any domain lookup is attempted.
		if (StringUtilities.isEmpty(name))
			throw new CommandValidationException(getBundleString("error.name.required"));
		
		// The denial message is formatted up front with the raw domain text the caller supplied.
		domainVO = CommandCenterUtilities.validateDomain(sourcePrincipal, domain, MessageFormat.format(getBundleString("error.agent.domainAccessDenied"), domain));
	}

	@Override
	public CommandDefinition getCommandDefinition() {
		// Built on first call and reused afterwards; subclasses also assign the field inside
		// buildCommandDefinition.
		if (commandDefinition == null)
			commandDefinition = buildCommandDefinition();
		return commandDefinition;
	}
	protected abstract CommandDefinition buildCommandDefinition();

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	protected static String getBundleString(String value) {
		// The bundle name is this package plus AgentActionMessages; a missing key makes getString
		// throw MissingResourceException.
		return ResourceBundle.getBundle(AbstractAgentAction.class.getPackage().getName() + ".AgentActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(value);
	}
	
	/**
	 * @return a map of properties related to a possible output that could be added to the response
	 */
	@Override
	public Map<String, String> getResponseProperties() {
		// A new empty map on each call, so agent commands add no response output.
		return new HashMap<String, String>();
	}

}

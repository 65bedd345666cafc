/*
 * Deletes an agent by name within a domain. It reuses the base validate, so the name is required
 * and domainVO is resolved before execute runs.
 */
package com.evtenia.dpa.commandcenter.action.agent;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.service.AuthorizationException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class DeleteAgentAction extends AbstractAgentAction {
	private static String COMMAND_NAME = "deleteAgent";
	
	public DeleteAgentAction() {
		super(COMMAND_NAME);
	}
	
	@Override
	protected CommandDefinition buildCommandDefinition() {
		
		List<CommandParameter> params = new ArrayList<CommandParameter>();
		
		// name is created with the true flag and domain with false; the domain description key is
		// shared with the add command.
		CommandParameter p = new CommandParameter("name", true, CommandParameterType.STRING, getBundleString("agent.delete.field.name.description"));
		params.add(p);
		
		p = new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("agent.domain.description"));
		params.add(p);
		
		// command definition
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("agent.delete.command.description"), params);
		
		return commandDefinition;
	}

	@Override
	public String execute(DefaultPrincipal sourcePrincipal, UserSession session) throws Throwable {

		String message = ""; 
		
		try {
			// Delete agent here
			AgentAPI.deleteAgent(session, domainVO, name);
			message = MessageFormat.format(getBundleString("info.delete.success"), name);
			
		} catch (AuthorizationException e) {
			throw new CommandAuthorizationException(e);
		
		} catch (NoDataFoundException e) {
			// A missing agent is reported as an authorization error, not an execution error, with
			// a not-found message that names the agent.
			String msg = MessageFormat.format(getBundleString("error.agent.notFound"), name);
			throw new CommandAuthorizationException(msg, e);
		} catch (Exception e) {
			// Any other exception, checked or runtime, is wrapped as an ExecutionException.
			throw new ExecutionException(e);
		}
		
		return message;
	}
}

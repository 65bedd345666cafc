/*
 * Adds an agent. Template, description, registration code and feature set go from their element
 * setters straight into a request builder made in the constructor. Name and domain are copied in
 * only during validate, after the base class has checked the name and resolved the domain.
 * validate then builds the request, turning builder validation failures into command validation
 * errors, and execute passes that built request to AgentAPI.add. execute therefore relies on an
 * earlier successful validate.
 */
package com.evtenia.dpa.commandcenter.action.agent;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.agent.AddAgentRequest;
import com.evtenia.ga.core.agent.AgentAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AddAgentAction extends AbstractAgentAction {

	private static String COMMAND_NAME = "addAgent";

	private AddAgentRequest addAgentRequest = null;
	/**
	 * Created once per action; collects field values until validate calls build.
	 */
	private AddAgentRequest.Builder requestBuilder = null;

	public AddAgentAction() {
		super(COMMAND_NAME);
		this.requestBuilder = AddAgentRequest.Builder.newInstance();
	}

	@Override
	protected CommandDefinition buildCommandDefinition() {

		List<CommandParameter> params = new ArrayList<CommandParameter>();

		// Only name and registrationCode are created with the true flag; the other four parameters
		// are created with false.
		CommandParameter p = new CommandParameter("name", true, CommandParameterType.STRING, getBundleString("agent.add.field.name.description"));
		params.add(p);

		p = new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("agent.domain.description"));
		params.add(p);

		p = new CommandParameter("template", false, CommandParameterType.STRING, getBundleString("agent.add.field.template.description"));
		params.add(p);

		p = new CommandParameter("description", false, CommandParameterType.STRING, getBundleString("agent.add.field.desc.description"));
		params.add(p);

		p = new CommandParameter("registrationCode", true, CommandParameterType.STRING, getBundleString("agent.add.field.registrationCode.description"));
		params.add(p);

		p = new CommandParameter("featureSet", false, CommandParameterType.STRING, getBundleString("agent.add.field.featureSet.description"));
		params.add(p);

		// command definition
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("agent.add.command.description"), params);

		return commandDefinition;
	}

	@Override
	public void validate(DefaultPrincipal sourcePrincipal, UserSession us) throws CommandValidationException, CommandAuthorizationException {
		// Must run first: it fills domainVO, which the builder receives on the next lines.
		super.validate(sourcePrincipal, us);
		requestBuilder.setName(name);
		requestBuilder.setDomain(domainVO);

		try {
			// AddAgentRequest builder.build() will throw exception if any
			// parameter validation fails.
			addAgentRequest = requestBuilder.build(us);
		} catch (BasicValidationException e) {
			// Keeps the builder's message as the command error text and the original exception as
			// its cause.
			throw new CommandValidationException(e.getMessage(), e);
		}
	}

	@Override
	public String execute(DefaultPrincipal sourcePrincipal, UserSession us) throws ExecutionException {
		String message = "";
		try {
			// Add the agent
			AgentAPI.add(addAgentRequest);
			// The info.add.success pattern gets the agent name as its only argument.
			message = MessageFormat.format(getBundleString("info.add.success"), name);
		} catch (Exception e) {
			// Any failure from the add, checked or runtime, becomes an ExecutionException carrying
			// the original message.
			throw new ExecutionException(e.getMessage(), e);
		}
		return message;
	}

	/**
	 * TEMPLATE parameter related methods
	 */
	public String getTemplateElement() {
		return requestBuilder.getTemplateName();
	}

	public void setTemplateElement(String value) {
		// Writes straight into the builder, so the value only takes effect if it is set before
		// validate builds the request.
		requestBuilder.setTemplateName(value);
	}

	/**
	 * Description parameter related methods
	 */
	public String getDescriptionElement() {
		return requestBuilder.getDescription();
	}

	public void setDescriptionElement(String value) {
		requestBuilder.setDescription(value);
	}

	/**
	 * RegistrationCode parameter related methods
	 */
	public String getRegistrationCodeElement() {
		return requestBuilder.getRegistrationCode();
	}

	public void setRegistrationCodeElement(String value) {
		requestBuilder.setRegistrationCode(value);
	}

	/**
	 * FeatureSet parameter related methods
	 */
	public String getFeatureSetElement() {
		return requestBuilder.getFeatureSetName();
	}

	public void setFeatureSetElement(String value) {
		requestBuilder.setFeatureSetName(value);
	}

}

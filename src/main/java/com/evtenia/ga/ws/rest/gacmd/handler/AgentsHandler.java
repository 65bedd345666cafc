/*
 * Adds an agent under the domain path segment from a POSTed JSON body. The public process
 * delegates to a private overload that checks the content type, parses the body into
 * CreateAgentParameters and requires its add section. processAdd then builds an AddAgentAction and
 * runs it, and the overload sets 201 once it returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.agent.AddAgentAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.AddAgentParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.CreateAgentParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/:domain/agents")
@SupportedMethods(methods = { HTTPMethod.POST })
public class AgentsHandler extends AbstractGACMDHandler {

    @Override
    public void process(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws AuthorizationException, Throwable {
	process(aRequest, aResponse, aPathParams, aContext);
    }

    private void process(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws Throwable {

	validateContentTypeIsJSON(aRequest);

	CreateAgentParameters parameters = null;

	try {
	    parameters = inflateJSON(aRequest.getInputStream(), CreateAgentParameters.class);
	} catch (IOException e) {
	    // Here the parse failure is kept as the cause of the IllegalArgumentException, so the
	    // underlying IOException stays visible.
	    throw new IllegalArgumentException("Invalid json request", e);
	}

	if (parameters.getAddParameters() != null) {
	    // The domain comes from the path map, and Map.get yields null for an absent segment; that
	    // null is passed on as is.
	    processAdd(aPathParams.get("domain"), parameters.getAddParameters(), aContext);
	    aResponse.setStatus(HttpServletResponse.SC_CREATED);
	} else {
	    throw new IllegalArgumentException("Invalid json request");
	}

    }

    // The domain is set unconditionally, while name, template, registration code, feature set and
    // description are each set only when non-empty; an empty name string therefore leaves the name
    // element unset.
    private void processAdd(String aDomain, AddAgentParameters aParameters, Map<String, Object> aContext) throws Throwable {

	// create action
	AddAgentAction action = new AddAgentAction();

	// add mandatory parameters
	action.setDomainElement(aDomain);

	// add non mandatory parameters
	if (!StringUtilities.isEmpty(aParameters.getName()))
	    action.setNameElement(aParameters.getName());
	if (!StringUtilities.isEmpty(aParameters.getTemplate()))
	    action.setTemplateElement(aParameters.getTemplate());
	if (!StringUtilities.isEmpty(aParameters.getRegistrationCode()))
	    action.setRegistrationCodeElement(aParameters.getRegistrationCode());
	if (!StringUtilities.isEmpty(aParameters.getFeatureSet()))
	    action.setFeatureSetElement(aParameters.getFeatureSet());
	if (!StringUtilities.isEmpty(aParameters.getDescription()))
	    action.setDescriptionElement(aParameters.getDescription());

	execute(SupportedCommand.ADD_AGENT, action, aContext);

    }

}

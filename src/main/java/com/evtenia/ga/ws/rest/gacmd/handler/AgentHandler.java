/*
 * Deletes one agent identified by the domain and agentname path segments. process always delegates
 * to processDelete, which builds a DeleteAgentAction, runs it through the inherited execute and
 * sets 200 once it returns; no request body is read.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.agent.DeleteAgentAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/:domain/agents/:agentname")
@SupportedMethods(methods = { HTTPMethod.DELETE })
public class AgentHandler extends AbstractGACMDHandler {

    @Override
    public void process(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws AuthorizationException, Throwable {
	processDelete(aResponse, aPathParams, aContext);
    }

    public void processDelete(HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws Throwable {

	// create action
	DeleteAgentAction action = new DeleteAgentAction();
	// Each element is set only if its segment is present in the path parameter map, so an absent
	// key leaves that element unset.
	if (aPathParams.containsKey("agentname"))
	    action.setNameElement(aPathParams.get("agentname"));
	if (aPathParams.containsKey("domain"))
	    action.setDomainElement(aPathParams.get("domain"));

	execute(SupportedCommand.DELETE_AGENT, action, aContext);
	aResponse.setStatus(HttpServletResponse.SC_OK);

    }
}

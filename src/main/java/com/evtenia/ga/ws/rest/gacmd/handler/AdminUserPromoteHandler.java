/*
 * Promotes the admin user named in the path by sending a PromoteAdminUserAction built from the
 * path username and four optional target fields taken from a JSON body. process delegates straight
 * to processPromote, which validates the content type, parses the body, copies each non-empty
 * target value, runs the command and answers 200.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteAdminUserAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/adminusers/:username/promote")
@SupportedMethods(methods = { HTTPMethod.POST })
public class AdminUserPromoteHandler extends AbstractGACMDHandler {

    @Override
    public void process(HTTPMethod aMethod, HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext)
	    throws AuthorizationException, Throwable {
	processPromote(aRequest, aResponse, aPathParams, aContext);
    }

    public void processPromote(HttpServletRequest aRequest, HttpServletResponse aResponse, Map<String, String> aPathParams, Map<String, Object> aContext) throws Throwable {

	// create action
	PromoteAdminUserAction action = new PromoteAdminUserAction();
	// The action gets its username before the content type is checked, but a non-JSON request
	// still fails before execute is reached.
	if (aPathParams.containsKey("username"))
	    action.setUsernameElement(aPathParams.get("username"));

	validateContentTypeIsJSON(aRequest);

	PromoteParameters param = null;

	// Any IOException while reading or parsing the body is reported as IllegalArgumentException,
	// without the original exception attached as its cause.
	try {
	    param = inflateJSON(aRequest.getInputStream(), PromoteParameters.class);
	} catch (IOException e) {
	    throw new IllegalArgumentException("Invalid json request");
	}

	// Each target field is set only when non-empty, so an empty string in the JSON for
	// targetPassword is treated the same as an absent field.
	if (!StringUtilities.isEmpty(param.getTargetServer()))
	    action.setTargetServerElement(param.getTargetServer());
	if (!StringUtilities.isEmpty(param.getTargetUser()))
	    action.setTargetUserElement(param.getTargetUser());
	if (!StringUtilities.isEmpty(param.getTargetPassword()))
	    action.setTargetPasswordElement(param.getTargetPassword());
	if (!StringUtilities.isEmpty(param.getTargetDomain()))
	    action.setTargetDomainElement(param.getTargetDomain());

	// 200 is set only when execute returns normally.
	execute(SupportedCommand.PROMOTE_ADMIN_USER, action, aContext);
	aResponse.setStatus(HttpServletResponse.SC_OK);

    }

}

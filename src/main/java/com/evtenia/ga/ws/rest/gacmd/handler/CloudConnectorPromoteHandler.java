/*
 * Handles a promote request for the cloud connector named in the path, reading the target server,
 * user, password and replace flag from a JSON body. Unlike the other handlers it does not switch
 * on the method, so any method that reaches process runs the promote.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.promote.PromoteCloudConnectorAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.PromoteCloudConnectorParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/cloudConnectors/:name/promote")
@SupportedMethods(methods={HTTPMethod.POST})
public class CloudConnectorPromoteHandler extends AbstractGACMDHandler {
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParams, Map<String, Object> context) throws AuthorizationException, Throwable {
		
		//validate content type to ensure its proper JSON
		validateContentTypeIsJSON(request);
		
		// Parsing failures surface as an IllegalArgumentException with a fixed message.
		PromoteCloudConnectorParameters params = null;
		try {
			params = inflateJSON(request.getInputStream(), PromoteCloudConnectorParameters.class);
		} catch (IOException ioe) {
			throw new IllegalArgumentException("Invalid json request");
		}
		
		PromoteCloudConnectorAction action = new PromoteCloudConnectorAction();
		
		if (pathParams.containsKey("name")) {
			action.setCloudConnectorNameElement(pathParams.get("name"));
		}
		
		// String fields are copied only when non-empty, so an empty targetServer in the body is
		// treated the same as a missing one.
		if (!StringUtilities.isEmpty(params.getTargetServer())) {
			action.setTargetServerElement(params.getTargetServer());
		}
		
		if (!StringUtilities.isEmpty(params.getTargetUser())) {
			action.setTargetUserElement(params.getTargetUser());
		}

		if (!StringUtilities.isEmpty(params.getTargetPassword())) {
			action.setTargetPasswordElement(params.getTargetPassword());
		}

		// The Boolean is passed in its string form, true or false; null leaves the element unset.
		if (params.getReplaceConnector() != null) {
			action.setReplaceConnectorElement(params.getReplaceConnector().toString());
		}

		execute(SupportedCommand.PROMOTE_CLOUD_CONNECTOR, action, context);

		// Status 200 is set only after execute returns, and no response body is written.
		response.setStatus(HttpServletResponse.SC_OK);

	}

}

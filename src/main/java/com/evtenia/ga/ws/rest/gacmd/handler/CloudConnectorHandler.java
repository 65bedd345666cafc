/*
 * Serves a single named cloud connector: GET exports it and returns its content, and DELETE
 * removes it. Both paths build an action, set the connector name from the :name path segment, and
 * pass the action to the inherited execute with the matching command.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.DeleteCloudConnectorAction;
import com.evtenia.dpa.commandcenter.action.ExportCloudConnectorAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/cloudConnectors/:name")
@SupportedMethods(methods={HTTPMethod.GET, HTTPMethod.DELETE})
public class CloudConnectorHandler extends AbstractGACMDHandler {

	// Methods other than GET and DELETE are ignored, and no response is written here.
	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
			Map<String, String> pathParams, Map<String, Object> context) throws AuthorizationException, Throwable {
		switch (method) {
		case GET:
			processGet(request, response, pathParams, context);
			break;
		case DELETE:
			processDelete(request, response, pathParams, context);
			break;
		default:
			break;
		}
	}
	
	public void processGet(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws Throwable {
		ExportCloudConnectorAction action = new ExportCloudConnectorAction();

		// When the path map has no name entry the setter is skipped, and the action runs with no
		// connector name set.
		if (pathParams.containsKey("name")) {
			action.setCloudConnectorNameElement(pathParams.get("name"));
		}
		
		execute(SupportedCommand.EXPORT_CLOUD_CONNECTOR, action, context);
		
		// The exported connector is read from the response properties under cloudConnector and
		// sent as XML with status 200.
		String cloudConnector = action.getResponseProperties().get("cloudConnector");
		response.setContentType("application/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(response, cloudConnector);
	}

	public void processDelete(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams, Map<String, Object> context) throws Throwable {
		DeleteCloudConnectorAction action = new DeleteCloudConnectorAction();

		if (pathParams.containsKey("name")) {
			action.setCloudConnectorNameElement(pathParams.get("name"));
		}
		
		execute(SupportedCommand.DELETE_CLOUD_CONNECTOR, action, context);
		
		// Deletion answers 200 with an empty body.
		response.setStatus(HttpServletResponse.SC_OK);
	}

}

/*
 * Exports web users that match optional search filters. Each filter present in the path parameters
 * is copied into an export action, and EXPORT_WEB_USER runs. The XML the action leaves under the
 * "webUser" response property is then written back as an application/xml body with status 200.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ExportWebUserAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers")
@SupportedMethods(methods = HTTPMethod.GET)
public class WebUserExportSearchHandler extends AbstractGACMDHandler{

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context)
		throws AuthorizationException, Throwable {
		processExport(response, pathParams, context);
	}

	public void processExport(HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		ExportWebUserAction action = new ExportWebUserAction();

		// Each filter is set only when its key is present, so an absent key leaves that criterion
		// unset.
		if(pathParams.containsKey("usernameSearch"))
			action.setUsernameSearchElement(pathParams.get("usernameSearch"));
		if(pathParams.containsKey("statusSearch"))
			action.setStatusSearchElement(pathParams.get("statusSearch"));
		if(pathParams.containsKey("firstNameSearch"))
			action.setFirstNameSearchElement(pathParams.get("firstNameSearch"));
		if(pathParams.containsKey("lastNameSearch"))
			action.setLastNameSearchElement(pathParams.get("lastNameSearch"));
		if(pathParams.containsKey("organizationSearch"))
			action.setOrganizationSearchElement(pathParams.get("organizationSearch"));
		if(pathParams.containsKey("emailSearch"))
			action.setEmailSearchElement(pathParams.get("emailSearch"));

		execute(SupportedCommand.EXPORT_WEB_USER, action, context);
		// The result is read from the action after execute returns, so the command must have
		// filled the "webUser" property by then.
		String webUserXml = action.getResponseProperties().get("webUser");
		// Content type and status are set before the body is written, because the servlet API
		// ignores them once the response has been committed.
		response.setContentType("application/xml");
		response.setStatus(HttpServletResponse.SC_OK);
		RestHandlerServlet.writeOutput(response, webUserXml);
	}
}

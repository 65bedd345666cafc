/*
 * Handles a POST that resets one web user's password. The user name comes from the URL path and
 * the reset options come from a JSON body; both are copied into a ResetWebUserPasswordAction. The
 * action runs as the RESET_PASSWORD command through the inherited execute. The response is always
 * 200 when execute returns, and the command output is written back as plain text only when the
 * client asked to display the password.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ResetWebUserPasswordAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestHandlerServlet;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ResetWebUserPasswordParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers/:username/resetpassword")
@SupportedMethods(methods = {HTTPMethod.POST})
public class WebUserResetPasswordHandler extends AbstractGACMDHandler{
	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest request,
						HttpServletResponse response,
						Map<String, String> pathValues,
						Map<String, Object> session) throws AuthorizationException, Throwable {
		// All work is in processPasswordReset, because POST is the only method this path accepts.
		processPasswordReset(request, response, pathValues, session);
	}

	/**
	 * Process the uri as a password reset (/v1/webusers/:username/resetpassword)
	 * Supported command: RESET_PASSWORD
	 *
	 * Url Parameters:
	 * @param username
	 *
	 * @throws Throwable
	 */
	public void processPasswordReset(HttpServletRequest httpServletRequest,
									 HttpServletResponse httpServletResponse,
									 Map<String, String> pathValues,
									 Map<String, Object> session) throws Throwable {
		ResetWebUserPasswordAction action = new ResetWebUserPasswordAction();
		// When the path map has no username entry, the action is sent without a user name rather
		// than rejected here.
		if(pathValues.containsKey("username"))
			action.setUserNameElement(pathValues.get("username"));

		String json = null;
		ResetWebUserPasswordParameters params;

		// The content type is checked before the body stream is read, so a non-JSON request fails
		// before any parsing.
		validateContentTypeIsJSON(httpServletRequest);

		try
		{
			params = inflateJSON(httpServletRequest.getInputStream(), ResetWebUserPasswordParameters.class);
		}
		catch (IOException ex){
			// A read or parse failure becomes an IllegalArgumentException carrying only a generic
			// message.
			throw new IllegalArgumentException("Invalid json request");
		}

		// An empty password string is treated the same as a missing one, so the action gets no
		// password element.
		if(!StringUtilities.isEmpty(params.getUserPassword()))
			action.setUserPasswordElement(params.getUserPassword());

		// Each Boolean flag is null-checked rather than tested for true, so a flag the client sent
		// as false is still passed on, while an omitted flag is left out.
		if(params.getGeneratePassword() != null)
			action.setGeneratePasswordElement(params.getGeneratePassword());

		if(params.getForcePasswordChange() != null)
			action.setForcePasswordChangeElement(params.getForcePasswordChange());

		if(params.getDisplayPassword() != null)
			action.setDisplayPasswordElement(params.getDisplayPassword());

		if(params.getEmailPassword() != null)
			action.setEmailPasswordElement(params.getEmailPassword());

		// The command output is kept because it becomes the response body in the display case
		// below.
		String sOutput = this.execute(SupportedCommand.RESET_PASSWORD, action, session);
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);

		// A displayPassword of true gives a text/plain body holding the command output; false or
		// absent gives a 200 with an empty body, and the output is discarded.
		if(params.getDisplayPassword() != null && params.getDisplayPassword())
		{
			httpServletResponse.setContentType("text/plain");
			RestHandlerServlet.writeOutput(httpServletResponse, sOutput);
		}
	}
}

/*
 * Adds or removes a named SSH key on a web user, with the user and key alias taken from the URL
 * path. POST reads an optional JSON body whose action field chooses add or delete and which may
 * carry a key vault. DELETE removes the key without reading any body. Both routes build an action
 * object, run it through the inherited execute, and set the status only after execute returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddSSHKeyAction;
import com.evtenia.dpa.commandcenter.action.RemoveSSHKeyAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.WebUserSSHParameters;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers/:username/sshkeys/:alias")
@SupportedMethods(methods = {HTTPMethod.DELETE, HTTPMethod.POST})
public class WebUserSSHKeyHandler extends AbstractGACMDHandler {
	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest request,
						HttpServletResponse response,
						Map<String, String> pathValues,
						Map<String, Object> session) throws AuthorizationException, Throwable {
		// Any other method falls to the default branch, which does nothing and sets no status.
		switch(httpMethod)
		{
			case POST:
				processPost(request, response, pathValues, session);
				break;
			case DELETE:
				// Null is passed for the parameters, so a DELETE never reads the body and never
				// sets a key vault on the removal.
				processRemoveKey(request, response, pathValues, session, null);
				break;
			default:
				break;
		}
	}

	private void processPost(HttpServletRequest httpServletRequest,
							 HttpServletResponse httpServletResponse,
							 Map<String, String> pathValues,
							 Map<String, Object> session) throws Throwable {

		// Unlike the other handlers, this path reads the body without first checking that the
		// content type is JSON.
		WebUserSSHParameters params = getParams(httpServletRequest);

		// A missing action defaults to add
		if(params != null &&  params.getAction() != null &&  !params.getAction().equalsIgnoreCase("add")) {
			if(params != null && params.getAction().equalsIgnoreCase("delete"))
				processRemoveKey(httpServletRequest, httpServletResponse, pathValues, session, params);
			else
				throw new IllegalArgumentException(MessageFormat.format("Unknown action of ''{0}''. Valid values are 'add' and 'delete'.", params.getAction()));
		} else {
			processAddKey(params, httpServletResponse, pathValues, session);
		}
	}

	/**
	 * Process add key (/v1/webusers/:username/sshkeys/:alias)
	 * Supported actions:  AddSSHKeyAction
	 *
	 * Url Parameters
	 *
	 * @throws Throwable
	 */
	public void processAddKey(WebUserSSHParameters webUserSSHParameters,
							  HttpServletResponse httpServletResponse,
							  Map<String, String> pathValues,
							  Map<String, Object> session) throws Throwable {
		// Only the path values and an optional key vault are sent, so a POST with no body still
		// produces an add for the alias in the URL.
		AddSSHKeyAction action = new AddSSHKeyAction();

		if (pathValues.containsKey("username"))
			action.setUserNameElement(pathValues.get("username"));

		if (pathValues.containsKey("alias"))
			action.setKeyNameElement(pathValues.get("alias"));

		if(webUserSSHParameters != null && !StringUtilities.isEmpty(webUserSSHParameters.getKeyVault()))
			action.setKeyVaultElement(webUserSSHParameters.getKeyVault());

		this.execute(SupportedCommand.ADD_SSHKEY, action, session);
		// A successful add answers 201, while a removal answers 200.
		httpServletResponse.setStatus(HttpServletResponse.SC_CREATED);
	}

	// webUserSSHParameters is null on the DELETE route and non-null on the POST delete route,
	// which is the only way to target a key vault.
	public void processRemoveKey(HttpServletRequest httpServletRequest,
								 HttpServletResponse httpServletResponse,
								 Map<String, String> pathValues,
								 Map<String, Object> session,
								 WebUserSSHParameters webUserSSHParameters) throws Throwable {
		RemoveSSHKeyAction action = new RemoveSSHKeyAction();

		if (pathValues.containsKey("username"))
			action.setUserNameElement(pathValues.get("username"));

		if (pathValues.containsKey("alias"))
			action.setKeyNameElement(pathValues.get("alias"));

		// An empty key vault string counts as absent.
		if(webUserSSHParameters != null && !StringUtilities.isEmpty(webUserSSHParameters.getKeyVault()))
			action.setKeyVaultElement(webUserSSHParameters.getKeyVault());

		this.execute(SupportedCommand.REMOVE_SSHKEY, action, session);
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
	}

	private WebUserSSHParameters getParams(HttpServletRequest httpServletRequest){
		String json = null;
		try
		{
			// Callers null-check the result, and any IOException while reading is turned into an
			// IllegalArgumentException.
			return inflateJSON(httpServletRequest.getInputStream(), WebUserSSHParameters.class);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Invalid json request");
		}
	}
}

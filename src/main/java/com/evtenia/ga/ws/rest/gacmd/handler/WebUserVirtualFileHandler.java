/*
 * Manages a web user's virtual files, with the user name taken from the URL path and every other
 * field from a JSON body. POST parses the body once, reads its action field and passes the parsed
 * object on to either the add or the remove builder. PUT parses its own body and builds an update.
 * Each builder copies the non-empty fields into a command action, runs it through the inherited
 * execute, and sets the status only after execute returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddVirtualFileAction;
import com.evtenia.dpa.commandcenter.action.RemoveVirtualFileAction;
import com.evtenia.dpa.commandcenter.action.UpdateVirtualFileAction;
import com.evtenia.dpa.commandcenter.codec.PermissionCodec;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.VirtualParameters;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/webusers/:username/virtualfiles")
@SupportedMethods(methods = {HTTPMethod.POST, HTTPMethod.PUT})
public class WebUserVirtualFileHandler extends AbstractGACMDHandler{
	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest request,
						HttpServletResponse response,
						Map<String, String> pathValues,
						Map<String, Object> session) throws AuthorizationException, Throwable {
		// Methods other than POST and PUT do nothing and set no status.
		switch(httpMethod)
		{
			case POST:
				processPost(request, response, pathValues, session);
				break;
			case PUT:
				processUpdateFile(request, response, pathValues, session);
				break;
			default:
				break;
		}
	}

	/**
	 * Process a post to add/remove a virtual file
	 *
	 * Url Parameters
	 * @param username
	 */
	public void processPost(HttpServletRequest httpServletRequest,
							HttpServletResponse httpServletResponse,
							Map<String, String> pathValues,
							Map<String, Object> session) throws Throwable {
		String json = null;
		VirtualParameters action;
		// The JSON content type is required before the body is read.
		validateContentTypeIsJSON(httpServletRequest);

		try
		{
			action = inflateJSON(httpServletRequest.getInputStream(), VirtualParameters.class);
		}
		catch (IOException ex){
			throw new IllegalArgumentException("Invalid json request");
		}

		// An empty or missing action is rejected here, which also keeps the null action away from
		// the comparisons below.
		if(StringUtilities.isEmpty(action.getAction()))
			throw new IllegalArgumentException("Invalid json request.  Expecting 'action'");

		// Matching ignores case, so "ADD" adds. The removal keyword is "remove", not "delete" as
		// on the SSH key path, so "delete" is rejected.
		if(action.getAction().equalsIgnoreCase("add"))
			processAddFile(action, httpServletResponse, pathValues, session);
		else if(action.getAction().equalsIgnoreCase("remove"))
			processDeleteFile(action, httpServletResponse, pathValues, session);
		else
			throw new IllegalArgumentException("Invalid action type.  Expecting 'add' or 'remove'");

	}

	/**
	 * Process add the file (/v1/webusers/:username/virtualfiles)
	 * Supported command: ADD_VIRTUAL_FILE
	 *
	 * Url Parameters:
	 * @param username (required)
	 *
	 * Json Parameters
	 * @param physical_path (required)
	 * @param virtual_folder (required)
	 * @param permission - one entry for each permission (required)
	 *
	 * @throws Throwable
	 */
	public void processAddFile(VirtualParameters action,
							   HttpServletResponse httpServletResponse,
							   Map<String, String> pathValues,
							   Map<String, Object> session) throws Throwable {
		// Nothing here enforces the fields the Javadoc calls required; an empty virtual or
		// physical path is simply not set on the action.
		AddVirtualFileAction add = new AddVirtualFileAction();

		if(pathValues.containsKey("username"))
			add.setUsernameElement(pathValues.get("username"));

		if(!StringUtilities.isEmpty(action.getVirtualPath()))
			add.setVirtualPathElement(action.getVirtualPath());

		if(!StringUtilities.isEmpty(action.getPhysicalPath()))
			add.setPhysicalPathElement(action.getPhysicalPath());

		// Each permission string becomes its own PermissionCodec, added in array order, so two
		// entries give two codecs. A null or empty array adds none.
		if(action.getPermissions() != null && action.getPermissions().length > 0)
		{
			for(String entry : action.getPermissions())
			{
				PermissionCodec permissionCodec = new PermissionCodec();
				permissionCodec.setValueElement(entry);
				add.addPermission(permissionCodec);
			}
		}

		this.execute(SupportedCommand.ADD_VIRTUAL_FILE, add, session);
		// Creation answers 201, while update and remove answer 200.
		httpServletResponse.setStatus(HttpServletResponse.SC_CREATED);
	}

	/**
	 * Process update file (/v1/webusers/:username/virtualfiles)
	 * Supported command: UPDATE_VIRTUAL_FILE
	 *
	 * Url Parameters:
	 * @param username (required)
	 *
	 * Json Parameters
	 * @param physical_path (required)
	 * @param virtual_folder (required)
	 * @param permission (required)
	 * @throws Throwable
	 */
	public void processUpdateFile(HttpServletRequest httpServletRequest,
								  HttpServletResponse httpServletResponse,
								  Map<String, String> pathValues,
								  Map<String, Object> session) throws Throwable {
		UpdateVirtualFileAction action = new UpdateVirtualFileAction();

		// The username is set before the content type is checked; if the check throws, this action
		// is dropped and nothing executes.
		if(pathValues.containsKey("username"))
			action.setUsernameElement(pathValues.get("username"));

		String json = null;
		VirtualParameters params;

		validateContentTypeIsJSON(httpServletRequest);

		try
		{
			params = inflateJSON(httpServletRequest.getInputStream(), VirtualParameters.class);
		}
		catch (IOException ex){
			throw new IllegalArgumentException("Invalid json request");
		}

		if(!StringUtilities.isEmpty(params.getVirtualPath()))
			action.setVirtualPathElement(params.getVirtualPath());

		if(!StringUtilities.isEmpty(params.getPhysicalPath()))
			action.setPhysicalPathElement(params.getPhysicalPath());

		// Unlike add, a non-null but empty array still creates the permissions element, so an
		// update with an empty list differs from one that omits the list.
		if(params.getPermissions() != null){
			action.createPermissionsElement();
			for(String entry : params.getPermissions())
			{
				PermissionCodec permissionCodec = new PermissionCodec();
				permissionCodec.setValueElement(entry);
				action.addPermission(permissionCodec);
			}
		}

		this.execute(SupportedCommand.UPDATE_VIRTUAL_FILE, action, session);
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Process a delete file (/v1/webusers/:username/virtualfiles)
	 * Supported command: REMOVE_VIRTUAL_FILE
	 *
	 * Url Parameters:
	 * @param username (required)
	 *
	 * Json Parameters
	 * @param virtual_folder (required)
	 * @throws Throwable
	 */
	public void processDeleteFile(VirtualParameters action,
								  HttpServletResponse httpServletResponse,
								  Map<String, String> pathValues,
								  Map<String, Object> session) throws Throwable {

		// Only the user name and virtual path are sent; any physical path or permissions in the
		// body are ignored.
		RemoveVirtualFileAction remove = new RemoveVirtualFileAction();

		if(pathValues.containsKey("username"))
			remove.setUsernameElement(pathValues.get("username"));

		if(!StringUtilities.isEmpty(action.getVirtualPath()))
			remove.setVirtualPathElement(action.getVirtualPath());

		this.execute(SupportedCommand.REMOVE_VIRTUAL_FILE, remove, session);
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
	}
}

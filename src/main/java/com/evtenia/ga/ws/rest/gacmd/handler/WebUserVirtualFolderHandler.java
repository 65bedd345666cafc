/*
 * Manages a web user's virtual folders, mirroring the virtual-file handler and adding a disk
 * quota. POST needs a JSON body whose action field is "add" or "remove", in any case, and the
 * parsed body is passed to the matching builder. PUT parses its own body into an update. Each
 * builder copies the path username and the non-empty body fields into a command action, runs it
 * through the inherited execute, and sets the status only after execute returns.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.AddVirtualFolderAction;
import com.evtenia.dpa.commandcenter.action.RemoveVirtualFolderAction;
import com.evtenia.dpa.commandcenter.action.UpdateVirtualFolderAction;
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

@RestPath("/v1/webusers/:username/virtualfolders")
@SupportedMethods(methods = {HTTPMethod.POST, HTTPMethod.PUT})
public class WebUserVirtualFolderHandler extends AbstractGACMDHandler {
	@Override
	public void process(HTTPMethod httpMethod, HttpServletRequest request,
						HttpServletResponse response,
						Map<String, String> pathValues,
						Map<String, Object> session) throws AuthorizationException, Throwable {
		// Methods outside POST and PUT fall through silently, with no status written.
		switch(httpMethod)
		{
			case POST:
				processPost(request, response, pathValues, session);
				break;
			case PUT:
				processUpdateFolder(request, response, pathValues, session);
				break;
			default:
				break;
		}
	}

	/**
	 * Process a virtual folder
	 *
	 * Supports adding & removing.
	 *
	 * URL Parameters:
	 * @param username - user name - required
	 *
	 * Json parameters:
	 * @param action - (add/remove) required
	 * @param physical_path - location of physical folder (required)
	 * @param virtual_folder - name of virtual folder.  must be unique (required)
	 * @param quota - (optional)
	 * @param permission / entry for each of permissions (optional)
	 */
	public void processPost(HttpServletRequest httpServletRequest,
							HttpServletResponse httpServletResponse,
							Map<String, String> pathValues,
							Map<String, Object> session) throws Throwable {
		// The content type is checked first, so a non-JSON POST fails before the stream is
		// touched.
		validateContentTypeIsJSON(httpServletRequest);
		String json = null;
		VirtualParameters action;

		try
		{
			action = inflateJSON(httpServletRequest.getInputStream(), VirtualParameters.class);
		}
		catch (IOException ex){
			throw new IllegalArgumentException("Invalid json request");
		}

		// A missing or empty action stops the request before either builder runs and keeps a null
		// action out of the comparisons below.
		if(StringUtilities.isEmpty(action.getAction()))
			throw new IllegalArgumentException("Invalid json request.  Expecting 'action'");

		// "Add" and "ADD" both add. Only "remove" deletes; any other value, "delete" included,
		// raises an IllegalArgumentException.
		if(action.getAction().equalsIgnoreCase("add"))
			processAddFolder(action, httpServletResponse, pathValues, session);
		else if(action.getAction().equalsIgnoreCase("remove"))
			processDeleteFolder(action, httpServletResponse, pathValues, session);
		else
			throw new IllegalArgumentException("Invalid action type.  Expecting 'add' or 'remove'");
	}

	/**
	 * Process add virtual folder
	 * (/v1/webusers/:username/virtualfolders)
	 * Supported command: ADD_VIRTUAL_FOLDER
	 *
	 * URL Parameters:
	 * @param username
	 *
	 * Json Parameters:
	 * @param physical_path (required)
	 * @param virtual_folder (required)
	 * @param quota  (optional)
	 * @param permission - one entry for each permission (optional)
	 *
	 * @throws Throwable
	 */
	public void processAddFolder(VirtualParameters action,
								 HttpServletResponse httpServletResponse,
								 Map<String, String> pathValues,
								 Map<String, Object> session) throws Throwable {
		// Fields are set only when non-empty, so validating required values is left to whatever
		// handles the command.
		AddVirtualFolderAction add = new AddVirtualFolderAction();

		if(pathValues.containsKey("username"))
			add.setUsernameElement(pathValues.get("username"));

		if(!StringUtilities.isEmpty(action.getVirtualPath()))
			add.setVirtualPathElement(action.getVirtualPath());

		if(!StringUtilities.isEmpty(action.getPhysicalPath()))
			add.setPhysicalPathElement(action.getPhysicalPath());


		// Every permission string is wrapped in its own PermissionCodec, in array order; a null or
		// zero-length array adds no permissions.
		if(action.getPermissions() != null && action.getPermissions().length > 0)
		{
			for(String entry : action.getPermissions())
			{
				PermissionCodec permissionCodec = new PermissionCodec();
				permissionCodec.setValueElement(entry);
				add.addPermission(permissionCodec);
			}
		}

		// The quota is passed on as the raw string, without parsing, and an empty string is
		// treated as absent.
		if(!StringUtilities.isEmpty(action.getDiskQuota()))
			add.setDiskQuotaElement(action.getDiskQuota());

		this.execute(SupportedCommand.ADD_VIRTUAL_FOLDER, add, session);
		// A successful add answers 201 Created.
		httpServletResponse.setStatus(HttpServletResponse.SC_CREATED);
	}

	/**
	 * Process update virtual folder
	 * (PUT /v1/webusers/:username/virtualfolders)
	 * Supported commands: UPDATE_VIRTUAL_FOLDER
	 *
	 * URL Parameters:
	 * @param username
	 *
	 * Json Parameters:
	 * @param physical_path (required)
	 * @param virtual_folder (required)
	 * @param quota (optional)
	 * @param permission
	 *
	 *
	 * @throws Throwable
	 */
	public void processUpdateFolder(HttpServletRequest httpServletRequest,
									HttpServletResponse httpServletResponse,
									Map<String, String> pathValues,
									Map<String, Object> session) throws Throwable {
		// The username is copied before the content type check, so a failed check discards this
		// action without running it.
		UpdateVirtualFolderAction action = new UpdateVirtualFolderAction();

		if(pathValues.containsKey("username"))
			action.setUsernameElement(pathValues.get("username"));

		validateContentTypeIsJSON(httpServletRequest);

		String json = null;
		VirtualParameters params;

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

		// A non-null array always creates the permissions element, even with zero entries, so an
		// empty list and an omitted list produce different actions.
		if(params.getPermissions() != null){
			action.createPermissionsElement();
			for(String entry : params.getPermissions())
			{
				PermissionCodec permissionCodec = new PermissionCodec();
				permissionCodec.setValueElement(entry);
				action.addPermission(permissionCodec);
			}
		}

		// An empty quota string is skipped, so sending "" leaves the quota element off rather than
		// sending an empty value.
		if(!StringUtilities.isEmpty(params.getDiskQuota()))
			action.setDiskQuotaElement(params.getDiskQuota());

		this.execute(SupportedCommand.UPDATE_VIRTUAL_FOLDER, action, session);
		// An update answers 200 rather than the 201 used for add.
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Process delete virtual folder(POST /v1/webusers/:username/virtualfolders)
	 * Supported commands: REMOVE_VIRTUAL_FOLDER
	 *
	 * URL Parameters:
	 * @param username
	 *
	 * Json Parameters:
	 * @param virtual_folder (required)
	 *
	 * @throws Throwable
	 */
	public void processDeleteFolder(VirtualParameters action,
									HttpServletResponse httpServletResponse,
									Map<String, String> pathValues,
									Map<String, Object> session) throws Throwable {
		// The removal is keyed only on user name and virtual path, so any physical path, quota or
		// permissions in the body are ignored.
		RemoveVirtualFolderAction remove = new RemoveVirtualFolderAction();

		if(pathValues.containsKey("username"))
			remove.setUsernameElement(pathValues.get("username"));

		if(!StringUtilities.isEmpty(action.getVirtualPath()))
			remove.setVirtualPathElement(action.getVirtualPath());

		this.execute(SupportedCommand.REMOVE_VIRTUAL_FOLDER, remove, session);
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
	}
}

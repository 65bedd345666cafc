/*
 * Manages the virtual folders of a web group, mirroring the virtual file handling with an added
 * disk quota. A POST's JSON action field picks add or remove, and a PUT updates a folder. Each
 * path fills a folder action from the path's group name and the body fields, executes the matching
 * command, and only then sets the status: 201 for add, 200 for update and remove. processPost
 * parses the body once and passes the parameters on, while processUpdateFolder parses the body on
 * its own.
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

@RestPath("/v1/webgroups/:groupname/virtualfolders")
@SupportedMethods(methods = { HTTPMethod.POST, HTTPMethod.PUT})
public class WebGroupVirtualFolderHandler extends AbstractGACMDHandler{

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context)
		throws AuthorizationException, Throwable {

		// Methods other than POST and PUT reach the empty default, and nothing is written to the
		// response here.
		switch(method){
		case POST:
			processPost(request, response, pathParams, context);
			break;
		case PUT:
			processUpdateFolder(request, response, pathParams, context);
			break;
		default:
			break;
		}
	}

	public void processPost(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {

		validateContentTypeIsJSON(request);

		VirtualParameters parameters = null;
		try{
			parameters = inflateJSON(request.getInputStream(), VirtualParameters.class);
		}catch(IOException e){
			throw new IllegalArgumentException("Invalid json request");
		}
		// "add" and "remove" are compared ignoring case. A missing or empty action and any other
		// value each raise IllegalArgumentException, so no command is executed.
		if(!StringUtilities.isEmpty(parameters.getAction())){
			if(parameters.getAction().equalsIgnoreCase("add"))
				processAddFolder(parameters, response, pathParams, context);
			else if(parameters.getAction().equalsIgnoreCase("remove"))
				processDeleteFolder(parameters, response, pathParams, context);
			else
				throw new IllegalArgumentException("Invalid action type.  Expecting 'add' or 'remove'");
		}else
			throw new IllegalArgumentException("Invalid json request.  Expecting 'action'");
	}

	public void processAddFolder(VirtualParameters parameters, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		AddVirtualFolderAction action = new AddVirtualFolderAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));
		if(!StringUtilities.isEmpty(parameters.getVirtualPath()))
			action.setVirtualPathElement(parameters.getVirtualPath());
		if(!StringUtilities.isEmpty(parameters.getPhysicalPath()))
			action.setPhysicalPathElement(parameters.getPhysicalPath());
		// Only a non-null, non-empty permissions array is copied, one new PermissionCodec per
		// string in array order.
		if(parameters.getPermissions()!=null && parameters.getPermissions().length>0){
			for(String s : parameters.getPermissions()){
				PermissionCodec codec = new PermissionCodec();
				codec.setValueElement(s);
				action.addPermission(codec);
			}
		}
		// The disk quota is passed on as unchanged text when non-empty; this handler neither
		// parses it nor checks its range.
		if(!StringUtilities.isEmpty(parameters.getDiskQuota()))
			action.setDiskQuotaElement(parameters.getDiskQuota());

		execute(SupportedCommand.ADD_VIRTUAL_FOLDER, action, context);
		response.setStatus(HttpServletResponse.SC_CREATED);
	}

	public void processUpdateFolder(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		UpdateVirtualFolderAction action = new UpdateVirtualFolderAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));
		// Validation runs after the action is created and given its group name but before the body
		// is read, so a non-JSON PUT fails before any command runs.
		validateContentTypeIsJSON(request);

		VirtualParameters parameters = null;
		try{
			parameters = inflateJSON(request.getInputStream(), VirtualParameters.class);
		}catch(IOException e){
			throw new IllegalArgumentException("Invalid json request");
		}

		if(!StringUtilities.isEmpty(parameters.getVirtualPath()))
			action.setVirtualPathElement(parameters.getVirtualPath());
		if(!StringUtilities.isEmpty(parameters.getPhysicalPath()))
			action.setPhysicalPathElement(parameters.getPhysicalPath());
		// Here a non-null array always creates the permissions element, even when it is empty. An
		// empty list sends an empty element, and an absent list leaves the element out.
		if(parameters.getPermissions()!=null){
			action.createPermissionsElement();
			for(String s : parameters.getPermissions()){
				PermissionCodec codec = new PermissionCodec();
				codec.setValueElement(s);
				action.addPermission(codec);
			}
		}
		if(!StringUtilities.isEmpty(parameters.getDiskQuota()))
			action.setDiskQuotaElement(parameters.getDiskQuota());
		execute(SupportedCommand.UPDATE_VIRTUAL_FOLDER, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}

	// Folder removal reads only the group name and the virtual path; the other body fields have no
	// effect.
	public void processDeleteFolder(VirtualParameters parameters, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		RemoveVirtualFolderAction action = new RemoveVirtualFolderAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));
		if(!StringUtilities.isEmpty(parameters.getVirtualPath()))
			action.setVirtualPathElement(parameters.getVirtualPath());
		execute(SupportedCommand.REMOVE_VIRTUAL_FOLDER, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}
}

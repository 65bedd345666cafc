/*
 * Manages the virtual files of a web group. A POST carries a JSON action field that chooses
 * between adding and removing a virtual file, while a PUT updates one. Each path builds the
 * matching command action from the group name in the path and the body fields, runs it through
 * execute, and sets the status afterwards: 201 for add, 200 for update and remove. The POST path
 * parses the body once in processPost and hands the parsed parameters on, whereas
 * processUpdateFile reads the body itself.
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

@RestPath("/v1/webgroups/:groupname/virtualfiles")
@SupportedMethods(methods = { HTTPMethod.POST, HTTPMethod.PUT})
public class WebGroupVirtualFileHandler extends AbstractGACMDHandler{

	@Override
	public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context)
		throws AuthorizationException, Throwable {

		// Any method other than POST or PUT falls to the empty default and leaves the response
		// untouched here.
		switch(method){
		case POST:
			processPost(request, response, pathParams, context);
			break;
		case PUT:
			processUpdateFile(request, response, pathParams, context);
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
		// The action name is matched case-insensitively, so "Add" or "REMOVE" both work. A missing
		// or empty action, or any other value, throws IllegalArgumentException before any command
		// runs.
		if(!StringUtilities.isEmpty(parameters.getAction())){
			if(parameters.getAction().equalsIgnoreCase("add"))
				processAddFile(parameters, response, pathParams, context);
			else if(parameters.getAction().equalsIgnoreCase("remove"))
				processDeleteFile(parameters, response, pathParams, context);
			else
				throw new IllegalArgumentException("Invalid action type.  Expecting 'add' or 'remove'");
		}else
			throw new IllegalArgumentException("Invalid json request.  Expecting 'action'");
	}

	public void processAddFile(VirtualParameters parameters, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		AddVirtualFileAction action = new AddVirtualFileAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));
		if(!StringUtilities.isEmpty(parameters.getVirtualPath()))
			action.setVirtualPathElement(parameters.getVirtualPath());
		if(!StringUtilities.isEmpty(parameters.getPhysicalPath()))
			action.setPhysicalPathElement(parameters.getPhysicalPath());

		// Permissions are added only for a non-null, non-empty array, and each string is wrapped
		// in its own PermissionCodec in array order.
		if(parameters.getPermissions()!=null && parameters.getPermissions().length>0){
			for(String s : parameters.getPermissions()){
				PermissionCodec codec = new PermissionCodec();
				codec.setValueElement(s);
				action.addPermission(codec);
			}
		}

		execute(SupportedCommand.ADD_VIRTUAL_FILE, action, context);
		// 201 is set only after execute returns, so a failing command never reports creation.
		response.setStatus(HttpServletResponse.SC_CREATED);
	}

	public void processUpdateFile(HttpServletRequest request, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		UpdateVirtualFileAction action = new UpdateVirtualFileAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));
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
		// Unlike add, any non-null array, even an empty one, creates the permissions element. An
		// empty list therefore sends an empty element, while an absent list sends none.
		if(parameters.getPermissions()!=null){
			action.createPermissionsElement();
			for(String s : parameters.getPermissions()){
				PermissionCodec codec = new PermissionCodec();
				codec.setValueElement(s);
				action.addPermission(codec);
			}
		}

		execute(SupportedCommand.UPDATE_VIRTUAL_FILE, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}

	// Removal uses only the group name and the virtual path; a physical path or permissions in the
	// body are ignored.
	public void processDeleteFile(VirtualParameters parameters, HttpServletResponse response, Map<String, String> pathParams,
		Map<String,Object> context) throws Throwable {
		RemoveVirtualFileAction action = new RemoveVirtualFileAction();
		if(pathParams.containsKey("groupname"))
			action.setGroupnameElement(pathParams.get("groupname"));
		if(!StringUtilities.isEmpty(parameters.getVirtualPath()))
			action.setVirtualPathElement(parameters.getVirtualPath());
		execute(SupportedCommand.REMOVE_VIRTUAL_FILE, action, context);
		response.setStatus(HttpServletResponse.SC_OK);
	}
}

/*
 * Imports a project from an uploaded multipart request and answers with status "0" and the import
 * result, or "1" and an error message. doPost reads the uploaded project file and the form fields,
 * logs the user in, and fills an ImportProjectAction. It builds a DefaultUserPrincipal and a
 * UserSession from the login and the HTTP session. It then validates the action and runs it only
 * if validation passes. GET requests go through the same path.
 */
package com.evtenia.ga.ui.admin.projects.servlet;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.security.LoginUtilities;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportProjectServlet extends HttpServlet
{
	private static Logger 	LOGGER = LoggerFactory.getLogger(ImportProjectServlet.class);
	private static final long serialVersionUID = 1435394024419838780L;

	
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		String user=null,password=null,targetFolder=null,domain;
		boolean replaceProject,createFolder;
		File projectFile=null;
		List items;
		UserVO userVO;
							
		try
		{
			// A null parse result ends the request here, and so does a failed multipart check;
			// this method writes nothing more to the response.
			items=ServletUtilities.parseMultipartRequest(request, response);
			if(items==null)
				return;
			if(!ServletUtilities.validateMultipartRequest(request, response))
				return;
						
			// A ServletValidationException from any of these reads jumps to the catch below, which
			// replies with status "1" and the exception message.
			projectFile=ServletUtilities.getFileParameter(items, response, "projectXml", true);
			user=ServletUtilities.getStringParameter(items,response,"user",true,false,null);
			password=ServletUtilities.getStringParameter(items,response,"password",true,false, null);
			targetFolder=ServletUtilities.getStringParameter(items,response,"targetFolder",true,false, null);
			createFolder=ServletUtilities.getBooleanParameter(items, response, "createFolder", false,false);
			replaceProject=ServletUtilities.getBooleanParameter(items, response, "replaceProject", false,false);
			domain=ServletUtilities.getStringParameter(items,response,"domain",false,true, "");
		}
		catch(ServletValidationException ex)
		{
			ServletUtilities.sendResponse(response,"1",ex.getMessage());
			return;
		}
					
		// On a failed login the uploaded project file is deleted, because no import will use it.
		userVO=ServletUtilities.login(request, response, user,password);
		if(userVO==null)
		{
			cleanupFile(projectFile);
			return;
		}
		
		ImportProjectAction impAction=new ImportProjectAction();
		impAction.setProjectFile(projectFile);
		impAction.setTargetFolder(targetFolder);
		impAction.setReplaceProject(replaceProject);
		// Imports from this servlet always ignore compile errors.
		impAction.setIgnoreCompileErrors(true);
		impAction.setCreateTargetFolder(createFolder);
		// domain is read with an empty-string fallback argument and is trimmed before it is passed
		// to the action.
		impAction.setDomainElement(domain.trim());
		
		DefaultUserPrincipal up=LoginUtilities.toPrincipal(userVO);
	 	HttpSession ses=request.getSession();
	 	// The session records the HTTP session id, its tracking id, the user's id and name, both
	 	// ends of the connection, and the admin interface locale.
	 	UserSession userSession=new UserSession(ses.getId(),AdminService.getInstance().getTrackingId(ses.getId()),userVO.getId(),
										userVO.getName(),request.getLocalAddr(),request.getLocalPort(),
										request.getRemoteAddr(),request.getRemotePort(),SystemInfo.getAdminInterfaceLocale());

						
		try
		{
			// Validation runs as its own step so that a rejected import returns status "1" before
			// execute is ever called.
			impAction.validate(up,userSession);
		}
		catch(CommandValidationException ex)
		{
			ServletUtilities.sendResponse(response,"1",ex.getMessage());
			return;
		}
		catch(Throwable e)
		{
			ServletUtilities.sendResponse(response,"1",e.getMessage());
			return;
		}
		
		try
		{
			// The string returned by execute becomes the success message sent with status "0".
			ServletUtilities.sendResponse(response,"0",impAction.execute(up,userSession));
		}
		catch(Throwable e)
		{
			ServletUtilities.sendResponse(response,"1",e.getMessage());
		}					
	}

	
	//---------------------------------------------------------------------------------------------------
	// cleanupFile
	//---------------------------------------------------------------------------------------------------
	private void cleanupFile(File f)
	{
		// Deletion is skipped when no file was parsed or the file no longer exists.
		if(f==null || !f.exists())
			return;
		f.delete();
	}
	
	//---------------------------------------------------------------------------------------------------
	// doGet
	//---------------------------------------------------------------------------------------------------
	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		// GET is served by the same logic as POST.
		doPost(request, response);
	}
}

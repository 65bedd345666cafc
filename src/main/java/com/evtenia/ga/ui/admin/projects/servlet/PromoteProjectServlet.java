/*
 * Copies an existing project from this server to another server by sending it an import command.
 * doPost reads the request parameters and logs the user in. It then requires the project designer
 * role, finds the project in the requested domain, and checks the promote and domain-manage
 * permissions. Next it locates the project's file on disk. That file goes into an
 * ImportProjectAction, which a CommandCenterClient sends to the target server with the target
 * server's own credentials. The remote status and message are turned into a localized status "0"
 * or "1" reply. When a helper finds a problem it sends the error reply itself and signals the
 * caller to stop by returning null or false.
 */
package com.evtenia.ga.ui.admin.projects.servlet;

import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.services.ServletUtilities;
import com.evtenia.dpa.j2ee.services.ServletValidationException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteProjectServlet extends HttpServlet
{
	private static Logger LOGGER = LoggerFactory.getLogger(PromoteProjectServlet.class);
	private static final long serialVersionUID = 6970975411013355501L;

	
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		doPost(request, response);
	}

	
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException
	{
		String user=null,password=null,targetServer=null,targetServerUser=null,project=null,targetServerPassword=null,domain,targetDomain,targetFolder;
		boolean createTargetFolder,replaceTargetProject;
			
		try
		{
			// Parameters come straight from the request, not from a multipart body, because the
			// project file is read from local storage.
			user=ServletUtilities.getStringParameter(request,response,"user",true,false,null);
			password=ServletUtilities.getStringParameter(request,response,"password",true,false,null);
			project=ServletUtilities.getStringParameter(request,response,"project",true,false,null);
			targetServer=ServletUtilities.getStringParameter(request,response,"targetServer",true,false, null);
			domain=ServletUtilities.getStringParameter(request,response,"domain",false,true, "");
			targetServerUser=ServletUtilities.getStringParameter(request,response,"targetServerUser",true,false,null);
			targetServerPassword=ServletUtilities.getStringParameter(request,response,"targetServerPassword",true,false,null);
			targetFolder=ServletUtilities.getStringParameter(request,response,"targetFolder",true,false,null);
			createTargetFolder=ServletUtilities.getBooleanParameter(request,response,"createTargetFolder",false,false);
			replaceTargetProject=ServletUtilities.getBooleanParameter(request,response,"replaceTargetProject",false,false);
			targetDomain=ServletUtilities.getStringParameter(request,response,"targetDomain",false,true, "");				
		}
		catch(ServletValidationException ex)
		{
			// This method returns here without writing a response of its own.
			return;
		}

		UserVO userVO=ServletUtilities.login(request,response,user,password);
		if(userVO==null)
			return;
				
		// Role validation happens after login, so the role is checked against the authenticated
		// user.
		if(!ServletUtilities.validateRole(request,response,userVO,AdminRoleType.PROJECT_DESIGNER.getName()))
			return;
		
		ProjectVO projectVO=null;
		ProjectLocation pl=null;;
		File f;
		
		// A null result means getProjectVO has already sent the error reply.
		if((projectVO=getProjectVO(response,project,domain,userVO))==null)
			return;
									
		// The ProjectLocation is built from the requested name and the domain stored on the
		// project, not from the domain parameter. It is kept in pl so the file can be read from it
		// below.
		if(!hasReadPermission(response,projectVO,userVO,(pl=new ProjectLocation(project,projectVO.getDomain())).getFolder()))
			return;

		f=pl.getFile();
		// The path must exist and be a regular file. A missing path or a directory gets an error
		// reply that names the path.
		if(!(f.exists() && f.isFile()))
		{
			String msg=MessageFormat.format(getBundle().getString("error.projectFileNotFound"),f);
			LOGGER.error(msg);
			ServletUtilities.sendResponse(response,"1", msg);
			return;
		}

		SupportedCommand cmd=SupportedCommand.IMPORT_PROJECT;
		CommandCenterClient client=new CommandCenterClient();
		
		// Target-server credentials are separate from the local login, so the remote server
		// authenticates the call on its own.
		client.setURL(targetServer);
		client.setUser(targetServerUser);
		client.setPassword(targetServerPassword);
		client.setCommand(cmd.getCommand());				
		client.setCommandVersion(cmd.getVersion());				
		
		ImportProjectAction iAction=new ImportProjectAction();
		// As with a direct upload, the remote import ignores compile errors.
		iAction.setIgnoreCompileErrors(true);
		iAction.setCreateTargetFolder(createTargetFolder);
		iAction.setReplaceProject(replaceTargetProject);
		iAction.setTargetFolder(targetFolder);
		iAction.setProjectFile(f);
		// The remote import uses targetDomain, not the local domain parameter.
		iAction.setDomainElement(targetDomain.trim());
		
		client.setAction(iAction);
		Properties p;

		try
		{
			// The reply from the target server comes back as Properties holding "status" and
			// "message" keys.
			p=client.sendAction();
			// Comparing from the literal "0" means a missing status property counts as a failure
			// instead of throwing.
			if("0".equals(p.getProperty("status")))
			{
				String msg;
				
				msg=MessageFormat.format(getBundle().getString("info.logPromote"),project,targetServer,user);
				LOGGER.info(msg);
				ServletUtilities.sendResponse(response,"0",MessageFormat.format(getBundle().getString("info.promote"),project));
			}
			else
			{
				String msg,pError=p.getProperty("message");
				
				msg=MessageFormat.format(getBundle().getString("error.logPromote"),project,targetServer,user,pError);
				LOGGER.error(msg);
				ServletUtilities.sendResponse(response,"1",MessageFormat.format(getBundle().getString("error.promote"),project,pError));
			}
		}
		catch(IOException ex)
		{
			// I/O failures while contacting the target server are reported separately from other
			// errors.
			ServletUtilities.sendResponse(response,ex);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			ServletUtilities.sendResponse(response,t);
		}		
	}
	

	private ProjectVO getProjectVO(HttpServletResponse response,String project,String dElement,UserVO user) throws IOException
	{
		try
		{
			// The access-denied message is built in advance and handed to validateDomain, which
			// uses it if the user may not access the domain.
			String message=MessageFormat.format(getBundle().getString("error.projectDomainAccessDenied"),project);
			
			DomainVO domainVO=CommandCenterUtilities.validateDomain(user,dElement.trim(),message);
			// The lookup runs under a SystemSession and is limited to the root category of the
			// validated domain.
			return(ProjectAPI.getDetails(new SystemSession(),project,domainVO.getRootCategory()));
		}
		catch(NoDataFoundException ex)
		{
			String msg=MessageFormat.format(getBundle().getString("error.projectNotFound"),project);
			LOGGER.error(msg);
			ServletUtilities.sendResponse(response,"1", msg);
		}
		catch(CommandValidationException ex)
		{
			LOGGER.error(ex.getMessage());
			ServletUtilities.sendResponse(response,"1", ex.getMessage());			
		}
		catch(DAOException ex)
		{
			ex.printStackTrace();
			ServletUtilities.sendResponse(response, ex);
		}

		// Each catch branch has already sent its reply, so null here only tells doPost to stop.
		return(null);
	}
	

	private boolean hasReadPermission(HttpServletResponse response,ProjectVO projectVO,UserVO user,String folder) throws IOException
	{
		
		// Both checks must pass: promote permission on the project itself and category-manage
		// permission in the project's domain.
		if(AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_PROMOTE,new AuthorizationContext(user.getId()),projectVO)
				&& AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, projectVO.getDomain(), new AuthorizationContext(user.getId())))
			return(true);

		String msg=MessageFormat.format(getBundle().getString("error.noReadPermission"),projectVO.getName());
		LOGGER.error(msg);
		ServletUtilities.sendResponse(response,"1", msg);

		return(false);
	}
	
	
	private static ResourceBundle getBundle()
	{
		// The bundle is looked up on each call using the system log locale from the current
		// settings, so log lines and replies share that locale.
		return(ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.PromoteProjectServlet",DPASettings.getCurrentSettings().getSystemLogLocale()));
	}
}

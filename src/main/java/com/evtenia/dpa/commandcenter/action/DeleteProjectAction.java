/*
 * Handles a delete-project command. validate requires a project path that begins with "/",
 * resolves the optional domain through CommandCenterUtilities, loads the project under that
 * domain's root category, and builds a ProjectLocation. It then requires both the project delete
 * permission and category management in the project's domain. execute deletes using the ProjectVO
 * and location stored by validate, so it must follow a successful validate on the same instance,
 * and it returns a localized success message.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandCenterUtilities;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class DeleteProjectAction extends AbstractXMLBean  
	implements ExternalActionInterface {	 
	
	private static final String TAG_NAME="command";
	
	private String project;
	private ProjectVO projectVO=null;
	private CommandDefinition commandDefinition;
	private String domain=null;
	private ProjectLocation projectLocation=null;
	
	public DeleteProjectAction()
	{
		List<CommandParameter> parameters=new ArrayList<CommandParameter>();
		
		parameters.add(new CommandParameter
				("project",true,CommandParameterType.STRING,
						getBundleString("description.deleteProject.project")));
		// domain is declared with the flag false, unlike project, and validate passes it on as
		// given, possibly null.
		parameters.add(new CommandParameter
				("domain",false,CommandParameterType.STRING,
						getBundleString("description.deleteProject.domain")));
		
		commandDefinition=new CommandDefinition
			("deleteProject",
					getBundleString("description.deleteProject"),
			parameters);	
	}
	
	public void validate(DefaultPrincipal principal, 
				UserSession session)
		throws CommandValidationException,
			CommandAuthorizationException
	{
		// Null and "" get the same required-value message.
		if(project==null || project.equals(""))
		{
			throw new CommandValidationException
				(this.getBundleString
						("error.projectLocationRequired"));
		}
		// A non-empty path must start with "/": "reports/daily" is rejected, while
		// "/reports/daily" goes on to the lookup.
		if (project.charAt(0) != '/')
		{
			throw new CommandValidationException
				(this.getBundleString
						("error.invalidProjectLocation"));
		}
		try
		{
			// The denial message is formatted in advance with the principal's name and handed over
			// for use if the domain check fails.
			DomainVO decodedDomain= CommandCenterUtilities.validateDomain
			(principal, domain, 
					MessageFormat.format
						(this.getBundleString("error.domainAccessDenied") ,
								principal.getName()));

			try
			{			
				// Looks up the project by path under the resolved domain's root category. Only
				// this lookup's NoDataFoundException becomes a not-found authorization error
				// naming the path.
				projectVO=ProjectAPI.getDetails
					(session,project,decodedDomain.getRootCategory());				
			}
			catch(NoDataFoundException exc)
			{
				throw new CommandAuthorizationException
					(MessageFormat.format(this.getBundleString
							("error.projectNotFound"), 
							project),exc);				
			}			
			// Built from the raw path and the resolved domain, and execute takes the file from it.
			this.projectLocation=new ProjectLocation(project,decodedDomain);

			boolean isAllowed=AuthorizationAPI.isProjectActionAllowed 
				(IAMAction.PROJECTS_DELETE,new AuthorizationContext(principal.getId()), projectVO);
			
			if(isAllowed)
			{
				// Category management is checked only if the delete permission has passed. A false
				// result from either check ends in a CommandAuthorizationException with no
				// message.
				isAllowed=AuthorizationAPI.isActionAllowedInDomain
					(IAMAction.PROJECTCATEGORIES_MANAGE,
						projectVO.getDomain(),
						new AuthorizationContext(principal.getId()));
			}
			
			if(!isAllowed)
			{
				throw new CommandAuthorizationException();
			}
		}
		catch(CommandValidationException cve)
		{
			// Both command exceptions pass through unchanged, so the generic catch below does not
			// rewrap them.
			throw cve;
		}
		catch(CommandAuthorizationException cve)
		{
			throw cve;
		}
		catch(Exception e)
		{
			// Any other failure, including one from domain resolution, becomes a
			// CommandValidationException that wraps it.
			throw new CommandValidationException(e);
		}
	}

	public String execute(DefaultPrincipal principal, 
				UserSession session)
		throws Throwable
	{
		 // There is no try here, so whatever ProjectAPI.delete throws reaches the caller as it is.
		 ProjectAPI.delete(session,projectVO, projectLocation.getFile());
		 return(MessageFormat.format
				(this.getBundleString("info.deleteSuccessful"), project));		
	}
	
	/**
	 * @return The project.
	 */
	public String getProjectElement() {
		return project;
	}

	/**
	 * @param projectName The project to set.
	 */
	public void setProjectElement(String projectName) {
		this.project = projectName;
	}

	/**
	 * @return Returns the domain.
	 */
	public String getDomainElement() {
		return domain;
	}

	/**
	 * @param domainName The domain to set.
	 */
	public void setDomainElement(String domainName) {
		this.domain = domainName;
	}

	public Map<String, String> getResponseProperties()
	{
		return(new HashMap<String, String>());
	}
	
	public CommandDefinition getCommandDefinition()
	{
		return(commandDefinition);
	}

	public String getTagName()
	{
		return(TAG_NAME);
	}

	/**
	 * Loads this action's own message bundle on each call, in the system log locale.
	 */
	protected static String getBundleString(String key)
	{		
	    ResourceBundle bundle=ResourceBundle.getBundle(
	    		"com.evtenia.dpa.commandcenter.action.DeleteProjectActionMessages",
	    		DPASettings.getCurrentSettings().getSystemLogLocale());
	    
	    return(bundle.getString(key));
	}	
}

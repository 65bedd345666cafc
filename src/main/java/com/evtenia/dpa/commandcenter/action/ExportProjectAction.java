/*
 * Exports a project's stored XML definition file as text for a command-center command. validate
 * checks the project path, resolves the domain and project, and requires two permissions. It then
 * derives the project file's location from the project's category and checks that the file is
 * readable. execute reads that file as UTF-8 into projectFileContent, which getResponseProperties
 * returns under "project". The projectOutputFile parameter is accepted but ignored: its getter
 * returns "" and its setter discards the value.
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
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.io.FileUtils;

public class ExportProjectAction extends AbstractXMLBean implements ExternalActionInterface
{
	private static final String TAG_NAME = "command";
	private String project = null;
	/**
	 * Computed by setProjectFile during validate; execute reads from it.
	 */
	private File projectFile = null;
	private String projectFileContent = null;
	private CommandDefinition commandDefinition = null;
	private String domain = null;
	
	public ExportProjectAction()
	{
		// Three parameters: project and projectOutputFile are required, domain is optional.
		List<CommandParameter> orderedParams=new ArrayList<CommandParameter>();
		orderedParams.add(new CommandParameter("project", true, CommandParameterType.STRING, getBundleString("description.exportProject.project")));
		orderedParams.add(new CommandParameter("projectOutputFile", true, CommandParameterType.STRING, getBundleString("description.exportProject.projectOutputFile")));
		orderedParams.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.exportProject.domain")));
		commandDefinition=new CommandDefinition("exportProject", getBundleString("description.exportProject"), orderedParams);
	}

	@Override
	public void validate(DefaultPrincipal user, UserSession userSession) throws CommandValidationException, CommandAuthorizationException
	{
		// The null/empty check comes first so that charAt(0) below cannot throw on an empty
		// string.
		if(this.project==null || this.project.equals(""))
		 throw new CommandValidationException(getBundleString("error.projectLocationRequired"));
		
		// Only absolute locations are accepted: "/Sales/Monthly" passes, "Sales/Monthly" is
		// rejected.
		if(this.project.charAt(0)!='/')
		 throw new CommandValidationException(getBundleString("error.invalidProjectLocation"));
		
		try
		{
			// Unlike the other actions, this access-denied message is formatted with the user's
			// name rather than the domain name.
			DomainVO detail=CommandCenterUtilities.validateDomain(user, this.domain, MessageFormat.format(getBundleString("error.domainAccessDenied"), user.getName()));
			ProjectVO projectDetail = null;
			try
			{
				// The project path is resolved under the domain's root category; an unknown
				// project is reported as an authorization failure.
				projectDetail=ProjectAPI.getDetails(userSession, this.project, detail.getRootCategory());
			}
			catch(NoDataFoundException ndfe)
			{
				throw new CommandAuthorizationException(ndfe);
			}
			
			// Both permissions are required: PROJECTS_EXPORT on the project, then
			// PROJECTCATEGORIES_MANAGE in the project's own domain. The second is checked only if
			// the first passes.
			boolean authorized=AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_EXPORT, new AuthorizationContext(user.getId()), projectDetail);
			if(authorized)
				authorized=AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, projectDetail.getDomain(), new AuthorizationContext(user.getId()));
			if(!authorized)
				throw new CommandAuthorizationException();
			
			// Runs only after both checks pass, so the file system is touched only for authorized
			// callers.
			setProjectFile(projectDetail,userSession);
			
			validateProjectFile(this.projectFile);
		}
		catch(CommandAuthorizationException cae)
		{
			throw cae;
		}
		catch(CommandValidationException cve)
		{
			throw cve;
		}
		catch(Throwable t)
		{
			// Any other failure is wrapped as a validation error. This includes an IOException
			// from validateProjectFile or an error from CategoryAPI.
			throw new CommandValidationException(t);
		}
	}
	
	@Override
	public String execute(DefaultPrincipal user, UserSession userSession) throws Throwable
	{
		// Reads the whole file into memory at once as UTF-8 text.
		this.projectFileContent=FileUtils.readFileToString(this.projectFile, "UTF-8");
		return MessageFormat.format(getBundleString("info.projectExported"), this.project);
	}
	
	/**
	 * Builds <domain projects directory>/<category path>/<project name>.xml. For example, category
	 * path "/Finance/" is trimmed to "/Finance", and project "Payroll" then maps to
	 * <projectsDirectory>/Finance/Payroll.xml.
	 */
	private void setProjectFile(ProjectVO detail, UserSession userSession) throws Throwable
	{
		CategoryVO category=null;
		category=CategoryAPI.getDetails(detail.getCategoryId());
		String categoryPath=CategoryAPI.getAbsolutePath(userSession, category);
		// Removes one trailing slash so the joined path has no empty segment before the file name.
		if(categoryPath.endsWith("/"))
		 categoryPath=categoryPath.substring(0, categoryPath.length()-1);
		
		// Uses the projects directory of the category's domain as the root, with the category path
		// resolved beneath it.
		File baseFolder=new File(category.getDomain().getProjectsDirectory(), categoryPath);
		this.projectFile=new File(baseFolder, detail.getName() + ".xml");
	}
	
	/**
	 * Checks run in order: exists, is a regular file, readable. Each failure throws an IOException
	 * with a localized message that includes the path.
	 */
	private void validateProjectFile(File projectFile) throws IOException
	{
		if(!projectFile.exists())
		{
			String errore = MessageFormat.format(getBundleString("error.projectFileNotFound"), projectFile);
			throw new IOException(errore);
		}
		
		if(!projectFile.isFile())
		{
			String errore = MessageFormat.format(getBundleString("error.projectFileNotAFile"), projectFile);
			throw new IOException(errore);
		}
				
		if(!projectFile.canRead())
		{
			String errore = MessageFormat.format(getBundleString("error.projectFileNotReadable"), projectFile);
			throw new IOException(errore);
		}
	}

	@Override
	public Map<String, String> getResponseProperties()
	{
		// Builds a new map on each call; the "project" value is null until execute has run.
		Map<String, String> values= new HashMap<String, String>();
		values.put("project", this.projectFileContent);
		return values;
	}

	@Override
	public CommandDefinition getCommandDefinition()
	{
		return this.commandDefinition;
	}

	public String getProjectElement()
	{
		return this.project;
	}

	public void setProjectElement(String project)
	{
		this.project=project;
	}

	public String getProjectOutputFileElement()
	{
		// Always empty, because the output file name is not kept.
		return "";
	}

	public void setProjectOutputFileElement(String projectFileOutput)
	{
	}

	public String getDomainElement()
	{
		return domain;
	}

	public void setDomainElement(String domain)
	{
		this.domain = domain;
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	/**
	 * Same lookup scheme as the other actions, with this class's own bundle in the system log
	 * locale.
	 */
	protected static String getBundleString(String key)
	{
		final String bundleName="com.evtenia.dpa.commandcenter.action.ExportProjectActionMessages";
		return ResourceBundle.getBundle(bundleName, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}

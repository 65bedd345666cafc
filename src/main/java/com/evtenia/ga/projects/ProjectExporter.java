/*
 * Packages project definitions from a category tree for download, either as one XML file or as a
 * zip archive. Callers first set the session, current user, current category and either one
 * project or a list through the setters, then call export() or exportFolder(). Both reset the
 * error list and resolve rootCategoryPath first; every later step uses that path to turn absolute
 * category paths into zip entry names. A project is read from its file on disk or, when an agent
 * console session is set, fetched as XML by its id. Projects the user may not export are left out,
 * and failures are collected as messages that callers read through getErrors() and hasError().
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.DownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.StringDownloadRequest;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import ipworkszip.Zip;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProjectExporter
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectExporter.class);
	/**
	 * Name of the per-folder entry that addMetaData writes next to that folder's project entries.
	 */
	private static final String METADATA_FILE="goanywhere.ini";
	
	private ProjectVO	project=null;
	private List<ProjectVO> projects=null;
	private CategoryVO	currentCategory=null;
	/**
	 * Absolute path of currentCategory with no trailing slash, filled by setCurrentFolder;
	 * getRelativePath strips this prefix plus one separator from each entry path.
	 */
	private String		rootCategoryPath=null;
	private boolean 	exportSubFolders=false;
	/**
	 * Set by setProjects to true whenever a non-null list is given, which makes export() build a
	 * zip instead of a single XML download.
	 */
	private boolean		multiple=false;
	private boolean		exportVariables=false;
	private boolean		exportDescription=false;
	private String		exportName=null;
	private HttpSession session=null;
	private List<Message> errors=null;
	private UserVO		currentUser=null;
	/**
	 * When non-null, project XML is fetched by id and the authorization context also carries the
	 * agent flag and the agent id.
	 */
	private AgentConsoleSession agentConsole=null;
	
	public ProjectExporter()
	{
		errors=new ArrayList<Message>(0);
	}
	
	public ProjectVO getProject() 
	{
		return project;
	}
	public void setProject(ProjectVO project)
	{
		this.project = project;
	}

	public List<ProjectVO> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectVO> projects) {
		this.projects = projects;
		multiple=(projects!=null);
	}

	public List<Message> getErrors()
	{
		return errors;
	}
	public boolean hasError()
	{
		return errors.size()>0;
	}
	
	public boolean isExportSubFolders() {
		return exportSubFolders;
	}

	public void setExportSubFolders(boolean exportSubFolders) {
		this.exportSubFolders = exportSubFolders;
	}

	public CategoryVO getCurrentCategory() {
		return currentCategory;
	}

	public void setCurrentCategory(CategoryVO currentCategory) {
		this.currentCategory = currentCategory;
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public boolean isExportDescription() {
		return exportDescription;
	}

	public void setExportDescription(boolean exportDescription) {
		this.exportDescription = exportDescription;
	}

	public boolean isExportVariables() {
		return exportVariables;
	}

	public void setExportVariables(boolean exportVariables) {
		this.exportVariables = exportVariables;
	}

	public HttpSession getSession() {
		return session;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public UserVO getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserVO currentUser) {
		this.currentUser = currentUser;
	}
	
	public void export()
	{
		// The list is recreated so a reused exporter reports only this run; if the root path can't
		// be resolved, nothing is exported because every entry name depends on it.
		errors=new ArrayList<Message>(0);
		if(!setCurrentFolder())
			return;
		if(multiple)
			exportMultiple();
		else
			exportSingle();
	}
	
	/**
	 * Zips the projects of the current category and, when exportSubFolders is set, of all its
	 * descendant categories, then sends the archive under exportName.
	 */
	public void exportFolder()
	{
		errors=new ArrayList<Message>(0);
		if(!setCurrentFolder()) 
			return;
		Zip zip=ZipUtilities.createZip();
		try
		{
			addProjectsToZip(currentCategory, zip);
			// The ".zip" suffix is added only after a successful walk; a DAOException returns
			// before anything is sent.
			if (!exportName.endsWith(".zip"))
			{
				exportName+=".zip";
			}
		}
		catch(DAOException e)
		{
			// This message uses the system log locale, while the other messages in this class use
			// the current UI language.
			String msg=getBundleString("error.loadProjects",DPASettings.getCurrentSettings().getSystemLogLocale());
			errors.add(new Message(Message.Severity.ERROR,msg));
			LOGGER.error(e.getMessage(), e);
			return;
		}
		send(new ZipDownloadRequest(zip, exportName, null));
	}
	
	/**
	 * Depth-first walk: writes the folder's metadata entry, then its projects, then recurses into
	 * each child category, so a parent's entries come before its children's. Paths stay absolute
	 * here and are made relative when each entry is added.
	 */
	private void addProjectsToZip(CategoryVO currentCategory, Zip zip) throws DAOException
	{
		String path = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), currentCategory);
		boolean include = true;
		addMetaData(currentCategory, zip, include , path);
		
		if (include)
		{
			List<ProjectVO> projects = ProjectAPI.getProjects(currentCategory);
			projectsToZip(zip, projects, path);
		
		}
		if (exportSubFolders)
		{
			List<CategoryVO> subCategories = CategoryAPI.getChildren(currentCategory);
			for (CategoryVO category : subCategories)
			{
				addProjectsToZip(category, zip);
			}
		}
	}
	
	private void addMetaData(CategoryVO category, Zip zip, boolean addName, String path)
	{
		// Metadata is built only when variables or description export is on; the variables are
		// loaded onto the category first so getMetaData can read them. An empty result adds
		// nothing, and a failure records an error without stopping the folder walk.
		if (exportVariables || exportDescription)
		{
			try
			{
				category.setVariables(CategoryAPI.getVariables(AdminClientUIUtilities.getAdminUserSession(), category.getId()));
				byte[] metaData = getMetaData(category, addName);
				if (metaData.length > 0)
				{
					// Example: path "/Sales/East" with rootCategoryPath "/Sales" gives the entry
					// name "East/" followed by METADATA_FILE; for the root folder itself the entry
					// is just METADATA_FILE.
					if (!path.endsWith("/"))
					{
						path+="/";
					}
					path+=METADATA_FILE;
					String relativePath = getRelativePath(rootCategoryPath, path);
					ByteArrayInputStream is = new ByteArrayInputStream(metaData);
					ZipUtilities.addFile(zip, is, relativePath, System.currentTimeMillis(), is.available());
				}
			}
			catch(Exception e)
			{
				String msg=getBundleString("error.addMeta",DPASettings.getCurrentSettings().getSystemLogLocale());
				errors.add(new Message(Message.Severity.ERROR,msg));
				LOGGER.error(e.getMessage(), e);
				return;
			}
		}
	}
	
	/**
	 * All given projects are placed under rootCategoryPath, so their entries sit at the top level
	 * of the zip.
	 */
	private void exportMultiple()
	{
		if(projects==null)
		{
			errors.add(new Message(Message.Severity.ERROR,getBundleString("error.projectsNull",AdminClientUIUtilities.getCurrentLanguage())));
			return;
		}	
		Zip zip=ZipUtilities.createZip();
		projectsToZip(zip, projects, rootCategoryPath);
		String fileName = null;
		// Zip name: the agent console name at the root category, otherwise the last element of the
		// projects directory joined with rootCategoryPath; below the root it is the category's own
		// name.
		if (currentCategory.isRootCategory())
		{
			if (agentConsole!=null)
			{
				fileName=agentConsole.getName();	
			}
			else
			{
				File f=new File(currentCategory.getDomain().getProjectsDirectory(), rootCategoryPath);
				fileName=f.getName();	
			}
		}
		else
		{
			fileName=currentCategory.getName();
			
		}
		send(new ZipDownloadRequest(zip, fileName+".zip", null));
	}
	
	/**
	 * One authorization context is built per call. A project is skipped, with no error recorded,
	 * unless the user may export it and may also manage project categories in its domain.
	 */
	private void projectsToZip(Zip zip, List<ProjectVO> projects, String path)
	{
		AuthorizationContext ctx=null;
		if (agentConsole!=null)
		{
			ctx = new AuthorizationContext(currentUser.getId(), agentConsole.isAgent(), agentConsole.getId());
		}
		else
		{
			ctx = new AuthorizationContext(currentUser.getId());
		}
		for (ProjectVO p : projects)
		{
			ProjectLocation pl = new ProjectLocation(path, p.getName(), p.getDomain());
			
			if (!AuthorizationAPI.isProjectActionAllowed(IAMAction.PROJECTS_EXPORT, ctx, p))
			{
				continue;
			}

			if(!AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, p.getDomain(), ctx))
			{
				continue;
			}
			// Example: path "/Sales/East" and project "Daily" give location "/Sales/East/Daily";
			// with rootCategoryPath "/Sales" the entry is "East/Daily.xml".
			String pLocation = getRelativePath(rootCategoryPath, pl.getLocation()+".xml");
			ByteArrayInputStream is=null;
			try
			{
				if (agentConsole!=null)
				{
					String xmlAgent =ProjectAPI.getProjectXML(p.getId());
					is = new ByteArrayInputStream(xmlAgent.getBytes("UTF-8"));
					ZipUtilities.addFile(zip, is, pLocation, System.currentTimeMillis() , is.available());
				}
				else
				{
					File f = pl.getFile();
					// A missing, non-regular or unreadable file gets an error from
					// validateProjectFile, and the loop moves on to the next project.
					if(!validateProjectFile(f))
						continue;
						
					ZipUtilities.addFile(zip, f, pLocation);
				}
			}
			catch (IOException e)
			{
				// Logged and recorded in errors; the project is left out of the zip.
				errors.add(new Message(e));
				LOGGER.error(e.getMessage(), e);
			}		
		}
	}
	
	/**
	 * pLocation must start with rootPath and one separator and be longer than it;
	 * rootPath.length()+1 characters are dropped, so ("/Sales", "/Sales/A.xml") gives "A.xml".
	 */
	private String getRelativePath(String rootPath, String pLocation)
	{
		return pLocation.substring(rootPath.length()+1);
	}
	
	private void exportSingle()
	{
		if(project==null)
		{
			errors.add(new Message(Message.Severity.ERROR,getBundleString("error.projectNull",AdminClientUIUtilities.getCurrentLanguage())));
			return;
		}
		
		String prefix="";		
		// The project is looked up directly under rootCategoryPath, and the download is named
		// after the project with ".xml".
		ProjectLocation pl = new ProjectLocation(rootCategoryPath, project.getName(), project.getDomain());
		String xml = null;
		if (agentConsole==null)
		{
			File f = pl.getFile();
			if(!validateProjectFile(f))
			{
				return;
			}
			xml =ProjectAPI.getProjectXML(f);
		}
		else
		{
			xml =ProjectAPI.getProjectXML(project.getId());
		}

		send(new StringDownloadRequest(project.getName()+".xml", xml));
	}

	private void send(DownloadRequest request)
	{
		try
		{
			// The request is placed in the session under the download-request key before sendFile
			// is called; an IOException becomes an error message.
			session.setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),request);
			JSFUtilities.sendFile();
		}
		catch(IOException e)
		{
			errors.add(new Message(e));
			LOGGER.error(e.getMessage(), e);
		}		
	}
	
	/**
	 * Checks existence, then regular file, then readability; the first failing check adds one
	 * message with the file path formatted in and returns false.
	 */
	private boolean validateProjectFile(File f)
	{
		String msg=null;		
		if(!f.exists())
		{
			msg=MessageFormat.format(getBundleString("error.projectFileNotFound",AdminClientUIUtilities.getCurrentLanguage()),f);
			errors.add(new Message(Message.Severity.ERROR,msg));
			return false;
		}		
		if(!f.isFile())
		{
			msg=MessageFormat.format(getBundleString("error.projectFileNotAFile",AdminClientUIUtilities.getCurrentLanguage()),f);
			errors.add(new Message(Message.Severity.ERROR,msg));
			return false;
		}
		if(!f.canRead())
		{
			msg=MessageFormat.format(getBundleString("error.projectFileNotReadable",AdminClientUIUtilities.getCurrentLanguage()),f);
			errors.add(new Message(Message.Severity.ERROR,msg));
			return false;
		}				
		return true;
	}
	
	/**
	 * Builds a category document holding one Variable element per variable when exportVariables is
	 * set, and a Description element when exportDescription and addName are both true and the
	 * description is non-empty. UTF-8 bytes are returned only if something was added; otherwise,
	 * or on IOException, an empty array, which addMetaData treats as nothing to write.
	 */
	private byte[] getMetaData(CategoryVO category, boolean addName) throws ParserConfigurationException, TransformerConfigurationException, TransformerException
	{
		Document doc=XMLUtilities.createDocument();
		Element root=doc.createElement("category");
		doc.appendChild(root);
		boolean added=false;
		Element e;
		if (exportVariables)
		{
			for(CategoryVariableVO var : category.getVariables()) 
			{
				added=true;
				e=doc.createElement("Variable");
				e.setAttribute("name", var.getName());
				e.setAttribute("value", var.getValue());
				e.setAttribute("description", var.getDescription());
				root.appendChild(e);
			}
		}
		if (exportDescription && addName)
		{
			if (!StringUtilities.isEmpty(category.getDescription()))
			{
				added=true;
				e=doc.createElement("Description");
				e.setTextContent(category.getDescription());
				root.appendChild(e);
			}
		}
		try
		{
			String xml;
			if (added)
			{
				xml = XMLUtilities.getXML(doc);
				
				return xml.getBytes("utf-8");
			}
		}
		catch(IOException e1)
		{
			LOGGER.error(e1.getMessage(), e1);
		}
		return new byte[0];
	}

	private boolean setCurrentFolder()
	{
		try
		{
			rootCategoryPath = CategoryAPI.getAbsolutePath(AdminClientUIUtilities.getAdminUserSession(), currentCategory);
			// The trailing slash is removed so getRelativePath can drop exactly one separator;
			// "/Sales/" becomes "/Sales".
			if ( rootCategoryPath.endsWith("/"))
			{
				rootCategoryPath =  rootCategoryPath.substring(0,  rootCategoryPath.length()-1);
			}
			return true;
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			errors.add(new Message(Message.Severity.ERROR,getBundleString("error.generic",AdminClientUIUtilities.getCurrentLanguage())));			
		}
		return false;
	}

	public AgentConsoleSession getAgentConsole() {
		return agentConsole;
	}

	public void setAgentConsole(AgentConsoleSession agentConsole) {
		this.agentConsole = agentConsole;
	}

	private static String getBundleString(String key,Locale locale)
	{
		// The bundle is looked up on each call; getString throws MissingResourceException for an
		// unknown key.
		ResourceBundle b=ResourceBundle.getBundle("com.evtenia.ga.core.projects.ProjectExporter",locale);		
		return b.getString(key);
	}
}

/*
 * Imports one project file, or a directory tree of project files, into a folder of a domain by
 * running an ImportProjectAction for each file. Callers set options through the setters and then
 * call importProject, which first takes the principal and session from the admin UI, or
 * importProjectFromGACMD, which uses the ones already set. A directory import walks the tree
 * recursively, creates a folder per subdirectory when keepStructure is on, and applies the
 * metadata file to the folder's variables and description. Failures are not thrown but collected
 * as Messages in errors, and each call returns how many projects were imported.
 */
package com.evtenia.dpa.j2ee.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.Message.Severity;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ProjectImporter {
	
	static private final Logger LOGGER = LoggerFactory.getLogger(ProjectImporter.class);
	
	private final static String METADATA_FILE = "goanywhere.ini";
	
	private String user = null;
	private String targetFolder = null;
	/**
	 * Id of the folder that the metadata file updates; while walking a directory, a value of 0
	 * makes every file in that directory be skipped.
	 */
	private int categoryId;
	private String projectName = null;
	private boolean replaceProject = false;
	private File tempProjectFile = null;		
	private String fileName = null;
	/**
	 * Every failure from validation, execution and folder preparation lands here; the list is
	 * never cleared, so a reused instance still reports errors from earlier runs.
	 */
	private List<Message> errors = null;
	private boolean keepStructure = false;
	private boolean multipleFiles = false;
	private boolean overWriteDescription = false;
	private boolean overWriteVariables = false;
	private boolean ignoreCompileErrors = false;
	private String targetDomain = null;
	
	private AgentConsoleSession agentConsole = null;
	private DefaultPrincipal defaultPrincipal = null;
	private UserSession userSession = null;
	private AuthorizationContext authorizationContext = null;
	
	public ProjectImporter() {
		this.errors = new ArrayList<>(0);
	}
	
	public void setAuthorizationContext(AuthorizationContext authorizationContext) {
		this.authorizationContext = authorizationContext;
	}
	
	public void setTargetFolder(String targetFolder) {
		this.targetFolder = targetFolder;
	}
	
	public void setTempProjectFile(File tempProjectFile) {	
		this.tempProjectFile = tempProjectFile;
	}
	
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	
	public void setReplaceProject(boolean replaceProject) {
		this.replaceProject = replaceProject;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public String getProjectName() {
		return this.projectName;
	}

	public boolean hasError() {
		return this.errors.size() > 0;
	}

	public List<Message> getErrors() {
		return this.errors;
	}
	
	/**
	 * Reads index 0, so it throws on an empty list; call hasError first.
	 */
	public String getError() {
		return this.errors.get(0).getSummary();
	}
	
	public boolean isKeepStructure() {
		return this.keepStructure;
	}

	public void setKeepStructure(boolean keepStructure) {
		this.keepStructure = keepStructure;
	}

	public boolean isMultipleFiles() {
		return multipleFiles;
	}

	public void setMultipleFiles(boolean multipleFiles) {
		this.multipleFiles = multipleFiles;
	}

	public boolean isOverWriteDescription() {
		return overWriteDescription;
	}

	public void setOverWriteDescription(boolean overWriteDescription) {
		this.overWriteDescription = overWriteDescription;
	}

	public boolean isOverWriteVariables() {
		return overWriteVariables;
	}

	public void setOverWriteVariables(boolean overWriteVariables) {
		this.overWriteVariables = overWriteVariables;
	}

	public boolean isIgnoreCompileErrors() {
		return ignoreCompileErrors;
	}

	public void setIgnoreCompileErrors(boolean ignoreCompileErrors) {
		this.ignoreCompileErrors = ignoreCompileErrors;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTargetDomain() {
		return this.targetDomain;
	}

	public void setTargetDomain(String targetDomain) {
		this.targetDomain = targetDomain;
	}
	
	/**
	 * Imports the project(s) based on the parameters set using the individual property set methods.
	 * If a directory of project files contains the metadata file (goanywhere.ini), it is used to
	 * update the variables and description of the target folder.
	 * 
	 * @return The number of projects imported into the server.
	 */
	public int importProject() {
		
		// These replace any principal or session given through the setters before this call.
		defaultPrincipal = AdminClientUIUtilities.getCurrentPrincipal();
		userSession = AdminClientUIUtilities.getAdminUserSession();

		if (multipleFiles)
			return importProjects(tempProjectFile);
		else
			return importProject(tempProjectFile, targetFolder);
	}
	
	/**
	 * Same dispatch as importProject, but it does not query the admin UI, so setDefaultPrincipal
	 * and setUserSession must be called first.
	 */
	public int importProjectFromGACMD() {
		if (multipleFiles)
			return importProjects(tempProjectFile);
		else
			return importProject(tempProjectFile, targetFolder);
	}
		
	private int importProjects(File f) {
		int n = 0;		

		// categoryId is saved so it can be restored at the end, so a subdirectory's folder id does
		// not carry over to sibling files handled after the recursive call returns.
		String origTarget = targetFolder;
		int origCategoryId = categoryId;		
		
		// The root directory imports into targetFolder as given; only subdirectories get a mapped
		// folder. For example, with targetFolder "/Projects" and a relative path of "a\b",
		// backslashes become slashes and origTarget is "/Projects/a/b".
		if (this.keepStructure && !f.getPath().equals(tempProjectFile.getPath())) {
			
			String path = this.targetFolder;
			if (!path.endsWith("/"))
				path = path + "/";
			
			origTarget = path + FileUtilities.getRelativePath(tempProjectFile, f).replace("\\", "/");
			// prepareFolder returns 0 on failure, which makes the loop below skip every file in
			// this directory.
			this.categoryId = prepareFolder(origTarget);
		} 
				
    	// Children come in listFiles order, which is unspecified, so the metadata file may be
    	// applied before or after the projects beside it.
    	File[] children = f.listFiles();    	
    	for (File child: children) {
    		if (child.isFile()) {
    			if (this.categoryId != 0) {
    				// The metadata file is never imported as a project.
    				if (!child.getName().equals(METADATA_FILE)) {
    					this.fileName = child.getName();
    					// fileName is set before each import, so afterwards it names the last file
    					// attempted.
    					n += importProject(child, origTarget);
    				}
    				else { 
    					// Without keepStructure every file goes into one folder, so only the
    					// root's metadata file is applied; nested ones would otherwise rewrite
    					// that same folder.
    					if (this.keepStructure || child.getParentFile().getPath().equals(this.tempProjectFile.getPath())) 
    						updateCategory(child);
    				}
    			}
    		}
    		else
    			n += importProjects(child);
    	}
    	
    	this.categoryId = origCategoryId;
    	
    	return n;
	}
	
	/**
	 * Validates and then executes one import; returns 1 on success, or records the failure and
	 * returns 0, so callers can add results up.
	 */
	private int importProject(File f, String path) {
		ImportProjectAction act = new ImportProjectAction();
		act.setProjectFile(f);
		act.setTargetFolder(path);
		act.setReplaceProject(replaceProject);
		act.setIgnoreCompileErrors(this.ignoreCompileErrors);
		// The action is told not to create the target folder; under keepStructure, prepareFolder
		// creates folders before files are imported into them.
		act.setCreateTargetFolder(false);
		act.setDomainElement(this.targetDomain);
		
		act.setConsole(this.agentConsole);
		
		try {
			act.validate(defaultPrincipal, userSession);
		} catch (CommandValidationException e) {
			this.errors.add(new Message(e));
			return 0;
		} catch (CommandAuthorizationException e) {
			// Authorization failures are reported with the user name in the bundle's permission
			// message instead of the exception text.
			String msg = MessageFormat.format(getBundle().getString("error.permission"), user);
			this.errors.add(new Message(msg));
			return 0;
		} catch (Throwable e) {
			this.errors.add(new Message(e));
			return 0;
		}
		
		try {
			act.execute(defaultPrincipal, userSession);
			// Overwritten on each success, so after a directory import it holds the last imported
			// project.
			this.projectName = act.getProjectLocation().getName();
			return 1;
		} catch (Throwable e) {
			this.errors.add(new Message(e));
			return 0;			
		}	
	}
	
	/**
	 * Merges the metadata file into the current folder. Any exception, including a parse error, is
	 * only logged, so a bad metadata file does not show up in hasError.
	 */
	private void updateCategory(File f) {
		try {
			Document doc = XMLUtilities.parse(f);
			// Only the first category element is read; with none, the folder is left unchanged.
			Node n = doc.getElementsByTagName("category").item(0);	
			if (n != null) {
				CategoryVO category = CategoryAPI.getDetails(this.categoryId);
				List<CategoryVariableVO> variables = CategoryAPI.getVariables(this.userSession, this.categoryId);
				Map<String, CategoryVariableVO> variableMap = addVariablesToMap(variables);
				
				for(Node node = n.getFirstChild(); node != null; node = node.getNextSibling()) {
					if (node.getNodeName().equals("Variable")) {
						NamedNodeMap map = node.getAttributes();
						Node name = map.getNamedItem("name");
						Node value = map.getNamedItem("value");
						Node desc = map.getNamedItem("description");
						
						CategoryVariableVO variable = new CategoryVariableVO();
						variable.setCategoryId(this.categoryId);
						// A Variable lacking a name, value or description attribute gives a null
						// node here, and the exception ends the whole update at the catch below.
						variable.setName(name.getNodeValue());
						variable.setValue(value.getNodeValue());
						variable.setDescription(desc.getNodeValue());
						
						// Names match case-insensitively: if the folder has "Path" and the file
						// has "PATH", "Path" is kept unless overWriteVariables is on, in which
						// case the file's "PATH" entry replaces it.
						String key = variable.getName().toLowerCase();
						boolean keyPresent = variableMap.containsKey(key);
						if (keyPresent && this.overWriteVariables) {
							variableMap.remove(key);
							variableMap.put(key, variable);
						}
						else if (!keyPresent) {
							variableMap.put(key, variable);
						}
					} else if (node.getNodeName().equals("Description")) {
						String description = category.getDescription();
						
						if (this.overWriteDescription || StringUtilities.isEmpty(description)) {
							String content = node.getTextContent();						
							category.setDescription(content);
						}
					}
				}
				// The merged list is written back, so existing variables that the file does not
				// mention are kept.
				category.setVariables(new ArrayList<>(variableMap.values()));	
				CategoryAPI.update(this.userSession, category);
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	private Map<String, CategoryVariableVO> addVariablesToMap(List<CategoryVariableVO> list) {
		Map<String, CategoryVariableVO> map = new HashMap<>();

		for(CategoryVariableVO var: list)
			map.put(var.getName().toLowerCase(), var);

		return map;
	}
	
	/**
	 * Creates the target folder(s) in the given domain. It also checks for write permissions
	 * and creates the physical folder.
	 * 
	 * @param folderName Name of the folder being created
	 * @return Returns the internal ID of the category (folder)
	 */
	private int prepareFolder(String folderName) {
		
		DomainVO domain = DomainAPI.getDomain(targetDomain);
		CategoryVO category = new CategoryVO();
		category.setDomain(domain);
		int catId = 0;
		try {
			// A NoDataFoundException from these calls is reported as a missing folder in the catch
			// below.
			UserVO userVo = UserAPI.findUser(userSession, user, false, true);
			catId = CategoryAPI.insert(userSession, folderName, userVo, domain, getAuthorizationContext(userVo), agentConsole);

			// A result of 0 from insert is reported as a lack of permission to create the folder.
			if (catId == 0) {
				String errortext = getBundle().getString("error.folderCreatePermission");
				Message m = new Message(Severity.ERROR, MessageFormat.format(errortext, folderName));
				errors.add(m);
				return 0;
			} 
			category.setId(catId);
			
			// For an agent console, the permission check and the creation of the physical
			// directory are skipped once the folder is inserted.
			if(agentConsole != null) {
				return catId;
			}
			
			if (!hasWritePermission(category, userVo, folderName))
				return 0;

			if (!createDirectory(folderName))
				return 0;
			
		} catch (NoDataFoundException e) {
			String errortext = getBundle().getString("error.folderDoesNotExist");
			Message m = new Message(Severity.ERROR, MessageFormat.format(errortext, folderName));
			errors.add(m);
			return 0;
		} catch (DAOException e) {				
			errors.add(new Message(e));		
			return 0; 
		} catch (IOException e) {
			String message = MessageFormat.format(getBundle().getString("error.couldNotCreateFolder"), folderName);
			errors.add(new Message(Severity.ERROR, message));	
		}
					
		return catId;	
	}
	
	
	/**
	 * Built once and cached from the first user seen, with agent details when an agent console is
	 * set; a context passed to setAuthorizationContext is used as is.
	 */
	private AuthorizationContext getAuthorizationContext(UserVO userVo) {
		if(this.authorizationContext == null) {
			if(agentConsole != null)
				this.authorizationContext = new AuthorizationContext(userVo.getId(), agentConsole.isAgent(), agentConsole.getId());
			else
				this.authorizationContext = new AuthorizationContext(userVo.getId());
		}
		
		return this.authorizationContext;
	}

	/**
	 * Both checks must pass: project creation in the category with the cached context, and
	 * managing project folders in the domain with a new non-agent context for the same user.
	 */
	private boolean hasWritePermission(CategoryVO category, UserVO user, String folderName) throws DAOException {
		
		AuthorizationContext ctx = getAuthorizationContext(user);
		boolean hasPermission;
		if(AuthorizationAPI.isCategoryActionAllowed(IAMAction.PROJECTS_CREATE, ctx, category) &&
				AuthorizationAPI.isActionAllowedInDomain(IAMAction.PROJECTCATEGORIES_MANAGE, category.getDomain(), 
						new AuthorizationContext(user.getId())))
			hasPermission = true;
		else
			hasPermission = false;
		
		if (!hasPermission) {
			String errortext = getBundle().getString("error.noWriteAccess");
			Message m = new Message(Severity.ERROR, MessageFormat.format(errortext, folderName));
			errors.add(m);
			return false;
		}
		
		return true;
	}

	/** 
	 * Creates the physical folder under the domain's projects directory.
	 *  
	 * @param folderName Name of the category/folder
	 * @return boolean indicating if the folder exists or was created
	 * @throws IOException 
	 */
	private boolean createDirectory(String folderName) throws IOException {

		DomainVO domain = DomainAPI.getDomain(targetDomain);
		File rootFolder = domain.getProjectsDirectory();
		// folderName is joined under the domain's projects directory, so "/Projects/a/b" becomes
		// that directory plus /Projects/a/b.
		File projectFolder = new File(rootFolder, folderName);

		// An existing directory counts as success; only a failed mkdirs records an error.
		if (!projectFolder.exists() && !projectFolder.mkdirs()) {
			String message = getBundle().getString("error.couldNotCreateFolder");
			Message m = new Message(Severity.ERROR, MessageFormat.format(message, projectFolder));
			errors.add(m);
			return false;
		}
				
		return true;
	}

	public AgentConsoleSession getAgentConsole() {
		return agentConsole;
	}

	public void setAgentConsole(AgentConsoleSession agentConsole) {
		this.agentConsole = agentConsole;
	}

	public DefaultPrincipal getDefaultPrincipal() {
		return defaultPrincipal;
	}

	public void setDefaultPrincipal(DefaultPrincipal defaultPrincipal) {
		this.defaultPrincipal = defaultPrincipal;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}
	
	/**
	 * Looked up on each call in the system log locale, so messages follow that locale rather than
	 * the user's.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.core.projects.ProjectImporter", DPASettings.getCurrentSettings().getSystemLogLocale());
	}
}

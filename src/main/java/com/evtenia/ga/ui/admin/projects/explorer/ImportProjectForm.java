package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.project.AdminClientProjectActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.primefaces.model.UploadedFile;

/**
 * UI Form bean of import project definition
 */
public class ImportProjectForm implements Serializable {
	private static final long serialVersionUID = 3695725768712752732L;

	/** uploaded project file selected for import */
	private UploadedFile projectFile = null;
	
	/** flag of replacing the project if earlier version of it exists */
	private boolean replaceProject=false;
	
	/** import type ('zip' for a ZIP project import, otherwise XML project import) */
	private String importType = null;
	
	/** flag of keeping the project structure */
	private boolean keepStructure = false;
	
	/** source (file on remote server or file on client PC) to import project from*/
	private String source = null;
	
	/** flag overwrite descriptions */
	private boolean overWriteDescription = false;
	
	/** flag - overwrite variables */
	private boolean overWriteVariables = false;
	
	/** flag - ignore compile errors ?*/
	private boolean ignoreCompileErrors = false;
	
	/** fully qualified file name on server side */
	private String serverFile = null;
	
	/** target domain identifier */
	private int targetDomain = 0;
	
	/** target domain - name */
	private String domainName = null;
	
	/** 
	 * constructor
	 * 
	 * @param importType whether it is an XML project import or a ZIP(ed project file) import
	 */		
	public ImportProjectForm(String importType) {
		// Defaults select the client PC as source and keep the project structure, so a fresh form
		// works before the user touches any option.
		this.importType = importType;
		this.source = "pc";
		this.keepStructure = true;
		
		//determine current domain context
		CategoryVO category = (CategoryVO)UIUtilities.getSession().getAttribute(SessionAttributes.CURRENT_CATEGORY.getAttributeKey());
		// The session must already hold a current category; if it is absent this cast yields null
		// and the constructor throws, so the form cannot be built outside a category context.
		this.targetDomain = category.getDomainId();
		// The domain name is resolved once here and cached for display; the import itself resolves
		// the name again from the identifier.
		this.domainName = DomainAPI.getDomain(targetDomain).getName();
	}
	
	public UploadedFile getProjectFile() {
		return this.projectFile;
	}

	public void setProjectFile(UploadedFile projectFile) {
		this.projectFile = projectFile;
	}
	
	public String getTargetFolder() {
		return ProjectUIUtilities.getCurrentProjectFolder();
	}

	/**
	 * checks whenever user should/may replace the project if earlier version of it exists
	 */	
	public boolean isReplaceProject() {
		return this.replaceProject;
	}
	
	public void setReplaceProject(boolean replaceProject) {
		this.replaceProject = replaceProject;
	}

	public String  getImportType() {
		return this.importType;
	}
	
	public boolean isKeepStructure() {
		return this.keepStructure;
	}
	
	public void setKeepStructure(final boolean keepStructure) {
		this.keepStructure = keepStructure;
	}
	
	public boolean isOverWriteDescription() {
		return this.overWriteDescription;
	}
	
	public void setOverWriteDescription(final boolean overWriteDescription) {
		this.overWriteDescription = overWriteDescription;
	}
	
	public String  getSource() {
		return this.source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public boolean isOverWriteVariables() {
		return this.overWriteVariables;
	}
	
	public void setOverWriteVariables(final boolean overWriteVariables) {
		this.overWriteVariables=overWriteVariables;
	}
	
	public boolean isIgnoreCompileErrors() {
		return this.ignoreCompileErrors;
	}
	
	public void setIgnoreCompileErrors(final boolean ignoreCompileErrors) {
		this.ignoreCompileErrors=ignoreCompileErrors;
	}
	
	public String getServerFile() {
		return this.serverFile;
	}
	
	public void setServerFile(final String serverFile) {
		this.serverFile=serverFile;
	}
	
	/**
	 * action - imports projects (either replaces existing projects or adds new projects)
	 */
	public String importProject() {
		boolean errorsDetected = false;
		
		//if user wants to import project file from a server side file then validate the file path
		if (!StringUtilities.isEmpty(this.serverFile) && !this.isSourcePc()) {
			if(!ResourcePathUtilities.validateFilePath("serverFile",this.serverFile)) {
				errorsDetected=true;
				String errMsg = MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
											AdminClientUIUtilities.getCurrentLanguage()), this.serverFile);
				UIUtilities.addError(errMsg);
				
			}
		}
		
		// Returning null keeps the user on the same page so the queued error message is shown.
		if(errorsDetected){
			return null;
		}
		
		//import the project
	   if(AdminClientProjectActions.importProjects(this.isImportZIP(),
	    														this.isSourcePc(),
	    														this.projectFile,
	    														this.serverFile,
	    														this.keepStructure,
	    														this.replaceProject,
	    														this.overWriteDescription,
	    														this.overWriteVariables,
	    														this.ignoreCompileErrors,
	    														DomainAPI.getDomain(this.targetDomain).getName()).isSuccessful())
	    	return "browseProjects";
	   else
		   return null;
	}
	
	/**
	 * checks - whenever user has decided to import ZIP file
	 */
	public boolean isImportZIP() {
		// Any import type other than exactly "zip" (including null) is treated as an XML import.
		return "zip".equals(this.importType);
	}
	
	public boolean isSourcePc() {
		// A null or any value other than "pc" means the file is taken from the server.
		return "pc".equals(this.source);
	}
	
	/**
	 * @return  comma separated list of selected domain id's
	 */
	public String getSelectedDomainIds() {
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}

	public String getPageHeading() {
		String heading=null;
		if(this.isImportZIP()) {
			heading=getBundleString("pageHeading.ZIP");
		}
		else {
			heading=getBundleString("pageHeading.XML");
		}
		return heading;
	}
	
	/**
	 * @return - help topic grouping, to display help about
	 */
	public String getHelpTopicId() {
		// The quotes are part of the returned value, so the topic id arrives already quoted where
		// it is inserted.
		if(this.isImportZIP())
			return "'prjManagement_ImportZip'";
		return "'prjManagement_Import'";
	}
	
	/**
	 * @return - targeted/selected/focused domain 
	 */
	public String getTargetDomainName() {
		return this.domainName;
	}
	
	/**
	 * controls visibility of domain information
	 */
	public boolean isDomainsRendered() {
		return DomainAPI.isMultiDomainEnvironment();
	}
	
	private static String getBundleString(final String key) {
		// The bundle is looked up on every call using the current user language; a missing key
		// raises MissingResourceException.
		String bundleName = "com.evtenia.ga.ui.admin.projects.ImportProject";
		ResourceBundle bundle = 
			ResourceBundle.getBundle(bundleName, AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
}

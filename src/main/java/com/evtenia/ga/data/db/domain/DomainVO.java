package com.evtenia.ga.data.db.domain;

import com.evtenia.dpa.services.filesystem.ServiceFile;

import java.io.File;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A representation of a domain element in the system.
 */
public class DomainVO implements Serializable, Comparable<DomainVO> {

	/**
	 * Fixed serialization version; changing it makes previously serialized domain objects
	 * unreadable.
	 */
	private static final long serialVersionUID = 6302283126342313296L;
	
	/** The unique domain identifier. */
	private int id = 0;
	
	/** The name of the domain. */
	private String name = null;
	
	/** The description of the domain. */
	private String description = null;
	
	/** The user name of the user which created the domain */
	private String createdBy = null;
	
	/** The time when the domain was created */
	private Timestamp createdOn = null;
	
	/** The user name of the last user which modified the domain */
	private String modifiedBy = null;
	
	/** The time when the domain has been last modified */
	private Timestamp modifiedOn = null;
	
	/** The folder used for storing web documents and files. {@link ServiceFile} for additional details */
	private ServiceFile webDocsDirectory = null;
	
	/** The directory setting used to create the report. This setting can contain references to the context. (i.e. %current.date%) */
	private String webDocsSetting = null;
	
	/** True for allowing web docs to use the SMB service, false otherwise. */
	private boolean webDocsSMB = false;
	
	/** True for allowing web docs to use the AMAZON S3 service, false otherwise. */
	private boolean webDocsS3 = false;
	
	/** True for allowing web docs to use the HTTP or HTTPS service, false otherwise. */
	private boolean webDocsWebDAV = false;
	
	private boolean webDocsAgent = false;
	
	private boolean webDocsAzure = false;
	
	/** True for erasing all the web docs files after X days. */
	private boolean expireWebDocsFiles = false;
	
	/** The X in 'all the web docs files after X days'. */
	private int expireWebDocsFilesAfterDays = 0;
	
	/** The folder used for storing gpa projects and scripts. {@link File} for additional details */
	private File projectsDirectory = null;
	
	/** The setting for the folder used for storing gpa projects and scripts. */
	private String projectsDirectorySetting = null;
	
	/** The folder used as the current location of the file system tree. {@link File} for additional details */
	private File workspaceDirectory = null;
	
	/** The setting for the folder used as the current location in the file system tree. */
	private String workspaceDirectorySetting = null;
	
	/** True for enabling folder restrictions, false otherwise. {@link #folders} */
	private boolean restrictFolders = false;
	
	/** A collection of user assigned folders for the current domain {@link DomainFolderVO} */
	private List<DomainFolderVO> folders = null;
	
	/** The unique primary key of the root category for this domain */
	private int rootCategory = 0;
	
	/**
	 * A new domain starts disabled until setEnabled(true) is called.
	 */
	private boolean enabled = false;
	
	/**
	 * Unlike the other flags, native command execution is allowed unless explicitly turned off.
	 */
	private boolean allowExecuteNativeCommand = true;
	
	private String siteUrl = null;
	
	private boolean fileBasedKeysAllowed = false;
	
	private String defaultKeyVault = null;
	
	/**
	 * Getter for the unique domain identifier.
	 * @return The unique domain identifier.
	 */
	public int getId() {
		return id;
	}
	
	/**
	 * Setter for the unique domain identifier.
	 * @param id The unique domain identifier.
	 */
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Getter for the name of the domain.
	 * @return The name of the domain.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Setter for the name of the domain.
	 * @param name The name of the domain.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Getter for the description of the domain.
	 * @return The description of the domain.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Setter for the description of the domain.
	 * @param description The description of the domain.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Getter for the user name of the user which created the domain.
	 * @return The user name of the user which created the domain.
	 */
	public String getCreatedBy() {
		return createdBy;
	}
	
	/**
	 * Setter for the user name of the user which created the domain.
	 * @param createdBy The user name of the user which created the domain.
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	/**
	 * Getter for the time when the domain was created.
	 * @return The time when the domain was created.
	 */
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	
	/**
	 * Setter for the time when the domain was created.
	 * @param createdOn The time when the domain was created.
	 */
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
	
	/**
	 * Getter for the user name of the last user which modified the domain.
	 * @return The user name of the last user which modified the domain.
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}
	
	/**
	 * Setter for the user name of the last user which modified the domain.
	 * @param modifiedBy The user name of the last user which modified the domain.
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	
	/**
	 * Getter for the time when the domain has been last modified.
	 * @return The time when the domain has been last modified.
	 */
	public Timestamp getModifiedOn() {
		return modifiedOn;
	}
	
	/**
	 * Setter for the time when the domain has been last modified.
	 * @param modifiedOn The time when the domain has been last modified.
	 */
	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	
	/**
	 * Getter for the collection of folders restricted by this domain.
	 * @return The collection of folders restricted by this domain.
	 */
	public List<DomainFolderVO> getFolders() {
		return folders;
	}
	
	/**
	 * Setter for the collection of folders restricted by this domain.
	 * @param folders The collection of folders restricted by this domain.
	 */
	public void setFolders(List<DomainFolderVO> folders) {
		this.folders = folders;
	}
	
	/**
	 * Checks if the current domain restricts the file system folders or not.
	 * @return True if the folders are restricted, false otherwise.
	 */
	public boolean isRestrictFolders() {
		return restrictFolders;
	}
	
	/**
	 * Sets up the restriction of folders.
	 * @param restrictFolders True for restrict the folders, false otherwise.
	 */
	public void setRestrictFolders(boolean restrictFolders) {
		this.restrictFolders = restrictFolders;
	}
	
	/**
	 * Getter for the default web docs folder.
	 * @return The default web docs folder.
	 */
	public ServiceFile getWebDocsDirectory() {
		return webDocsDirectory;
	}

	/**
	 * Setter for the default web docs folder.
	 * @param webDocsDirectory The default web docs folder.
	 */
	public void setWebDocsDirectory(ServiceFile webDocsDirectory) {
		this.webDocsDirectory = webDocsDirectory;
	}

	/**
	 * Getter for the directory setting used to create the report. This setting can contain references to the context. (i.e. %current.date%)
	 * @return The directory setting used to create the report.
	 */
	public String getWebDocsSetting() {
		return webDocsSetting;
	}

	/**
	 * Setter for the directory setting used to create the report. This setting can contain references to the context. (i.e. %current.date%)
	 * @param webDocsSetting The directory setting used to create the report.
	 */
	public void setWebDocsSetting(String webDocsSetting) {
		this.webDocsSetting = webDocsSetting;
	}

	/**
	 * Checks if the web docs directory settings allows to use SMB protocol.
	 * @return True if SMB protocol is allowed, false otherwise.
	 */
	public boolean isWebDocsSMB() {
		return webDocsSMB;
	}

	/**
	 * Setter allowing the SMB protocol to be used in web docs.
	 * @param webDocsSMB True to allow SMB protocol for web docs, false otherwise.
	 */
	public void setWebDocsSMB(boolean webDocsSMB) {
		this.webDocsSMB = webDocsSMB;
	}

	/**
	 * Checks if the web docs cleaning task is active.
	 * @return True if it's active, false otherwise.
	 */
	public boolean isExpireWebDocsFiles() {
		return expireWebDocsFiles;
	}

	/**
	 * Set up the web docs cleaning task.
	 * @param expireWebDocsFiles True to active it, false otherwise.
	 */
	public void setExpireWebDocsFiles(boolean expireWebDocsFiles) {
		this.expireWebDocsFiles = expireWebDocsFiles;
	}

	/**
	 * Getter for the amount of days to erase all the web docs files.
	 * @return The amount of days to erase all the web docs files.
	 */
	public int getExpireWebDocsFilesAfterDays() {
		return expireWebDocsFilesAfterDays;
	}

	/**
	 * Setter for the amount of days to erase all the web docs files.
	 * @param expireWebDocsFilesAfterDays The amount of days to erase all the web docs files.
	 */
	public void setExpireWebDocsFilesAfterDays(int expireWebDocsFilesAfterDays) {
		this.expireWebDocsFilesAfterDays = expireWebDocsFilesAfterDays;
	}

	/**
	 * Getter for the default domain folder for storing gpa projects and scripts.
	 * @return The default domain folder for storing gpa projects and scripts.
	 */
	public File getProjectsDirectory() {
		return projectsDirectory;
	}

	/**
	 * Setter for the default domain folder for storing gpa projects and scripts.
	 * @param projectsDirectory The default domain folder for storing gpa projects and scripts.
	 */
	public void setProjectsDirectory(File projectsDirectory) {
		this.projectsDirectory = projectsDirectory;
	}

	/**
	 * Getter for the domain folder setting for storing gpa projects and scripts.
	 * @return The domain folder setting for storing gpa projects and scripts.
	 */
	public String getProjectsDirectorySetting() {
		return projectsDirectorySetting;
	}

	/**
	 * Setter for the domain folder setting for storing gpa projects and scripts.
	 * @param projectsDirectorySetting The domain folder setting for storing gpa projects and scripts.
	 */
	public void setProjectsDirectorySetting(String projectsDirectorySetting) {
		this.projectsDirectorySetting = projectsDirectorySetting;
	}

	/**
	 * Getter for the domain bookmarked location in the file system tree.
	 * @return The domain bookmarked location in the file system tree.
	 */
	public File getWorkspaceDirectory() {
		return workspaceDirectory;
	}

	/**
	 * Setter for the domain bookmarked location in the file system tree.
	 * @param workspaceDirectory The domain bookmarked location in the file system tree.
	 */
	public void setWorkspaceDirectory(File workspaceDirectory) {
		this.workspaceDirectory = workspaceDirectory;
	}

	/**
	 * Getter for the domain folder settings in the file system tree.
	 * @return The domain folder settings in the file system tree.
	 */
	public String getWorkspaceDirectorySetting() {
		return workspaceDirectorySetting;
	}

	/**
	 * Setter for the domain folder settings in the file system tree.
	 * @param workspaceDirectorySetting The domain folder settings in the file system tree.
	 */
	public void setWorkspaceDirectorySetting(String workspaceDirectorySetting) {
		this.workspaceDirectorySetting = workspaceDirectorySetting;
	}
	
	/**
	 * Getter for the root category associated with this domain.
	 * @return The root category associated with this domain.
	 */
	public int getRootCategory() {
		return rootCategory;
	}

	/**
	 * Setter for the root category associated with this domain.
	 * @param rootCategory The root category associated with this domain.
	 */
	public void setRootCategory(int rootCategory) {
		this.rootCategory = rootCategory;
	}

	/**
	 * Checks if the web docs S3 protocol is allowed.
	 * @return True if S3 protocol is allowed, false otherwise.
	 */
	public boolean isWebDocsS3() {
		return webDocsS3;
	}

	/**
	 * Setup the allowance of the S3 protocol.
	 * @param webDocsS3 True to allow S3 protocol, false otherwise.
	 */
	public void setWebDocsS3(boolean webDocsS3) {
		this.webDocsS3 = webDocsS3;
	}

	/**
	 * Checks if the web docs HTTP or HTTPS protocol is allowed.
	 * @return True if HTTP or HTTPS is allowed, false otherwise.
	 */
	public boolean isWebDocsWebDAV() {
		return webDocsWebDAV;
	}

	/**
	 * Setup the allowance of the HTTP or HTTPS protocol.
	 * @param webDocsWebDAV True to allow HTTP or HTTPS protocol, false otherwise.
	 */
	public void setWebDocsWebDAV(boolean webDocsWebDAV) {
		this.webDocsWebDAV = webDocsWebDAV;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Checks if the domain can execute any native command.
	 * @return True if it can execute native commands, false otherwise.
	 */
	public boolean isAllowExecuteNativeCommand() {
		return allowExecuteNativeCommand;
	}

	/**
	 * Allows or dissallows the domain to execute native commands.
	 * @param allowExecuteNativeCommand True to allow native commands execution, false otherwise.
	 */
	public void setAllowExecuteNativeCommand(boolean allowExecuteNativeCommand) {
		this.allowExecuteNativeCommand = allowExecuteNativeCommand;
	}
	
	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}
	
	public boolean isFileBasedKeysAllowed() {
		return fileBasedKeysAllowed;
	}

	public void setFileBasedKeysAllowed(boolean fileBasedKeysAllowed) {
		this.fileBasedKeysAllowed = fileBasedKeysAllowed;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		DomainVO vo = new DomainVO();
		
		// Every field must be copied here by hand; a new field left out of this list silently
		// keeps its default value in the clone.
		vo.setCreatedBy(getCreatedBy());
		vo.setCreatedOn(getCreatedOn());
		vo.setDescription(getDescription());
		vo.setExpireWebDocsFiles(isExpireWebDocsFiles());
		vo.setExpireWebDocsFilesAfterDays(getExpireWebDocsFilesAfterDays());
		vo.setId(getId());
		vo.setModifiedBy(getModifiedBy());
		vo.setModifiedOn(getModifiedOn());
		vo.setName(getName());
		// Directory, timestamp and ServiceFile references are shared with the clone, not copied,
		// so mutating one of those objects affects both domains.
		vo.setProjectsDirectory(getProjectsDirectory());
		vo.setProjectsDirectorySetting(getProjectsDirectorySetting());
		vo.setRestrictFolders(isRestrictFolders());
		vo.setWebDocsDirectory(getWebDocsDirectory());
		vo.setWebDocsSetting(getWebDocsSetting());
		vo.setWebDocsSMB(isWebDocsSMB());
		vo.setWebDocsS3(isWebDocsS3());
		vo.setWebDocsWebDAV(isWebDocsWebDAV());
		vo.setWebDocsAgent(isWebDocsAgent());
		vo.setWebDocsAzure(isWebDocsAzure());
		vo.setRootCategory(getRootCategory());
		vo.setWorkspaceDirectory(getWorkspaceDirectory());
		vo.setWorkspaceDirectorySetting(getWorkspaceDirectorySetting());
		vo.setEnabled(enabled);
		vo.setAllowExecuteNativeCommand(allowExecuteNativeCommand);
		vo.setSiteUrl(siteUrl);
		vo.setFileBasedKeysAllowed(fileBasedKeysAllowed);
		vo.setDefaultKeyVault(defaultKeyVault);
		
		// The folder list and each folder are copied, so editing the clone's folders leaves this
		// domain's folders untouched.
		List<DomainFolderVO> list = new ArrayList<DomainFolderVO>();
		// Throws NullPointerException when folders was never set, because the field starts as
		// null; set an empty list before cloning a domain without folders.
		for(DomainFolderVO folder : folders)
			list.add((DomainFolderVO)folder.clone());
		vo.setFolders(list);
		
		return vo;
	}

	@Override
	public int compareTo(DomainVO vo) {
		// Orders domains by name only and throws NullPointerException when either name is null;
		// two domains with equal names compare as 0 even when their ids differ, unlike equals.
		return getName().compareTo(vo.getName());
	}

	public boolean isWebDocsAgent() {
		return webDocsAgent;
	}

	public void setWebDocsAgent(boolean webDocsAgent) {
		this.webDocsAgent = webDocsAgent;
	}

	public boolean isWebDocsAzure() {
		return webDocsAzure;
	}

	public void setWebDocsAzure(boolean webDocsAzure) {
		this.webDocsAzure = webDocsAzure;
	}

	public String getDefaultKeyVault() {
		return defaultKeyVault;
	}

	public void setDefaultKeyVault(String defaultKeyVault) {
		this.defaultKeyVault = defaultKeyVault;
	}

	@Override
	public int hashCode() {
		// Hashes on id alone to stay consistent with equals; changing id while the object sits in
		// a HashSet or HashMap key makes it unfindable.
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance is never equal to a DomainVO with the same id.
		if (getClass() != obj.getClass())
			return false;
		DomainVO other = (DomainVO) obj;
		// Identity is the id only; two unsaved domains both with id 0 are equal regardless of
		// their other fields.
		if (id != other.id)
			return false;
		return true;
	}
}

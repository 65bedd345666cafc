/*
 * Backs the page that creates, edits or copies a domain. It holds a working DomainVO, its list of
 * allowed folders, and pick lists of users, groups and key vaults split into unassigned (source)
 * and assigned (target). The constructors seed or clone the domain and call loadAssociations to
 * fill the pick lists. save checks permission, the license limit and validate(). In edit mode, a
 * changed WebDocs setting makes save stop and ask whether to create web user folders; the dialog
 * then calls makeWebUserDirectories or hideCreateWebDocDialog, and both reach finishSaving, which
 * persists through DomainAPI.saveDomain. saveRedirect runs the same path when the user leaves the
 * page with unsaved changes.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.validation.FileBasedKeyValidationResponse;
import com.evtenia.ga.core.validation.ValidationAPI;
import com.evtenia.ga.data.db.domain.DomainFolderVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements SaveHandler, so shared navigation code can read and set changesMade and navigateTo
 * and call saveRedirect when the user leaves with pending edits.
 */
public class ConfigureDomainForm implements SaveHandler
{
	private final static Logger LOGGER = LoggerFactory.getLogger(ConfigureDomainForm.class);
	/**
	 * validate rejects a domain name that contains any of these characters, and puts the whole
	 * string into the error message.
	 */
	private static final String PROHIBITED_CHARS = "/\\:*?\"<>|";

	private DomainVO domain = null;
	private List<DomainFolderVO> folders = null;
	private DomainFolderVO selectedFolder = null;
	/**
	 * True only when the second constructor gets copyMode false. It picks the edit permission over
	 * the create permission, the "updated" message over the "added" one, and enables the WebDocs
	 * change check in save.
	 */
	private boolean updateMode = false;
	private boolean copyMode = false;
	/**
	 * Set by the changesMade() callback, and also after validateFileBasedKeyUsage turns file-based
	 * keys off.
	 */
	private boolean changesMade = false;
	/**
	 * Set by saveRedirect when a redirecting save stops at the folder dialog. The dialog handlers
	 * then go back through saveRedirect, and saveRedirect skips straight to finishSaving.
	 */
	private boolean redirecting = false;
	/**
	 * Page to go to after a good save. save clears it when validation fails.
	 */
	private String navigateTo = null;
	private boolean promptForFolderCreation = false;
	/**
	 * WebDocs setting that save compares against. It is updated as soon as a change is seen, so
	 * the next save with the same value does not open the dialog again.
	 */
	private String oldWebDocsDirectory = null;
	/**
	 * Set by save after it checks for or creates the WebDocs directory. When false,
	 * makeWebUserDirectories saves but creates no folders.
	 */
	private boolean webUserDocsDirectoryExists = false;

	/**
	 * In each pick list the source holds unassigned entries and the target holds assigned ones.
	 * finishSaving passes only the targets to saveDomain.
	 */
	private DualListModel<UserVO> users = null;
	private DualListModel<GroupVO> groups = null;
	private DualListModel<KeyVaultVO> vaults = null;

	/**
	 * State as loaded, handed to saveDomain next to the current selections. They stay null for a
	 * brand-new domain.
	 */
	private DomainVO originalDomain = null;
	private List<UserVO> oringalDomainUsers = null;
	private List<GroupVO> oringalDomainGroups = null;
	private List<KeyVaultVO> originalDomainVaults = null;
	/**
	 * Cache filled on the first call to getAllKeyVaults.
	 */
	private List<KeyVaultVO> allKeyVaults = null;

	private boolean originalFileBasedKeysAllowed = false;

	//Domain Validation Warning fields
	private FileBasedKeyValidationResponse scanResponse = null;
	private boolean disabledAnonymousUserWithAs2 = false;

	/**
	 * New-domain constructor. Defaults are set before loadAssociations. Because updateMode and
	 * copyMode are both false here, every user, group and vault starts unassigned.
	 */
	public ConfigureDomainForm()
	{
		this.domain = new DomainVO();

		setDefaults();

		loadAssociations();

		this.originalFileBasedKeysAllowed = domain.isFileBasedKeysAllowed();
	}

	/**
	 * The domain is cloned twice, so edits to the working copy touch neither the caller's object
	 * nor the originalDomain snapshot that saveDomain receives.
	 */
	public ConfigureDomainForm(DomainVO domain, boolean copyMode)
	{
		try
		{
			this.domain = (DomainVO) domain.clone();
			this.originalDomain = (DomainVO) domain.clone();
			this.folders = this.domain.getFolders();
			this.originalFileBasedKeysAllowed = domain.isFileBasedKeysAllowed();
			this.oldWebDocsDirectory = domain.getWebDocsSetting();
			this.copyMode = copyMode;
			updateMode = !copyMode;
			// loadAssociations runs before the id is reset. In copy mode it therefore loads the
			// source domain's users, groups and vaults as the copy's assigned entries.
			loadAssociations();

			// Id 0 marks the copy as a new record. Example: a 45-character name gives 8 + 45 = 53
			// characters, which is cut to 50, so the last three characters of the original name
			// are lost.
			if(this.copyMode)
			{
				this.domain.setId(0);
				String copyName = "Copy of " + domain.getName();
				int maxLength = 50;

				if(copyName.length() > maxLength)
				{
					copyName = copyName.substring(0, maxLength);
				}
				
				this.domain.setName(copyName);
			}
		}
		catch(CloneNotSupportedException e)
		{
		}
	}

	/**
	 * Sets the 90-day WebDocs expiry and one allowed-folder entry for the userdata/keys directory
	 * under the product home. The constructor ignores the returned list.
	 */
	private List<DomainFolderVO> setDefaults()
	{
		this.domain.setExpireWebDocsFilesAfterDays(90);
		this.folders = new ArrayList<DomainFolderVO>();
		DomainFolderVO vo = new DomainFolderVO();
		vo.setPath(
			SystemInfo.GOANYWHERE_HOME + File.separator + "userdata" + File.separator + "keys");
		this.folders.add(vo);
		return this.folders;
	}

	/**
	 * Only an existing domain (id above 0) in update mode gets the edit title. New domains and
	 * copies get the add title.
	 */
	public String getTitle()
	{
		if(domain != null && domain.getId() > 0 && updateMode)
		{
			return getBundleString("title.edit");
		}
		else
		{
			return getBundleString("title.add");
		}
	}
	
	/**
	 * Called when the user declines the folder dialog. The domain is saved and no web user folders
	 * are made.
	 */
	public String hideCreateWebDocDialog()
	{
		promptForFolderCreation = false;
		
		if(redirecting)
		{
			return saveRedirect();
		}
		
		return finishSaving();
	}
	
	/**
	 * Called when the user accepts the folder dialog. It saves first, then gives each listed web
	 * user a home folder under the WebDocs directory. The continueNav callback tells the page
	 * whether the save returned a destination. Errors for one user are reported and the loop goes
	 * on to the next, so the save outcome is still returned.
	 */
	public String makeWebUserDirectories()
	{
		String retVal;
		
		if(redirecting)
		{
			retVal = saveRedirect();
		}
		else
		{
			retVal = finishSaving();
			UIUtilities.addCallbackParam("continueNav", (retVal != null));
		}
	
		promptForFolderCreation = false;

		// The directory neither existed nor could be created during save, so no folders can be
		// made under it.
		if(!webUserDocsDirectoryExists)
			return null;
		
		WebUserDAO webUserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		ServiceFile webDocsDirectory = null;
		List<WebUserVO> users = null;

		try
		{
			webDocsDirectory = ServiceFileSystemUtilities.resolveFile(domain.getWebDocsSetting(), null, domain.getId());
			users = webUserDAO.getWebUsersForFolderCreation(domain.getId());
		}
		catch(NoDataFoundException e)
		{
			UIUtilities.addInfo(getBundleString("info.noWebUsersForFolderCreation"));
			return retVal;
		}
		catch(FileSystemException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
		catch (DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
			return null;
		}

		for(WebUserVO webUser: users)
		{
			WebUserVO user = webUser;

			try
			{
				// Loads the user's file-system record and attaches this domain before the folders
				// are built.
				user = webUserDAO.getWebUserFileSystem(webUser);
				user.setDomain(domain);				
				makeWebUserDirectories(webDocsDirectory, user);
			}
			catch (DAOException e)
			{
				UIUtilities.addError(
					MessageFormat.format(getBundleString("error.failedWebUserDirLookup"),
										 user.getName(), e.getMessage()));
				LOGGER.error(e.getMessage(), e);
			}
			catch (WebUserCreationException e)
			{
				UIUtilities.addError(e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		}
		
		// While redirecting, the messages are moved to the session so they survive the page
		// change.
		if(redirecting)
		{
			SaveHandlerUtilities.addMessagesToSession();
		}
		
		return retVal;
	}
	
	/**
	 * Skips any user whose home directory path is already set. Otherwise it creates the folder
	 * <WebDocs>/<user name>; only when that folder was newly created does it add the subfolders
	 * expanded from the user's file system. A FileSystemException is reported for that user and
	 * not rethrown.
	 */
	private void makeWebUserDirectories(ServiceFile webDocsDirectory, WebUserVO user)
												throws DAOException, WebUserCreationException
	{
		List<Message> messages = null;
		boolean directoryCreated = false;

		if(!StringUtilities.isEmpty(user.getHomeDirectory().getPath()))
			return;

		try 
		{
			ServiceFile home = webDocsDirectory.resolve(user.getName());
			messages = new ArrayList<Message>();
			directoryCreated =
				WebUserCreationUtilities.createHomeDirectory(user, home, false, messages);
			
			if(messages.size() > 0)
			{
				UIUtilities.addMessages(messages);
			}
			
			if(directoryCreated)
			{
				messages = new ArrayList<Message>();
				WebUserCreationUtilities.createWebUserDirectoriesFromFiles
											(user, home, WebUserCreationUtilities.expandWebUserFileSystem
																	(user, null), null, messages);
				if(messages.size() > 0)
				{
					UIUtilities.addMessages(messages);
				}				
			}
		}
		catch (FileSystemException e)
		{
			UIUtilities.addError(
				MessageFormat.format(getBundleString("error.failedWebUserDirCreation"),
					user.getName(), e.getMessage()));
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Presets the domain list as the destination, so finishSaving returns the return path from
	 * SaveHandlerUtilities rather than "listDomains".
	 */
	public String saveNoPrompt()
	{
		navigateTo = "/security/domains/ListDomains.xhtml";
		return save();
	}

	/**
	 * The checks run in a fixed order: permission (create or edit), license limit for new domains,
	 * field validation, then the WebDocs change check. The first check that fails returns null,
	 * which keeps the user on the page. Restricted mode skips the WebDocs step.
	 */
	public String save()
	{
		if((!updateMode && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.DOMAINS_CREATE)) ||
			(updateMode && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.DOMAINS_EDIT)))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString(
				"error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		else if(!updateMode && !DomainAPI.validateDomainLicense())
		{
			UIUtilities.addError(getBundleString("error.domainLimitExceeded"));
			return null;
		}
		else if(!validate())
		{
			// Drops any pending destination so a later save does not navigate on its own.
			navigateTo = null;
			return null;
		}
		else if(updateMode && !SystemInfo.isRestrictedMode())
		{
			//If the WebDocs directory changed, make sure it exists and prompt to create the
			//web users' folders under it.
			if(!domain.getWebDocsSetting().equals(oldWebDocsDirectory))
			{
				// The prompt is raised before the directory is resolved. If the directory cannot
				// be made, the dialog still appears, but webUserDocsDirectoryExists stays false.
				promptForFolderCreation = true;
				UIUtilities.addCallbackParam("promptForFolderCreation", promptForFolderCreation);
				oldWebDocsDirectory = domain.getWebDocsSetting();

				try
				{
					ServiceFile webDocsDirectory = ServiceFileSystemUtilities.resolveFile
															(domain.getWebDocsSetting(), null,
															domain.getId());
					webUserDocsDirectoryExists = webDocsDirectory.exists();

					if(!webUserDocsDirectoryExists)
					{
						if(!webDocsDirectory.mkdirs())
						{
							webUserDocsDirectoryExists = false;
							UIUtilities.addError(
								MessageFormat.format(getBundleString("error.failedWebDocDir"),
								webDocsDirectory.getPath()));
						}
						else
						{
							webUserDocsDirectoryExists = true;
							UIUtilities.addInfo(
								MessageFormat.format(getBundleString("info.webDocsDirCreated"),
								webDocsDirectory.getPath()));
						}
					}
				}
				catch (FileSystemException e)
				{
					webUserDocsDirectoryExists = false;
					UIUtilities.addError(
						MessageFormat.format(getBundleString("error.failedWebDocDirConnection"),
						domain.getWebDocsSetting(), e.getMessage()));
					LOGGER.error(e.getMessage(), e);
				}
			}
			else
			{
				promptForFolderCreation = false;
			}

			if(promptForFolderCreation)
			{
				boolean hasNavigateTo = !StringUtilities.isEmpty(navigateTo);
				// Tells the page script whether a navigation is waiting behind the dialog.
				UIUtilities.executeScript("ChangeHandler.hashref = "+hasNavigateTo);
				return null;
			}
		}

		return finishSaving();
	}

	/**
	 * Runs after validation or after the folder dialog. Folder restrictions are stored only when
	 * enabled; otherwise an empty list replaces them. On success, keepMessages lets the flash
	 * message outlive the redirect.
	 */
	public String finishSaving()
	{
		try
		{
			if(domain.isRestrictFolders())
			{
				domain.setFolders(folders);
			}
			else
			{
				domain.setFolders(new ArrayList<DomainFolderVO>());
			}

			DomainAPI.saveDomain(AdminClientUIUtilities.getAdminUserSession(), domain,
				this.getUsers().getTarget(), this.getGroups().getTarget(),
				this.getVaults().getTarget(), originalDomain, oringalDomainUsers,
				oringalDomainGroups, originalDomainVaults);

			String mess = null;

			if(updateMode)
			{
				mess = getBundleString("info.domainUpdated");
			}
			else
			{
				mess = getBundleString("info.domainAdded");
			}

			String messageParam[] = { domain.getName() };
			UIUtilities.addInfo(MessageFormat.format(mess, messageParam));
			FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);

			if(!StringUtilities.isEmpty(navigateTo))
			{
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			else
			{
				return "listDomains";
			}
		}
		catch(DataIntegrityException e)
		{
			String messageParam[] = { domain.getName() };
			UIUtilities.addError(MessageFormat.format(getBundleString("error.dataIntegrity"),
													  messageParam));
		}
		catch(DAOException e)
		{
			UIUtilities.addError(e.getMessage());
		}

		// After a failed insert, the id is set back to 0 so the working copy still counts as new
		// in isEditMode and getTitle.
		if(!updateMode)
		{
			domain.setId(0);
		}
		return null;
	}

	private boolean isValidURL(String url)
	{
		boolean retVal = true;

		if(!url.startsWith("http://") && !url.startsWith("https://"))
		{
			retVal = false;
		}
		else if(StringUtilities.isEmpty(url.substring(url.indexOf("://") + ("://").length())))
		{
			retVal = false;
		}

		return retVal;
	}

	/**
	 * Collects every error instead of stopping at the first, and changes the domain as it goes: it
	 * drops a trailing slash from the site URL, appends a separator to folder paths, and creates
	 * missing directories. It returns true only when all checks pass.
	 */
	public boolean validate()
	{
		boolean retVal = true;

		if(StringUtilities.isEmpty(domain.getName()))
		{
			retVal = false;
			UIUtilities.addError(getBundleString("error.nameMissing"));
		}

		if(domain.getName() != null)
		{
			for(int i = 0; i < domain.getName().length(); i++)
			{
				// Stops at the first prohibited character, so each name gets at most one such
				// error.
				if(PROHIBITED_CHARS.indexOf(domain.getName().charAt(i)) >= 0)
				{
					String mess = getBundleString("error.invalidName");
					UIUtilities.addError(MessageFormat.format(mess, PROHIBITED_CHARS));
					retVal = false;
					break;
				}
			}
		}

		//Verify that the domain's default key vault is one of the selected vaults.
		boolean defaultResult = false;
		// Compares each selected vault's id with the domain's default vault id. An empty target
		// list always produces the error.
		for(KeyVaultVO vault : vaults.getTarget())
		{
			if(vault.getId().equals(domain.getDefaultKeyVault()))
			{
				defaultResult = true;
				break;
			}
		}

		if(defaultResult == false)
		{
			UIUtilities.addError(getBundleString("error.defaultNotSelected"));
		}

		// In restricted mode only the name and the default vault are checked.
		if(SystemInfo.isRestrictedMode())
		{
			return retVal  && defaultResult;
		}

		String url = domain.getSiteUrl();

		if(StringUtilities.isEmpty(domain.getSiteUrl()))
		{
			UIUtilities.addError(getBundleString("error.siteUrlMissing"));
			retVal = false;
		}
		else
		{
			if(!isValidURL(url))
			{
				UIUtilities.addError(getBundleString("error.siteUrl"));
				retVal = false;
			}

			// Only one trailing slash is removed, and it is removed even when the URL was reported
			// invalid.
			if(url.endsWith("/"))
				domain.setSiteUrl(url.substring(0, url.length() -1));
		}

		if(domain.isRestrictFolders())
		{
			if(folders != null && folders.size() > 0)
			{
				for(DomainFolderVO vo : folders)
				{
					if(StringUtilities.isEmpty(vo.getPath()))
					{
						// The missing-path error is added only while no earlier error exists, and
						// only once across all folders.
						if(retVal)
						{
							UIUtilities.addError(getBundleString("error.pathMissing"));
							retVal = false;
						}
					}
					else
					{
						// Uses the trimmed path. Example: "data/in " becomes "data/in/" on a
						// system whose separator is "/".
						boolean folderEndsWithSlash = vo.getPath().trim().endsWith(File.separator);

						if(!folderEndsWithSlash)
						{
							vo.setPath(vo.getPath().trim() + File.separator);
						}
					}
				}
			}
		}

		boolean checkWebDocs = true;

		if(StringUtilities.isEmpty(domain.getWebDocsSetting()))
		{
			checkWebDocs = false;
			UIUtilities.addError(getBundleString("error.webdocsMissing"));
		}
		else
		{
			if(!ResourcePathUtilities.validateFilePath("webDocsDirectory",
				domain.getWebDocsSetting()))
			{
				UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir",
					AdminClientUIUtilities.getCurrentLanguage()), domain.getWebDocsSetting()));
				checkWebDocs = false;
			}
			else
				checkWebDocs = validateSharedFolder(true, true, true, true, true, "WebDocs Directory",
													domain.getWebDocsSetting());

			if(checkWebDocs)
			{
				try
				{
					ServiceFile webDocsDirectory = ServiceFileSystemUtilities.resolveFile
															(domain.getWebDocsSetting(), null,
															domain.getId());

					// Directories are created during validation, before anything is saved.
					if(!webDocsDirectory.exists())
					{
						if(!webDocsDirectory.mkdirs())
						{
							UIUtilities.addError(MessageFormat.format(getBundleString("error.failedWebDocDir"),
														domain.getWebDocsSetting()));
							checkWebDocs = false;
						}
					}
					
				}
				catch(Exception e)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedWebDocDirConnection"),
							domain.getWebDocsSetting(), e.getMessage()));
					LOGGER.error(e.getMessage(), e);
					checkWebDocs = false;
				}
			}
		}

		boolean checkProjDir = true;

		if(StringUtilities.isEmpty(domain.getProjectsDirectorySetting()))
		{
			checkProjDir = false;
			UIUtilities.addError(getBundleString("error.projectsMissing"));
		}
		else
		{
			if(!ResourcePathUtilities.validateFilePath("projectsDirectory",
				domain.getProjectsDirectorySetting()))
			{
				UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir",
					AdminClientUIUtilities.getCurrentLanguage()),
					domain.getProjectsDirectorySetting()));
				checkProjDir = false;
			}
			else
				checkProjDir = validateSharedFolder(false, false, false, false, false,
									"Projects Directory", domain.getProjectsDirectorySetting());

			if(checkProjDir)
			{
				try
				{
					File projectsDirectory = GAFileUtilities.resolveFile
														(domain.getProjectsDirectorySetting());

					//check to see if another domain has the same projects directory specified before
					//creating it too.
					for(DomainVO d:DomainAPI.getDomains())
					{
						if(domain.getId() <= 0 || domain.getId() != d.getId())
						{
							if(d.getProjectsDirectory().equals(projectsDirectory))
							{
								UIUtilities.addError(MessageFormat.format(getBundleString("error.failedProjectsDirNotUnique"),
										domain.getProjectsDirectorySetting()));
								checkProjDir = false;
								break;
							}
						}
					}

					// The directory is created only when no other domain uses it.
					if(checkProjDir && !projectsDirectory.exists())
					{
						if(!projectsDirectory.mkdirs())
						{
							UIUtilities.addError(MessageFormat.format(getBundleString("error.failedProjectsDir"),
														domain.getProjectsDirectorySetting()));
							checkProjDir = false;
						}
					}
				}
				catch(Exception e)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedProjectsDirConnection"),
							domain.getProjectsDirectorySetting(), e.getMessage()));
					LOGGER.error(e.getMessage(), e);
					checkProjDir = false;
				}
			}
		}

		boolean checkWorkspaceDir = true;

		if(StringUtilities.isEmpty(domain.getWorkspaceDirectorySetting()))
		{
			checkWorkspaceDir = false;
			UIUtilities.addError(getBundleString("error.workspaceMissing"));
		}
		else
		{
			if(!ResourcePathUtilities.validateFilePath("workspaceDirectory",
				domain.getWorkspaceDirectorySetting()))
			{
				UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir",
					AdminClientUIUtilities.getCurrentLanguage()),
					domain.getWorkspaceDirectorySetting()));
				checkWorkspaceDir = false;
			}
			else
				checkWorkspaceDir = validateSharedFolder(false, false, false, false, false,
										"Workspace Directory", domain.getWorkspaceDirectorySetting());

			if(checkWorkspaceDir)
			{
				try
				{
					File workspaceDirectory = GAFileUtilities.resolveFile
														(domain.getWorkspaceDirectorySetting());

					if(!workspaceDirectory.exists())
					{
						if(!workspaceDirectory.mkdirs())
						{
							UIUtilities.addError(MessageFormat.format(
								getBundleString("error.failedWorkspaceDir"),
								domain.getWorkspaceDirectorySetting()));
							checkWorkspaceDir = false;
						}
					}
					
				}
				catch(Exception e)
				{
					UIUtilities.addError(MessageFormat.format(getBundleString("error.failedWorkspaceDocDirConnection"),
							domain.getWorkspaceDirectorySetting(), e.getMessage()));
					LOGGER.error(e.getMessage(), e);
					checkWorkspaceDir = false;
				}
			}
		}

		// Second pass over the folders, after the first pass added separators. Empty paths were
		// already reported, so they are skipped here.
		boolean validFolders = true;
		if(domain.isRestrictFolders())
		{
			for(DomainFolderVO vo : folders)
			{
				String path = vo.getPath();

				if(StringUtilities.isEmpty(path))
					continue;

				if(!ResourcePathUtilities.validateFilePath("folderPath", path))
				{
					UIUtilities.addError(MessageFormat.format(
						CommonMessages.getUIString("error.resourceDir",
						AdminClientUIUtilities.getCurrentLanguage()), path));
					validFolders = false;
				}
			}
		}

		return retVal && checkWebDocs && checkProjDir && checkWorkspaceDir && validFolders
			   && defaultResult;
	}

	/**
	 * Delegates to SystemUtilities. Whichever check fails, the same folderNotAbsolute message is
	 * shown, naming the field label and the path.
	 */
	private boolean validateSharedFolder(final boolean checkParentFiles, final boolean filesExist,
										 final boolean checkParentPermissions, final boolean pathExists,
										 final boolean checkPathPermission, final String fileName,
										 final String path)
	{
		if(SystemUtilities.validateSharedFolder(checkParentFiles, filesExist, checkParentPermissions,
												pathExists, checkPathPermission, path))
		{
			return true;
		}

		UIUtilities.addError(MessageFormat.format(getBundleString("error.folderNotAbsolute"),
												  fileName, path));
		return false;
	}

	public List<DomainFolderVO> getFolders()
	{
		return this.folders;
	}

	/**
	 * Appends a blank entry. If it is left empty while folders are restricted, validate reports
	 * it.
	 */
	public void addFolder()
	{
		this.folders.add(new DomainFolderVO());
	}

	/**
	 * Climbs from the clicked component to the nearest UIData and records that row's folder.
	 * deleteFolderEntry removes whatever was recorded, so the click must come first.
	 */
	public void folderEntryClicked(ActionEvent event)
	{
		UIComponent comp = event.getComponent();

		while(comp != null)
		{
			if(comp instanceof UIData)
				break;

			comp = comp.getParent();
		}

		if(comp == null || !(comp instanceof UIData))
			return;

		UIData data = (UIData) comp;
		Object obj = data.getRowData();

		if(!(obj instanceof DomainFolderVO))
			return;

		this.selectedFolder = (DomainFolderVO) obj;
	}

	public void deleteFolderEntry()
	{
		if(this.folders != null)
			this.folders.remove(selectedFolder);
	}

	/**
	 * For a new domain every entry starts unassigned. For edit or copy, the domain's current
	 * users, groups and vaults become the target and are removed from the source by id. Vault ids
	 * are matched without regard to case. On a DAOException the error is shown, and any model not
	 * yet built keeps its earlier value.
	 */
	private void loadAssociations()
	{
		users = new DualListModel<UserVO>();

		List<UserVO> allUsers = null;
		List<GroupVO> allGroups = null;
		List<KeyVaultVO> allVaults = null;

		try
		{
			allUsers = getAllUsers();
			allGroups = getAllGroups();
			// Copies the cached list so removing assigned vaults does not shrink allKeyVaults.
			allVaults = new ArrayList<KeyVaultVO>(getAllKeyVaults());

			if(!this.isEditMode() && !copyMode)
			{
				users = new DualListModel<UserVO>(allUsers, new ArrayList<UserVO>());
				groups = new DualListModel<GroupVO>(allGroups, new ArrayList<GroupVO>());
				vaults = new DualListModel<KeyVaultVO>(allVaults, new ArrayList<KeyVaultVO>());
			}
			else
			{
				List<UserVO> tempUsers = UserAPI.getUsersByDomain(domain.getId());

				//Remove the system users from edit view.
				Iterator<UserVO> userItr = tempUsers.iterator();
				while (userItr.hasNext())
				{
					UserVO u = userItr.next();
					if(u.getId() == 101 || u.getId() == 102)
					{
						userItr.remove();
					}
				}

				// The snapshot is taken after system users are removed, so they are absent from
				// both the snapshot and the pick list. It is a separate list from the one given to
				// the pick list.
				this.oringalDomainUsers = new ArrayList<UserVO>(tempUsers);

				for(UserVO user : tempUsers)
				{
					Iterator<UserVO> iter = allUsers.iterator();

					while(iter.hasNext())
					{
						UserVO newUser = iter.next();

						if(newUser.getId() == user.getId())
							iter.remove();
					}
				}

				users = new DualListModel<UserVO>(allUsers, tempUsers);

				List<GroupVO> tempGroups = UserAPI.getGroupsByDomain(domain.getId());

				for(GroupVO group : tempGroups)
				{
					Iterator<GroupVO> iter = allGroups.iterator();

					while(iter.hasNext())
					{
						GroupVO newGroup = iter.next();

						if(group.getId() == newGroup.getId())
							iter.remove();
					}
				}

				this.oringalDomainGroups = new ArrayList<GroupVO>(tempGroups);
				groups = new DualListModel<GroupVO>(allGroups, tempGroups);

				List<KeyVaultVO> tempVaults = KeyVaultAPI.getKeyVaults(domain);

				for(KeyVaultVO vault : tempVaults)
				{
					Iterator<KeyVaultVO> iter = allVaults.iterator();

					while(iter.hasNext())
					{
						KeyVaultVO currVault = iter.next();

						if(vault.getId().equalsIgnoreCase(currVault.getId()))
							iter.remove();
					}
				}

				this.originalDomainVaults = new ArrayList<KeyVaultVO>(tempVaults);
				vaults = new DualListModel<KeyVaultVO>(allVaults, tempVaults);
			}
		}
		catch (DAOException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns an empty list when no users exist, and null after a DAOException, which is logged
	 * and shown.
	 */
	private List<UserVO> getAllUsers()
	{
		List<UserVO> retValue = null;

		try
		{
			retValue = UserAPI.getUsers(AdminClientUIUtilities.getAdminUserSession(), false);
		}
		catch(NoDataFoundException e)
		{
			retValue = new ArrayList<UserVO>();
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return retValue;
	}

	private List<GroupVO> getAllGroups()
	{
		List<GroupVO> retValue = null;

		try
		{
			List<GroupVO> groups = UserAPI.getGroups(AdminClientUIUtilities.getAdminUserSession());

			retValue = groups;
		}
		catch(NoDataFoundException e)
		{
			retValue = new ArrayList<GroupVO>();
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}

		return retValue;
	}

	/**
	 * If loading fails, the cache stays null and the load is tried again on the next call.
	 */
	public List<KeyVaultVO> getAllKeyVaults()
	{
		if(allKeyVaults == null)
		{
			try
			{
				allKeyVaults = KeyVaultAPI.getKeyVaultsForDomainAssociation();
			}
			catch(DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e);
			}
		}

		return allKeyVaults;
	}

	public DomainVO getDomain()
	{
		return domain;
	}

	public void setDomain(DomainVO domain)
	{
		this.domain = domain;
	}

	public DualListModel<UserVO> getUsers()
	{
		return users;
	}

	public DualListModel<GroupVO> getGroups()
	{
		return groups;
	}

	public void setUsers(DualListModel<UserVO> users)
	{
		this.users = users;
	}

	public void setGroups(DualListModel<GroupVO> groups)
	{
		this.groups = groups;
	}

	public DualListModel<KeyVaultVO> getVaults()
	{
		return vaults;
	}

	public void setVaults(DualListModel<KeyVaultVO> vaults)
	{
		this.vaults = vaults;
	}

	@Override
	public boolean isChangesMade()
	{
		return changesMade;
	}

	@Override
	public void changesMade()
	{
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo)
	{
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo()
	{
		return navigateTo;
	}

	/**
	 * The first call goes through the full save. If save stops at the folder dialog, redirecting
	 * is set, so the dialog's later call comes back here and goes straight to finishSaving. It
	 * always returns "configureDomain"; the continueNav callback tells the page whether to move
	 * on.
	 */
	@Override
	public String saveRedirect()
	{
		boolean outcome = false;

		if(redirecting)
			outcome = (finishSaving() != null);
		else
			outcome = (save() != null);

		if(outcome)
			SaveHandlerUtilities.addMessagesToSession();
		else
		{
			if(promptForFolderCreation)
				redirecting = true;
			UIUtilities.update("configureDomainForm");
		}

		UIUtilities.addCallbackParam("continueNav", outcome);
		return "configureDomain";
	}

	/**
	 * Scans the saved domain's id for file-based key use. Only when the scan passes are file-based
	 * keys turned off and the form marked as changed; otherwise the response stays available for
	 * the page's warnings. Any exception is shown and logged.
	 */
	public void validateFileBasedKeyUsage()
	{
		try
		{
			scanResponse = ValidationAPI.validateDomainForFileBasedKeys(
				this.domain.getId(), AdminClientUIUtilities.getCurrentLanguage());
			disabledAnonymousUserWithAs2 = scanResponse.isDisabledAnonymousUserWithAs2();

			if(scanResponse.isValidationPassed())
			{
				domain.setFileBasedKeysAllowed(false);
				this.changesMade = true;
				UIUtilities.update("configureDomainForm");
			}
		}
		catch (Exception e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	public boolean isPromptForFolderCreation()
	{
		return promptForFolderCreation;
	}

	public void setPromptForFolderCreation(boolean promptForFolderCreation)
	{
		this.promptForFolderCreation = promptForFolderCreation;
	}

	public boolean isEditMode()
	{
		// Treats any nonzero id as existing, while getTitle requires an id above 0.
		return (domain != null && domain.getId() != 0 && updateMode);
	}

	public boolean isOriginalFileBasedKeysAllowed()
	{
		return originalFileBasedKeysAllowed;
	}

	public FileBasedKeyValidationResponse getScanResponse()
	{
		return scanResponse;
	}

	public boolean isDisabledAnonymousUserWithAs2()
	{
		return disabledAnonymousUserWithAs2;
	}

	//These methods hide components of the domain configuration page in restricted mode
	public boolean isRenderedProjectsDir()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isRenderedWorkspaceDir()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isRenderedWebDocsDir()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isRenderedExpireWebDocsFiles()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isRenderedExpireWebDocsFilesAfterDays()
	{
		// This field also needs WebDocs expiry turned on for the domain.
		return !SystemInfo.isRestrictedMode() && domain.isExpireWebDocsFiles();
	}

	public boolean isRenderedAllowNativeCommand()
	{
		// Shown only when native command execution is already enabled for the domain.
		return !SystemInfo.isRestrictedMode() && domain.isAllowExecuteNativeCommand();
	}

	public boolean isRenderedSiteUrl()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isRenderedFolderAccess()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isRenderedFileBasedKeys()
	{
		return !SystemInfo.isRestrictedMode();
	}

	public boolean isHS1DisplayMode()
	{
		return AdminClientUIUtilities.isHS1DisplayMode();
	}

	private static String getBundleString(String key)
	{
		// Looks up the DomainMessages bundle in the admin's current language on each call. As with
		// ResourceBundle, a missing key throws MissingResourceException.
		String mess = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.DomainMessages",
											   AdminClientUIUtilities.getCurrentLanguage())
									.getString(key);
		return mess;
	}
}

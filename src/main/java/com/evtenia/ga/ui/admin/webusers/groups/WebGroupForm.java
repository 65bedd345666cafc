package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationException;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.addressbook.AddressBookAPI;
import com.evtenia.ga.core.addressbook.BookType;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.webusers.VirtualFolderTree;
import com.evtenia.ga.ui.admin.webusers.WebUserPicker;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing form bean for group request/response
 */
public class WebGroupForm implements SaveHandler
{
	/** The logger instance */
	private static Logger LOGGER = LoggerFactory
	        .getLogger(WebGroupForm.class);

	/** formats timestamps for display */
	private Formatter timestampFormater = new Formatter();

	/** The group this form is backing */
	protected WebGroupVO group = null;

	/** The service permissions assigned to the group */
	protected List<String> servicePermissions = null;

	/** The available service permissions */
	protected List<SelectItem> availableServicePermissions = null;

	/** The secure mail permission for the group */
	protected boolean secureMailPermission = false;

	/** the home directory */
	protected VirtualFolderTree folderTree = null;

	/** do we need to create a folder */
	private boolean createFolderPromptNewUsers = false;

	/** do we need to prompt the user to create new folder */
	private boolean createFolderPromptNewPaths = false;

	/** new users that have been added to the group */
	private List<Integer> newUserIds = null;

	/** new relative paths in the directory */
	private List<String> newRelativePaths = null;

	/** the relative paths in the directory */
	private Set<String> relativePaths = null;

	/** The old users in the user group */
	private Set<Integer> oldUsers = null;

	/** The old home directory */
	private VirtualFileVO oldHomeDirectory = null;

	/** the name of the login method */
	private String loginMethodName = null;

	/** Flag to track if any changes have been made */
	private boolean changesMade = false;

	/** The request scope navigate to attribute */
	private String navigateTo = null;

	/** <code>true</code> if we are saving/reediting */
	private boolean redirecting = false;

	/** The Web User Picker instance for selecting/displaying users */
	private WebUserPicker webUserPicker = null;

	/** All of the forms */
	protected DualListModel<SecureFormVO> forms = null;

	/** All of the books */
	protected DualListModel<AddressBookVO> books = null;

	/**
	 * Constructor
	 */
	public WebGroupForm()
	{
		// A fresh group has id 0, which is what makes isAddMode true until a saved group is set.
		group = new WebGroupVO();
		this.webUserPicker = new WebUserPicker();
		// Starts with an empty forms list so getFormsModel can iterate it without a null check.
		group.setForms(new ArrayList<SecureFormVO>(0));
	}

	/**
	 * Get the group this form is backing
	 * 
	 * @return the group
	 */
	public WebGroupVO getGroup()
	{
		return group;
	}

	/**
	 * set the domain
	 * 
	 * @param vo
	 */
	public void setDomain(DomainVO vo)
	{
		this.webUserPicker.setDomain(vo);
		group.setDomain(vo);
	}

	/**
	 * Set the group
	 * 
	 * @param group
	 */
	public void setGroup(WebGroupVO group)
	{
		this.group = group;

		// Secure mail permission is stored as an int; only the value 1 turns the checkbox on, any
		// other value leaves it off.
		if (group.getSecureMailPermissions() == 1)
			secureMailPermission = true;

		// setup home directory resources for display

		getFolderTree();
		// Snapshots the home directory before editing so save can tell which variable paths are
		// new; this needs a non-null home directory.
		oldHomeDirectory = group.getHomeDirectory().clone();

		// load selected users
		this.webUserPicker.loadSelectedMembers(group.getUsers(),
		        group.getDomain());

		// Old member ids are kept so hasNewUsers can find members added during this edit.
		if (group.getUsers() != null)
		{
			oldUsers = new HashSet<Integer>();
			for (WebUserVO vo : group.getUsers())
			{
				oldUsers.add(vo.getId());
			}
		}

		// get the name of the login method

		if (group.getLoginMethodID() != -1)
		{
			try
			{
				// A login method id of -1 means none, so the name is only looked up when one is
				// set.
				loginMethodName = LoginMethodAPI.getDetails(
				        group.getLoginMethodID()).getName();
			}
			catch (DAOException e)
			{
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage());
			}
		}
	}

	/**
	 * Get the DualListModel model for selecting AddressBooks for this group
	 * 
	 * @return the DualListModel
	 */
	public DualListModel<AddressBookVO> getBooks()
	{
		if (books == null)
			books = getBookModel();

		return books;
	}

	/**
	 * Determine the available and selected AddressBooks
	 * 
	 * @return the DualListModel
	 */
	private DualListModel<AddressBookVO> getBookModel()
	{
		List<AddressBookVO> srcBooks = new ArrayList<AddressBookVO>();

		List<AddressBookVO> targetBooks = new ArrayList<AddressBookVO>();

		// get the available books

		try
		{
			// A lookup failure leaves the available list empty, so the picker then offers only the
			// already-selected books.
			srcBooks = AddressBookAPI.getAllSharedAddressBooks(group.getDomain());
		}
		catch (DAOException e)
		{
			// do nothing
		}

		// get the selected books

		if (group.getAddressBooks() != null)
			targetBooks = group.getAddressBooks();

		// update the src books to remove the target books

		for (AddressBookVO vo : targetBooks)
		{
			Iterator<AddressBookVO> iterator = srcBooks.iterator();
			AddressBookVO tmp = null;
			while (iterator.hasNext())
			{
				tmp = iterator.next();
				// Ids are compared as primitives, so a selected book is dropped from the available
				// side by id rather than by object identity.
				if (tmp.getId() == vo.getId())
					iterator.remove();

				// Personal books are also removed from the available side, but only while at least
				// one book is selected, because this runs inside the loop over targets.
				else if (tmp.getType() == BookType.PERSONAL)
					iterator.remove();
			}
		}

		// build the dual list model

		DualListModel<AddressBookVO> model = new DualListModel<AddressBookVO>(
		        srcBooks, targetBooks);
		return model;
	}

	/**
	 * Sets the model to use when picking Addressbooks to go with the Web Group
	 * 
	 * @param books
	 *            the model
	 */
	public void setBooks(DualListModel<AddressBookVO> books)
	{
		this.books = books;
	}

	public String getLoginMethodName()
	{
		return loginMethodName;
	}

	public void setLoginMethodName(String loginMethodName)
	{
		this.loginMethodName = loginMethodName;
	}

	/**
	 * Gets if this form is in Add Web Group mode
	 * 
	 * @return <code>true</code> if in Add mode
	 */
	public boolean isAddMode()
	{
		// An id of 0 marks an unsaved group; add and edit mode are always opposites.
		return group.getId() == 0;
	}

	/**
	 * Gets if this form is in Edit Web Group mode
	 * 
	 * @return <code>true</code> if in Edit mode
	 */
	public boolean isEditMode()
	{
		return group.getId() != 0;
	}

	/**
	 * Get the page title based on the mode.
	 * 
	 * @return String, the title
	 */
	public String getTitle()
	{
		if (isAddMode())
		{
			return getBundleString("pageHeading.add");

		}
		else
		{
			return getBundleString("pageHeading.edit");
		}
	}

	/**
	 * Gets the help topic ID of this page.
	 * 
	 * @return String, the help topic ID
	 */
	public String getHelpTopicId()
	{
		// setup the help id
		return "'webuser_AddGroup'";

	}

	/**
	 * Get the services permissions assigned to the group
	 * 
	 * @return the assigned services permissions
	 */
	public synchronized List<String> getServicePermissions()
	{
		if (servicePermissions == null)
		{
			// Decoded lazily once; later changes go through the setter, which keeps the list and
			// the encoded group value in step.
			servicePermissions = ServicePermission.decode(group
			        .getServicePermissions());
		}
		return servicePermissions;
	}

	/**
	 * Set the services permissions to assign to the group
	 * 
	 * @param arg
	 *            the assigned services permissions
	 */
	public void setServicePermissions(List<String> arg)
	{
		servicePermissions = arg;
		group.setServicePermissions(ServicePermission.encode(arg));
	}

	/**
	 * @return Returns the availableServicePermissions.
	 */
	public synchronized List<SelectItem> getAvailableServicePermissions()
	{
		if (availableServicePermissions == null)
		{
			availableServicePermissions = ServicePermission
			        .getWebClientPermissions(AdminClientUIUtilities.getCurrentLanguage());
			// Sorted once at first access and cached for the life of the form.
			Collections.sort(availableServicePermissions, new SelectItemComparator());
		}
		return availableServicePermissions;
	}

	public boolean getSecureMailPermissions()
	{
		return secureMailPermission;
	}

	/**
	 * Set the secure mail permission
	 * 
	 * @param arg
	 *            the secure mail permission
	 */
	public void setSecureMailPermissions(boolean arg)
	{
		secureMailPermission = arg;
		int permission = 0;

		if (arg)
			permission = 1;

		group.setSecureMailPermissions(permission);
	}

	public boolean isAllowChangePassword()
	{
		return group.getChangePasswordPermission();
	}

	/**
	 * Set allow change password
	 * 
	 * @param arg
	 *            <code>true</code> if user is allow to change the password
	 */
	public void setAllowChangePassword(boolean arg)
	{
		group.setChangePasswordPermission(arg);
	}

	/**
	 * Get the folder tree corresponding to this group
	 * 
	 * @return the folder tree
	 */
	public VirtualFolderTree getFolderTree()
	{
		if (folderTree == null)
		{
			folderTree = new VirtualFolderTree(group.getHomeDirectory(),
			        false,
			        group.getDomain()
			                .getId());
			// The group's home directory itself cannot be edited in the tree, only the folders
			// below it.
			folderTree.setHomeDirectoryAllowed(false);
		}
		return folderTree;
	}

	/**
	 * Set the folder tree corresponding to this group
	 */
	public void setFolderTree(VirtualFolderTree folderTree)
	{
		this.folderTree = folderTree;
	}

	/**
	 * Gets if the Create Folder dialog should be displayed to prompt for
	 * creating folders because of new users being added to the group.
	 * 
	 * @return <code>true</code>, if the dialog should be displayed
	 */
	public boolean isCreateFolderPromptNewUsers()
	{
		return createFolderPromptNewUsers;
	}

	/**
	 * Sets if the Create Folder dialog should be displayed to prompt for
	 * creating folders because of new users being added to the group.
	 * 
	 * @param createFolderPromptNewUsers
	 *            <code>true</code>, if the dialog should be displayed
	 */
	public void setCreateFolderPromptNewUsers(boolean createFolderPromptNewUsers)
	{
		this.createFolderPromptNewUsers = createFolderPromptNewUsers;
	}

	/**
	 * Gets if the Create Folder dialog should be displayed to prompt for
	 * creating folders because of new folders with variables being added to the
	 * group.
	 * 
	 * @return <code>true</code>, if the dialog should be displayed
	 */
	public boolean isCreateFolderPromptNewPaths()
	{
		return createFolderPromptNewPaths;
	}

	/**
	 * Sets if the Create Folder dialog should be displayed to prompt for
	 * creating folders because of new folders with variables being added to the
	 * group.
	 * 
	 * @param createFolderPromptNewPaths
	 *            <code>true</code>, if the dialog should be displayed
	 */
	public void setCreateFolderPromptNewPaths(boolean createFolderPromptNewPaths)
	{
		this.createFolderPromptNewPaths = createFolderPromptNewPaths;
	}

	/**
	 * Save the group, but don't create folders if required.
	 * 
	 * @return String the navigation return value
	 */
	public String saveNoPrompt()
	{
		// Setting a target page makes update return its path instead of the group list.
		navigateTo = "/security/webusers/ListWebGroups.xhtml";
		return save();
	}

	/**
	 * Save the group
	 * 
	 * @return the navigate to ID
	 */
	public String save()
	{
		// Checks the create permission for new groups and the edit permission for existing ones,
		// both in the group's domain.
		if ((isAddMode() && !AdminClientUIUtilities.doesUserHaveActionInDomain(
		        IAMAction.WEBUSERGROUPS_CREATE,
		        group.getDomain()))
		        || (isEditMode() && !AdminClientUIUtilities.doesUserHaveActionInDomain(
		                IAMAction.WEBUSERGROUPS_EDIT,
		                group.getDomain())))
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
			        AdminClientUIUtilities.getCurrentLanguage()));

			return null;
		}

		// validate the required fields

		if (StringUtilities.isEmpty(group.getName()))
		{
			UIUtilities.addError(getBundleString("error.group.name.required"));

			navigateTo = null;
			return null;
		}

		// The name length is measured after trimming and must fall between 1 and 50 characters, so
		// a name of only blanks is rejected.
		if (group.getName().trim().length() < 1
		        || group.getName().trim().length() > 50)
		{
			UIUtilities.addError(getBundleString("error.group.name.length"));

			navigateTo = null;
			return null;
		}

		// Copies the edited tree back into the group before validation so the checks see the
		// current folders.
		group.setHomeDirectory(getFolderTree().getHomeDirectory());

		// validate the tree

		try
		{
			getFolderTree().validateTree();
		}
		catch (ValidationException e)
		{
			UIUtilities.addMessages(e.getMessages());

			navigateTo = null;
			return null;
		}

		// get the selected users

		group.setUsers(webUserPicker.getSelectedMembers());

		// get the forms it has access to

		group.setForms(forms.getTarget());

		// get the books it has access to

		group.setAddressBooks(getBooks().getTarget());

		// The prompt flags are reset on every save so a stale dialog state cannot carry over.
		createFolderPromptNewUsers = false;
		createFolderPromptNewPaths = false;

		// Folder prompts only matter when the group has members, because folders are made per
		// user.
		if (group.getUsers() != null && group.getUsers().size() > 0)
		{
			// check for new relative paths

			relativePaths = getRelativePaths(group.getHomeDirectory());

			if (relativePaths.size() > 0)
			{
				// check if its old
				newRelativePaths = new ArrayList<String>();
				// Without an earlier snapshot, every variable path counts as new.
				if (oldHomeDirectory == null)
				{
					for (String tmp : relativePaths)
						newRelativePaths.add(tmp);

					createFolderPromptNewPaths = true;
				}
				else
				{
					Set<String> oldHomeDirectories = getRelativePaths(oldHomeDirectory);
					for (String tmp : relativePaths)
					{
						// Only variable paths missing from the old tree trigger the new-path
						// prompt.
						if (!oldHomeDirectories.contains(tmp))
						{
							newRelativePaths.add(tmp);

							createFolderPromptNewPaths = true;
						}
					}
				}
			}
		}

		// check if new users need folders for the existing paths

		if (!createFolderPromptNewPaths && relativePaths != null
		        && relativePaths.size() > 0 && hasNewUsers(group.getUsers()))
			createFolderPromptNewUsers = true;

		// When no folders are needed, the save goes straight through with no dialog.
		if (!createFolderPromptNewPaths && !createFolderPromptNewUsers)
			return update();

		// the folder creation dialog is shown, tell the page if navigation follows
		boolean hashref = !StringUtilities.isEmpty(navigateTo);
		// The page script uses this flag to decide whether to navigate once the dialog closes.
		UIUtilities.executeScript("ChangeHandler.hashref = " + hashref);

		return null;
	}

	/**
	 * Creates folders for user's in the group
	 * 
	 * @return a return navigation ID
	 */
	public String createFolders()
	{
		// The save runs before folders are made, so folder errors do not stop the save itself.
		String tmp = null;

		if (redirecting)
		{
			tmp = saveRedirect();
		}
		else
		{
			tmp = update();
			UIUtilities.addCallbackParam("continueNav", tmp != null);
		}

		// Only new members get folders, for every variable path; otherwise all members get only
		// the new paths.
		if (createFolderPromptNewUsers)
		{
			// create dir for new users

			newRelativePaths = new ArrayList<String>();
			for (String path : relativePaths)
				newRelativePaths.add(path);

			for (Integer id : newUserIds)
			{
				WebUserVO tmpUser = new WebUserVO();
				tmpUser.setId(id);
				tmpUser.setDomain(group.getDomain());
				createWebUserFolders(tmpUser);
			}
		}
		else
		{
			// create dir for all users

			for (WebUserVO user : group.getUsers())
				createWebUserFolders(user);
		}

		// Messages are moved to the session so they survive the redirect.
		if (redirecting)
			SaveHandlerUtilities.addMessagesToSession();

		createFolderPromptNewPaths = false;
		createFolderPromptNewUsers = false;

		return tmp;
	}

	/**
	 * Creates directories with variables in their names for the given user
	 * 
	 * @param user
	 *            the user
	 */
	private void createWebUserFolders(WebUserVO user)
	{
		// get the full details

		WebUserDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
		        .getWebUserDAO();

		try
		{
			// Reloads the full user record for the group's domain so the home directory can be
			// resolved.
			user = dao.getDetails(user,
			        true,
			        false,
			        false,
			        false,
			        group.getDomain().getId());

			// get the home dir

			ServiceFile homeDir = WebUserCreationUtilities.resolveHomeDirectory(user,
			        AdminClientUIUtilities.getCurrentPrincipal());

			// Collects messages from folder creation so they can be shown to the admin.
			List messages = new ArrayList();

			// create the new directory structure

			WebUserCreationUtilities.createWebUserDirectoriesFromPaths(user,
			        homeDir,
			        newRelativePaths,
			        AdminClientUIUtilities.getCurrentPrincipal(),
			        messages);

			// if there are messages, display them

			if (messages.size() > 0)
				UIUtilities.addMessages(messages);
		}
		catch (WebUserCreationException e)
		{
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		catch (DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Ignores folder creation, then saves the web user group
	 * 
	 * @return String the navigation rule
	 */
	public String ignoreFolderCreation()
	{
		// just save
		createFolderPromptNewPaths = false;
		// Both flags are cleared so the save is not stopped by the folder dialog.
		createFolderPromptNewUsers = false;

		if (redirecting)
		{
			return saveRedirect();
		}
		else
		{
			String tmp = update();
			UIUtilities.addCallbackParam("continueNav", tmp != null);
			return tmp;
		}
	}

	/**
	 * Update the group and save it
	 * 
	 * @return the navigation rule
	 */
	public String update()
	{
		// The home directory alias is cleared before every save, in both add and edit mode.
		try
		{
			// clear the alias of the home directory
			group.getHomeDirectory().setAlias(null);

			// check if it was add mode
			if (group.getId() == 0)
			{
				// A new group can only be saved into a domain that still exists.
				String errorStr = DomainWorker.validateDomainExists(group.getDomain());

				if (errorStr != null)
				{
					UIUtilities.addError(errorStr);

					return null;
				}

				group.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
				group.setModifiedBy(AdminClientUIUtilities.getCurrentUser());

				WebGroupAPI.save(AdminClientUIUtilities.getAdminUserSession(),
				        group);

				// set the info message
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.groupAdded"),
				        group.getName()));
			}
			else
			{
				group.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
				WebGroupAPI.save(AdminClientUIUtilities.getAdminUserSession(),
				        group);

				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.groupUpdated"),
				        group.getName()));
			}

			// clear the changes made flag
			changesMade = false;

			// A null result means the save failed; callers test for null to decide on navigation.
			if (!StringUtilities.isEmpty(navigateTo))
			{
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			else
			{
				return "listWebGroups";
			}
		}
		catch (DataIntegrityException e)
		{
			// put group name into error string
			UIUtilities.addError(MessageFormat.format(getBundleString("error.dataIntegrity"),
			                                          group.getName()));

			LOGGER.error(e.getMessage(), e);
		}
		catch (DAOException e)
		{
			// just add the exception error
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		// turn off save and edit
		redirecting = false;

		// Only failures reach here, and they also clear the redirect state.
		return null;
	}

	/**
	 * Gets a list of relative paths available in the given tree
	 * 
	 * @param root
	 *            the root of the tree
	 * @return the relative paths
	 */
	private Set<String> getRelativePaths(VirtualFileVO root)
	{
		Set<String> paths = new HashSet<String>();

		// A file cannot hold folders, so a file node adds no paths.
		if (root.getType().equals(VirtualFileVO.VirtualFileType.FILE))
			return paths;

		if (root.getPath() != null)
		{
			// Only paths that contain variables are gathered, since only they differ from user to
			// user.
			if (WebUserCreationUtilities.doesPathContainVariables(root.getPath()))
				paths.add(root.getPath());
		}

		if (root.getChildren() != null)
		{
			for (VirtualFileVO vo : root.getChildren())
			{
				// get the paths at the next level
				Set<String> tmpPaths = getRelativePaths(vo);

				if (tmpPaths.size() > 0)
					paths.addAll(tmpPaths);
			}
		}

		return paths;
	}

	/**
	 * Determines if there are any new users
	 * 
	 * @param users
	 *            the new users
	 * @return <code>true</code> if there are new usrs
	 */
	private boolean hasNewUsers(List<WebUserVO> users)
	{
		// Null or empty membership never counts as new and leaves newUserIds unchanged.
		if (users == null || users.size() == 0)
			return false;

		// determine is new users exist

		newUserIds = new ArrayList<Integer>();

		// With no earlier members, every current member is new.
		if (oldUsers == null || oldUsers.size() == 0)
		{
			for (WebUserVO vo : users)
				newUserIds.add(vo.getId());

			return true;
		}

		for (WebUserVO vo : users)
		{
			// if this user isn't in the hier its new

			if (!oldUsers.remove(vo.getId()))
				newUserIds.add(vo.getId());
		}

		if (newUserIds.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Gets group's created on expressed as a localized date time if the group
	 * has been saved.
	 */
	public String getCreatedOn()
	{
		String createdOn = null;

		if (group.getCreatedOn() != null)
			createdOn = timestampFormater.formatTimestamp(group.getCreatedOn());

		return createdOn;
	}

	/**
	 * Gets group's last updated on expressed as a localized date time if the
	 * group has been saved.
	 */
	public String getModifiedOn()
	{
		String modifiedOn = null;

		if (group.getModifiedOn() != null)
			modifiedOn = timestampFormater.formatTimestamp(group.getModifiedOn());

		return modifiedOn;
	}

	/**
	 * @return Returns the webUserPicker.
	 */
	public WebUserPicker getWebUserPicker()
	{
		return webUserPicker;
	}

	/**
	 * Gets if any changes have been made to this form, uses a flag to track the
	 * changes.
	 * 
	 * @return <code>true</code> if changes have been made
	 */
	@Override
	public boolean isChangesMade()
	{
		return changesMade;
	}

	/**
	 * Set the changesMade flag to <code>true</code>
	 */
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

	@Override
	public String saveRedirect()
	{
		boolean success = false;

		// On a redirect retry after the folder dialog, validation is skipped and only the update
		// runs.
		if (redirecting)
		{
			// save
			success = update() != null;
		}
		else
			success = save() != null;

		if (success)
		{
			// need to add the messages to the session for the next page get them
			SaveHandlerUtilities.addMessagesToSession();
		}
		else
		{
			// A pending folder dialog sets redirecting so that a later createFolders or
			// ignoreFolderCreation finishes the redirect save.
			if (createFolderPromptNewUsers || createFolderPromptNewPaths)
			{
				redirecting = true;
			}

			UIUtilities.update("webGroupForm");
		}

		UIUtilities.addCallbackParam("continueNav", success);

		return "configureWebGroup";
	}

	/**
	 * Get a DualListModel model to use when selection forms for this group.
	 * 
	 * @return DualListMode, the model
	 */
	public DualListModel<SecureFormVO> getForms()
	{
		if (forms == null)
		{
			forms = getFormsModel();
		}

		return forms;
	}

	/**
	 * Creates a new model for selection forms.
	 */
	private DualListModel<SecureFormVO> getFormsModel()
	{
		// load all of the forms in the domain
		List<SecureFormVO> sourceForms = loadAllForms();

		// remove the associated forms
		for (SecureFormVO form : group.getForms())
		{
			Iterator<SecureFormVO> formIt = sourceForms.iterator();
			while (formIt.hasNext())
			{
				SecureFormVO pForm = formIt.next();
				// Forms already linked to the group are removed from the available side by id.
				if (pForm.getId() == form.getId())
				{
					formIt.remove();
				}
			}
		}

		DualListModel<SecureFormVO> dLModel = new DualListModel<SecureFormVO>();
		dLModel.setSource(sourceForms);
		dLModel.setTarget(group.getForms());

		return dLModel;
	}

	/**
	 * Loads all forms in the domain
	 * 
	 * @return List<SecureForms> the forms
	 */
	private List<SecureFormVO> loadAllForms()
	{
		List<DomainVO> domains = new ArrayList<DomainVO>(1);
		domains.add(group.getDomain());

		SecureFormSearchRequest request = new SecureFormSearchRequest(domains);
		List<SecureFormVO> forms = new ArrayList<SecureFormVO>();

		try
		{
			// A search failure shows an error and leaves the available list empty.
			forms = SecureFormAPI.search(request).getForms();
		}
		catch (DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

		return forms;
	}

	/**
	 * Set the forms models for this form.
	 */
	public void setForms(DualListModel<SecureFormVO> forms)
	{
		this.forms = forms;
	}

	/**
	 * returns a string from the resource bundle
	 */
	public static String getBundleString(String key)
	{
		Locale locale = AdminClientUIUtilities.getCurrentLanguage();
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.groups.WebGroup",
		        locale);
		// Throws MissingResourceException when the key is missing from the bundle.
		return bundle.getString(key);
	}
}

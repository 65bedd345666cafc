/*
 * Backs the page for adding or editing an admin user template. It holds the template plus page
 * state for the home directory, the login method and three pick lists (roles, groups and domains).
 * In each pick list the source holds items the template lacks and the target holds the items it
 * has. The template constructor splits each list by id so that no item appears on both sides. save
 * checks the create or edit permission, copies that state back into the template and stores it
 * through UserAPI.save. saveRedirect wraps save for the SaveHandler flow. Login method choices are
 * loaded on first use and then cached.
 */
package com.evtenia.ga.ui.admin.users.templates;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.GroupDAOImpl;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for the ConfigureTemplate page
 */
public class ConfigureTemplateForm
implements Serializable,
SaveHandler
{
	/**
	 * Class version identifier.
	 */
	private static final long serialVersionUID = -9160012597738987303L;
	
	/** For logging purposes. */
	private static Logger LOGGER  = LoggerFactory.getLogger(ConfigureTemplateForm.class);
	
	/**
	 * The template being added or edited; save writes the page state into this object before
	 * passing it to UserAPI.save.
	 */
	private TemplateVO template = null;
	
	/**
	 * Free-text path, used only when homeDirectory is HomeDirectory.OTHER; save then stores this
	 * path in place of the choice.
	 */
	protected String homeDirectoryPath = null;
	
	/**
	 * Selected home-directory choice; when the template's stored value passes
	 * HomeDirectory.isOther, the constructor moves that value to homeDirectoryPath and puts OTHER
	 * here.
	 */
	protected String homeDirectory = null;
	
	/**
	 * When true, save stores login method 0 instead of selectedLoginMethod; the template
	 * constructor sets it true exactly when the stored method is 0.
	 */
	protected boolean useDefaultLoginMethod = false;
	
	/**
	 * Cached select items for the login method choices; null until getLoginMethods loads them.
	 */
	protected List<SelectItem> loginMethods = null;
	
	/**
	 * Method id shown in the selector; while the default is in use it holds the admin default id
	 * from LoginSettings.
	 */
	private int selectedLoginMethod = 0;
	
	/**
	 * Source holds roles not on the template and target holds those that are; save copies the
	 * target to the template.
	 */
	private DualListModel<RoleVO> userRoles = null;
	
	/** Available and selected groups */
	private DualListModel<GroupVO> userGroups = null;
	
	/**
	 * Source is sorted by domain name; save copies the target to the template.
	 */
	private DualListModel<DomainVO> userDomains = null;
	
	/**
	 * When not empty, a successful save returns the path SaveHandlerUtilities derives from this
	 * value instead of "listTemplates".
	 */
	protected String navigateTo = null;
	
	/**
	 * Set only by changesMade(), which ListTemplatesForm calls when it opens a copy; reported
	 * through isChangesMade.
	 */
	protected boolean changesMade = false;
	
	/**
	 * Create a new form for a new template
	 */
	public ConfigureTemplateForm()
	{
		this.template = new TemplateVO();
		initialize();
	}
	
	/**
	 * Constructor.
	 * @param template
	 */
	public ConfigureTemplateForm(TemplateVO template)
	{
		this.template = template;
		// initialize also sets useDefaultLoginMethod to true and fills the lists with nothing
		// selected; both are replaced below from the template's own values.
		initialize();
		
		// Example: a stored method of 5 keeps 5 with the default off, while a stored 0 turns the
		// default on and points the selector at the current admin default id.
		selectedLoginMethod = template.getLoginMethod();
		if(selectedLoginMethod == 0)
		{
			useDefaultLoginMethod = true;
		}
		else
		{
			useDefaultLoginMethod = false;
		}
		if(useDefaultLoginMethod)
			setSelectedLoginMethodToDefault();

		homeDirectory = template.getHomeDirectory();
		if(HomeDirectory.isOther(this.homeDirectory))
		{
			this.homeDirectoryPath = homeDirectory;
			homeDirectory = HomeDirectory.OTHER;
		}
		
		// remove the template's roles from the available roles
		List<RoleVO> selectedRoles = template.getRoles();
		// Matching is by id rather than by object, so separately loaded objects still match; e.g.
		// available ids [1,2,3] with selected [2] gives source [1,3] and target [2].
		List<RoleVO> availableRoles = loadAvailableRoles();
		for(RoleVO selected : selectedRoles)
		{
			for(Iterator<RoleVO> iter = availableRoles.iterator(); iter.hasNext();)
			{
				RoleVO role = iter.next();
				if(role.getId() == selected.getId())
					iter.remove();
			}
		}
		userRoles = new DualListModel<RoleVO>(availableRoles, selectedRoles);
		
		List<GroupVO> selectedGroups = template.getGroups();
		// System groups are stripped from both sides, so the target that save writes to the
		// template never holds the group with id GroupDAOImpl.ALL_ADMIN_USER_ID.
		removeSystemGroups(selectedGroups);
		List<GroupVO> availableGroups = loadAvailableGroups();		
		removeSystemGroups(availableGroups);
		for(GroupVO selected : selectedGroups)
		{
			for(Iterator<GroupVO> iter = availableGroups.iterator(); iter.hasNext();)
			{
				GroupVO group = iter.next();
				if(group.getId() == selected.getId())
					iter.remove();
			}
		}
		userGroups = new DualListModel<GroupVO>(availableGroups, selectedGroups);
		
		List<DomainVO> selectedDomains = template.getDomains();
		List<DomainVO> availableDomains = DomainAPI.getDomains();
		// Only the available side is sorted by name; the selected domains keep the order the
		// template returns.
		availableDomains.sort(new DomainNameComparator());
		for(DomainVO selected : selectedDomains)
		{
			for(Iterator<DomainVO> iter = availableDomains.iterator(); iter.hasNext();)
			{
				DomainVO domain = iter.next();
				if(domain.getId() == selected.getId())
				{
					iter.remove();
				}
			}
		}
		userDomains = new DualListModel<>(availableDomains, selectedDomains);
	}
	
	/**
	 * Set up the group, role and domain lists with nothing selected.
	 */
	private void initialize()
	{
		List<GroupVO> availableGroups = loadAvailableGroups();
		removeSystemGroups(availableGroups);
		userGroups = new DualListModel<>(availableGroups, new ArrayList<>());
		
		List<RoleVO> availableRoles = loadAvailableRoles();
		userRoles = new DualListModel<>(availableRoles, new ArrayList<>());
		
		List<DomainVO> domains = DomainAPI.getDomains();
		domains.sort(new DomainNameComparator());
		userDomains = new DualListModel<>(domains, new ArrayList<>());
		// Starting with the default login method suits a new template; the template constructor
		// overrides this from the stored method.
		useDefaultLoginMethod = true;
	}

	/**
	 * Get the heading for the User Template form.
	 * @return The appropriate heading based on whether adding or editing a template.
	 */
	public String getHeading()
	{
		// An id of 0 marks a template that has not been stored, including a copy that
		// ListTemplatesForm reset to 0, so a copy shows the add heading.
		if(template.getId() == 0)
		{
			return getBundleString("page.heading.add");
		}
		else
		{
			return getBundleString("page.heading.edit");
		}
	}
	
	/**
	 * Returns a navigation outcome on success and null on every failure, with an error queued;
	 * saveRedirect relies on this null/non-null split.
	 */
	public String save()
	{
		if(
			(template.getId() == 0 && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERTEMPLATES_CREATE)) ||
			(template.getId() != 0 && !AdminClientUIUtilities.doesUserHaveAction(IAMAction.USERTEMPLATES_EDIT))
		  )
		{
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		if(useDefaultLoginMethod)
		{
			template.setLoginMethod(0);
		}
		else
		{
			template.setLoginMethod(selectedLoginMethod);
		}
		
		// When OTHER is chosen, a non-empty path must pass ResourcePathUtilities.validateFilePath
		// or the save stops; an empty path skips the check and is stored as is. The homeDirectory
		// field itself is overwritten with the path here.
		if(HomeDirectory.OTHER.equalsIgnoreCase(this.homeDirectory))
		{
			if(!StringUtilities.isEmpty(this.homeDirectoryPath))
			{
				if(!ResourcePathUtilities.validateFilePath("homeDirectoryPath",this.homeDirectoryPath)) 
				{
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),this.homeDirectoryPath));
					return null;
				}
			}
			homeDirectory = homeDirectoryPath;
		}
		template.setHomeDirectory(homeDirectory);
		template.setRoles(userRoles.getTarget());
		template.setGroups(userGroups.getTarget());
		template.setDomains(userDomains.getTarget());
        try
        {
	        UserAPI.save(AdminClientUIUtilities.getAdminUserSession(), template);

	        if(!StringUtilities.isEmpty(this.navigateTo))
	        {
	        	return SaveHandlerUtilities.getReturnPath(this.navigateTo);
	        }
	        
			return "listTemplates";
        }
        catch(DataIntegrityException e)
        {
        	// DataIntegrityException is reported as a template name that already exists; any other
        	// exception is logged and passed to the generic error handler.
        	String message = MessageFormat.format(getBundleString("error.templateAlreadyExists"), template.getName());
        	UIUtilities.addError(message);
        }
        catch (Exception e)
        {
        	LOGGER.error("Error saving Admin User Template", e);
			AdminClientActions.handleUnexpectedError();
        }
		return null;
	}
	
	
	/**
	 * Always returns "configureTemplate"; the continueNav callback parameter tells the client
	 * whether the save worked. On success the messages go to the session so they are kept for the
	 * next page; on failure the form is updated so its errors show.
	 */
	@Override
	public String saveRedirect()
	{
		boolean saved = (save() != null);

		if(saved)
		{
			SaveHandlerUtilities.addMessagesToSession();
		}
		else
		{
			UIUtilities.update(ConfigureTemplateForm.class.getSimpleName());
		}
		UIUtilities.addCallbackParam("continueNav", saved);
		
		return "configureTemplate";
	}

	/**
	 * Getter for the template
	 * @return TemplateVO
	 */
	public TemplateVO getTemplate()
	{
		return template;
	}
	
	public void setHomeDirectory(String value)
	{
		this.homeDirectory = value;
	}

	public String getHomeDirectory()
	{
		return homeDirectory;
	}
	
	public void setHomeDirectoryPath(String value)
	{
		this.homeDirectoryPath = value;
	}
	
	public String getHomeDirectoryPath()
	{
		return homeDirectoryPath;
	}
	
	public boolean isHomeDirectoryPathRendered()
	{
		// Compared ignoring case, as save does, so the path input shows exactly when save would
		// use the path.
		return HomeDirectory.OTHER.equalsIgnoreCase(homeDirectory);
	}
	
	public boolean isUseDefaultLoginMethod()
	{
		return useDefaultLoginMethod;
	}
	
	public void setUseDefaultLoginMethod(boolean useDefaultLoginMethod)
	{
		// Turning the default on also points the selector at the default id; turning it off leaves
		// the previous selection in place.
		this.useDefaultLoginMethod = useDefaultLoginMethod;
		if(this.useDefaultLoginMethod)
			setSelectedLoginMethodToDefault();
	}
	
	public int getSelectedLoginMethod()
	{
		return selectedLoginMethod;
	}
	
	public void setSelectedLoginMethod(int method)
	{
		selectedLoginMethod = method;
	}
	
	private void setSelectedLoginMethodToDefault()
	{
		// Read on every call, so a changed admin default is picked up the next time the default is
		// turned on.
		selectedLoginMethod = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();		
	}
	
	/**
	 * Get a list of login methods
	 * @return List of login methods.
	 */
	public synchronized List<SelectItem> getLoginMethods()
	{
		// After a DAOException loginMethods stays null, so the next call tries again;
		// NoDataFoundException instead caches an empty list.
		if(loginMethods == null)
		{
			loadLoginMethods();
		}
		return loginMethods;
	}

	private synchronized void loadLoginMethods()
	{
		try
		{
			List<LoginMethodVO> objs = LoginMethodAPI.getAdminUserLoginMethods();
			
			loginMethods = new ArrayList<>(objs.size());
			
			for(LoginMethodVO vo : objs)
			{
				int value = vo.getMethodId();
				// Each item pairs the method id, which becomes selectedLoginMethod, with the
				// method name as its label.
				SelectItem item = new SelectItem(value, vo.getName());
				loginMethods.add(item);
			}
			
			SelectItemComparator comparator = new SelectItemComparator();
			Collections.sort(loginMethods, comparator);
		}
		catch(NoDataFoundException e) {
			this.loginMethods = new ArrayList<>(0);
		}
		catch(DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		}
	}

	
	/**
	 * Getter for userGroups
	 * @return DualListModel<GroupVO>
	 */
	public DualListModel<GroupVO> getUserGroups()
	{
		return userGroups;
	}

	/**
	 * Setter for userGroups
	 * @param userGroups The userGroups to set
	 */
	public void setUserGroups(DualListModel<GroupVO> userGroups)
	{
		this.userGroups = userGroups;
	}

	/**
	 * Getter for userRoles
	 * @return DualListModel<RoleVO>
	 */
	public DualListModel<RoleVO> getUserRoles()
	{
		return userRoles;
	}

	/**
	 * Setter for userRoles
	 * @param userRoles The userRoles to set
	 */
	public void setUserRoles(DualListModel<RoleVO> userRoles)
	{
		this.userRoles = userRoles;
	}

	/**
	 * Getter for userDomains
	 * @return DualListModel<DomainVO>
	 */
	public DualListModel<DomainVO> getUserDomains()
	{
		return userDomains;
	}

	/**
	 * Setter for userDomains
	 * @param userDomains The userDomains to set
	 */
	public void setUserDomains(DualListModel<DomainVO> userDomains)
	{
		this.userDomains = userDomains;
	}

	/**
	 * Remove system groups from a list of groups.
	 * @param groups
	 */
	protected void removeSystemGroups(List<GroupVO> groups)
	{
		// Removes matching groups from the given list in place, so the list must allow removal
		// through its iterator.
		for(Iterator<GroupVO> iter = groups.iterator(); iter.hasNext();)
		{
			GroupVO group = iter.next();
			// 101 is the id of the system group
			if(group.getId() == GroupDAOImpl.ALL_ADMIN_USER_ID)
			{
				iter.remove();
			}
		}
	}
	
	
	/**
	 * Loads the available groups.
	 */
	private List<GroupVO> loadAvailableGroups()
	{
		// Excludes deleted and inactive groups; on NoDataFoundException or DAOException (logged
		// and shown) it returns an empty list, so callers never get null.
		List<GroupVO> groups = null;
		
		try
		{
			boolean includeDeleted = false;
			boolean includeInactive = false;
			groups = UserAPI.getGroups(AdminClientUIUtilities.getAdminUserSession(), includeDeleted, includeInactive);
		}
		catch(NoDataFoundException e) { /* ignore no data founds */ }
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
		}

		if(groups == null)
			groups = new ArrayList<>();
		
		return groups;
	}
	
	
	private List<RoleVO> loadAvailableRoles()
	{
		// Same fallback as loadAvailableGroups: NoDataFoundException or DAOException yields an
		// empty list rather than null.
		List<RoleVO> roles = null;
		
		try {
			roles = UserAPI.getRoles(AdminClientUIUtilities.getAdminUserSession());
		}
		catch(NoDataFoundException e) { /* ignore no data founds */ }
		catch(DAOException e) {
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
		}

		if(roles == null) {
			roles = new ArrayList<>();
		}
		return roles;
	}
	
	// ---------- Admin User Auth Types -------------
	
    public String getAdminUserAuthType()
    {
    	// A template without an auth type is shown as password, but nothing is stored on it until
    	// setAdminUserAuthType runs.
    	if(template.getAuthType() != null)
    		return template.getAuthType().getCode();
    	else
    		return AdminUserAuthType.PASSWORD.getCode();
    }
    
	public void setAdminUserAuthType(String authType)
	{
    	template.setAuthType(AdminUserAuthType.parse(authType));
	}
    
	
	/**
	 * Indicates changes have been made that can be saved.
	 * @return True if changes have been made
	 */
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
		return null;
	}

	
	private String getBundleString(String key)
	{
		// The bundle is looked up in the admin's current language on each call; a key missing from
		// it throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.users.templates.ConfigureTemplate", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

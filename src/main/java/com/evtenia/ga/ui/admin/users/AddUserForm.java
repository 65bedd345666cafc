/*
 * Backs the page for creating an admin user. On construction it builds pick lists of groups, roles
 * and domains, with every item on the available side and nothing selected, and sets the admin
 * default login method. The template constructor then lets applyTemplate overwrite those lists and
 * the login and home directory settings with the template's choices. addUser checks the password
 * and home directory, fills a UserVO from the fields inherited from UserForm and from the pick
 * list targets, and hashes the password. It then submits the user through AdminClientUserActions
 * and returns a navigation outcome, or null to redisplay the page.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.security.UserValidationException;
import com.evtenia.dpa.security.UserValidationUtils;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.user.AdminClientUserActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.DomainNameComparator;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddUserForm extends UserForm
{
    private static final long serialVersionUID = -6992424967054033159L;    
    private static Logger LOGGER = LoggerFactory.getLogger(AddUserForm.class);
    
    /**
     * In each pick list the source side holds items still available and the target side holds
     * items chosen for the new user; only the targets are stored by addUser.
     */
    private DualListModel<RoleVO> userRoles = null;    
    private DualListModel<GroupVO> userGroups = null;
    private DualListModel<DomainVO> userDomains = null;
    /**
     * Supplies the outcome for the success and cancel paths. It is null when the no-argument
     * constructor is used, and then both paths fall back to "listUsers".
     */
    private BaseNavigationForm baseNavigationForm = null;
    
    public AddUserForm()
    {
        super();
        
        initialize();
    }
    
    /**
     * initialize must run first because applyTemplate replaces the lists and login settings it
     * sets up.
     */
    public AddUserForm(TemplateVO vo, BaseNavigationForm form)
    {
        baseNavigationForm = form;
        initialize();
        
        applyTemplate(vo);
    }
    
    /**
     * Starts the form with nothing selected: all loaded groups, roles and domains sit on the
     * source side and all targets are empty.
     */
    private void initialize()
    {
        List<GroupVO> groups = loadAvailableGroups();
        userGroups = new DualListModel<GroupVO>(groups, new ArrayList<GroupVO>());
        
        List<RoleVO> roles = loadAvailableRoles();
        userRoles = new DualListModel<RoleVO>(roles, new ArrayList<RoleVO>());
        
        userDomains = new DualListModel<DomainVO>(DomainAPI.getDomains(), 
        		new ArrayList<DomainVO>()); 
        
        // The form opens on the admin default login method. Calling loginMethodChanged afterwards
        // lets the inherited handler react to the id just assigned.
        useDefaultLoginMethod = true;
        loginMethod = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
        loginMethodChanged();
    }
    
    /**
     * Copies a template's choices into the form and rebuilds all three pick lists so that the
     * template's items are the targets.
     */
    private void applyTemplate(TemplateVO vo)
    {
        homeDirectory = vo.getHomeDirectory();
        filePermissions = vo.getFilePermissions();
        
        // A home directory that is not one of the predefined choices is a literal path. It moves
        // into homeDirectoryPath and the selector shows OTHER; addUser turns it back into the path
        // on save.
        if(HomeDirectory.isOther(homeDirectory))
        {
            homeDirectoryPath = homeDirectory;
            homeDirectory = HomeDirectory.OTHER;
        }
        
        restrictedToHomeDir = vo.isRestrictedToHomeDir();
        
        List<RoleVO> template_roles = vo.getRoles();        
        List<RoleVO> available_roles = loadAvailableRoles();
        
        // Drops every available role whose id matches a template role, so no role shows on both
        // sides. Example: available ids 1, 2, 3 with template role 2 give source 1, 3 and target
        // 2.
        for(RoleVO rvo : template_roles)
        {
            for (Iterator<RoleVO> iterator = available_roles.iterator(); 
                    iterator.hasNext();) 
            {
                RoleVO rolevo = iterator.next();
                if(rolevo.getId() == rvo.getId())
                {
                   iterator.remove();
                }
            }
        }
        
        userRoles = new DualListModel<RoleVO>(available_roles, template_roles);  
        
        // Groups get the same id matching as roles, after removeSystemGroups has trimmed the
        // template's groups, so only the remaining template groups end up as targets.
        List<GroupVO> template_groups = vo.getGroups();
        removeSystemGroups(template_groups);
        
        List<GroupVO> available_groups = loadAvailableGroups();
        
        for(GroupVO gvo : template_groups)
        {
            for (Iterator<GroupVO> iterator = available_groups.iterator(); 
                    iterator.hasNext();) 
            {
                GroupVO groupvo = iterator.next();
                if(groupvo.getId() == gvo.getId())
                {
                   iterator.remove();
                }
            }
        }
        
        userGroups = new DualListModel<GroupVO>(available_groups, template_groups);
        
        List<DomainVO> template_domains = vo.getDomains();
        List<DomainVO> available_domains = DomainAPI.getDomains();
        // Only the available domains are sorted with DomainNameComparator; the template domains
        // keep the template's order on the target side.
        available_domains.sort(new DomainNameComparator());
        
        for(DomainVO dvo : template_domains)
        {
        	for (Iterator<DomainVO> iterator = available_domains.iterator(); 
                    iterator.hasNext();) 
            {
        		DomainVO domainvo = iterator.next();
                if(domainvo.getId() == dvo.getId())
                {
                   iterator.remove();
                }
            }
        }
        
        userDomains = new DualListModel<DomainVO>(available_domains, template_domains);
        
        loginMethod = vo.getLoginMethod();
        twoFactorAuthType = vo.getTwoFactorAuthType();

        adminUserAuthType = vo.getAuthType().getCode();
        
        // A login method of 0 means "use the default", matching addUser, which stores 0 when
        // useDefaultLoginMethod is set.
        if(loginMethod == 0)
        {
            useDefaultLoginMethod = true;
        }
        else
        {
            useDefaultLoginMethod = false;
        }
        
        loginMethodChanged();
    }    
    
    public DualListModel<GroupVO> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(DualListModel<GroupVO> userGroups) {
        this.userGroups = userGroups;
    }

    public DualListModel<RoleVO> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(DualListModel<RoleVO> userRoles) {
        this.userRoles = userRoles;
    }
            
    public DualListModel<DomainVO> getUserDomains() {
		return userDomains;
	}

	public void setUserDomains(DualListModel<DomainVO> userDomains) {
		this.userDomains = userDomains;
	}

	/**
	 * Returns null after queuing an error, which keeps the user on this page. On success it
	 * returns the outcome to navigate to.
	 */
	public String addUser()
    {
    	// The password is checked only for an internal login method and only when both entries are
    	// non-null.
    	if(internalLoginMethod && password1 != null && password2 != null) {
	        try {
				UserValidationUtils.validatePassword(password1, password2,
						AdminClientUIUtilities.getCurrentLanguage());
			} catch (UserValidationException e) {
				UIUtilities.addError(e.getMessage());
				return null;
			}
    	}
    	
        // When OTHER is chosen, a path is required and must pass validation. homeDirectory is then
        // replaced by that path, so the literal path is what gets stored.
        if(HomeDirectory.OTHER.equalsIgnoreCase(homeDirectory))
        {
            if(StringUtilities.isEmpty(homeDirectoryPath) == true)
            {
                UIUtilities.addError(getBundleString("error.homeDirectoryRequired"));
                return null;
            }
            
            if(ResourcePathUtilities.validateFilePath("homeDirectoryPath", homeDirectoryPath) == false)
            {
                UIUtilities.addError(MessageFormat.format(
                    CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
                    homeDirectoryPath));
                return null;
            }
            
            homeDirectory = homeDirectoryPath;
        }
        
        UserVO vo = new UserVO();
        vo.setName(this.name);
        // An empty description is stored as null; email and office phone below follow the same
        // rule.
        vo.setDescription(this.description.length() < 1 ? null : this.description);
        
        // 0 records "default login method", so the user follows later changes to the default
        // instead of a fixed id.
        if(useDefaultLoginMethod)
        {
        	vo.setLoginMethod(0);
        }else {
        	vo.setLoginMethod(this.loginMethod);
        }
                
        AdminUserAuthType uit = AdminUserAuthType.parse(adminUserAuthType);
        vo.setAuthType(uit);
                
        vo.setFingerprint(this.fingerprint);
        
        vo.setUserSanDnValidationCode(UserSANDNValidationType.encode(selectedCertificateValidationChecks));
        
        //The password is hashed here prior to submission to the Business Layer.
        vo.setPassword(null);
        // The user starts with no password and NOT_SPECIFIED as its algorithm. Only
        // non-certificate users with an internal login method get a hash, made with the system
        // algorithm and provider. That algorithm is recorded with the hash so the stored value
        // names the algorithm that produced it.
        vo.setPasswordHashAlgorithm(PasswordHashAlgorithm.NOT_SPECIFIED);

        //Password can be blank if only a certificate is used to authenticate
        if(uit != AdminUserAuthType.CERTIFICATE && internalLoginMethod) {
            vo.setPassword(PasswordHashFactory
        	.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), 
        			SystemInfo.getProviderName())
        	.hash(password1));
        	
        	vo.setPasswordHashAlgorithm(SystemInfo.getPasswordHashAlgorithm());
        }
        
        // The authentication alias may not equal the user name, ignoring case; for example, name
        // "Ops" with alias "ops" is rejected. This check runs after the password has already been
        // hashed.
        if(name.equalsIgnoreCase(authenticationAlias)) {
    		UIUtilities.addError(getBundleString("error.matchingAuthenticationAlias"));
        	return null;
        	
        }else {
        	vo.setAuthenticationAlias(authenticationAlias);
        }
                        
        vo.setTwoFactorAuthType(this.twoFactorAuthType);
        vo.setEmail(this.email.length() < 1 ? null : this.email);
        vo.setPhone(this.officePhone.length() < 1 ? null : this.officePhone);
        vo.setEnabled(true);
        vo.setRestrictedToHomeDir(this.restrictedToHomeDir);
        vo.setHomeDirectory(homeDirectory);
        
        // The current admin is recorded as both creator and last modifier of the new user.
        String logged_user = AdminClientUIUtilities.getCurrentUser();
        vo.setCreatedBy(logged_user);
        vo.setModifiedBy(logged_user);
        
        vo.setFilePermissions(filePermissions);
        vo.setRoles(userRoles.getTarget());
        vo.setGroups(userGroups.getTarget());
        vo.setDomains(userDomains.getTarget());
        
        vo.setSmsCountryName(selectedCountry.getCountryName());
        vo.setMobilePhone(selectedMobilePhone);
        
        // On success an inherited navigateTo target wins. Otherwise the flash keeps the queued
        // messages so they still show after moving to the base form's rule or "listUsers".
        if(AdminClientUserActions.addUser(vo).isSuccessful())
        {            
            if(StringUtilities.isEmpty(navigateTo) == false) {
                return SaveHandlerUtilities.getReturnPath(navigateTo);
            }
            else
            {
                FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
                if(this.baseNavigationForm != null) {
                    return baseNavigationForm.getNavigationRule();
                    
                } else {
                    return "listUsers";
                }    
            }
            
        } else {
            return null;
        }
    }
    
    /**
     * Leaves without saving, returning to the same place as the success path when no navigateTo is
     * set.
     */
    public String cancel()
    {
        if(this.baseNavigationForm != null) {
            return baseNavigationForm.getNavigationRule();
            
        } else {
            return "listUsers";
        }
    }
    
    /**
     * Always returns "addUser" and reports the result through the "continueNav" callback
     * parameter. On success messages go to the session; on failure the AddUserForm component is
     * re-rendered with its errors.
     */
    @Override
    public String saveRedirect()
    {
        boolean success = (addUser() != null ? true : false);
                
        if(success == true) {
            SaveHandlerUtilities.addMessagesToSession();
        } else {
            //an error happened - don't navigate, and redisplay this page
            UIUtilities.update("AddUserForm");
        }
        
        UIUtilities.addCallbackParam("continueNav", success);
        return "addUser";
    }
    
    /**
     * A NoDataFoundException yields an empty list with no message. A DAOException is logged and
     * shown, and also yields an empty list, so callers can iterate the result without a catch.
     */
    private List<GroupVO> loadAvailableGroups()
    {
        List<GroupVO> result = null;
        
        try {
            result = UserAPI.getGroups(AdminClientUIUtilities.getAdminUserSession(), false, false);
            
        } catch (NoDataFoundException e) {
            result = new ArrayList<GroupVO>();
            
        } catch (DAOException dae) {
            LOGGER.error(dae.getMessage(), dae);
            result = new ArrayList<GroupVO>();
            UIUtilities.addError(dae);
        }
        
        return result;
    }
    
    /**
     * Handles "no data" and DAO failures the same way as loadAvailableGroups.
     */
    private List<RoleVO> loadAvailableRoles()
    {
        List<RoleVO> result = null;
        
        try {
            result = UserAPI.getRoles(AdminClientUIUtilities.getAdminUserSession());
            
        } catch (NoDataFoundException e) {
            result = new ArrayList<RoleVO>();
            
        } catch (DAOException dae) {
            LOGGER.error(dae.getMessage(), dae);
            result = new ArrayList<RoleVO>();
            UIUtilities.addError(dae);
        }
        
        return result;
    }
    
    /**
     * Looks the key up in the AddUser bundle for the current admin language; a missing key makes
     * ResourceBundle.getString throw MissingResourceException.
     */
    private String getBundleString(String key)
    {
        return ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.users.AddUser", 
            AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}

/*
 * Holds the settings a user template adds to TemplateInfoVO: a home directory and whether access
 * stays inside it, file permissions, a login method id, a two-factor type, an authentication type,
 * and lists of roles, groups and domains. Most methods are plain accessors. Only
 * isLoginMethodInternal does work: it resolves the login method id through LoginSettings and
 * LoginMethodAPI and then checks the method's type.
 */
package com.evtenia.ga.data.db.user.template;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateVO extends TemplateInfoVO
{
	private static Logger LOGGER = LoggerFactory.getLogger(TemplateVO.class);
	
	private static final long serialVersionUID = -797172838979822606L;
	
	private String homeDirectory = null;

	private boolean restrictedToHomeDir = true;
	
	private int filePermissions = 3;
		
	/**
	 * Zero is not looked up as a real method id, because isLoginMethodInternal swaps it for the
	 * admin default before calling LoginMethodAPI.
	 */
	private int loginMethod = 0;
	
	private String twoFactorAuthType = null;
		
	/**
	 * The three lists start as null, not empty. The setters store the caller's list itself, so
	 * readers must handle null, and changes to a passed list show through the getter.
	 */
	private List<RoleVO> roles = null;
	
	private List<GroupVO> groups = null;
	
	private List<DomainVO> domains = null;
	
	private AdminUserAuthType authType = null;

	public TemplateVO()
	{
		super();
		// This overrides the null field initializer, so every template built through this
		// constructor starts with password authentication.
		authType=AdminUserAuthType.PASSWORD;
	}
	
	public String getHomeDirectory() {
		return this.homeDirectory;
	}

	public void setHomeDirectory(String homeDirectory) {
		this.homeDirectory = homeDirectory;
	}

	public boolean isRestrictedToHomeDir() {
		return this.restrictedToHomeDir;
	}

	public void setRestrictedToHomeDir(boolean restrictedToHomeDir) {
		this.restrictedToHomeDir = restrictedToHomeDir;
	}

	public int getFilePermissions() {
		return this.filePermissions;
	}

	public void setFilePermissions(int filePermissions) {
		this.filePermissions = filePermissions;
	}

	public int getLoginMethod() {
		return loginMethod;
	}

	public void setLoginMethod(int loginMethod) {
		this.loginMethod = loginMethod;
	}

	/**
	 * A login method id of 0 means the admin user default login method.
	 */
	public boolean isLoginMethodInternal() {
		LoginMethodVO loginMethodVO=new LoginMethodVO();
		// The lookup works on a local copy, so the stored value stays 0 and each call reads the
		// current default; for example, loginMethod 0 with an admin default of 5 looks up method
		// 5.
		int loginMethodID=loginMethod;
		if (loginMethod==0) {
			loginMethodID=LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
		}
		try {
			loginMethodVO=LoginMethodAPI.getDetails(loginMethodID);
		} catch (DAOException e1) {
			LOGGER.error(e1.getMessage(),e1);
		}
		if (loginMethodVO.getType()==LoginMethodType.INTERNAL) {
			return true;
		}
		return false;
	}

	public List<GroupVO> getGroups() {
		return this.groups;
	}

	public void setGroups(List<GroupVO> groups) {
		this.groups = groups;
	}

	public List<RoleVO> getRoles() {
		return this.roles;
	}

	public void setRoles(List<RoleVO> roles) {
		this.roles = roles;
	}

	public List<DomainVO> getDomains() {
		return this.domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	public String getTwoFactorAuthType() {
		return this.twoFactorAuthType;
	}

	public void setTwoFactorAuthType(String twoFactorAuthType) {
		this.twoFactorAuthType = twoFactorAuthType;
	}

	public AdminUserAuthType getAuthType() {
		return authType;
	}

	public void setAuthType(AdminUserAuthType authType) {
		this.authType = authType;
	}
}

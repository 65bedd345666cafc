package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form to view group.
 */
public class ViewGroupForm extends GroupForm {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ViewGroupForm.class);

	// --- Member Variables ---
	private String createdBy = null;
	private String createdOn = null;
	private String modifiedBy = null;
	private String modifiedOn = null;
	private List<RoleVO> groupRoles = null;
	private List<UserVO> groupUsers = null;
	private List<DomainVO> groupDomains = null;
	private List<TemplateInfoVO> groupTemplates = null;

	// --- Getter Functions ---

	/**
	 * Retrieves the create by
	 * @return The create by.
	 */
	public String getCreatedBy() {
		return this.createdBy;
	}

	/**
	 * Retrieves the create on
	 * @return The create on.
	 */
	public String getCreatedOn() {
		return this.createdOn;
	}

	/**
	 * Retrieves the modified by
	 * @return The modified by.
	 */
	public String getModifiedBy() {
		return this.modifiedBy;
	}

	/**
	 * Retrieves the modified on
	 * @return The modified on
	 */
	public String getModifiedOn() {
		return this.modifiedOn;
	}

	/**
	 * Retrieves the users
	 * @return The list of users
	 */
	public List<UserVO> getGroupUsers() {
		return this.groupUsers;
	}

	/**
	 * Retrieves roles
	 * @return The list roles
	 */
	public List<RoleVO> getGroupRoles() {
		return this.groupRoles;
	}

	/**
	 * Retrieves the templates
	 * @return The list of templates
	 */
	public List<TemplateInfoVO> getGroupTemplates() {
		return this.groupTemplates;
	}

	/**
	 * sets other properties for group
	 * @param gVO The GroupVO
	 */
	public void setGroupVO(GroupVO gVO)
	{
		this.id = gVO.getId();
		this.name = gVO.getName();
		this.description = gVO.getDescription();
		this.createdBy = gVO.getCreatedBy();
		// Dates are formatted with the current system timestamp format at load time, so a later
		// settings change is not reflected until the form is rebuilt.
		this.createdOn = DPASettings.getCurrentSettings().getTimestampFormat().format(gVO.getCreatedOn());
		this.modifiedBy =  gVO.getModifiedBy();
		this.modifiedOn = DPASettings.getCurrentSettings().getTimestampFormat().format(gVO.getModifiedOn());
		this.groupRoles = gVO.getRoles();
		this.groupUsers = gVO.getUsers();
		this.groupDomains = gVO.getDomains();
		try
		{
			// A failure loading templates is only logged; the page still renders, with
			// groupTemplates left null.
			this.groupTemplates = UserAPI.getTemplatesByGroup(gVO.getId());
		}
		catch(Exception e)
		{
			LOGGER.error("Error retrieving templates for group",e);
		}
		try
		{
			// A login method ID of zero or less means none is linked, and the login method and DN
			// fields keep their inherited values.
			if(gVO.getLoginMethodID() > 0)
			{
				this.loginMethodId = gVO.getLoginMethodID();
				// If the lookup fails, loginMethodId is already set but the name and DN are not,
				// because the exception is logged and swallowed.
				this.loginMethodName = LoginMethodAPI.getDetails(loginMethodId).getName();
				this.ldapGroupDN = gVO.getLdapGroupDN();
			}
		}
		catch(Exception e)
		{
			LOGGER.error("Error retrieving templates for group",e);
		}
	}

	/*
	 *
	 * @see com.evtenia.ga.ui.admin.users.groups.GroupForm#saveRedirect()
	 */
	@Override
	public String saveRedirect()
	{
		// Null keeps navigation on the current page, since this view form saves nothing.
		return null;
	}

	public List<DomainVO> getGroupDomains() {
		return groupDomains;
	}
}

package com.evtenia.ga.ui.admin.users.groups;

import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.ui.core.forms.SaveHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common form for groups.
 */
public abstract class GroupForm implements SaveHandler {
	
	private static Logger LOGGER = LoggerFactory.getLogger(GroupForm.class);

	/**
	 * The ID of the group.
	 */
	protected int id = 0;

	/**
	 * The name of the group.
	 */
	protected String name = null;

	/**
	 * The description of the group.
	 */
	protected String description = null;
	
	/**
	 * The name of the login method used for managing the group.
	 */
	protected String loginMethodName = null;
	
	/**
	 * The login method id of the selected login method.
	 */
	protected int loginMethodId = -1;
	
	/**
	 * The LDAP DN for a login method managed group.
	 */
	protected String ldapGroupDN = null;
	
	/** the navigation after a save. */
	protected String navigateTo = null;
	
	/** has data changed? */
	protected boolean changesMade = false;

	/**
	 * Get the description for the group. 
	 * @return - description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the description for this group. 
	 * @param description - description to set.
	 */
	public void setDescription(String description) {
		// Throws on null; stores the value trimmed.
		this.description = description.trim();
	}

	/**
	 * Get the ID for the group.
	 * @return the group ID.
	 */
	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param id - the group id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Gets the groupname.
	 * @return name - the group name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the groupname.
	 * @param name - the name to set.
	 */
	public void setName(String name) {
		// Throws on null; stores the value trimmed.
		this.name = name.trim();
	}

	/**
	 * Accessor for the name of the login method managing the group.
	 * @return login method name.
	 */
	public String getLoginMethodName() {
		// Looks up the name once when only the ID is known, then caches it; a failed lookup is
		// logged and null is returned.
		if (loginMethodName == null) {
			if (loginMethodId != -1) {

				try {
					loginMethodName = LoginMethodAPI.getDetails(loginMethodId).getName();
				} catch (Exception e) {
					LOGGER.error("Error retrieving groups managed login method name", e);
				}
			}
		}
		return loginMethodName;
	}

	/**
	 * Accessor for the LDAP group DN for a login method managed group.
	 * @return LDAP group DN.
	 */
	public String getLdapGroupDN() {
		return ldapGroupDN;
	}
	
	/**
	 * Accessor for the login method ID - selected one or one to be selected.
	 * @return login method ID.
	 */
	public int getLoginMethodId() {
		return loginMethodId;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
	 */
	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
	 */
	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#setNavigateTo(java.lang.String)
	 */
	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.core.forms.SaveHandler#getNavigateTo()
	 */
	@Override
	public String getNavigateTo() {
		// Always returns null, whatever setNavigateTo stored.
		return null;
	}
	
	public boolean isHS1DisplayMode() {
		return HS1API.isHS1Mode();
	}
}

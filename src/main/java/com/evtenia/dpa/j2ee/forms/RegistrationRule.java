package com.evtenia.dpa.j2ee.forms;

import com.evtenia.dpa.dao.RegistrationRuleVO.RegistrationRuleStatus;

/**
 * This class represents the configuration parameters for a registration rule.
 * It allows us to apply default rules if there isn't a rule defined.  
 *
 */
public class RegistrationRule {

	/**
	 * Zero is the template id used when nothing sets one.
	 */
	private int templateId = 0;
	/**
	 * The status stays null until a setter runs, so callers reading a default rule must allow for
	 * a null status.
	 */
	private RegistrationRuleStatus status = null;
	/**
	 * All flags start false, which is what a rule built with no settings applies.
	 */
	private boolean requiresApproval = false;
	private boolean notifyWebUserManagers = false;
	private boolean emailAsUserName = false;
	
	/**
	 * Returns the template identifier associated with the rule 
	 * 
	 * @return int
	 */
	public int getTemplateId() {
		return templateId;
	}

	/**
	 * Sets the template identifier associated with the rule
	 * 
	 * @param templateId int value of the template identifier
	 */
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	/**
	 * Returns the status associated with the rule
	 * 
	 * @return RegistrationRuleStatus
	 */
	public RegistrationRuleStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status associated with the rule
	 * 
	 * @param status RegistrationRuleStatus value of the rule status
	 */
	public void setStatus(RegistrationRuleStatus status) {
		this.status = status;
	}

	/**
	 * Returns if this rule requires approval or not
	 * 
	 * @return boolean
	 */
	public boolean isRequiresApproval() {
		return requiresApproval;
	}

	/**
	 * Sets if this rule requires approval or not.
	 * 
	 * @param requiresApproval boolean value.
	 */
	public void setRequiresApproval(boolean requiresApproval) {
		this.requiresApproval = requiresApproval;
	}

	/**
	 * Returns if this rule notifies Managers about accounts or not
	 * 
	 * @return boolean
	 */
	public boolean isNotifyWebUserManagers() {
		return notifyWebUserManagers;
	}

	/**
	 * Sets if this rule notifies Managers about accounts or not. 
	 * 
	 * @param notifyWebUserManagers boolean true if this rule notifies Managers about accounts
	 */
	public void setNotifyWebUserManagers(boolean notifyWebUserManagers) {
		this.notifyWebUserManagers = notifyWebUserManagers;
	}

	/**
	 * Returns true if this rule specifies the email address will be the same
	 * as the username.
	 * 
	 * @return boolean flag indicating if the e-mail address will be treated as 
	 *         the username.
	 * 
	 */
	public boolean isEmailAsUserName() {
		return emailAsUserName;
	}

	/**
	 * Sets if this rule specifies the email address will be the same
	 * as the username
	 * 
	 * @param emailAsUserName if true the email address will be the 
	 *   same as username
	 */
	public void setEmailAsUserName(boolean emailAsUserName) {
		this.emailAsUserName = emailAsUserName;
	}
}

/*
 * Holds one registration rule: a domain, a status kept as a RegistrationRuleStatus code string, a
 * template id, and flags for approval, manager notification, email as user name and system rule.
 * isAllowed turns the stored code into an allow decision, and clone makes independent copies.
 */
package com.evtenia.dpa.dao;

public class RegistrationRuleVO implements Cloneable {	
	private String ruleDomain = null;
	/**
	 * Holds the raw code string. setStatus accepts any value, and parse is where an unknown code
	 * raises an error.
	 */
	private String status = null;
	private int templateId = 0;
	private boolean requiresApproval = false;
	private boolean notifyWebUserManagers = false;
	private boolean emailAsUserName = false;
	private boolean systemRule = false;
	
	public String getRuleDomain() {
		return ruleDomain;
	}
	
	public void setRuleDomain(String ruleDomain) {
		this.ruleDomain = ruleDomain;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public int getTemplateId() {
		return templateId;
	}
	
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	
	public boolean isRequiresApproval() {
		return requiresApproval;
	}
	
	public void setRequiresApproval(boolean requiresApproval) {
		this.requiresApproval = requiresApproval;
	}
	
	public boolean isNotifyWebUserManagers() {
		return notifyWebUserManagers;
	}
	
	public void setNotifyWebUserManagers(boolean notifyWebUserManagers) {
		this.notifyWebUserManagers = notifyWebUserManagers;
	}
	
	public boolean isSystemRule() {
		return systemRule;
	}
	
	public void setSystemRule(boolean systemRule) {
		this.systemRule = systemRule;
	}
	
	@Override
	public RegistrationRuleVO  clone() throws CloneNotSupportedException {
		return (RegistrationRuleVO) super.clone();
	}
	
	/**
	 * Codes "1" (ALLOW) and "2" (INVITE_ONLY) give true. "0", null and any other string give
	 * false.
	 */
	public boolean isAllowed() {
		return RegistrationRuleStatus.ALLOW.getCode().equals(status) ||
					 RegistrationRuleStatus.INVITE_ONLY.getCode().equals(status);
	}
	
	public enum RegistrationRuleStatus {
		DENY("0", "Deny"),
		ALLOW("1", "Allow"),
		INVITE_ONLY("2", "Invite Only");
		
		private String code = null;
		private String label = null;

		private RegistrationRuleStatus(String code, String label) {
			this.code = code;
			this.label = label;
		}

		public String getCode() {
			return code;
		}

		public String getLabel() {
			return label;
		}
		
		/**
		 * Compares codes ignoring case. A null or unmatched code matches nothing, because
		 * equalsIgnoreCase(null) is false, so the loop ends and IllegalArgumentException is
		 * thrown.
		 */
		public static RegistrationRuleStatus parse(String code) {
			for (RegistrationRuleStatus status : RegistrationRuleStatus.values()) {
				if (status.getCode().equalsIgnoreCase(code))
					return status;
			}
			throw new IllegalArgumentException("Invalid registration rule status code: " + code);
		}
	}

	public boolean isEmailAsUserName() {
		return emailAsUserName;
	}

	public void setEmailAsUserName(boolean emailAsUserName) {
		this.emailAsUserName = emailAsUserName;
	}
}

package com.evtenia.commons.util;

/**
 * The built-in admin roles: the id under which each is stored and the role name that the web
 * container checks. The security audit counts the users of role 102 (Security Officer) and 104
 * (Key Manager).
 */
public enum AdminRoleType {

	/**
	 * The ids are stored, so they must not change or be reused, and the names must match the roles
	 * that the web container checks.
	 */
	PRODUCT_ADMINISTRATOR(101, "Product Administrator"),
	SECURITY_OFFICER(102, "Security Officer"),
	RESOURCE_MANAGER(103, "Resource Manager"),
	KEY_MANAGER(104, "Key Manager"),
	PROJECT_DESIGNER(105, "Project Designer"),
	PROJECT_EXECUTOR(106, "Project Executor"),
	JOB_MANAGER(107, "Job Manager"),
	WEBUSER_MANAGER(108, "Web User Manager"),
	TRIGGER_MANAGER(109, "Trigger Manager"),
	LOGVIEWER(110, "Log Viewer"),
	AGENT_MANGER(111, "Agent Manager"),
	SECURE_FORMS_MANAGER(112, "Secure Forms Manager"),
	SLA_MANAGER(113, "SLA Manager"),
	WEBUSER_DEVICE_MANAGER(114, "Web User Device Manager");

	private final int id;
	private final String name;

	private AdminRoleType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

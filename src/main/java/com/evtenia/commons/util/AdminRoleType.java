package com.evtenia.commons.util;

/**
 * The built-in admin roles: the id under which each is stored and the role name that the web
 * container checks.
 */
public enum AdminRoleType {

	PRODUCT_ADMINISTRATOR(1, "Product Administrator"),
	SECURITY_OFFICER(2, "Security Officer"),
	RESOURCE_MANAGER(3, "Resource Manager"),
	PROJECT_DESIGNER(4, "Project Designer"),
	PROJECT_EXECUTOR(5, "Project Executor"),
	JOB_MANAGER(6, "Job Manager"),
	WEBUSER_MANAGER(7, "Web User Manager"),
	TRIGGER_MANAGER(8, "Trigger Manager"),
	KEY_MANAGER(9, "Key Manager"),
	LOGVIEWER(10, "Log Viewer"),
	AGENT_MANGER(11, "Agent Manager"),
	SECURE_FORMS_MANAGER(12, "Secure Forms Manager"),
	SLA_MANAGER(13, "SLA Manager"),
	WEBUSER_DEVICE_MANAGER(14, "Web User Device Manager");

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

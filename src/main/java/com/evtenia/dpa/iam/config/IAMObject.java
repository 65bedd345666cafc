package com.evtenia.dpa.iam.config;

/**
 * The kinds of object that role policies grant actions on. Policies name an object as
 * "prefix:object:qualifier:id", for example "gon:mft::resources::12"; "*" in place of the id stands
 * for every object of the kind. Domain objects belong to a domain, and policies on them list the
 * domains they apply to.
 */
public enum IAMObject
{
	/**
	 * The arguments are the policy name, the display name, whether it is a domain object, and
	 * whether "all actions" is shown. parse matches policy names ignoring case and takes the first
	 * entry in this order, so a new entry needs a name that no other entry has in any case.
	 */
	ACTIVESESSIONS("activesessions", "Activesessions", false, true),
	ACTIVETRANSFERS("activetransfers", "Activetransfers", false, true),
	ADDONS("addons", "Addons", false, true),
	ADDRESSBOOKS("addressbooks", "Addressbooks", true, true),
	ADMINLOGS("adminlogs", "Adminlogs", false, true),
	ADMINSECURITYSETTINGS("adminsecuritysettings", "Adminsecuritysettings", false, false),
	ADMINSERVER("adminserver", "Adminserver", false, true),
	ADMIN_USER_API_KEYS("admin_user_api_keys", "Admin User Api Keys", false, true),
	AGENTGROUPS("agentgroups", "Agentgroups", true, true),
	AGENTS("agents", "Agents", true, true),
	AGENTTEMPLATES("agenttemplates", "Agenttemplates", true, true),
	ANTIVIRUSLOGS("antiviruslogs", "Antiviruslogs", false, true),
	AS2LOGS("as2logs", "As2logs", false, true),
	AS4LOGS("as4logs", "As4logs", false, true),
	AUTOIPBLACKLIST("autoipblacklist", "Autoipblacklist", false, true),
	CHECKFORUPDATES("checkforupdates", "Checkforupdates", false, true),
	CLUSTERMANAGER("clustermanager", "Clustermanager", false, true),
	CLUSTER_MANAGER("cluster_manager", "Cluster Manager", false, false),
	CUSTOMTASKS("customtasks", "Customtasks", false, true),
	DASHBOARDS("dashboards", "Dashboards", false, false),
	DATABASECONFIGURATION("databaseconfiguration", "Databaseconfiguration", false, true),
	DIAGNOSTICS("diagnostics", "Diagnostics", false, false),
	DOMAINS("domains", "Domains", false, true),
	ENCRYPTEDFOLDERS("encryptedfolders", "Encryptedfolders", false, true),
	ENCRYPTIONTOOL("encryptiontool", "Encryptiontool", false, true),
	FILEBASEDKEYS("filebasedkeys", "Filebasedkeys", false, false),
	FILEMANAGER("filemanager", "Filemanager", false, true),
	FTPLOGS("ftplogs", "Ftplogs", false, true),
	FTPSLOGS("ftpslogs", "Ftpslogs", false, true),
	GATEWAYMANAGER("gatewaymanager", "Gatewaymanager", false, true),
	GLOBALSECURITYSETTINGS("globalsecuritysettings", "Globalsecuritysettings", false, false),
	GLOBALSETTINGS("globalsettings", "Globalsettings", false, false),
	GODRIVELOGS("godrivelogs", "Godrivelogs", false, false),
	GODRIVESETTINGS("godrivesettings", "Godrivesettings", false, false),
	GOFASTLOGS("gofastlogs", "Gofastlogs", false, true),
	HOLIDAYCALENDARS("holidaycalendars", "Holidaycalendars", false, true),
	HS1("hs1", "Hs1", false, true),
	HTTPSLOGS("httpslogs", "Httpslogs", false, true),
	ICAPSETTINGS("icapsettings", "Icapsettings", false, false),
	IPFILTERS("ipfilters", "Ipfilters", false, true),
	JDBCWIZARD("jdbcwizard", "Jdbcwizard", true, false),
	JOBS("jobs", "Jobs", true, true),
	KEYVAULTS("keyvaults", "Keyvaults", false, true),
	LICENSE("license", "License", false, true),
	LOGEXEMPTIONS("logexemptions", "Logexemptions", false, true),
	LOGINMETHODS("loginmethods", "Loginmethods", false, true),
	LOGINSETTINGS("loginsettings", "Loginsettings", false, false),
	LOGSETTINGS("logsettings", "Logsettings", false, false),
	MASTERENCRYPTIONKEYS("masterencryptionkeys", "Masterencryptionkeys", false, true),
	MESSAGECHANNELS("messagechannels", "Messagechannels", true, true),
	MONITORS("monitors", "Monitors", true, true),
	PARTNERS("partners", "Partners", false, true),
	PARTNER_DOCUMENTS("partner_documents", "Partner Documents", false, true),
	PESITLOGS("pesitlogs", "Pesitlogs", false, true),
	PESIT_FILE_TEMPLATES("pesit_file_templates", "Pesit File Templates", true, true),
	PROJECTCATEGORIES("projectcategories", "Projectcategories", true, true),
	PROJECTS("projects", "Projects", true, true),
	QUEUES("queues", "Queues", false, true),
	REPORTS("reports", "Reports", false, true),
	RESOURCES("resources", "Resources", true, true),
	SCHEDULES("schedules", "Schedules", true, true),
	SECUREFORMS("secureforms", "Secureforms", true, true),
	SECUREFORMSETTINGS("secureformsettings", "Secureformsettings", false, false),
	SECUREMAIL("securemail", "Securemail", true, true),
	SECUREMAILSETTINGS("securemailsettings", "Securemailsettings", false, false),
	SERVICES("services", "Services", false, true),
	SERVICE_LEVEL_AGREEMENTS("service_level_agreements", "Service Level Agreements", true, true),
	SERVICE_LEVEL_AGREEMENT_LOGS("service_level_agreement_logs", "Service Level Agreement Logs", false, true),
	SFTPLOGS("sftplogs", "Sftplogs", false, true),
	SOFTWARELIBRARY("softwarelibrary", "Softwarelibrary", false, false),
	SQLWIZARD("sqlwizard", "Sqlwizard", true, false),
	SYSTEMALERTS("systemalerts", "Systemalerts", false, false),
	SYSTEMLOGS("systemlogs", "Systemlogs", false, false),
	TRIGGERLOGS("triggerlogs", "Triggerlogs", false, true),
	TRIGGERS("triggers", "Triggers", true, true),
	USERGROUPS("usergroups", "Usergroups", false, true),
	USERROLES("userroles", "Userroles", false, true),
	USERS("users", "Users", false, true),
	USERTEMPLATES("usertemplates", "Usertemplates", false, true),
	WEBCLIENTBRANDS("webclientbrands", "Webclientbrands", false, true),
	WEBUSERDEVICES("webuserdevices", "Webuserdevices", true, true),
	WEBUSERGROUPS("webusergroups", "Webusergroups", true, true),
	WEBUSERS("webusers", "Webusers", true, true),
	WEBUSERSECURITYSETTINGS("webusersecuritysettings", "Webusersecuritysettings", false, false),
	WEBUSERSELFREGISTRATIONSETTINGS("webuserselfregistrationsettings", "Webuserselfregistrationsettings", false, false),
	WEBUSERTEMPLATES("webusertemplates", "Webusertemplates", true, true);

	/**
	 * The policy name, which is also what toString returns.
	 */
	private final String object;
	private final String friendlyName;
	private final boolean domainObject;
	private final boolean showAllActions;

	private IAMObject(String object, String friendlyName, boolean domainObject, boolean showAllActions)
	{
		this.object = object;
		this.friendlyName = friendlyName;
		this.domainObject = domainObject;
		this.showAllActions = showAllActions;
	}

	@Override
	public String toString()
	{
		// This returns the policy name, not the constant's name; for example ADMIN_USER_API_KEYS
		// gives "admin_user_api_keys". Policy strings built from this object rely on that.
		return object;
	}

	public String getFriendlyName()
	{
		return friendlyName;
	}

	public boolean isDomainObject()
	{
		return domainObject;
	}

	/**
	 * Whether the role editor offers "all actions" for the object: every object but those with a
	 * single action.
	 */
	public boolean isShowAllActions()
	{
		return showAllActions;
	}

	/**
	 * The policy action that stands for every action of the object, such as "resources:*".
	 */
	public String getAllActionString()
	{
		// For example, ADMIN_USER_API_KEYS gives "admin_user_api_keys:*".
		return object + ":*";
	}

	/**
	 * The policy object that stands for every object of the kind, such as "resources::*".
	 */
	public String getAllObjectString()
	{
		return object + "::*";
	}

	/**
	 * The object named by the last segment of the given string that names one (a plain name, an
	 * object string such as "gon:mft::resources", or a policy object such as
	 * "gon:mft::resources::*"), ignoring case; null when there is none.
	 */
	public static IAMObject parse(String value)
	{
		if (value == null)
			return null;
		// The limit of -1 keeps trailing empty segments. "gon:mft::resources::" splits into "gon",
		// "mft", "", "resources", "", "", and the empty ones match no object.
		String[] names = value.split(":", -1);
		// Segments are tried from the last one back. In "gon:mft::resources::12", neither "12" nor
		// "" matches, so "resources" wins. In "users:webusers" the result is WEBUSERS.
		for (int i = names.length - 1; i >= 0; i--)
		{
			// values() returns a fresh copy of the constants on each call, so every segment costs
			// a full scan.
			for (IAMObject o : values())
			{
				if (o.object.equalsIgnoreCase(names[i]))
					return o;
			}
		}
		return null;
	}
}

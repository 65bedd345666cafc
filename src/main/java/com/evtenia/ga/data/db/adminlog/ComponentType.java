package com.evtenia.ga.data.db.adminlog;

import com.evtenia.dpa.iam.config.IAMAction;

/**
 * Administrative Log component type enum
 *
 */
public enum ComponentType {
    /**
     * Code ID: 1
     */
    SCHEDULE("1", IAMAction.SCHEDULES_VIEW),
    /**
     * Code ID: 2
     */
    RESOURCE("2", IAMAction.RESOURCES_MANAGE),
    /**
     * Code ID: 3
     */
    MONITOR("3", IAMAction.MONITORS_VIEW),
    /**
     * Code ID: 4
     */
    WEBUSER("4", IAMAction.WEBUSERS_VIEW),
    /**
     * Code ID: 5
     */
    WEBGROUP("5", IAMAction.WEBUSERGROUPS_VIEW),
    /**
     * Code ID: 6
     */
    TRIGGER("6", IAMAction.TRIGGERS_VIEW),
    /**
     * Code ID: 7
     */
    PROJECT("7", IAMAction.PROJECTCATEGORIES_MANAGE),
    /**
     * Code ID: 8
     */
    SECURITY_SETTINGS("8", IAMAction.ADMINSECURITYSETTINGS_EDIT),
    /**
     * Code ID: 9
     */
    GLOBAL_SETTINGS("9", IAMAction.GLOBALSETTINGS_EDIT),
    /**
     * Code ID: 10
     */
    WEB_USER_SETTINGS("10", IAMAction.WEBUSERSECURITYSETTINGS_EDIT),
    /**
     * Code ID: 11
     */
    GODRIVE_SETTINGS("11", IAMAction.GODRIVESETTINGS_EDIT),
    /**
     * Code ID: 12
     */
    SECURE_MAIL_SETTINGS("12", IAMAction.SECUREMAILSETTINGS_EDIT),
    /**
     * Code ID: 13
     */
    SECURE_FORMS_SETTINGS("13", IAMAction.SECUREFORMSETTINGS_EDIT),
    /**
     * Code ID: 14
     */
    SECURE_FORMS("14", IAMAction.SECUREFORMS_VIEW),
    /**
     * Code ID: 15
     */
    ADMIN_ROLE("15", IAMAction.USERROLES_VIEW),
    /**
     * Code ID: 16
     */
    ADMIN_GROUP("16", IAMAction.USERGROUPS_VIEW),
    /**
     * Code ID: 17
     */
    ADMIN_USER("17", IAMAction.USERS_VIEW),
    /**
     * Code ID: 18
     */
    GATEWAY_SETTINGS("18", IAMAction.GATEWAYMANAGER_VIEW),
    /**
     * Code ID: 19
     */
    ADMIN_TEMPLATE("19", IAMAction.USERTEMPLATES_VIEW),
    /**
     * Code ID: 20
     */
    WEB_USER_TEMPLATE("20", IAMAction.WEBUSERTEMPLATES_VIEW),
    /**
     * Code ID: 21
     */
    SELF_REGISTRATION_SETTINGS("21", IAMAction.WEBUSERSELFREGISTRATIONSETTINGS_EDIT),
    /**
     * Code ID: 22
     */
    LOG_MANAGER_SETTINGS("22", IAMAction.LOGSETTINGS_EDIT),
    /**
     * Code ID: 23
     */
    AGENT("23", IAMAction.AGENTS_MANAGE),
    /**
     * Code ID: 24
     */
    AGENT_GROUP("24", IAMAction.AGENTGROUPS_MANAGE),
    /**
     * Code ID: 25
     */
    LIBRARY_SETTINGS("25", IAMAction.SOFTWARELIBRARY_MANAGE),
    /**
     * Code ID: 26
     */
    DATABASE_CONFIG("26", IAMAction.DATABASECONFIGURATION_VIEW),
    /**
     * Code ID: 27
     */
    SYSTEM_ALERTS("27", IAMAction.SYSTEMALERTS_EDIT),
    /**
     * Code ID: 28
     */
    LOGIN_SETTINGS("28", IAMAction.LOGINSETTINGS_EDIT),
    /**
     * Code ID: 29
     */
    ENCRYPTED_FOLDERS("29", IAMAction.ENCRYPTEDFOLDERS_VIEW),
    /**
     * Code ID: 30
     */
    DOMAINS("30", IAMAction.DOMAINS_VIEW),
    /**
     * Code ID: 31
     */
    LOGIN_METHODS("31", IAMAction.LOGINMETHODS_VIEW),
    /**
     * Code ID: 32
     */
    ACTIVE_SESSIONS("32", IAMAction.ACTIVESESSIONS_VIEW),
    /**
     * Code ID: 33
     */
    GATEWAY_CONFIG("33", IAMAction.GATEWAYMANAGER_VIEW),
    /**
     * Code ID: 34
     */
    RESOURCE_PERMISSIONS("34", IAMAction.RESOURCES_MANAGE),
    /**
     * Code ID: 35
     */
    ADDON("35", IAMAction.ADDONS_VIEW),
    /**
     * Code ID: 36
     */
    KEY_VAULT("36", IAMAction.KEYVAULTS_VIEW),
    /**
     * Code ID: 37
     */
    JOB_QUEUE("37", IAMAction.QUEUES_VIEW),

    //These have no IAM action mapped
    /**
     * Code ID: 38
     */
    PGP_KEYS("38"),
    /**
     * Code ID: 39
     */
    SSH_KEYS("39"),
    /**
     * Code ID: 40
     */
    CERTIFICATES("40"),

    /**
     * Code ID: 41
     */
    IP_FILTER_SETTINGS("41", IAMAction.IPFILTERS_VIEW),
    /**
     * Code ID: 42
     */
    IP_FILTER_ENTRY("42", IAMAction.IPFILTERS_VIEW),
    /**
     * Code ID: 43
     */
    AUTOMATIC_IP_BLACKLIST_SETTINGS("43", IAMAction.AUTOIPBLACKLIST_VIEW),
    /**
     * Code ID: 44
     */
    BLACKLISTED_IP_ADDRESS("44", IAMAction.AUTOIPBLACKLIST_VIEW),
    /**
     * Code ID: 45
     */
    AUTOMATIC_IP_BLACKLIST_EXEMPTIONS("45", IAMAction.AUTOIPBLACKLIST_MANAGEEXEMPTIONS),
    /**
     * Code ID: 46
     */
    WEB_USER_DEVICES("46", IAMAction.WEBUSERDEVICES_VIEW),
    /**
     * Code ID: 47
     */
    SERVICES("47", IAMAction.SERVICES_EDIT),
    /**
     * Code ID: 48
     */
    HOLIDAY_CALENDARS("48", IAMAction.HOLIDAYCALENDARS_VIEW),
    /**
     * Code ID: 49
     */
    LOG_EXEMPTIONS("49", IAMAction.LOGEXEMPTIONS_VIEW),
    /**
     * Code ID: 50
     */
    MASTER_ENCRYPTION_KEYS("50", IAMAction.MASTERENCRYPTIONKEYS_VIEW),
    /**
     * Code ID: 51
     */
    SERVICE_LEVEL_AGREEMENT_SETTINGS("51", IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW),
    /**
     * Code ID: 52
     */
    SERVICE_LEVEL_AGREEMENT("52", IAMAction.SERVICE_LEVEL_AGREEMENTS_VIEW),
    /**
     * Code ID: 53
     */
    ADDRESS_BOOK("53", IAMAction.ADDRESSBOOKS_VIEW),
    /**
     * Code ID: 54
     */
    ADDRESS_BOOK_CONTACT("54", IAMAction.ADDRESSBOOKS_VIEW),
    /**
     * Code ID: 55
     */
    ADDRESS_BOOK_CONTACT_GROUP("55", IAMAction.ADDRESSBOOKS_VIEW),
    /**
     * Code ID: 56
     */
    NONE("56", IAMAction.ADMINLOGS_ALLCOMPONENTS),

    /**
     * Code ID: 57
     */
    GLOBAL_SECURITY_SETTINGS("57", IAMAction.GLOBALSECURITYSETTINGS_EDIT),
    /**
     * Code ID: 58
     */
    MESSAGE_CHANNEL("58", IAMAction.MESSAGECHANNELS_VIEW),
    /**
     * Code ID: 59
     */
    PROJECTCATEGORY_PERMISSIONS("59", IAMAction.PROJECTCATEGORIES_MANAGE),

    /**
     * Code ID: 60
     */
    PROJECT_CATEGORIES("60", IAMAction.PROJECTCATEGORIES_MANAGE),

    /**
     * Code ID: 61
     */
    PARTNER("61", IAMAction.PARTNERS_VIEW),

    /**
     * The Admin User's API Keys
     */
    ADMIN_USER_API_KEY("62", IAMAction.ADMIN_USER_API_KEYS_VIEW),

    /**
     * Partner Documents
     */
    PARTNER_DOCUMENT("63", IAMAction.PARTNER_DOCUMENTS_VIEW),

    /**
     * HelpSystems One
     */
    HELPSYSTEMS_ONE("64", IAMAction.HS1_VIEW),

    /**
     * ICAP Settings
     */
    ICAP_SETTINGS("65", IAMAction.ICAPSETTINGS_EDIT);


    //Simple data representation of this enum
    private String code = null;

    //IAM Action Tracked
    private IAMAction[] action = null;

    /**
     * Constructor
     *
     * @param code   code Value
     * @param action IAM Action
     */
    private ComponentType(String code, IAMAction... action) {
        this.code = code;
        this.action = action;
    }

    /**
     * Returns the Code
     *
     * @return Code
     */
    public String getCode() {
        return (code);
    }

    /**
     * Return the IAM Actions
     *
     * @return IAM Action
     */
    public IAMAction[] getAction() {
        return action;
    }

    /**
     * Returns the Code as an Integer, can throw error
     *
     * @return Code as an Integer
     */
    public int getCodeInt() {
        return (Integer.parseInt(code));
    }

    /**
     * Parse the Component Type
     *
     * @param cType Component Type
     * @return Enumerated Component Type
     */
    public static ComponentType parse(String cType) {
        // The match is on code, not enum name, so "7" gives PROJECT while "PROJECT" is rejected. A
        // null input matches nothing and ends in the exception below.
        for (ComponentType componentType : ComponentType.values()) {
            if (componentType.code.equalsIgnoreCase(cType)) {
                return componentType;
            }
        }
        throw new IllegalArgumentException("Invalid Component Type: " + cType);
    }
}

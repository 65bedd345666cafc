/*
 * Builds the component choices for the admin log report filters. getDefaultComponents collects the
 * codes of component types that a user may see in an authorization context.
 * getComponentsSortedByLabelMap turns chosen codes into a TreeMap from localized label to code,
 * with labels taken from the AdminLog resource bundle. The two other public methods read that map
 * in key order to build SelectItems or a plain array of codes, so both come out sorted by label.
 */
package com.evtenia.ga.ui.core.util;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.faces.model.SelectItem;

/**
 * This is an utility class for components used for filters in AdminLog report
 * forms.
 * 
 * 
 */
public class Components {

	/**
	 * Returns the list components to the current selection.
	 *
	 * @param selectedComponents
	 * @param locale
	 * @return
	 */
	public static List<SelectItem> getSelectItemListComponents(String[] selectedComponents, Locale locale) {
		// Sorting comes from the TreeMap, so the result lists the given codes in label order, not
		// input order.
		TreeMap<String, String> sortedComponentNamesMap = getComponentsSortedByLabelMap(selectedComponents, locale);
		return getSelectItemListComponents(sortedComponentNamesMap);
	}

	/**
	 * Get list of selected components to use in SelectItem component.
	 *
	 * @param map
	 * @return
	 */
	public static List<SelectItem> getSelectItemListComponents(TreeMap<String, String> map) {
		// Sized to the map so the list never grows; it has one item per distinct label, which may
		// be fewer than the codes passed in.
		List<SelectItem> items = new ArrayList<>(map.size());
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// The code is the submitted value and the label is the shown text. For example,
			// entries labelled "Project" and "Agent" give the Agent item first.
			items.add(new SelectItem(entry.getValue(), entry.getKey()));
		}
		return items;
	}

	/**
	 * Generates the default List of components for the ListSelector.
	 *
	 * @return a list of components that are allowed for the current user.
	 */
	public static List<String> getDefaultComponents(int context) {

		// This starting list is replaced in both branches below, so its capacity has no effect.
		List<String> components = new ArrayList<String>(1);
		EnumSet<ComponentType> comp;
		// Starts from every ComponentType constant, including NONE.
		comp = EnumSet.allOf(ComponentType.class);

		// Restricted mode removes DATABASE_CONFIG before the permission check, so even users
		// allowed all components do not get it.
		if (SystemInfo.isRestrictedMode())
			comp.remove(ComponentType.DATABASE_CONFIG);

		AuthorizationContext authContext = new AuthorizationContext(context);
		// With the all-components permission, every remaining type is offered without checking
		// per-component actions.
		if (AuthorizationAPI.isActionAllowed(IAMAction.ADMINLOGS_ALLCOMPONENTS, authContext)) {
			components = comp.stream().parallel().map(t -> t.getCode()).collect(Collectors.toList());
		} else {
			// Otherwise a component is kept when at least one action from its getAction() is
			// allowed in the same context. If none is allowed, it is dropped.
			components = comp.stream().parallel().filter(c -> Stream.of(c.getAction())
					.anyMatch(a -> AuthorizationAPI.isActionAllowed(a, authContext))).map(c -> c.getCode())
					.collect(Collectors.toList());
		}
		return components;
	}

	/**
	 * Returns the component codes sorted by their localized labels.
	 *
	 * @param selectedComponents
	 * @param locale
	 * @return
	 */
	public static String[] getComponentsSortedByLabel(String[] selectedComponents, Locale locale) {
		// Uses the same label-keyed map as the SelectItem variant, so the array order matches the
		// list shown to the user.
		TreeMap<String, String> componentsMapSorted = getComponentsSortedByLabelMap(selectedComponents, locale);
		// The length is the number of distinct labels, so codes whose labels collide take up only
		// one slot.
		String[] components = new String[componentsMapSorted.keySet().size()];
		int cont = 0;
		for (String key : componentsMapSorted.keySet()) {
			// Each label's code is stored at the next index, giving codes in label order.
			components[cont] = componentsMapSorted.get(key);
			cont++;
		}
		return components;
	}

	/**
	 * Parse selected components to string based on the user language. Strings are
	 * obtained from the AdminLog resource bundle.
	 *
	 * @param selectedComponents
	 * @param locale
	 * @return
	 */
	public static TreeMap<String, String> getComponentsSortedByLabelMap(String[] selectedComponents, Locale locale) {
		// TreeMap sorts String keys by character value, which is case-sensitive and does not use
		// locale collation. A later code with the same label replaces the earlier entry.
		TreeMap<String, String> components = new TreeMap<String, String>();
		for (String c : selectedComponents) {
			// The switch needs a non-null result, because switching on a null enum throws
			// NullPointerException.
			ComponentType comp = ComponentType.parse(c);
			// Each case puts the localized label as key and the type's own code as value. A key
			// missing from the bundle makes getString throw MissingResourceException.
			switch (comp) {
			case SCHEDULE:
				components.put(getBundleString("option.component.schedule", locale), comp.getCode());
				break;
			case RESOURCE:
				components.put(getBundleString("option.component.resource", locale), comp.getCode());
				break;
			case MONITOR:
				components.put(getBundleString("option.component.monitor", locale), comp.getCode());
				break;
			case WEBUSER:
				components.put(getBundleString("option.component.webuser", locale), comp.getCode());
				break;
			case WEBGROUP:
				components.put(getBundleString("option.component.webgroup", locale), comp.getCode());
				break;
			case TRIGGER:
				components.put(getBundleString("option.component.trigger", locale), comp.getCode());
				break;
			case PROJECT:
				components.put(getBundleString("option.component.project", locale), comp.getCode());
				break;
			case SECURITY_SETTINGS:
				components.put(getBundleString("option.component.admin.settings", locale), comp.getCode());
				break;
			case GLOBAL_SETTINGS:
				components.put(getBundleString("option.component.globalSettings", locale), comp.getCode());
				break;
			case GLOBAL_SECURITY_SETTINGS:
				components.put(getBundleString("option.component.globalSecuritySettings", locale), comp.getCode());
				break;
			case WEB_USER_SETTINGS:
				components.put(getBundleString("option.component.webuser.settings", locale), comp.getCode());
				break;
			case GODRIVE_SETTINGS:
				components.put(getBundleString("option.component.goDriveSettings", locale), comp.getCode());
				break;
			case SECURE_MAIL_SETTINGS:
				components.put(getBundleString("option.component.secureMail", locale), comp.getCode());
				break;
			case SECURE_FORMS_SETTINGS:
				components.put(getBundleString("option.component.secureFormsSettings", locale), comp.getCode());
				break;
			case SECURE_FORMS:
				components.put(getBundleString("option.component.secureForms", locale), comp.getCode());
				break;
			case ADMIN_ROLE:
				components.put(getBundleString("option.component.adminRole", locale), comp.getCode());
				break;
			case ADMIN_GROUP:
				components.put(getBundleString("option.component.adminGroup", locale), comp.getCode());
				break;
			case ADMIN_USER:
				components.put(getBundleString("option.component.adminUser", locale), comp.getCode());
				break;
			case GATEWAY_SETTINGS:
				components.put(getBundleString("option.component.gatewaySettings", locale), comp.getCode());
				break;
			case ADMIN_TEMPLATE:
				components.put(getBundleString("option.component.adminTemplate", locale), comp.getCode());
				break;
			case WEB_USER_TEMPLATE:
				components.put(getBundleString("option.component.webuserTemplate", locale), comp.getCode());
				break;
			case SELF_REGISTRATION_SETTINGS:
				components
						.put(getBundleString("option.component.selfRegistration.settings", locale), comp.getCode());
				break;
			case LOG_MANAGER_SETTINGS:
				components.put(getBundleString("option.component.logManagerSettings", locale), comp.getCode());
				break;
			case MASTER_ENCRYPTION_KEYS:
				components.put(getBundleString("option.component.masterEncryptionKeys", locale), comp.getCode());
				break;
			case AGENT:
				components.put(getBundleString("option.component.agent", locale), comp.getCode());
				break;
			case AGENT_GROUP:
				components.put(getBundleString("option.component.agentGroup", locale), comp.getCode());
				break;
			case LIBRARY_SETTINGS:
				components.put(getBundleString("option.component.librarySettings", locale), comp.getCode());
				break;
			case DATABASE_CONFIG:
				components.put(getBundleString("option.component.dbConfig", locale), comp.getCode());
				break;
			case SYSTEM_ALERTS:
				components.put(getBundleString("option.component.systemAlerts", locale), comp.getCode());
				break;
			case LOGIN_SETTINGS:
				components.put(getBundleString("option.component.loginSettings", locale), comp.getCode());
				break;
			case ENCRYPTED_FOLDERS:
				components.put(getBundleString("option.component.encryptedFolders", locale), comp.getCode());
				break;
			case DOMAINS:
				components.put(getBundleString("option.component.domains", locale), comp.getCode());
				break;
			case LOGIN_METHODS:
				components.put(getBundleString("option.component.loginMethods", locale), comp.getCode());
				break;
			case GATEWAY_CONFIG:
				components.put(getBundleString("option.component.gatewayConfig", locale), comp.getCode());
				break;
			case ACTIVE_SESSIONS:
				components.put(getBundleString("option.component.activeSessions", locale), comp.getCode());
				break;
			case RESOURCE_PERMISSIONS:
				components.put(getBundleString("option.component.resourcePermissions", locale), comp.getCode());
				break;
			case ADDON:
				components.put(getBundleString("option.component.addon", locale), comp.getCode());
				break;
			case KEY_VAULT:
				components.put(getBundleString("option.component.keyVault", locale), comp.getCode());
				break;
			case PGP_KEYS:
				// This key and those for SSH keys, certificates and service level agreements use
				// the "option.components." prefix, unlike the other cases.
				components.put(getBundleString("option.components.pgpKeys", locale), comp.getCode());
				break;
			case JOB_QUEUE:
				components.put(getBundleString("option.component.jobQueue", locale), comp.getCode());
				break;
			case SSH_KEYS:
				components.put(getBundleString("option.components.sshKeys", locale), comp.getCode());
				break;
			case CERTIFICATES:
				components.put(getBundleString("option.components.certificates", locale), comp.getCode());
				break;
			case IP_FILTER_ENTRY:
				components.put(getBundleString("option.component.ipFilterEntry", locale), comp.getCode());
				break;
			case IP_FILTER_SETTINGS:
				components.put(getBundleString("option.component.ipFilterSettings", locale), comp.getCode());
				break;
			case AUTOMATIC_IP_BLACKLIST_EXEMPTIONS:
				components.put(getBundleString("option.component.automaticIPBlacklistExemptions", locale),
						comp.getCode());
				break;
			case AUTOMATIC_IP_BLACKLIST_SETTINGS:
				components.put(getBundleString("option.component.automaticIPBlacklistSettings", locale),
						comp.getCode());
				break;
			case BLACKLISTED_IP_ADDRESS:
				components.put(getBundleString("option.component.blacklistedIPAddress", locale), comp.getCode());
				break;
			case WEB_USER_DEVICES:
				components.put(getBundleString("option.component.goDriveDevices", locale), comp.getCode());
				break;
			case SERVICE_LEVEL_AGREEMENT:
				components.put(getBundleString("option.components.serviceLevelAgreement", locale), comp.getCode());
				break;
			case SERVICE_LEVEL_AGREEMENT_SETTINGS:
				components.put(getBundleString("option.components.serviceLevelAgreementSettings", locale),
						comp.getCode());
				break;
			case SERVICES:
				components.put(getBundleString("option.component.services", locale), comp.getCode());
				break;
			case HOLIDAY_CALENDARS:
				components.put(getBundleString("option.component.holidayCalendars", locale), comp.getCode());
				break;
			case LOG_EXEMPTIONS:
				components.put(getBundleString("option.component.logExemptions", locale), comp.getCode());
				break;
			case ADDRESS_BOOK:
				components.put(getBundleString("option.component.addressBook", locale), comp.getCode());
				break;
			case ADDRESS_BOOK_CONTACT:
				components.put(getBundleString("option.component.addressBookContact", locale), comp.getCode());
				break;
			case ADDRESS_BOOK_CONTACT_GROUP:
				components.put(getBundleString("option.component.addressBookContactGroup", locale), comp.getCode());
				break;
			case MESSAGE_CHANNEL:
				components.put(getBundleString("option.component.messageChannel", locale), comp.getCode());
				break;
			case PROJECTCATEGORY_PERMISSIONS:
				components.put(getBundleString("option.component.categoryPermission", locale), comp.getCode());
				break;
			case PROJECT_CATEGORIES:
				components.put(getBundleString("option.component.category", locale), comp.getCode());
				break;
			case PARTNER:
				components.put(getBundleString("option.component.partner", locale), comp.getCode());
				break;
			case ADMIN_USER_API_KEY:
				components.put(getBundleString("option.component.adminUserAPIKey", locale), comp.getCode());
				break;
			case ICAP_SETTINGS:
				components.put(getBundleString("option.component.icapSettings", locale), comp.getCode());
				break;
			case PARTNER_DOCUMENT:
				components.put(getBundleString("option.component.partnerDocument", locale), comp.getCode());
				break;
			case HELPSYSTEMS_ONE:
				components.put(getBundleString("option.component.hs1", locale), comp.getCode());
				break;
			// NONE adds no entry, so selecting it has no effect on the result.
			case NONE:
				break;
			// An unlisted type ends the loop and returns the map built so far, skipping any codes
			// after it.
			default:
				return components;
			}
		}
		return components;
	}

	/**
	 * Resolves the bundle for the given locale, falling back by the standard ResourceBundle rules,
	 * on every call. Repeat lookups of a loaded bundle are served from ResourceBundle's own cache.
	 */
	private static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLog", locale).getString(key);
	}

}

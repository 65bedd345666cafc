/*
 * Base for admin-log workers that record actions on key-vault items (PGP_KEYS, SSH_KEYS,
 * CERTIFICATES) and need a localized override message. The message names the action, the component
 * type, the item and the vault. Component id 0, domain -1 and a null definition are fixed, so only
 * the name and the message describe the item. Subclasses supply the component type and name.
 * getFormattedOverrideMessage reads the inherited actionType, so the constructor must have set it
 * first.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class AbstractAdminLogKeyWorker extends AbstractAdminLogWorker {
	private String keyVaultName = null;

	public AbstractAdminLogKeyWorker(AdminActionType actionType, String adminUser, int adminUserId, String keyVaultName) {
		this.actionType = actionType;
		this.adminUser = adminUser;
		this.adminUserId = adminUserId;
		this.keyVaultName = keyVaultName;
	}

	@Override
	public int getComponentId() {
		return 0;
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException  {
		// Returning null means getAdminLog stores no component definition, even when
		// saveDefinition is true.
		return null;
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	/**
	 * @return Verb Past Tense
	 */
	protected String getActionTypeString(AdminActionType actionType) {
		if (actionType == AdminActionType.ADD) {
			return getBundleString("action.created");
		} else if (actionType == AdminActionType.UPDATE) {
			return getBundleString("action.modified");
		} else if (actionType == AdminActionType.DELETE) {
			return getBundleString("action.deleted");
		}
		// Any other action type yields an empty string, which leaves the first slot of the
		// formatted message blank.
		return "";
	}

	protected String getComponentTypeString(ComponentType componentType) {
		if (componentType == ComponentType.PGP_KEYS) {
			return getBundleString("component.type.pgp");
		} else if (componentType == ComponentType.SSH_KEYS) {
			return getBundleString("component.type.ssh");
		} else if (componentType == ComponentType.CERTIFICATES) {
			return getBundleString("component.type.certificates");
		}
		// Any other component type gives an empty string for the type slot.
		return "";
	}

	protected String getFormattedOverrideMessage(ComponentType componentType, String name) {
		return getFormattedOverrideMessage("", componentType, name);
	}

	/**
	 * The pattern has seven slots, each separated by a space, so an empty prefix produces a double
	 * space. For example, actionType UPDATE, namePrefix "" and PGP_KEYS give the "action.modified"
	 * text, an empty slot, the "component.type.pgp" text, the quoted name, then "label.in",
	 * "label.keyVault" and the quoted vault name.
	 */
	protected String getFormattedOverrideMessage(String namePrefix, ComponentType componentType, String name) {
		//{0} - Action, {1} - Name Prefix, {2} - Component Type, {3} - Component Name, {4}-{6} - "in" Key Vault name
		return MessageFormat.format("{0} {1} {2} {3} {4} {5} {6}", getActionTypeString(actionType), namePrefix,
				getComponentTypeString(componentType), AdminLogUI.getQuotedName(name), getBundleString("label.in"), getBundleString("label.keyVault"),
				AdminLogUI.getQuotedName(keyVaultName));
	}

	protected static String getBundleString(String key) {
		// The bundle is looked up with the system log locale, not the admin's locale. A missing
		// key throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogKMSKeys", DPASettings.getCurrentSettings().getSystemLogLocale())
				.getString(key);
	}
}

/*
 * Logs add-on changes under ComponentType.ADDON, using the add-on's id and name. The add-on's data
 * string is captured at construction, and marshallObject compresses its UTF-8 bytes with
 * AdminLogUtilities to form the stored definition. getOverrideMessage builds a localized sentence
 * only for marketplace add-ons and otherwise returns null. Its text depends on the action type and
 * the restore flag.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.addon.AddonVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class AdminLogAddonWorker extends AbstractAdminLogWorker{

	private AddonVO addonVO = null;
	private String addonXML = null;
	private boolean restore = false;


	public AdminLogAddonWorker(AdminActionType actionType, AddonVO addonVO, boolean restore, UserSession userSession) {
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.addonVO = addonVO;
		// Strings are immutable, so the definition stored later reflects the data as it was at
		// this moment.
		this.addonXML = addonVO.getAddonDataString();
		this.restore = restore;
		adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	public ComponentType getComponentType() {
		return ComponentType.ADDON;
	}

	public int getComponentId() {
		return addonVO.getId();
	}

	public String getComponentName() {
		return addonVO.getName();
	}

	@Override
	public String getOverrideMessage() {

		String part2 = null;

		// For a non-marketplace add-on, part2 stays null and no override message is stored.
		if (addonVO.isMarketplace()) { //only marketplace addons get an override message

			// Each block produces a verb, a component-type word, the quoted name and a trailing
			// space. For example, ADD for an add-on named X gives the "installed" text, the
			// "componentType" text, X quoted, and a trailing space.
			if (actionType.equals(AdminActionType.ADD)) {
				part2 =  getBundleString("installed");
				part2 += " " + getBundleString("componentType");
				part2 += " " + AdminLogUI.getQuotedName(getComponentName());
				part2 += " ";
			}

			if (actionType.equals(AdminActionType.UPDATE)) {
				part2 =  getBundleString("updated");
				part2 += " " + getBundleString("componentType");
				part2 += " " + AdminLogUI.getQuotedName(getComponentName());
				part2 += " ";
			}

			// An UPDATE with restore true matches both this block and the one above. This block
			// runs last and overwrites part2, so the message says restored instead of updated.
			if (actionType.equals(AdminActionType.UPDATE) && restore) {
				part2 =  getBundleString("restored");
				part2 += " " + getBundleString("componentType");
				part2 += " " + AdminLogUI.getQuotedName(getComponentName());
				part2 += " ";
			}

			if (actionType.equals(AdminActionType.DELETE)) {
				part2 =  getBundleString("uninstalled");
				part2 += " " + getBundleString("componentType");
				part2 += " " + AdminLogUI.getQuotedName(getComponentName());
				part2 += " ";
			}
		}
		// Any action type other than ADD, UPDATE or DELETE leaves part2 null.
		return part2;
	}

	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException  {
		byte[] addonData = null;
		// Null or empty data returns null, so getAdminLog stores no definition.
		if (!StringUtilities.isEmpty(addonXML)) {
			addonData = ((AdminLogUtilities.compressObject(addonXML.getBytes("UTF-8"))));
		}
		return addonData;
	}

	protected int getDomainId() {
		return -1;
	}


	private static String getBundleString(String baseName) {
		// Uses the system log locale; a missing key throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogAddon", DPASettings.getCurrentSettings().getSystemLogLocale())
				.getString(baseName);
	}

}

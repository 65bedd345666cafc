package com.evtenia.ga.ui.core.util;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.report.ReportInputMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.faces.model.SelectItem;

/**
 * This is an utility class for Actions used for filters in adminLog report forms.
 * 
 *
 */
public class Actions {

	/**
	 * Generates the default lists of Actions for the ListSelector with all component ones too.
	 *
	 * @param context
	 * @return
	 */
	public static List<String> getDefaultActions(int context) {
		// Component actions are always added; the six non-component actions are added only when
		// the context is allowed ADMINLOGS_ALLCOMPONENTS. The permission is checked again for each
		// enum value.
		List<String> actions = new ArrayList<String>();
		for (AdminActionType act : AdminActionType.values()) {
			if (AuthorizationAPI.isActionAllowed(IAMAction.ADMINLOGS_ALLCOMPONENTS, new AuthorizationContext(context))
					&& isNoneComponentAction(act)) {
				actions.add(act.getCode());
			} else if (!isNoneComponentAction(act)) {
				actions.add(act.getCode());
			}
		}
		return actions;
	}

	/**
	 * Returns the select items for the given action codes.
	 *
	 * @param actionCodes
	 * @param locale
	 * @return
	 */
	public static List<SelectItem> getSelectItemListActions(List<String> actionCodes, Locale locale) {
		List<SelectItem> items = new ArrayList<SelectItem>();
		for (String act : actionCodes) {
			// Each label comes from the key "option.action." plus the code, so every action code
			// needs a matching bundle entry.
			items.add(new SelectItem(act, ReportInputMessages.getBundleString("option.action." + act, locale)));
		}
		return items;
	}

	/**
	 * Evaluate and returns true if an adminLogAction is not a component adminAction
	 * type and false otherwise.
	 *
	 * @param action
	 * @return
	 */
	private static boolean isNoneComponentAction(AdminActionType action) {
		// LOGIN, LOGOUT, MFA_INITIATED, LOGIN_FAILED, GACMD_SUCCEED and GACMD_FAIL are the only
		// non-component actions; every other value returns false.
		switch (action) {
		case LOGIN:
			return true;
		case LOGOUT:
			return true;
		case MFA_INITIATED:
			return true;
		case LOGIN_FAILED:
			return true;
		case GACMD_SUCCEED:
			return true;
		case GACMD_FAIL:
			return true;
		default:
			return false;
		}
	}

}

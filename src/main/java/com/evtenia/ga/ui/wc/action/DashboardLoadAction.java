/*
 * Runs when the dashboard page loads. It stores the dashboard as the last visited feature and
 * opens the device acknowledge modal when the session asks for it. It then shows, one time only,
 * any info, warning or error message that other code left in the session.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

public class DashboardLoadAction {
	public void dashboardLoaded() {
		WebClientUIUtilities.getPreferences().setLastVisitedFeature("/webclient/Dashboard.xhtml");
		
		// The attribute is read as a String; parseBoolean gives true only for "true" in any letter
		// case, so a missing attribute means no prompt.
		boolean showAck = Boolean.parseBoolean((String) UIUtilities.getSession(false).getAttribute(SessionAttributes.DEVICE_ACKNOWLEDGE_PROMPT.getAttributeKey()));
		
		if (showAck) {
			UIUtilities.executeScript("PF('ackDeviceModal').show();");
		}
		
		// Info, warning and error messages are consumed alike: each is shown, then removed, so it
		// appears on one page load only.
		String infoMessage = (String) UIUtilities.getSession().getAttribute(SessionAttributes.DASHBOARD_INFO_MESSAGE.getAttributeKey());
		
		// Both null and empty strings are skipped, so nothing is shown and the attribute is left
		// in place.
		if (!StringUtilities.isEmpty(infoMessage)) {
			UIUtilities.addInfo(infoMessage);
			UIUtilities.getSession().removeAttribute(SessionAttributes.DASHBOARD_INFO_MESSAGE.getAttributeKey());
		}
		
		String warnMessage = (String) UIUtilities.getSession().getAttribute(SessionAttributes.DASHBOARD_WARN_MESSAGE.getAttributeKey());
		
		if (!StringUtilities.isEmpty(warnMessage)) {
			UIUtilities.addWarn(warnMessage);
			UIUtilities.getSession().removeAttribute(SessionAttributes.DASHBOARD_WARN_MESSAGE.getAttributeKey());
		}		
		
		String errorMessage = (String) UIUtilities.getSession().getAttribute(SessionAttributes.DASHBOARD_ERROR_MESSAGE.getAttributeKey());
		
		if (!StringUtilities.isEmpty(errorMessage)) {
			UIUtilities.addError(errorMessage);
			UIUtilities.getSession().removeAttribute(SessionAttributes.DASHBOARD_ERROR_MESSAGE.getAttributeKey());
		}						
	}
}

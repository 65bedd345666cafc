/*
 * Prepares the email notifications dialog for one GoDrive item by building a
 * NotificationsModalForm and placing it in the request as "notificationsModalForm".
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.includes.NotificationsModalForm;

public class GDEmailNotificationsAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;

	public GDEmailNotificationsAction(GoDriveItemUI item)
	{
		this.item = item;
	}

	public void execute()
	{
		NotificationsModalForm form = new NotificationsModalForm(WebClientUIUtilities.getWebUserSession(), item.getVo());
		UIUtilities.getRequest().setAttribute("notificationsModalForm", form);
		// There is no failure path here, so successful is always true after execute.
		successful = true;
	}        
}

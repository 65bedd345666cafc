/*
 * Builds the manage-access form for a drive item and stores it as the request attribute
 * "goDriveManageAccessForm" for the view to render. It changes no access itself and always marks
 * success.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveManageAccessForm;

public class GDManageAccessAction extends AbstractWebClientGoDriveAction {
	
	private GoDriveItemUI item = null;
	private ReturnFormInterface returnForm;
	
	public GDManageAccessAction(GoDriveItemUI item,ReturnFormInterface returnForm)
	{
		this.item = item;
		this.returnForm=returnForm;
	}
	
	public void execute()
	{
		GoDriveManageAccessForm form = new GoDriveManageAccessForm(item,
				webUser.getId(),WebClientUIUtilities.getWebUserSession(),returnForm);
		UIUtilities.getRequest().setAttribute("goDriveManageAccessForm",form);
		successful=true;
	}

}

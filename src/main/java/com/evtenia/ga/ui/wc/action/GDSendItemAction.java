/*
 * Starts a secure-mail message with a drive item attached. A new package is created for the web
 * user and the item is attached to it. On success, a compose form holding that package is stored
 * as the "composeForm" request attribute.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.api.securemail.AttachGoDriveItemRequest;
import com.evtenia.ga.ui.wc.api.securemail.SecureMailWC;
import com.evtenia.ga.ui.wc.securemail.ComposeForm;

public class GDSendItemAction extends AbstractWebClientGoDriveAction
{
	private GoDriveItemUI item = null;
	
	public GDSendItemAction(GoDriveItemUI item)
	{
		this.item = item;
	}
	
	public void execute() 
	{
		PackageVO vo = SecureMailWC.createPackage(webUser);
		// Without a package there is nothing to attach to, so the action ends unsuccessful without
		// any message.
		if(vo==null)
			return;
		AttachGoDriveItemRequest request = SecureMailWC.attachGoDriveFiles(userSession,vo,item.getVo(),false);
		// The attach request's messages are shown whether or not it succeeded.
		UIUtilities.addMessages(request.getMessages());
		if(request.isSuccessful())
		{
			ComposeForm form = new ComposeForm();
			form.setPkg(vo);
			UIUtilities.getRequest().setAttribute("composeForm",form);
			successful=true;
		}
	}
}

/*
 * Removes the current user's own shared access to a drive item through a revoke request, then
 * reports the result. On success, the info message key depends on whether the item is a workspace
 * or a file. On failure, the exception carried in the response selects the message.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.comm.request.RevokeShareAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.RevokeShareAccessResponse;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.RevokeShareAccessException;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.text.MessageFormat;

public class GDRemoveMyAccessAction extends AbstractWebClientGoDriveAction {

	private GoDriveItemUI item = null;

	public GDRemoveMyAccessAction(GoDriveItemUI item) {
		this.item = item;
	}

	public void execute() {
		if (item == null)
			return;
		
		// The request is built from the web session and given just this one item.
		RevokeShareAccessRequest request = new RevokeShareAccessRequest(
				WebClientUIUtilities.getWebUserSession());
		request.addItem(item.getVo());

		RevokeShareAccessResponse response = GoDriveAPI
				.revokeSharedAccess(request);
		if (response.isSuccessful()) {
			if(item.isWorkspace())
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.folder.accessremoved"), item.getName()));
			else
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.file.accessremoved"), item.getName()));
				
			successful = true;
		} else {
			// Failures come back inside the response rather than as thrown exceptions, so the type
			// of getException() is tested in order: no access, then a revoke-ownership failure,
			// then anything else.
			if (response.getException() instanceof NoAccessException)
				UIUtilities.addError(getBundleString("error.shared.item.no.access"));
			else if (response.getException() instanceof RevokeShareAccessException)
				UIUtilities.addError(getBundleString("error.remove.shared.access.ownership.invalid"));
			else
				UIUtilities.addInfo(MessageFormat.format(getBundleString("error.unknown"), item.getName()));
		}
	}

}

/*
 * Backs a modal dialog for picking a new owner before the user gives up access, forwarding the
 * owner choice and the remove and cancel actions to a RemoveMyAccessForm. Getters return null or
 * false when the form was built without that delegate, while the setter and the actions call it
 * directly.
 */
package com.evtenia.ga.ui.wc.godrive.includes;

import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.godrive.share.RemoveMyAccessForm;

import java.util.List;

public class TransferOwnershipModalForm {

	private RemoveMyAccessForm removeMyAccessForm = null;
	
	public TransferOwnershipModalForm() {
	}

	public TransferOwnershipModalForm(RemoveMyAccessForm removeMyAccessForm) {
		this.removeMyAccessForm = removeMyAccessForm;
	}

	public WebUserProfile getSelectedOwner() {
		if (removeMyAccessForm == null) {
			return null;
		}
		return removeMyAccessForm.getSelectedOwner();
	}

	public void setSelectedOwner(WebUserProfile selectedOwner) {
		removeMyAccessForm.setSelectedOwner(selectedOwner);
	}

	public List<WebUserProfile> getAvailableOwners() {
		if (removeMyAccessForm == null) {
			return null;
		}
		return removeMyAccessForm.getAvailableOwners();
	}
	
	public boolean isShowRemoveOwnerDialog() {
		if (removeMyAccessForm != null) {
			return removeMyAccessForm.isShowRemoveOwnerDialog();
		}
		return false;
	}

	public void removeOwnership() {
		// The success-message flag comes from the delegate; only a true result runs the page
		// function remoteRefreshRemoveMyAccess.
		if (removeMyAccessForm.removeOwnership(removeMyAccessForm.showTransferOwnershipSuccessMessage())) {
			UIUtilities.executeScript("remoteRefreshRemoveMyAccess()");
		}
	}

	public void cancelRemoveOwnership() {
		removeMyAccessForm.cancelRemoveOwnership();
	}

}

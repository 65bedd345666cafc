package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.exceptions.ItemLockedException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveMenuForm;
import com.evtenia.ga.ui.wc.godrive.includes.TransferOwnershipModalForm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This form is a base for shared items forms that implement remove my access.
 * It contains common functionality for removing a user's access with ability to
 * transfer ownership
 */
public abstract class RemoveMyAccessForm {
	/**
	 * Subclasses supply refresh, which is called after ownership removal.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(RemoveMyAccessForm.class);

	/** Selected item to remove access to */
	protected GoDriveItemUI selectedItem = null;

	/** List of users from which an owner can be selected when removing access */
	protected List<WebUserProfile> availableOwners = null;

	/** User selected from the available owners list when removing access */
	protected WebUserProfile selectedOwner = null;

	/** Whether to show the dialog for selecting an Owner */
	protected boolean showRemoveOwnerDialog = false;

	/** Whether the ownership was successfully removed */
	protected boolean ownershipRemoved = false;

	/**
	 * Refresh the GoDrive menu form, if there is one
	 */
	protected void refreshMenu() {
		GoDriveMenuForm form = WebClientUIUtilities.getGoDriveMenuForm();
		if (form != null) {
			form.refresh();
		}
	}

	/**
	 * Remove the current user's access to the given item and refresh the menu
	 * when it succeeds
	 */
	public boolean removeMyAccess(GoDriveItemUI item) {
		if (WebClientAPI.removeMyGoDriveAccess(item)) {
			refreshMenu();
			return true;
		}

		return false;
	}

	/**
	 * Check if the owner exists for the given file and prompt user to select a
	 * new owner
	 */
	public void removeOwnershipCheck() {
		// The dialog flag is only set when owners are found; with none, showRemoveOwnerDialog
		// keeps its previous value.
		ownershipRemoved = false;
		try {
			// Check first if this item has an owner
			List<Integer> ownerIds = GoDriveAPI.getSharedWithUserIds(
					GoDriveRoleCache.getInstance().getRole(GoDriveRoleCache.OWNER_ROLE_ID),
					selectedItem.getItemId());

			// A null or empty owner list leaves availableOwners untouched and shows no dialog.
			if (ownerIds != null && ownerIds.size() > 0) {
				showRemoveOwnerDialog = true;
				availableOwners = new ArrayList<WebUserProfile>(ownerIds.size());

				// Load the profiles for the users that have owner access on the
				// item
				for (Integer ownerId : ownerIds) {
					availableOwners.add(WebUserProfileCache.getInstance().getProfile(ownerId));
				}

				// sort said profiles
				Collections.sort(availableOwners);

				// Make the modal form, linked to this form, available to the
				// request
				TransferOwnershipModalForm ownershipModalForm = new TransferOwnershipModalForm(this);
				// The modal form is stored as a request attribute, so it is only available for the
				// current request.
				UIUtilities.getRequest().setAttribute("transferOwnershipModalForm", ownershipModalForm);
			}
		} catch (Exception e) {
			LOGGER.error("Error checking for shared with ids when removing ownership", e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
	}

	/**
	 * Remove ownership of the selected item from the current owner and
	 * transfer it to the selected owner
	 */
	public boolean removeOwnership(boolean showSuccessMessage) {
		// The flag is reset first, so it only becomes true when the API call returns without
		// throwing.
		ownershipRemoved = false;
		try {
			// A null selectedOwner throws here and is reported as an unknown error by the
			// Throwable catch.
			GoDriveAPI.removeOwnership(WebClientUIUtilities.getWebUserSession(), selectedItem.getVo(), selectedItem.getUserId(),
					selectedOwner.getId());
			ownershipRemoved = true;
			if(showSuccessMessage) {
				UIUtilities.addInfo(
						MessageFormat.format(getBundleString("info.removeowner"), selectedItem.getName(), selectedOwner.getDisplayName()));
			}
		} catch (NoAccessException e) {
			UIUtilities.addError(getBundleString("error.noaccess"));
		} catch (ItemLockedException e) {
			UIUtilities.addError(getBundleString("error.locked"));
		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}

		// The dialog is closed and the form refreshed on success and on every failure path.
		showRemoveOwnerDialog = false;
		refresh();
		return ownershipRemoved;
	}

	/**
	 * Cancel display of the transfer ownership modal dialog
	 */
	public void cancelRemoveOwnership() {
		this.showRemoveOwnerDialog = false;
	}

	/**
	 * Get the selected user from the available owners. This owner will receive
	 * ownership for the removed item
	 */
	public WebUserProfile getSelectedOwner() {
		return selectedOwner;
	}

	/**
	 * Set the selected user from the available owners. This owner will receive
	 * ownership for the removed item
	 */
	public void setSelectedOwner(WebUserProfile selectedOwner) {
		this.selectedOwner = selectedOwner;
	}

	/**
	 * Get the list of available users from which to select one to transfer the
	 * removed ownership to
	 */
	public List<WebUserProfile> getAvailableOwners() {
		return availableOwners;
	}

	/**
	 * Get whether or not to show the select new owner dialog
	 */
	public boolean isShowRemoveOwnerDialog() {
		return showRemoveOwnerDialog;
	}

	/**
	 * Get message from the specific bundle
	 */
	public static String getBundleString(String key) {
		// Keys are looked up in the remove my access bundle, not in a subclass bundle.
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.RemoveMyAccess",
				WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

	/**
	 * Refresh the state of the form
	 */
	public abstract String refresh();

	/**
	 * Refresh hook called from another form after removing access; this
	 * implementation does nothing
	 */
	public String remoteRefreshRemoveMyAccess() {
		// Subclasses that need to react when access is removed from another form must override
		// this.
		return null;
	}
	
	/**
	 * @return whether a success message is shown after a transfer of ownership
	 */
	public abstract boolean showTransferOwnershipSuccessMessage();
}

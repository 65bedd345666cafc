/*
 * Backs the page listing who can access one shared file or folder, and lets the current user add
 * users, change permissions, remove another user's access, or remove their own. loadSharedRows
 * builds the table model from two sources: user shares and pending registration invitations, each
 * filtered to rows the current user may manage. The page selects a row through shareRowClicked,
 * and the remove and permission actions then act on selectedSharedItem. Actions that change access
 * call refresh, which rebuilds the rows. Once none remain, refresh updates the client menu,
 * refreshes the user's file system and navigates back through returnForm.
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.sharedfiles.SharedFileUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientBasicInterfaceForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuUpdate;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;
import com.evtenia.ga.ui.wc.sharefile.ShareVirtualFileForm;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareFilesManageAccessForm implements ReturnFormInterface,
		Serializable {

	private static final long serialVersionUID = -1190987021766806113L;
	private Logger LOGGER = LoggerFactory
			.getLogger(ShareFilesManageAccessForm.class);
	private final static String PROPERTY_BUNDLE = "com.evtenia.ga.webclient.sharedfiles.ManageAccess";
	/**
	 * Set by shareRowClicked and read by the remove and permission actions, so a row must be
	 * clicked before they run.
	 */
	private ISharedItem selectedSharedItem = null;
	private ShareUserDataModel sharedDataModel = null;
	private SharedFileUI item = null;
	/**
	 * Id of the user viewing the page. Their own share row is excluded, and it decides which rows
	 * they may manage.
	 */
	private int userId = 0;
	private ISharedItem[] selectedSharedItems = null;
	/**
	 * Form that is refreshed and returned to once no managed rows remain.
	 */
	private ReturnFormInterface returnForm = null;

	/**
	 * Loads the rows immediately so the table model is ready on first render.
	 */
	public ShareFilesManageAccessForm(SharedFileUI item, int userId,
			ReturnFormInterface returnForm) {
		this.item = item;
		this.userId = userId;
		this.returnForm = returnForm;
		this.loadSharedRows();
	}

	public ShareFilesManageAccessForm() {
	}

	/**
	 * Resolves the share by id before loading rows. A DAOException is logged and reported to the
	 * page, leaving item unset.
	 */
	public ShareFilesManageAccessForm(int id, int userId,
			ReturnFormInterface returnForm) {
		this.userId = userId;
		this.returnForm = returnForm;

		try {
			SharedFileVO sharedFileVO = SharedFileAPI.getShareById(id);
			item = new SharedFileUI(WebClientUIUtilities.getBrowserLocale(),
					PROPERTY_BUNDLE, sharedFileVO,
					WebClientUIUtilities.getCurrentUser());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}

		this.loadSharedRows();
	}

	/**
	 * Rebuilds the model on every call from user shares and registration tokens for item's id.
	 * User rows are kept when the viewer is the owner or the sharer. Registration rows are kept
	 * when the viewer invited them or owns this.item.
	 */
	private void loadSharedRows() {

		List<SharedFileVO> usersList = null;

		try {
			usersList = SharedFileAPI.getUsersWithAccess(item.getId());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			// An empty list keeps the loop harmless, so registration rows can still be listed
			// after the user-share lookup fails.
			usersList = new ArrayList<SharedFileVO>();
		}

		List<ISharedItem> listForModel = new ArrayList<ISharedItem>();
		for (SharedFileVO sf : usersList) {
			if (sf.getUserId() != userId) {
				ShareUserUI shareUserUI = new ShareUserUI(
						WebClientUIUtilities.getBrowserLocale(), PROPERTY_BUNDLE, sf,
						userId);

				// If current user is the one who shared or added to this
				// object then they can edit or remove. Otherwise they can't.
				if (userId == sf.getOwnerID() || userId == sf.getSharedByID())
					listForModel.add((ISharedItem) shareUserUI);
			}
		}

		try {
			List<RegistrationTokenVO> regItems = SharedFileAPI
					.getRegistrationsForFile(item.getId());
			// The loop variable shadows the field item, which is why the owner check below goes
			// through this.item.
			for (RegistrationTokenVO item : regItems) {
				ShareRegistrationUI shareRegistrationUI = new ShareRegistrationUI(
						WebClientUIUtilities.getBrowserLocale(), PROPERTY_BUNDLE, item,
						userId);
				// If current user is the one who shared or added to this
				// object then they can edit or remove. If current user is the
				// owner they can also edit or remove. Otherwise they can't.
				if (item.getInvitedById() == userId
						|| this.item.getVo().getOwnerID() == userId)
					listForModel.add(shareRegistrationUI);
			}
		} catch (Exception e) {
			// Any failure while loading registrations is only logged, and the user rows already
			// collected are still shown.
			LOGGER.error("Error loading items", e);
		}

		sharedDataModel = new ShareUserDataModel(listForModel);
	}

	/**
	 * Lazily builds the model if no constructor has loaded it yet.
	 */
	public ShareUserDataModel getSharedDataModel() {
		if (sharedDataModel == null)
			this.loadSharedRows();

		return sharedDataModel;
	}

	public SharedFileUI getItem() {
		return item;
	}

	public void shareRowClicked(ActionEvent event) {
		ISharedItem sentShare = (ISharedItem) TableUtilities
				.getSelectedRowObject(event);
		// A click whose row object cannot be resolved keeps the previous selection instead of
		// clearing it.
		if (sentShare != null) {
			selectedSharedItem = sentShare;
		}
	}

	public ISharedItem getSelectedSharedItem() {
		return selectedSharedItem;
	}

	public ISharedItem[] getSelectedSharedItems() {
		return selectedSharedItems;
	}

	public void setSelectedSharedItems(ISharedItem[] selectedSharedItems) {
		this.selectedSharedItems = selectedSharedItems;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Owners open the share form by the item's path as seen by this user, and other users open it
	 * by the item itself. The form is passed through the request before returning the
	 * "shareVirtualFile" outcome.
	 */
	public String addUsers() {
		ShareVirtualFileForm shareVirtualFileForm;
		if ((item.isOwner())) {
			String fullPath = SharedFileAPI.getPath(userId, item.getId());
			shareVirtualFileForm = new ShareVirtualFileForm(fullPath, this);
		} else {
			shareVirtualFileForm = new ShareVirtualFileForm(item, this);
		}

		UIUtilities.getRequest().setAttribute("shareVirtualFileForm",
				shareVirtualFileForm);
		return "shareVirtualFile";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtenia.ga.ui.core.forms.ReturnFormInterface#refreshForm()
	 */
	public void refreshForm() {
		this.refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.evtenia.ga.ui.core.forms.ReturnFormInterface#
	 * getNavigationReturnOutcome()
	 */
	public String getNavigationReturnOutcome() {
		// Publishes this same instance in the request so the manage-access page reuses its state
		// after navigation.
		UIUtilities.getRequest().setAttribute("manageAccessForm", this);
		return "SFmanageAccess";
	}

	/**
	 * Casts the selection to ShareUserUI, so it expects a user row. Even after a failed removal it
	 * updates the menu folder "/"+name when that folder is visible, then refreshes.
	 */
	public String removeMyAccess() {
		try {
			SharedFileAPI.removeSharedAccess(
					((ShareUserUI) selectedSharedItem).getItem().getId(),
					userId);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		WebClientMenuForm menuForm = WebClientUIUtilities.getWebClientMenuForm();
		String path = ("/" + selectedSharedItem.getName());
		if (menuForm != null && menuForm.isVisible(path)) {
			List<String> paths = new ArrayList<String>();
			paths.add(path);		
			menuForm.updateFolder(new WebClientMenuUpdate(paths));
		}
		return this.refresh();

	}

	/**
	 * The display name or email and the path are captured before the revoke call, so the messages
	 * and the menu update still have them afterwards. On a DAOException it shows an error naming
	 * the user and refreshes without a path.
	 */
	public String removeUserAccess() {

		SharedFileVO file;
		RegistrationTokenVO token;
		String deletedUser = null;
		String path = null;
		try {
			if (selectedSharedItem instanceof ShareUserUI) {
				file = ((ShareUserUI) selectedSharedItem).getItem();
				int managedUserID = file.getUserId();
				deletedUser = WebUserProfileCache.getInstance().getProfile(managedUserID).getDisplayName();
				path = SharedFileAPI.getPath(WebClientUIUtilities
						.getCurrentUser().getId(), file.getId());
				SharedFileAPI.revokeShare(file);
			}
			if (selectedSharedItem instanceof ShareRegistrationUI) {
				token = ((ShareRegistrationUI) selectedSharedItem)
						.getRegistrationToken();
				deletedUser = token.getEmailAddress();
				path = SharedFileAPI.getPath(WebClientUIUtilities
						.getCurrentUser().getId(), token.getShareFolderId());
				SharedFileAPI.revokeShare(token);
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(
					getBundleString("error.remove.useraccess"), deletedUser));
			return this.refresh();
		}
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.remove.useraccess"), deletedUser));
		return this.refresh(path);
	}
	
	public String refresh() {
		return refresh(null);
	}
	
	/**
	 * Returns null, keeping the current page, while any rows remain. When the list empties with no
	 * path given, an item named "Reports" gives "/Reports". That menu entry is updated only for a
	 * folder that is visible in the menu.
	 */
	public String refresh(String path) {
		this.loadSharedRows();
		if (sharedDataModel.getRowCount() == 0) {
			if (StringUtilities.isEmpty(path))
				path = "/" + item.getName();
			WebClientMenuForm form = WebClientUIUtilities
					.getWebClientMenuForm();
			if (form != null && form.isVisible(path) && item.isFolder()) {
				form.updateFolder(new WebClientMenuUpdate(path,
						false));
			}
			ServiceFileSystemUtilities.refreshFileSystem(userId);
			returnForm.refreshForm();

			return returnForm.getNavigationReturnOutcome();
		}
		return null;
	}

	/**
	 * Maps the type of the return form to a location name, and gives null for any other form.
	 */
	public String getLocation() {
		if (this.returnForm instanceof SharedFilesForm) {
			return "sharedFiles";
		} else if (this.returnForm instanceof WebClientBasicInterfaceForm) {
			return "webClient";
		} else
			return null;
	}

	public void preparePermissionChangeDialog() {
		UpdatePermissionsForm updatePermForm = null;
		// Any selection that is not a user row is cast as a registration row. Both dialogs receive
		// the "remoteRefresh()" callback and the shared item.
		if (selectedSharedItem instanceof ShareUserUI) {
			updatePermForm = new UpdatePermissionsForm(
					((ShareUserUI) selectedSharedItem).getItem(),
					"remoteRefresh()", item);
		} else {
			updatePermForm = new UpdatePermissionsForm(
					((ShareRegistrationUI) selectedSharedItem)
							.getRegistrationToken(), "remoteRefresh()", item);
		}

		UIUtilities.getRequest().setAttribute("updatePermissionForm",
				updatePermForm);
	}

	/**
	 * Resolves the key for the browser locale. ResourceBundle.getString throws
	 * MissingResourceException when the key is absent.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle(PROPERTY_BUNDLE,
				WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

}

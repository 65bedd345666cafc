package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveClientMessages;
import com.evtenia.ga.core.godrive.GoDriveFileInfoType;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.SharedItemNotPendingException;
import com.evtenia.ga.core.godrive.exceptions.UserDiskQuotaException;
import com.evtenia.ga.data.db.godrive.GoDriveItemListWrapper;
import com.evtenia.ga.data.db.godrive.GoDriveItemUserVO;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This form is used to process events from GoDrive Shared Items page.
 *
 */
public class GoDriveSharedItemsForm extends RemoveMyAccessForm implements ReturnFormInterface, Serializable {
	private static final long serialVersionUID = 894541014738514753L;
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveSharedItemsForm.class);
	private static final String PROPERTY_BUNDLE = "com.evtenia.ga.webclient.godrive.SharedItems";
	private GoDriveDataModel itemsModel = null;
	private WebUserVO webUser = null;

	/**
	 * Main constructor
	 */
	public GoDriveSharedItemsForm() {
		// The constructor records the GoDrive page as the last visited feature, so every new
		// instance of this form updates the user's preferences.
		webUser = WebClientUIUtilities.getCurrentUser();
		WebClientUIUtilities.getPreferences().setLastVisitedFeature("/webclient/godrive/GoDrive.xhtml");
	}

	/**
	 * @see com.evtenia.ga.ui.wc.godrive.share.RemoveMyAccessForm#refresh()
	 */
	@Override
	public String refresh() {
		// Clearing the model makes the next getItemsModel call reload from the API, so the table
		// reflects the result of the last action.
		selectedItem = null;
		itemsModel = null;
		return null;
	}

	/**
	 * Get the list of shared items currently available for the web user
	 */
	public GoDriveDataModel getItemsModel() {
		// The model is built lazily and cached until refresh or setItemsModel replaces it;
		// repeated getter calls during one render do not reload.
		if (itemsModel == null) {
			loadItems();
		}

		return itemsModel;
	}

	/**
	 * Set the list of shared items currently available for the web user
	 */
	public void setItemsModel(GoDriveDataModel itemsModel) {
		this.itemsModel = itemsModel;
	}

	/**
	 * Get the selected shared item
	 */
	public GoDriveItemUI getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Set the selected shared item
	 */
	public void setSelectedItem(GoDriveItemUI selectedItem) {
		this.selectedItem = selectedItem;
	}

	/**
	 * This method is called when a row is selected inside the data table.
	 *
	 * @param event
	 *            Selection event
	 */
	public void rowClicked(ActionEvent event) {
		selectedItem = (GoDriveItemUI) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Load the list of shared items for current user
	 */
	private void loadItems() {
		// On a DAOException the page shows an empty table instead of failing; other exceptions are
		// not caught here.
		try {
			List<GoDriveItemUI> items = new ArrayList<GoDriveItemUI>();
			GoDriveItemListWrapper listWrapper = GoDriveAPI.getSharedAndLinkedItems(webUser);
			// The map starts empty so items with no pending invitations simply skip the invitation
			// count.
			Map<Integer, Integer> countMap = new HashMap<Integer, Integer>(1);
			if (listWrapper.getSharedItems().size() > 0 || listWrapper.getUnsharedLinkedItems().size() > 0) {
				if (listWrapper.getSharedItems().size() > 0) {
					// Load registration count for items with pending invitation
					// by me
					countMap = GoDriveAPI.getRegistrationCountByItem(listWrapper.getSharedItems(),
							WebClientUIUtilities.getWebUserSession().getUserId());
					for (GoDriveItemVO vo : listWrapper.getSharedItems()) {
						GetUsersWithAccessRequest getUsersWithAccessRequest = new GetUsersWithAccessRequest(
								WebClientUIUtilities.getWebUserSession(), webUser.getId(), vo.getItemId());

						List<RegistrationTokenVO> registrations = GoDriveAPI.getRegistrationsForItem(vo.getItemId());
						
						GetUsersWithAccessResponse getUsersWithAccessResponse = GoDriveAPI
								.getUsersWithAccess(getUsersWithAccessRequest);
						GoDriveItemUI item = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(),
								PROPERTY_BUNDLE, vo, webUser);
						if (vo.isFile()) {
							item.setMediaType(GoDriveFileInfoType.getInstance().getInfo(vo.getName()));
						}
						// Shared-with-me and pending-share-with-me are mutually exclusive, and
						// both need a sharedOn date; an item without one gets neither flag.
						item.setSharedWithMe(!vo.isSharePending() && vo.getSharedOn() != null);
						item.setPendingShareWithMe(vo.isSharePending() && vo.getSharedOn() != null);
						if (item.getRole().isManageAccessAllowed()) {
							// The users-with-access list includes the current user, so one is
							// subtracted: four entries give a count of three.
							item.setSharedWithUserCount(getUsersWithAccessResponse.getFileUsers().size() - 1);
						} else {
							// If I can't manage_access then add the count for
							// the users shared with by me
							int mySharedWithUsersCount = 0;
							List<GoDriveItemVO> users = getUsersWithAccessResponse
									.getFileUsers();
							// Only users this user shared with directly are counted, and the
							// user's own entry is excluded even if sharedBy matches.
							int myUserId = getUsersWithAccessRequest.getUserId();
							for (GoDriveItemVO vo1 : users) {
								GoDriveItemUserVO vo2 = vo1.getItemUser();
								if (vo2.getUserId() != myUserId && vo2.getSharedBy() == myUserId) {
									mySharedWithUsersCount++;
								}
							}
							item.setSharedWithUserCount(mySharedWithUsersCount);
						}

						// Count of pending invitations for this item
						if (countMap.containsKey(vo.getItemId())) {
							item.setSharedWithInvitationCount(countMap.get(vo.getItemId()));
						}

						// An accepted item is shared by me if nobody shared it
						// with me, if I shared it with another user, or if I
						// sent an invitation for it
						if (!vo.isSharePending()) {
							// A sharedBy of zero means nobody shared the item with this user, so
							// it counts as shared by me.
							item.setSharedByMe(vo.getSharedBy() == 0);

							if (!item.isSharedByMe()) {
								for (GoDriveItemVO vo1 : getUsersWithAccessResponse.getFileUsers()) {
									// Any access entry whose sharer is this user makes the item
									// shared by me; the first match is enough.
									if (vo1.getSharedBy() == webUser.getId()) {
										item.setSharedByMe(true);
										break;
									}
								}

								// Check whether a registration was sent by me
								if (!item.isSharedByMe()) {
									// With no direct share found, an invitation sent by this user
									// still marks the item as shared by me.
									for (RegistrationTokenVO registration : registrations) {
										if (registration.getInvitedById() == webUser.getId()) {
											item.setSharedByMe(true);
											break;
										}
									}
								}

							}
						}
						items.add(item);
					}
				}
				// Linked items that are not shared only get their media type set; none of the
				// share flags or counts are computed for them.
				if (listWrapper.getUnsharedLinkedItems().size() > 0) {
					for (GoDriveItemVO vo : listWrapper.getUnsharedLinkedItems()) {
						GoDriveItemUI item = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(),
								PROPERTY_BUNDLE, vo, webUser);
						if (vo.isFile())
							item.setMediaType(GoDriveFileInfoType.getInstance().getInfo(vo.getName()));
						items.add(item);
					}
				}
				// Sort the list by name
				Collections.sort(items, new GoDriveFileComparator("name", "ascending"));
				itemsModel = new GoDriveDataModel(items);
			} else {
				itemsModel = new GoDriveDataModel(new ArrayList<GoDriveItemUI>());
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			itemsModel = new GoDriveDataModel(new ArrayList<GoDriveItemUI>());
		}
	}

	/**
	 * Implements action for accepting the selected shared item
	 */
	public void accept() {
		try {
			GoDriveAPI.acceptSharedItem(selectedItem.getVo(), webUser.getId(),
					WebClientUIUtilities.getWebUserSession());
			String message = null;
			if (selectedItem.isWorkspace()) {
				message = getBundleString("info.folder.accepted");
			} else {
				message = getBundleString("info.file.accepted");
			}
			UIUtilities.addInfo(message);
			// The menu is refreshed only when accepting succeeds, since an accepted item can
			// change what the menu shows.
			refreshMenu();
		} catch (UserDiskQuotaException e) {
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(),
					"error.user.disk.quota.exceeded"));
		} catch (SharedItemNotPendingException e) {
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(),
					"error.shared.item.not.pending"));
		} catch (NoAccessException e) {
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(),
					"error.shared.request.no.access"));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}

		// The form is refreshed after success or failure, so the list and selection are rebuilt
		// either way.
		refresh();
	}

	/**
	 * Implements action for denying the selected shared item
	 */
	public void deny() {
		try {
			GoDriveAPI.denySharedItem(selectedItem.getVo(), webUser.getId(), WebClientUIUtilities.getWebUserSession());
			String message = null;
			if (selectedItem.isWorkspace()) {
				message = getBundleString("info.folder.denied");
			} else {
				message = getBundleString("info.file.denied");
			}
			UIUtilities.addInfo(message);
		} catch (SharedItemNotPendingException e) {
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(),
					"error.shared.item.not.pending"));
		} catch (NoAccessException e) {
			UIUtilities.addError(GoDriveClientMessages.getLocalizedString(WebClientUIUtilities.getBrowserLocale(),
					"error.shared.request.no.access"));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}

		refresh();
	}

	/**
	 * Action for removing user access on a shared item
	 */
	public void removeMyAccess() {
		// The form is refreshed whatever the result of removing access, clearing the selection.
		super.removeMyAccess(selectedItem);
		refresh();
	}

	/**
	 * Show the manage access form
	 */
	public String manageAccess() {
		WebClientAPI.manageAccess(selectedItem, this);
		// This outcome navigates to the manage access page; this form is passed along so it can be
		// returned to.
		return "manageAccess";
	}

	/**
	 * Get message from the specific bundle
	 */
	public static String getBundleString(String key) {
		// Keys are looked up in the shared items bundle; this hides the static method of the same
		// name in RemoveMyAccessForm.
		return ResourceBundle.getBundle(PROPERTY_BUNDLE, WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

	/**
	 * Prepare the Email Notifications modal dialog for the selected item.
	 */
	public void prepareNotificationsModal() {
		WebClientAPI.prepareEmailNotifications(selectedItem);
	}

	@Override
	public String getNavigationReturnOutcome() {
		// This outcome returns navigation to the shared items page.
		return "sharedItems";
	}

	@Override
	public void refreshForm() {
		refresh();
	}

	/**
	 * @see com.evtenia.ga.ui.wc.godrive.share.RemoveMyAccessForm#showTransferOwnershipSuccessMessage()
	 */
	@Override
	public boolean showTransferOwnershipSuccessMessage() {
		// This form always shows a success message after ownership is transferred.
		return true;
	}
}

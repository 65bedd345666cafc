/*
 * Gathers the other users and pending registrations that can see a drive item, and appends one
 * share row per entry to the caller's list. It first loads the item as the current user to learn
 * that user's role. It then lists everyone with access, and then the registration tokens for the
 * item. A user whose role allows managing access gets every entry; other users get only entries
 * they shared or invited themselves.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareItemUI;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareRegistrationUI;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;

import java.util.List;

public class GDGetSharedUsersInfoAction extends AbstractWebClientGoDriveAction {

	private GoDriveItemUI item = null;
	/**
	 * Caller-owned list that execute only appends to; it is never cleared here, so rows from
	 * repeated calls accumulate.
	 */
	private List<ISharedItem> sharedItems = null;

	public GDGetSharedUsersInfoAction(GoDriveItemUI item,
			List<ISharedItem> sharedItems) {
		this.item = item;
		this.sharedItems = sharedItems;
	}

	public void execute() {
		if (item == null)
			return;
		int userId = webUser.getId();
		GoDriveRoleVO rVO = null;
		try {
			// The role is looked up first because both loops test it; if this lookup throws,
			// nothing is added and successful stays false.
			GoDriveItemVO vo = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(),
					item.getItemId(), userId, false, false,
					GoDriveLockCheckType.NONE);
			rVO = GoDriveRoleCache.getInstance().getRole(vo.getRoleId());

		} catch (Exception exception) {
			LOGGER.error("Error retrieving users item", exception);
			return;
		}

		GetUsersWithAccessRequest request = new GetUsersWithAccessRequest(
				userSession, userId, item.getItemId());

		GetUsersWithAccessResponse response = GoDriveAPI
				.getUsersWithAccess(request);

		// A failed access query is not fatal: its rows are left out and the registration step
		// still runs.
		if (response.isSuccessful()) {
			for (GoDriveItemVO vo : response.getFileUsers()) {
				// The requesting user's own access record is skipped so they never appear in their
				// own share list.
				if (vo.getUserId() != userId) {
					GoDriveShareItemUI sitem = new GoDriveShareItemUI(
							WebClientUIUtilities.getBrowserLocale(), MESSAGE_BUNDLE, vo, userId);
					if (rVO.isManageAccessAllowed() || vo.getSharedBy() == userId)

						sharedItems.add(sitem);

				}
			}
		}

		try {

			for (RegistrationTokenVO vo : GoDriveAPI
					.getRegistrationsForItem(item.getItemId())) {
				GoDriveShareRegistrationUI sitem = new GoDriveShareRegistrationUI(
						WebClientUIUtilities.getBrowserLocale(), MESSAGE_BUNDLE, vo, userId);
				if (rVO.isManageAccessAllowed() || vo.getInvitedById() == userId)
				sharedItems.add(sitem);
			}
		} catch (Exception exception) {
			LOGGER.error("Error loading items", exception);
			return;
		}

		successful = true;
	}

}

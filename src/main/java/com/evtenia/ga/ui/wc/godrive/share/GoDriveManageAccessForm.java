/*
 * Backs the page that lists who can reach a GoDrive item, meaning users it is shared with and
 * pending invitations, plus its links, and lets the viewer revoke access, delete links, change
 * roles and open share or link dialogs. The constructor fills both tables through loadSharedRows
 * and loadLinkRows. Table clicks store a single row and table selection stores several rows, and
 * the action methods act on these. Each remove action ends with refreshMenu and refresh, which
 * reload both tables and navigate back to returnForm's outcome once both are empty or ownership
 * was removed. Dialog and sub-page forms reach the next view as request attributes.
 */
package com.evtenia.ga.ui.wc.godrive.share;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.comm.request.GetUsersWithAccessRequest;
import com.evtenia.ga.core.godrive.comm.request.RevokeShareAccessRequest;
import com.evtenia.ga.core.godrive.comm.response.GetUsersWithAccessResponse;
import com.evtenia.ga.core.godrive.comm.response.RevokeShareAccessResponse;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.RevokeShareAccessException;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.includes.ChangeRoleModalForm;
import com.evtenia.ga.ui.wc.godrive.includes.CreateLinkModalForm;
import com.evtenia.ga.ui.wc.links.WCLinkDataModel;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveManageAccessForm extends RemoveMyAccessForm implements ReturnFormInterface, Serializable
{
	private static final long serialVersionUID = -1190987021766806113L;
	private Logger LOGGER = LoggerFactory.getLogger(GoDriveManageAccessForm.class);
	/**
	 * Bundle base name used by getBundleString and also passed to every row UI object for its own
	 * labels.
	 */
	private static final String PROPERTY_BUNDLE = "com.evtenia.ga.webclient.godrive.ManageAccess";
	private ISharedItem selectedSharedItem = null;
	private LinkUI selectedLinkItem = null;
	private GoDriveShareDataModel sharedDataModel = null;
	private WCLinkDataModel linkDataModel = null;
	/**
	 * The user whose view of the item is loaded; their own access row is left out of the shared
	 * table.
	 */
	private int userId = 0;
	private WebUserSession userSession = null;
	private ISharedItem[] selectedSharedItems = null;
	private LinkUI[] selectedLinkItems = null;
	private ReturnFormInterface returnForm;
	
	public GoDriveManageAccessForm (GoDriveItemUI selectedItem, int userId, WebUserSession userSession, ReturnFormInterface returnForm)
	{		
		this.selectedItem = selectedItem;
		this.userId = userId;
		this.userSession = userSession;
		this.returnForm = returnForm;

		// Both tables are loaded eagerly here; the getters reload lazily only when a load left a
		// model null.
		loadSharedRows();
		
		loadLinkRows();
	}// constructor
	
	/**
	 * Builds the shared table. It first reads this user's own copy of the item to get their role,
	 * and returns without touching sharedDataModel if that fails. A user or invitation row is kept
	 * only if the role allows managing access or this user created the share. Example: user 7
	 * without manage rights sees a row shared by 7 but not one shared by 9.
	 */
	private void loadSharedRows ()
	{
		GoDriveItemVO itemVO = null;
		GoDriveRoleVO roleVO = null;
		try
		{
			itemVO = GoDriveAPI.getItemByUser(WebClientUIUtilities.getWebUserSession(), selectedItem.getItemId(), userId, false, false,
					GoDriveLockCheckType.NONE);
			// roleVO drives the row filter below, so a failure here ends the method before any row
			// is built.
			roleVO = GoDriveRoleCache.getInstance().getRole(itemVO.getRoleId());			
		}
		catch (Exception e)
		{
			LOGGER.error("Error retrieving users item", e);
			return;			
		}

		GetUsersWithAccessResponse usersWithAccessResponse = GoDriveAPI.getUsersWithAccess(new GetUsersWithAccessRequest(userSession, userId,
				selectedItem.getItemId()));
		
		List<ISharedItem> uiItems = new ArrayList<ISharedItem>();
		// An unsuccessful response leaves the user rows empty, but pending invitations are still
		// added below.
		if (usersWithAccessResponse.isSuccessful())
		{
			List<GoDriveItemVO> fileUsers = usersWithAccessResponse.getFileUsers();
			for (GoDriveItemVO vo : fileUsers)
			{					
				// Skip the viewer's own access entry.
				if (vo.getUserId() != userId)
				{
					GoDriveShareItemUI ui = new GoDriveShareItemUI(WebClientUIUtilities.getBrowserLocale(), PROPERTY_BUNDLE, vo, userId);
					if (roleVO.isManageAccessAllowed() || vo.getSharedBy() == userId)
						uiItems.add(ui);
				}
			}
		}
			
		// A failure loading invitations is only logged, and the user rows gathered so far are
		// still published.
		try
		{
			List<RegistrationTokenVO> registrations = GoDriveAPI.getRegistrationsForItem(selectedItem.getItemId());
			for (RegistrationTokenVO ui : registrations)
			{
				GoDriveShareRegistrationUI item = new GoDriveShareRegistrationUI(WebClientUIUtilities.getBrowserLocale(), PROPERTY_BUNDLE, ui, userId);
				if (roleVO.isManageAccessAllowed() || ui.getInvitedById() == userId)
					uiItems.add(item);
			}
		}
		catch (Exception e)
		{
			LOGGER.error("Error loading items", e);
		}

		// The model is replaced whole on each load, so a refresh shows revoked or added access.
		sharedDataModel = new GoDriveShareDataModel(uiItems);
	}// loadSharedRows
	
	/**
	 * Loads links for the item using the item's role id and the session user's id. On DAOException
	 * it returns early and leaves linkDataModel as it was.
	 */
	private void loadLinkRows ()
	{
		ArrayList<LinkUI> uiLinks = new ArrayList<LinkUI>();
		try
		{
			Collection<LinkVO> items = GoDriveAPI.getLinks(selectedItem.getItemId(), selectedItem.getRole().getId(), userSession.getUserId());
			for (Iterator<LinkVO> iterator = items.iterator(); iterator.hasNext();)
			{
				LinkVO vo = iterator.next();
				LinkUI ui = new LinkUI(vo, userSession.getUserId(), WebClientUIUtilities.getCurrentUser().getDomain().getSiteUrl(), PROPERTY_BUNDLE);
				uiLinks.add(ui);
			}			
		}
		catch (DAOException e)
		{
			LOGGER.error("Error loading items", e);
			return;
		}
	
		linkDataModel = new WCLinkDataModel(uiLinks);
	}// loadLinkRows
	
	public GoDriveShareDataModel getSharedDataModel ()
	{
		if (sharedDataModel == null)
			loadSharedRows();
		return sharedDataModel;
	}// getSharedDataModel
	
	public WCLinkDataModel getLinkDataModel ()
	{
		if (linkDataModel == null)
			loadLinkRows();
	
		return linkDataModel;
	}// getLinkDataModel
	
	public GoDriveItemUI getItem ()
	{
		return selectedItem;
	}// getItem
	
	/**
	 * The toolbar shows when at least one of share link, create link or shared-with-me applies.
	 */
	public boolean isToolbarRendered ()
	{
		return selectedItem.isShareLinkRendered() || selectedItem.isCreateLinkRendered() || selectedItem.isSharedWithMe();
	}// isToolbarRendered

	public boolean isCreateLinkRendered ()
	{
		return selectedItem.isCreateLinkRendered();
	}// isCreateLinkRendered

	public boolean isRenderUsers ()
	{
		// The users table needs both a share item id of 0 and the manage-access flag.
		return (
				(selectedItem.getVo().getShareItemId() == 0 && selectedItem.isManageAccessRendered())
		);
	}// isRenderUsers

	/**
	 * Remembers the clicked row for the single-row actions; a click that resolves to no row keeps
	 * the previous selection.
	 */
	public void shareRowClicked (ActionEvent event)
	{
		ISharedItem object = (ISharedItem) TableUtilities.getSelectedRowObject(event);
		if (object != null)
			selectedSharedItem = object;
	}// shareRowClicked
	
	public void linkRowClicked (ActionEvent event)
	{		
		LinkUI object = (LinkUI) TableUtilities.getSelectedRowObject(event);
		if (object != null)
			selectedLinkItem = object;
	}// linkRowClicked

	public ISharedItem getSelectedSharedItem ()
	{
		return selectedSharedItem;
	}// getSelectedSharedItem
	
	public LinkUI getSelectedLinkItem ()
	{
		return selectedLinkItem;
	}// getSelectedLinkItem

	/**
	 * Multi-row selection bound by the table and consumed by removeSelectedAccess.
	 */
	public ISharedItem[] getSelectedSharedItems ()
	{
		return selectedSharedItems;
	}// getSelectedSharedItems

	public void setSelectedSharedItems (ISharedItem[] selectedItems)
	{
		selectedSharedItems = selectedItems;
	}// setSelectedSharedItems
	
	public LinkUI[] getSelectedLinkItems ()
	{
		return selectedLinkItems;
	}// getSelectedLinkItems

	public void setSelectedLinkItems (LinkUI[] selectedItems)
	{
		selectedLinkItems = selectedItems;
	}// setSelectedLinkItems
	
	public int getUserId ()
	{
		return userId;
	}// getUserId
	
	/**
	 * Passes a new share form, with this form as its return target, to the next view through the
	 * request, then navigates to it.
	 */
	public String addUsers ()
	{
		GoDriveShareItemForm form = new GoDriveShareItemForm(selectedItem, this);
		UIUtilities.getRequest().setAttribute("goDriveShareItemForm", form);
		return "goDriveShareItem";
	}// addUsers
	
	/**
	 * ReturnFormInterface callback; refresh's navigation outcome is discarded here.
	 */
	public void refreshForm ()
	{
		refresh();
	}// refreshForm
	
	/**
	 * Outcome that child forms use to navigate back to this page.
	 */
	public String getNavigationReturnOutcome ()
	{
		return "manageAccess";
	}// getNavigationReturnOutcome
	
	public String removeMyAccess ()
	{
		// On success the user goes to the shared items list; null keeps the current page.
		if (super.removeMyAccess(selectedItem))
		{
			return "sharedItems";
		}
		return null;
	}// removeMyAccess
	
	public String removeMyOwnershipCheck ()
	{		
		// The superclass call sets ownershipRemoved; only then are the menu and parent form
		// refreshed and the parent's page returned.
		super.removeOwnershipCheck();
		if (ownershipRemoved)
		{
			this.refreshMenu();
			returnForm.refreshForm();
			return returnForm.getNavigationReturnOutcome();					
		}
		return null;
	}// removeMyOwnershipCheck
	
	/**
	 * Revokes the one clicked row, either a user's item or an invitation. The name in the message
	 * is the profile display name or the invited email. The error text depends on the exception
	 * type: NoAccessException, RevokeShareAccessException, or any other, which gets the generic
	 * message with the name.
	 */
	public String removeUserAccess ()
	{
		RevokeShareAccessRequest req = new RevokeShareAccessRequest(userSession);
		String userName = null;
		if (selectedSharedItem instanceof GoDriveShareItemUI)
		{
			GoDriveItemVO vo = ((GoDriveShareItemUI) selectedSharedItem).getItem();
			req.addItem(vo);
			int targetUserId = vo.getUserId();
			userName = WebUserProfileCache.getInstance().getProfile(targetUserId).getDisplayName();
		}
		
		if (selectedSharedItem instanceof GoDriveShareRegistrationUI)
		{
			RegistrationTokenVO vo = ((GoDriveShareRegistrationUI) selectedSharedItem).getRegistrationToken();
			req.addInvitation(vo);
			userName = vo.getEmailAddress();
		}			
		
		RevokeShareAccessResponse res = GoDriveAPI.revokeSharedAccess(req);
		if (res.isSuccessful())
		{
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.remove.useraccess"), userName));
		}			
		else if (res.getException() instanceof NoAccessException)
			UIUtilities.addError(getBundleString("error.remove.shared.access.invalid"));
		else if (res.getException() instanceof RevokeShareAccessException)
			UIUtilities.addError(getBundleString("error.remove.shared.access.ownership.invalid"));
		else
			UIUtilities.addError(MessageFormat.format(getBundleString("error.remove.useraccess"), userName));
		
		// Reload runs whether or not the revoke worked, and it may leave the page if nothing
		// remains.
		refreshMenu();	
		return refresh();
	}// removeUserAccess

	/**
	 * Revokes every selected row in one request; the success message shows the count the response
	 * reports. Here RevokeShareAccessException is not singled out and falls through to the generic
	 * unknown error.
	 */
	public String removeSelectedAccess ()
	{
		RevokeShareAccessRequest req = new RevokeShareAccessRequest(userSession);
		for (ISharedItem selectedSharedItem : selectedSharedItems)
		{			
			if (selectedSharedItem instanceof GoDriveShareItemUI)
				req.addItem(((GoDriveShareItemUI) selectedSharedItem).getItem());
			if (selectedSharedItem instanceof GoDriveShareRegistrationUI)
				req.addInvitation(((GoDriveShareRegistrationUI) selectedSharedItem).getRegistrationToken());
		}
		
		RevokeShareAccessResponse res = GoDriveAPI.revokeSharedAccess(req);
		if (res.isSuccessful())
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.remove.usersaccess"), res.getRemovedAccessFromCount()));
		else if (res.getException() instanceof NoAccessException)
			UIUtilities.addError(getBundleString("error.remove.shared.access.invalid"));
		else
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));

		refreshMenu();
		return refresh();
	}// removeSelectedAccess

	public String removeLink ()
	{
		// With no link selected, nothing is deleted and only the tables are reloaded.
		if (selectedLinkItem == null)
			return refresh();

		try
		{
			GoDriveAPI.deleteLink(WebClientUIUtilities.getWebUserSession(), selectedLinkItem.getLinkVO(), selectedItem.getVo());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.remove.link"), selectedLinkItem.getUrl()));
		}
		catch (DAOException e)
		{
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error("Error deleting GoDrive link", e);
		}

		refreshMenu();
		return refresh();
	}// removeLink

	/**
	 * Puts a change-role dialog form for the clicked row, user item or invitation, into the
	 * request. If the row is neither type, the attribute is set to null.
	 */
	public void prepareChangeRoleModal ()
	{		
		ChangeRoleModalForm form = null;
		if (selectedSharedItem instanceof GoDriveShareItemUI)
			form = new ChangeRoleModalForm(((GoDriveShareItemUI) selectedSharedItem).getItem(), "remoteRefresh()");
		if (selectedSharedItem instanceof GoDriveShareRegistrationUI)
			form = new ChangeRoleModalForm(((GoDriveShareRegistrationUI) selectedSharedItem).getRegistrationToken(), "remoteRefresh()");

		UIUtilities.getRequest().setAttribute("changeRoleModalForm", form);
	}// prepareChangeRoleModal

	/**
	 * Returns null to stay on the page, or the parent's outcome to leave. After an ownership
	 * removal it leaves without reloading. Otherwise both tables reload, and if both have zero
	 * rows, for example after the last share was revoked on an item with no links, the parent is
	 * refreshed and the user is sent back.
	 */
	public String refresh ()
	{
		if (ownershipRemoved)
			return returnForm.getNavigationReturnOutcome();
		
		loadSharedRows();
		loadLinkRows();
		if ((sharedDataModel.getRowCount() == 0) && (linkDataModel.getRowCount() == 0))
		{
			returnForm.refreshForm();
			return returnForm.getNavigationReturnOutcome();			
		}
		
		return null;
	}// refresh	
	
	public String remoteRefreshRemoveMyAccess ()
	{
		// The message names the item and selectedOwner, both held by the superclass.
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.removeowner"), selectedItem.getName(), selectedOwner.getDisplayName()));
		refreshMenu();
		returnForm.refreshForm();
		return returnForm.getNavigationReturnOutcome();			
	}// remoteRefreshRemoveMyAccess
	
	public String getLocation ()
	{
		// "sharedDocs" is returned only when this page was opened from the shared items form;
		// otherwise null.
		if (returnForm instanceof GoDriveSharedItemsForm)
		{
			return "sharedDocs";
		}
		else
			return null;
	}// getLocation

	public void prepareCreateLinkModal ()
	{		
		CreateLinkModalForm form = new CreateLinkModalForm(selectedItem, "remoteRefresh()");
		UIUtilities.getRequest().setAttribute("createLinkModalForm", form);
	}// prepareCreateLinkModal

	public static String getBundleString (String key)
	{
		// The bundle is looked up on each call with the browser locale; ResourceBundle throws
		// MissingResourceException for an unknown key.
		ResourceBundle bundle = ResourceBundle.getBundle(PROPERTY_BUNDLE, WebClientUIUtilities.getBrowserLocale());
		return bundle.getString(key);
	}// getBundleString
	
	public boolean showTransferOwnershipSuccessMessage ()
	{
		// This form never shows the transfer-ownership success message.
		return false;		
	}// showTransferOwnershipSuccessMessage
	
}// GoDriveManageAccessForm

/*
 * Backs the shared-files page for the current web user. It builds a sorted table of shared items
 * on first read and merges repeated API rows for the same item into one row. It also caches the
 * two pending-share counts. The accept, deny and remove-access actions all act on the selected
 * row, which `rowClicked` or `setSelectedItem` must set first. Each action ends with `refresh`,
 * which drops all cached state so the next getter reloads it from the API.
 */
package com.evtenia.ga.ui.wc.sharedfiles;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.sharedfiles.SharedFileComparator;
import com.evtenia.ga.ui.core.sharedfiles.SharedFileUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuUpdate;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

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
 * This class is the Shared Files
 * Controller.
 * 
 */
public class SharedFilesForm
	implements ReturnFormInterface, Serializable
{
	private static final long				serialVersionUID 				= 7059220120150297201L;
	private final static Logger				LOGGER							= LoggerFactory.getLogger(SharedFilesForm.class);
	private final static String				PROPERTY_BUNDLE					= "com.evtenia.ga.webclient.sharedfiles.SharedFiles";

	/**
	 * Set by `rowClicked`; read by `accept`, `deny`, `removeMyAccess` and `manageAccess`; cleared
	 * by `refresh`.
	 */
	private SharedFileUI 					selectedItem					= null;
	/**
	 * Null means "not loaded"; `getItemsModel` rebuilds it on demand, so setting it to null is how
	 * a reload is forced.
	 */
	private SharedFilesDataModel			itemsModel						= null;
	private WebUserVO 						webUser							= null;
	private List<WebUserProfile> 			availableOwners					= null;
	private WebUserProfile					selectedOwner					= null;
	private boolean							showRemoveOwnerDialog			= false;
	/**
	 * Null means not fetched yet; a failed fetch leaves it null so the next getter call retries.
	 */
	private Integer							pendingSharedFileCount			= null;
	private Integer							pendingSharedGoDriveFileCount	= null;
	
	/***************************************** Construction and Initialization *********************************************/
	public SharedFilesForm()
	{	
		// The user is captured once here and used by `loadItems` and the share actions, while
		// `getPendingSharedFileCount` looks the current user up again on each fetch.
		this.webUser = WebClientUIUtilities.getCurrentUser();
		WebClientUIUtilities.getPreferences().setLastVisitedFeature("/webclient/WebClient.xhtml");
	}

	/****************************************** Method Implementation ****************************************************/
	public SharedFilesDataModel getItemsModel() 
	{
		// Lazy load: the first render after construction or `refresh` runs `loadItems`, and later
		// reads reuse the model.
		if (this.itemsModel == null)
			this.loadItems();
		return this.itemsModel;
	}//END getItemsModel()
	
	public void setItemsModel(SharedFilesDataModel itemsModel) 
	{
		this.itemsModel = itemsModel;
	}
	
	public SharedFileUI getSelectedItem()
	{
		return this.selectedItem;
	}
	
	public void setSelectedItem(SharedFileUI item)
	{
		this.selectedItem = item;
	}
		
	public int getPendingSharedFileCount()
	{
		if (this.pendingSharedFileCount == null)
		{
			try
			{
				this.pendingSharedFileCount = SharedFileAPI.getPendingShareCount(WebClientUIUtilities.getCurrentUser().getId());
			}
			catch(Exception e)
			{
				LOGGER.error(e.getMessage(), e);
				// Returns 0 without caching, so a transient failure shows zero now and the call is
				// retried on the next request.
				return 0;
			}
		}
		
		return this.pendingSharedFileCount.intValue();
	}//END getPendingSharedFileCount()
	
	public int getPendingSharedGoDriveCount()
	{
		if (this.pendingSharedGoDriveFileCount == null)
		{
			try
			{
				this.pendingSharedGoDriveFileCount = GoDriveAPI.getPendingSharedCount(WebClientUIUtilities.getWebUserSession());
			}
			catch(Exception e)
			{
				LOGGER.error(e.getMessage(), e);
				// Same retry rule as the shared-file count: the failure is logged, 0 is returned,
				// and the cache field stays null.
				return 0;
			}
		}
		
		return this.pendingSharedGoDriveFileCount.intValue();
	}//END getPendingSharedGoDriveCount()
	
	public void rowClicked(ActionEvent event)
    {
        this.selectedItem = (SharedFileUI)TableUtilities.getSelectedRowObject(event);
    }//END rowClicked()

	/******************************************** Specific Methods *****************************************************/
	private void loadItems()
	{
		try
		{				
			/** Load Items **/
			List<SharedFileUI> items = new ArrayList<SharedFileUI>();
			List<SharedFileVO> sharedFiles = SharedFileAPI.getAllSharedFiles(this.webUser.getId());
			// Keyed by shared-file id so that repeated rows for one item, such as one row as
			// sharer and one as recipient, fold into a single table row.
			Map<Integer, SharedFileUI> map = new HashMap<Integer, SharedFileUI>();
			Map<Integer, Integer> sharedCountMap = new HashMap<Integer, Integer>();
						
			// With no shared files, the invitation summary is never requested and an empty model
			// is built directly.
			if (sharedFiles.size() > 0)
			{
				/** Load pending invitations summary **/
				Map<Integer, Integer> invitationSummary = SharedFileAPI.getPendingInvitationSummaryBySharedFile(sharedFiles);
												
				/** Load items **/				
				for (SharedFileVO vo : sharedFiles)
				{
					SharedFileUI item = null;
					
					// The first row for an id creates the UI item; any later row for the same id
					// only merges flags into it.
					if ((item = map.get(vo.getId())) == null)
					{
						item = new SharedFileUI(WebClientUIUtilities.getBrowserLocale(), 
												SharedFilesForm.PROPERTY_BUNDLE,
												vo, this.webUser);
						// The share is pending for this user only when the user neither owns the
						// item nor shared it, and the row is marked pending.
						item.setPendingShareWithMe(vo.getOwnerID() != this.webUser.getId() && vo.isSharePending() && vo.getSharedByID() != this.webUser.getId());
						// Shared-user counts and pending-invitation counts apply only to items
						// this user shared out.
						if (item.isSharedByMe())
						{
							item.setSharedWithCount(SharedFileAPI.getSharedUserCount(vo.getId()));
							if (invitationSummary.containsKey(vo.getId()))
								item.setSharedInvitationCount(invitationSummary.get(vo.getId()));
						}
						
						map.put(item.getId(), item);
						items.add(item);
					}
					else
					{
						// Merge example: row 1 builds the item as shared-by-me, and row 2 with the
						// same id then marks it shared-with-me too and takes that row's pending
						// flag. The reverse case adds shared-by-me and fetches the user count.
						if (item.isSharedByMe())
						{
							item.setSharedWithMe(true);
							item.setPendingShareWithMe(vo.isSharePending());
						}
						else if (item.isSharedWithMe())
						{									
							item.setSharedByMe(true);
							item.setSharedWithCount(SharedFileAPI.getSharedUserCount(vo.getId()));
						}
					}
				}
				
				/** Sort ascending **/
				Collections.sort(items, new SharedFileComparator("ascending"));								
				
				this.itemsModel =  new SharedFilesDataModel(items);
			}
			else
				this.itemsModel =  new SharedFilesDataModel(new ArrayList<SharedFileUI>());
		}
		catch(DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			this.itemsModel =  new SharedFilesDataModel(new ArrayList<SharedFileUI>());
		}
	}
	
	public void accept()
	{
		try
		{
			// Requires `selectedItem`; the item's name is passed so the accepted share can be
			// placed under that name.
			SharedFileAPI.acceptShare(this.selectedItem.getId(), this.webUser.getId(), this.selectedItem.getName());
			if (this.selectedItem.isFolder())
				UIUtilities.addInfo(SharedFilesForm.getBundleString("info.folder.accepted"));
			else
				UIUtilities.addInfo(SharedFilesForm.getBundleString("info.file.accepted"));
			
			WebClientMenuForm menuForm = WebClientUIUtilities.getWebClientMenuForm();
			// The new share appears at "/" + name, so the menu is updated only when the root is
			// currently shown.
			if (menuForm != null && menuForm.isVisible("/"))
	        {
	            WebClientMenuUpdate menuUpdate = new WebClientMenuUpdate("/" + this.selectedItem.getName());
	            menuForm.updateFolder(menuUpdate);
	        }
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
		
		// Runs whether or not the accept succeeded, so the table and counts always reload.
		this.refresh();
	}//END accept()
	
	public void deny()
	{
		try
		{
			// On success a folder/file specific message is shown; any exception becomes the
			// generic unknown-error message.
			SharedFileAPI.denyShare(this.selectedItem.getId(), this.webUser.getId());
			if (this.selectedItem.isFolder())
				UIUtilities.addInfo(SharedFilesForm.getBundleString("info.folder.denied"));
			else
				UIUtilities.addInfo(SharedFilesForm.getBundleString("info.file.denied"));
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
		
		this.refresh();
	}//END deny()
	
	public void removeMyAccess()
	{
		try
		{
			// Only `DAOException` is caught here; the menu update, refresh and info message below
			// run whether or not the removal succeeded.
			SharedFileAPI.removeSharedAccess(this.selectedItem.getId(), this.webUser.getId());
		}
		catch(DAOException e)
		{			
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}

		
		/** Update Virtual File Menu Management **/
		String resourcePath = "/" + this.selectedItem.getName();
		WebClientMenuForm menuForm = WebClientUIUtilities.getWebClientMenuForm();
        if (menuForm != null && menuForm.isVisible(resourcePath))
        {
            List<String> resourcesToUpdate = new ArrayList<String>();
            resourcesToUpdate.add(resourcePath);
            WebClientMenuUpdate menuUpdate = new WebClientMenuUpdate(resourcesToUpdate);
            menuForm.updateFolder(menuUpdate);
        }
        
        this.refresh();
        UIUtilities.addInfo(SharedFilesForm.getBundleString("info.removed"));		
	}//END removeMyAccess()
		
	public void cancelRemoveOwnership()
	{
		this.showRemoveOwnerDialog = false;
	}
	
	public String manageAccess()
	{
		// Passes this form as the return target, so the manage-access page can navigate back
		// through `getNavigationReturnOutcome` and reload through `refreshForm`.
		ShareFilesManageAccessForm form = new ShareFilesManageAccessForm(this.selectedItem, this.webUser.getId(), this);
		// The form is handed over as a request attribute, so it lives only for the request that
		// renders the "SFmanageAccess" outcome.
		UIUtilities.getRequest().setAttribute("manageAccessForm", form);
		return "SFmanageAccess";
	}
	
	public void refresh()
	{
		// Clearing these four fields makes every lazy getter rebuild on the next read.
		this.selectedItem = null;
		this.itemsModel = null;
		this.pendingSharedFileCount = null;		
		this.pendingSharedGoDriveFileCount = null;
	}//END refresh
	
	public WebUserProfile getSelectedOwner() 
	{
		return selectedOwner;
	}
	
	public void setSelectedOwner(WebUserProfile selectedOwner) 
	{
		this.selectedOwner = selectedOwner;
	}	
	
	public List<WebUserProfile> getAvailableOwners()
	{
		return this.availableOwners;
	}
	
	public boolean isShowRemoveOwnerDialog()
	{
		return this.showRemoveOwnerDialog;
	}
	/*************************************************************************************************************/
	public static String getBundleString(String key)
	{
		// The bundle is resolved for the browser locale on each call; a missing key makes
		// `getString` throw `MissingResourceException`.
		ResourceBundle bundle = ResourceBundle.getBundle(SharedFilesForm.PROPERTY_BUNDLE, WebClientUIUtilities.getBrowserLocale());
		return bundle.getString(key);
	}	

	@Override
	public String getNavigationReturnOutcome()
	{
		return ("sharedFiles");
	}
	
	@Override
	public void refreshForm()
	{
		refresh();
	}//END 
}//END

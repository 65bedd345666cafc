/*
 * Backing bean for the GoDrive trash bin view. It lets a user browse trashed items by folder,
 * delete or restore them one at a time or in bulk, and empty the whole trash. Trashed items for
 * the breadcrumb's current workspace are loaded lazily into a cached data model, sorted by the
 * user's stored trash-bin preferences. Every action calls GoDriveAPI, reports the outcome through
 * localized messages, then sets the cache and the selection to null so the next getter call
 * reloads the list.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveFileInfoType;
import com.evtenia.ga.core.godrive.comm.request.RestoreTrashedItemRequest;
import com.evtenia.ga.core.godrive.comm.response.RestoreTrashedItemResponse;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.includes.CommentsModalForm;
import com.evtenia.ga.ui.wc.godrive.includes.RevisionsModalForm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrashBinForm {
	
	private final static Logger LOGGER = LoggerFactory.getLogger(TrashBinForm.class);
   
	private GoDriveBreadcrumbs navigation=null;
	/**
	 * Cached table rows. Null means stale: getFileDataModel rebuilds it on its next call, so
	 * actions only need to null it.
	 */
	private GoDriveDataModel fileDataModel=null;
	private GoDriveItemUI selectedItem=null;
	private WebUserVO webUser=null;
	private UserSession userSession=null;
	/**
	 * Multi-row selection bound from the table. Bulk actions act on it, and every action resets it
	 * with selectedItem.
	 */
	private GoDriveItemUI[] selectedItems=null;
	private WebUserPreferences preferences=null;
	
	/**
	 * The root folder is built from an in-memory value object rather than a stored item. The last
	 * visited feature is recorded as the main GoDrive page, not the trash page.
	 */
	public TrashBinForm() {
		this.preferences = WebClientUIUtilities.getPreferences();
		this.preferences.setLastVisitedFeature("/webclient/godrive/GoDrive.xhtml");
		GoDriveItemVO workspaceVO = loadWorkspace();
		this.webUser = WebClientUIUtilities.getCurrentUser();
		
		GoDriveFolder root = new GoDriveFolder(workspaceVO, null);
		this.navigation = new GoDriveBreadcrumbs(root, WebClientUIUtilities.getBrowserLocale());
		this.userSession = WebClientUIUtilities.getWebUserSession();
	}
	
	/**
	 * Loads rows only on the first call after the cache was cleared, so repeated getter calls
	 * during one render reuse the same model.
	 */
	public GoDriveDataModel getFileDataModel(){
		if (fileDataModel==null)
			loadRows();		
		return fileDataModel;
	}
	
	public GoDriveItemUI getSelectedItem(){
		return this.selectedItem;
	}
	
	/**
	 * True when the breadcrumb's last folder id is 0.
	 */
	public boolean isSelectedParentRoot(){
		return this.navigation.getLastFolderId()==0;
	}
	
	public GoDriveBreadcrumbs getNavigation(){
		return navigation;
	}
	
	/**
	 * Requires selectedItem to be set. The cache is cleared before the API call, so the list
	 * reloads even when the delete fails.
	 */
	public String deleteFile() {
		fileDataModel = null;
		try {
			// A workspace is deleted as a folder with the user's id and a true flag, and the view
			// then moves to its parent, because the deleted folder may be the one being browsed.
			if (selectedItem.isWorkspace()==true) {
				GoDriveAPI.deleteFolder(userSession, selectedItem.getVo(), webUser.getId(), true);
				
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.folderDeleted"), selectedItem.getName()));
				navigation.navigateTo(selectedItem.getParentItemId());
			}else {
				GoDriveAPI.deleteFile(userSession, selectedItem.getVo());
				
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.fileDeleted"), selectedItem.getName()));
			}
			this.refreshMenuDiskUsage();
		}catch (NoAccessException ex){
			UIUtilities.addError(getBundleString("error.noaccess"), true);
		}catch (PermissionDeniedException ex){
			UIUtilities.addError(getBundleString("error.permission.denied"), true);
		}catch (DAOException ex){
			LOGGER.error(ex.getMessage(), ex);
		}catch (FileSystemException ex){
			LOGGER.error(ex.getMessage(), ex);
		}
		// The selection is cleared whether or not the delete succeeded.
		selectedItem=null;
		selectedItems=null;
		return null;
	}
	
	/**
	 * Refreshes the whole menu form; the method below refreshes only its disk-usage figure. Both
	 * do nothing when no menu form is available.
	 */
	private void refreshMenu() {
		GoDriveMenuForm goDriveMenuForm = WebClientUIUtilities.getGoDriveMenuForm();
		if (goDriveMenuForm != null) {
			goDriveMenuForm.refresh();
		}
	}
	
	private void refreshMenuDiskUsage() {
		GoDriveMenuForm goDriveMenuForm = WebClientUIUtilities.getGoDriveMenuForm();
		if (goDriveMenuForm != null) {
			goDriveMenuForm.refreshDiskUsage();
		}
	}
	
	/**
	 * Deletes items in selection order and stops at the first exception. The info message still
	 * shows the counts reached before that point. For example, with selection [file, folder, file]
	 * and the folder failing, it reports 1 file and 0 workspaces. On a failure the disk usage is
	 * not refreshed.
	 */
	public String deleteFiles() {
		if (this.selectedItems!=null && this.selectedItems.length!=0) {
			fileDataModel = null;
			
			int filesDeleted=0,workspacesDeleted=0;
			try {
				for (GoDriveItemUI itemUI : this.selectedItems) {
					if (itemUI.isWorkspace()) {
						GoDriveAPI.deleteFolder(userSession, itemUI.getVo(), webUser.getId(), true);
						workspacesDeleted++;
					}else {
						GoDriveAPI.deleteFile(userSession, itemUI.getVo());
						filesDeleted++;
					}
				}
				this.refreshMenuDiskUsage();
			}catch (Exception ex){
				LOGGER.error(ex.getMessage(), ex);
			}			
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.itemsDeleted"), filesDeleted, workspacesDeleted));
			this.selectedItem=null;
			this.selectedItems=null;
		}
		return null;
	}
	
	/**
	 * Failures arrive in the response object rather than as thrown exceptions, so each outcome is
	 * picked by testing the response's exception type.
	 */
	public void restoreFile() {
		
		this.fileDataModel = null;
		
		RestoreTrashedItemResponse response = GoDriveAPI.restoreTrashedItem(new RestoreTrashedItemRequest(userSession, webUser.getId(), selectedItem.getVo()));
		String message = null;
		
		if (response.isSuccessful()) {
			if (this.selectedItem.isWorkspace()==true) {
				message = getBundleString("info.folderRestored");
			}else {
				message = getBundleString("info.fileRestored");
			}
			UIUtilities.addInfo(MessageFormat.format(message, selectedItem.getName()));
			
			// The menu is refreshed only when a workspace was restored.
			if (this.selectedItem.isWorkspace()==true) {
				refreshMenu();
			}
		} else if (response.getException() instanceof FileAlreadyExistsException) {
			
			// itemAlreadyExists separates a clash on the item itself from clashes among its
			// sub-items. In the second case the exception text is passed as the second message
			// argument.
			if (response.itemAlreadyExists()) {
				if (selectedItem.isWorkspace()) {
					message = getBundleString("error.folderExists");
				} else {
					message = getBundleString("error.fileExists");
				}
				UIUtilities.addError(MessageFormat.format(message, selectedItem.getName()));
			} else {
				message = getBundleString("error.containsDuplicateSubItems");
				UIUtilities.addError(MessageFormat.format(message, selectedItem.getName(), 
						response.getException().getMessage()));
			}
			
		} else if (response.getException() instanceof PermissionDeniedException){
			UIUtilities.addError(getBundleString("error.permission.denied"));
		} else {
			if (this.selectedItem.isWorkspace()==true) {
				message = getBundleString("error.folderRestored");
			}else {
				message = getBundleString("error.fileRestored");
			}
			UIUtilities.addError(MessageFormat.format(message, this.selectedItem.getName()));
			
			// On a generic failure for a workspace, the view moves to the item's parent folder.
			if (this.selectedItem.isWorkspace()==true) {
				this.navigation.navigateTo(this.selectedItem.getParentItemId());
			}
		}
		
		this.selectedItems = null;
		this.selectedItem = null;
	}
	
	/**
	 * Does nothing when the selection is empty. The totals come from the responses, not from the
	 * selection size, so restoring one folder can add several files and folders to the counts.
	 */
	public void restoreFiles() {
		
		if (this.selectedItems==null || this.selectedItems.length==0) {
			return;
		}
		
		fileDataModel = null;
		
		RestoreTrashedItemResponse response;
		int restoredFolders=0, restoredFiles=0;
		String message = null;
		// The summary message is shown only if every item succeeded. Each failure adds its own
		// error message instead.
		boolean allSuccessful = true;
		boolean isSomeWorkspace = false;
		
		for (GoDriveItemUI itemUI : this.selectedItems) {
			
			response = GoDriveAPI.restoreTrashedItem(new RestoreTrashedItemRequest(userSession, webUser.getId(), itemUI.getVo()));
			
			if (response.isSuccessful()) {
				restoredFolders += response.getFoldersRestored();
				restoredFiles += response.getFilesRestored();
				if (itemUI.isWorkspace()) {
					isSomeWorkspace = true;
				}
			} else {
				allSuccessful = false;
				if (response.getException() instanceof FileAlreadyExistsException) {
					if (response.itemAlreadyExists()) {
						if (itemUI.isWorkspace()) {
							message = getBundleString("error.folderExists");
						} else {
							message = getBundleString("error.fileExists");
						}
						UIUtilities.addError(MessageFormat.format(message, itemUI.getName()));
					} else {
						message = getBundleString("error.containsDuplicateSubItems");
						UIUtilities.addError(MessageFormat.format(message, itemUI.getName(), response.getException().getMessage()));
						// A sub-item clash stops the loop, so later items are not attempted. The
						// other failure kinds continue with the next item.
						break;
					}
				}else {
					if (itemUI.isWorkspace()) {
						message = getBundleString("error.folderRestored");
					}else {
						message = getBundleString("error.fileRestored");
					}
					UIUtilities.addError(MessageFormat.format(message, itemUI.getName()));
				}
			}
		}
		
		if (allSuccessful==true) {
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.itemsRestored"), restoredFiles, restoredFolders));
		}
		
		// One menu refresh covers every restored workspace in the batch.
		if (isSomeWorkspace==true) {
			this.refreshMenu();
		}
		
		this.selectedItems = null;
		this.selectedItem = null;
	}
	
	/**
	 * Builds the root without a database lookup. The name comes from the bundle, and parentItemId
	 * -1 marks it as having no parent.
	 */
	private GoDriveItemVO loadWorkspace(){
		WebUserVO webUser = WebClientUIUtilities.getCurrentUser();
		GoDriveItemVO vo = new GoDriveItemVO();
		vo.setName(getBundleString("workspace.root"));
		vo.setUserId(webUser.getId());
		vo.setParentItemId(-1);
		
		return vo;
	}
	
	/**
	 * Uses the selectedItem field, which must already hold the selected row. Selecting a plain
	 * file does nothing.
	 */
	public void onFileSelect(SelectEvent event) {
		if (this.selectedItem.isWorkspace()) {
			this.navigation.goIn(this.selectedItem);
			fileDataModel = null;
		}
    }
	
	public void openDirectory() {
		this.navigation.goIn(this.selectedItem);
		this.selectedItem=null;
		this.selectedItems=null;
		fileDataModel = null;
	}
	
	public void rowClicked(ActionEvent event) {				
		this.selectedItem = (GoDriveItemUI)TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Media type is resolved from the name only for files. On a DAOException an empty model is
	 * cached, so the page shows no rows and does not retry until an action clears the cache.
	 */
	private void loadRows(){
		try {
			List<GoDriveItemVO> resultSet = GoDriveAPI.getTrash(this.navigation.getCurrentWorkspace().getId(), this.webUser.getId());
			List<GoDriveItemUI>items = new ArrayList<>();
			GoDriveItemUI item = null;
			for(GoDriveItemVO vo : resultSet){
				item = new GoDriveItemUI(WebClientUIUtilities.getBrowserLocale(), vo, this.webUser);
				if (vo.isFile())
					item.setMediaType(GoDriveFileInfoType.getInstance().getInfo(vo.getName()));
				items.add(item);
			}
			
			// Sort column and order come from the stored preferences, so the order persists across
			// reloads.
			Collections.sort(items, new GoDriveFileComparator(this.preferences.getGoDriveTrashBinSortBy(),
													          this.preferences.getGoDriveTrashBinSortOrder()));
			this.fileDataModel = new GoDriveDataModel(items);
		}catch (DAOException ex){
			LOGGER.error(ex.getMessage(), ex);
			this.fileDataModel = new GoDriveDataModel(new ArrayList<GoDriveItemUI>());
		}	
	}

	/**
	 * Only saves the new sort column and order to preferences. The cached model is not cleared, so
	 * the order is applied at the next reload.
	 */
	public void sort(SortEvent event) {
		String columnName = JSFUtilities.getSortColumn(event);
		String mode = JSFUtilities.getSortOrder(event);
		this.preferences.setGoDriveTrashBinSortBy(columnName);
		this.preferences.setGoDriveTrashBinSortOrder(mode);
	}
	
	public String navigateTo(int folderId){
		this.navigation.navigateTo(folderId);
		this.selectedItem = null;
		this.selectedItems = null;
		this.fileDataModel = null;
		return null;
	}

	/**
	 * Empties the trash for the whole user, not only the current folder, then sends the
	 * breadcrumbs to -1. State is reset only on success.
	 */
	public void emptyTrash() {
		try {
			GoDriveAPI.emptyTrash(this.userSession, this.webUser.getId());
			
			UIUtilities.addInfo(getBundleString("info.trashEmptied"));
			this.navigation.navigateTo(-1);
			this.fileDataModel = null;
			this.selectedItems = null;
			this.selectedItem = null;
			
			this.refreshMenuDiskUsage();
		}catch (NoAccessException ex){
			UIUtilities.addError(getBundleString("error.noaccess"), true);
		}catch (PermissionDeniedException ex){
			UIUtilities.addError(getBundleString("error.permission.denied"), true);
		}catch (DAOException ex){
			LOGGER.error(ex.getMessage(), ex);
		}catch (FileSystemException ex){
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
	public void refresh() {
		this.fileDataModel = null;
		this.selectedItems = null;
		this.selectedItem = null;
		this.refreshMenuDiskUsage();
	}
	
	public void prepareCommentsModal() {
		CommentsModalForm f = new CommentsModalForm(this.selectedItem.getItemId(), this.userSession, true, null);
		UIUtilities.getRequest().setAttribute("commentsModalForm", f);
	}
	
	public void prepareRevisionsModal() {
		RevisionsModalForm f = new RevisionsModalForm(this.selectedItem.getItemId(),
				(WebUserSession)this.userSession, true);
		UIUtilities.getRequest().setAttribute("revisionsModalForm", f);
	}
	
	public void showPropertiesDialog() {
		DialogUtils.showPropertiesDialog(selectedItem);
	}

	public void setSelectedItems(GoDriveItemUI[] selectedItems) {
		this.selectedItems = selectedItems;
	}
	
	public GoDriveItemUI[] getSelectedItems() {
		return this.selectedItems;
	}
	
	/**
	 * Shown only to users with full GoDrive access.
	 */
	public boolean isEmptyTrashRendered() {
		boolean isRendered = false;
		
		if (webUser.isGoDriveAccessFull()) {
			isRendered = true;
		}
		return isRendered;
	}
	
	/**
	 * Calling getFileDataModel may load the rows, so this check can trigger the trash query.
	 */
	public boolean isEmptyTrashDisabled() {
		boolean isDisabled = true;
		
		if (getFileDataModel().getRowCount() > 0) {
			isDisabled = false;
		}
		return isDisabled;
	}
	
	/**
	 * The bundle is looked up on each call with the browser locale. A missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.TrashBin", WebClientUIUtilities.getBrowserLocale()).getString(key);
	}

}

/*
 * Backs a drive search results page: it keeps the search text, plus the user and session captured
 * at construction, and builds a lazy data model from the user id and search text. Row clicks and
 * context-menu events set selectedItem, which the action methods (open, download, share, send,
 * lock, rename, delete, copy) then use, so a row must be selected first. After an action changes
 * items, refreshList drops both the model and the selection so the next getFileDataModel call
 * reloads results. Workspace changes also refresh the drive menu, and the modal preparation
 * methods leave their form objects as request attributes for the page to read.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMenuUpdate;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.includes.CommentsModalForm;
import com.evtenia.ga.ui.wc.godrive.includes.CreateLinkModalForm;
import com.evtenia.ga.ui.wc.godrive.includes.RevisionsModalForm;
import com.evtenia.ga.ui.wc.godrive.share.GoDriveShareItemForm;

import java.io.Serializable;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.PrimeFaces;
import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveSearchForm implements ReturnFormInterface, Serializable {

	private static final long serialVersionUID = -699377622802812985L;
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveSearchForm.class);
	/**
	 * Base name of the resource bundle that getBundleString resolves against the browser locale.
	 */
	private static String BUNDLE = "com.evtenia.ga.webclient.godrive.GoDrive";

	private String searchText = null;
	private GoDriveItemUI selectedItem = null;
	private WebUserVO webUser = null;
	private UserSession userSession = null;
	private GoDriveLazyDataModel fileDataModel = null;
	private GoDriveEventIssuer eventIssuer = null;
	private boolean mediaViewerEnabled = false;
	private boolean mediaViewerPreferred = false;
	/**
	 * Passed as the lock mode to lockGoDriveItem by enableLock.
	 */
	private boolean readLock = false;
	/**
	 * Holds the name being edited: prepareForRename fills it, a successful rename() sets it to
	 * null, and resetRenameForm sets it to an empty string.
	 */
	private String rename = null;
	
	public GoDriveSearchForm(String searchText) {
		super();
		this.searchText = searchText;
		this.webUser = WebClientUIUtilities.getCurrentUser();
		this.userSession = WebClientUIUtilities.getWebUserSession();
		this.eventIssuer = new GoDriveEventIssuer(userSession);
		this.mediaViewerEnabled = GoDriveSettings.getInstance().isMediaViewerEnabled();
		// mediaViewerPreferred is read only when the viewer is enabled, so it stays false whenever
		// the viewer is disabled.
		if (mediaViewerEnabled) {
			mediaViewerPreferred = GoDriveSettings.getInstance().isMediaViewerPreferred();
		}
	}

	/**
	 * @return the readLock
	 */
	public boolean isReadLock() {
		return readLock;
	}

	/**
	 * @param readLock the readLock to set
	 */
	public void setReadLock(boolean readLock) {
		this.readLock = readLock;
	}

	/**
	 * @param rename the rename to set
	 */
	public void setRename(String rename) {
		this.rename = rename;
	}
	
	/**
	 * @return the rename
	 */
	public String getRename() {
		return rename;
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public GoDriveItemUI getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(GoDriveItemUI selectedItem) {
		this.selectedItem = selectedItem;
	}

	public GoDriveLazyDataModel getFileDataModel() {
		// Built on first access and again after refreshList or search has cleared or replaced it,
		// so each rebuild uses the current searchText.
		if (fileDataModel == null)
			fileDataModel = new GoDriveLazyDataModel(webUser.getId(), searchText);
		return fileDataModel;
	}

	public void rowClicked(ActionEvent event) {
		selectedItem = (GoDriveItemUI) TableUtilities.getSelectedRowObject(event);
	}

	public String search() {
		// Replaces the model right away instead of clearing it, so the new searchText applies; the
		// null outcome keeps the same view.
		fileDataModel = new GoDriveLazyDataModel(webUser.getId(), searchText);
		return null;
	}

	public String openParentDirectory() {
		try {
			// The parent is looked up fresh with no lock check, so a parent the user cannot reach
			// raises one of the caught exceptions instead of navigating.
			GoDriveItemVO parentItem = GoDriveAPI.getItemByUser(userSession, selectedItem.getParentItemId(), webUser.getId(), false, false, GoDriveLockCheckType.NONE);
			// The main drive form is pointed at the parent and refreshed, and the search list is
			// cleared before the goDrive outcome is returned.
			UIUtilities.getSession().setAttribute("uploadToWorkspaceId", parentItem.getItemId());
			GoDriveForm goDriveForm = WebClientUIUtilities.getGoDriveForm();
			goDriveForm.getNavigation().goIn(parentItem);
			goDriveForm.refresh();
			refreshList();
			return "goDrive";
		} catch (PermissionDeniedException e) {
			LOGGER.error(e.getMessage(), e);
			// Each of the four caught failures logs the exception, shows the same generic error
			// and falls through to the null outcome.
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		} catch (GoDriveLockException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		} catch (NoAccessException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		}
		return null;
	}

	public String openDirectory() {
		// Same navigation as openParentDirectory, but it enters the selected item itself, so no
		// lookup and no exception handling are needed.
		UIUtilities.getSession().setAttribute("uploadToWorkspaceId", selectedItem.getItemId());
		GoDriveForm goDriveForm = WebClientUIUtilities.getGoDriveForm();
		goDriveForm.getNavigation().goIn(selectedItem);
		goDriveForm.refresh();
		refreshList();
		return "goDrive";
	}

	public String download() {
		// The media viewer is chosen only when it is enabled, preferred, and the file name maps to
		// a supported media type; for example, an enabled but not preferred viewer goes straight
		// to a plain download.
		if (mediaViewerEnabled && mediaViewerPreferred && GoDriveAPI.getSupportedMediaType(selectedItem.getName()) != null) {
			try {
				// Reuses a media form already in the request, if there is one, before loading the
				// workspace files and the selected file into it.
				GoDriveMediaForm goDriveMediaForm = (GoDriveMediaForm) UIUtilities.getRequest().getAttribute("goDriveMediaForm");
				if (goDriveMediaForm == null) {
					goDriveMediaForm = new GoDriveMediaForm();
				}
				goDriveMediaForm.setCurrentWorkspace(WebClientUIUtilities.getGoDriveForm().getNavigation().getCurrentWorkspace());
				goDriveMediaForm.loadMediaFiles();
				goDriveMediaForm.loadSelectedFile(selectedItem);
				goDriveMediaForm.loadCurrentFileDetails();
				UIUtilities.getRequest().setAttribute("goDriveMediaForm", goDriveMediaForm);
				return "goDriveMedia";
			}catch(DAOException e) {
				// On a DAOException the error is shown, and control falls through to the ordinary
				// download below.
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			}
		}
		WebClientAPI.downloadFile(selectedItem, eventIssuer);
		selectedItem = null;
		return null;
	}

	public String archiveDirectory() {
		WebClientAPI.archiveDirectory(selectedItem);
		selectedItem = null;
		return null;
	}

	public String shareFile() {
		// Passes this form, which implements ReturnFormInterface, to the share form along with the
		// selected item.
		GoDriveShareItemForm goDriveShareItemForm =  new GoDriveShareItemForm(selectedItem, this);
		UIUtilities.getRequest().setAttribute("goDriveShareItemForm", goDriveShareItemForm);
		return "goDriveShareItem";
	}

	@Override
	public void refreshForm() {
		refreshList();
	}

	@Override
	public String getNavigationReturnOutcome() {
		return "goDriveSearch";
	}

	public String sendItem() {
		// Without an existing session the login outcome is returned before selectedItem is
		// touched.
		if (UIUtilities.getSession(false) == null)
			return "login";

		if (WebClientAPI.sendItem(selectedItem)) {
			// After a successful send, the drive form and menu form request attributes are cleared
			// before going to compose; if the send fails, the view stays as it is.
			UIUtilities.getRequest().setAttribute("goDriveForm", null);
			UIUtilities.getRequest().setAttribute("goDriveMenuForm", null);
			return "compose";
		}
		return null;
	}

	public String deleteFile() {
		WebClientAPI.deleteGoDriveItem(selectedItem);
		// selectedItem still holds the deleted item here, because refreshList clears it only
		// afterwards.
		if (selectedItem.isWorkspace())
			refreshMenu();
		refreshList();
		return null;
	}
	
	public String enableLock() {
		WebClientAPI.lockGoDriveItem(selectedItem, readLock);
		refreshList();
		return null;
	}

	public String disableLock() {
		WebClientAPI.unlockGoDriveItem(selectedItem);
		refreshList();
		return null;
	}
	
	public void prepareRevisionsModal() {
		// The string argument is a client script name handed to the modal form, and the same kind
		// of argument is passed by the comments and link modals.
		RevisionsModalForm revisionsModalForm = new RevisionsModalForm(selectedItem.getItemId(), ((WebUserSession)userSession), false, "remoteRefresh()");
		UIUtilities.getRequest().setAttribute("revisionsModalForm", revisionsModalForm);
	}

	public void prepareCommentsModal() {
		boolean commentsMode = true;
		// commentsMode starts as true and becomes false only when the user has full drive access
		// and the item's role allows comments.
		if (webUser.isGoDriveAccessFull() && selectedItem.getRole().isCommentAllowed()) 
			commentsMode = false;
		CommentsModalForm commentsModalForm = new CommentsModalForm(selectedItem.getVo().getItemId(), userSession,  commentsMode, "remoteRefresh();");
		UIUtilities.getRequest().setAttribute("commentsModalForm", commentsModalForm);
	}
	
	public void prepareCreateLinkModal() {
		CreateLinkModalForm createLinkModalForm = new CreateLinkModalForm(selectedItem, "remoteRefresh()");
		UIUtilities.getRequest().setAttribute("createLinkModalForm", createLinkModalForm);
	}

	public String showPropertiesDialog() {
		DialogUtils.showPropertiesDialog(this.selectedItem);
		return null;
	}

	public boolean isSecureFoldersAllowed() {
		return this.webUser.isSecureFolderAllowed();
	}
	
	public void prepareForRename() {
		this.rename = this.selectedItem.getName();
	}

	public String rename() {
		// Only a successful rename clears the edited name and refreshes the list; on failure both
		// the name and the selection are kept.
		if (WebClientAPI.renameItem(selectedItem, rename)) {
			rename = null;
			if (this.selectedItem.isWorkspace()) {
				refreshMenu();
			}
			refreshList();
		}
		return null;
	}

	private void refreshList() {
		fileDataModel = null;
		selectedItem = null;
	}

	private void refreshMenu() {
		GoDriveMenuForm menuForm = WebClientUIUtilities.getGoDriveMenuForm();
		// The menu form may be absent, in which case nothing is refreshed.
		if (menuForm != null)
			menuForm.refresh();
	}

	public void copyToFileManagerDialog(ActionEvent event) {
		if (selectedItem != null) {
			DialogUtils.showCopyToFileManagerDialog(new GoDriveItemUI[] {selectedItem});
		}
	}
	
	public void fileManagerFolderSelected(SelectEvent event) {
		if (event.getObject() instanceof CopyToFileManagerResponse) {
			CopyToFileManagerResponse copyResponse = (CopyToFileManagerResponse) event.getObject();
			// A menu update is built only when the copy succeeded and the target is a directory;
			// for example, a target of "/" with the item "Docs" gives "/Docs", and a target of
			// "/a" gives "/a/Docs".
			if (WebClientAPI.copyToSecureFolders(selectedItem, copyResponse) && copyResponse.getFile().isDirectory()) {
				WebClientMenuUpdate menuUpdate = null;
				if ("/".equals(copyResponse.getFile().getPath())) {
					menuUpdate = new WebClientMenuUpdate(copyResponse.getFile().getPath() + selectedItem.getName());
				} else {
					menuUpdate = new WebClientMenuUpdate(copyResponse.getFile().getPath() + "/" + selectedItem.getName());
				}
				WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
				// The folder is updated only when the menu exists and is showing the target path.
				if (menu != null && menu.isVisible(copyResponse.getFile().getPath())) {
					menu.updateFolder(menuUpdate);
				}
			}
		}
	}
	
	public String performSingleShareAction() {
		// The share action is picked by rendering flags in this order: the create-link modal, then
		// the share page, then sending the item.
		if (selectedItem.isCreateLinkRendered()) {
			UIUtilities.resetInputs("createLinkModalForm");
			prepareCreateLinkModal();
			// In the create-link branch the modal is shown by a client script and its component is
			// re-rendered, and the method returns null to stay on the page.
			PrimeFaces.current().executeScript("PF('CreateLinkModal').show();");
			PrimeFaces.current().ajax().update(new String[] { "createLinkModal" });
		} else if (selectedItem.isShareLinkRendered()) {
			return shareFile();
		} else {
			return sendItem();
		}
		
		return null;
	}
	
	public void resetRenameForm() {
		rename = "";
		UIUtilities.resetInputs("renameForm");
	}

	public int getRowsPerPage() {
		return WebClientUIUtilities.getPreferences().getGoDriveSearchRows();
	}
	
	public void contextMenuLeftClick(ActionEvent event) {
		selectedItem = (GoDriveItemUI) TableUtilities.getSelectedRowObject(event);
		// Tells the client callback to render the context menu for the row just selected.
		UIUtilities.addCallbackParam("renderMenu", true);
    }
	
	public void contextMenuRightClick(SelectEvent event) {
		// Only a GoDriveItemUI payload changes the selection; any other object leaves selectedItem
		// as it was and sends no callback parameter.
		if (event.getObject() instanceof GoDriveItemUI) {
			selectedItem = (GoDriveItemUI) event.getObject();
			UIUtilities.addCallbackParam("renderMenu", true);
		}
    }
	
	public void reloadRows() {
		GoDriveForm goDriveForm = WebClientUIUtilities.getGoDriveForm();
		if (goDriveForm != null) {
			goDriveForm.loadRows();
		}
	}
	
	/**
	 * Obtain a String from the resources bundle
	 * @param key The bundle key
	 * @return The bundle string
	 */
	public static String getBundleString(String key) {
		// The bundle is resolved on each call, and ResourceBundle.getString throws
		// MissingResourceException for an unknown key.
		ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE, WebClientUIUtilities.getBrowserLocale());
		return resourceBundle.getString(key);
	}
	
}

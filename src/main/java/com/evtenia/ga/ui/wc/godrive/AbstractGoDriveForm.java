/*
 * Holds the per-view state of a GoDrive file browser: the breadcrumb trail, sort column and order,
 * list mode, item selection and a lazily built table model. Navigation handlers first move the
 * breadcrumb trail, then call refresh, then store the current workspace id in the HTTP session
 * under "uploadToWorkspaceId", so the id written is the folder just moved to. Sort and list-mode
 * changes are also written to the user's preferences. Subclasses supply loadRows, which
 * getFileDataModel runs when no model is set.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.godrive.share.RemoveMyAccessForm;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.data.SortEvent;

/**
 * Centralized class to handle GoDrive UI.
 */
public abstract class AbstractGoDriveForm extends RemoveMyAccessForm implements Serializable {

	private static final long serialVersionUID = 4729566793518463354L;

	protected static String BUNDLE = "com.evtenia.ga.webclient.godrive.GoDrive";

	protected UserSession userSession = null;
	protected WebUserVO webUser = null;
	protected GoDriveEventIssuer eventIssuer = null;

	protected boolean preRenderInitialized = false;
	protected GoDriveBreadcrumbs navigation = null;
	protected SortColumn sortColumn = null;
	protected SortOrder sortOrder = null;
	protected GoDriveListMode listMode = null;
	protected boolean mediaViewerEnabled = false;
	protected boolean mediaViewerPreferred = false;
	protected GoDriveDataModel fileDataModel = null;
	protected int rowCount = 0;
	protected WebUserPreferences preferences = null;
	protected GoDriveItemUI[] selectedItems = null;
	protected String selfNavigation = null;

	protected int filesUploadedSinceRefresh = 0;
	protected long lastFileListRefresh = 0;

	/**
	 * selfNavigation is the JSF outcome that openDirectory returns, so the same view is shown
	 * again after going into a folder.
	 */
	public AbstractGoDriveForm(String selfNavigation) {
		this.selfNavigation = selfNavigation;
	}

	public void listModeChanged() {
		refresh();
	}

	/**
	 * The trail is cut back to folderId, or to the root when that id is not on the trail, before
	 * the workspace id is read for the session attribute.
	 */
	public void navigateTo(int folderId) {
		navigation.navigateTo(folderId);
		refresh();
		UIUtilities.getSession(false).setAttribute(
				"uploadToWorkspaceId", navigation.getCurrentWorkspace().getId());
	}

	/**
	 * Both values come from the PrimeFaces sort event; each is parsed into its enum, and the
	 * preferences receive the enum's code rather than the raw string.
	 */
	public void sort(SortEvent evt) {
		String column = JSFUtilities.getSortColumn(evt);
		String sortOrder = JSFUtilities.getSortOrder(evt);
		// Save this so the user does not need to specify it again next time.
		this.sortColumn = SortColumn.parse(column);
		preferences.setGoDriveSortBy(this.sortColumn.getCode());
		this.sortOrder = SortOrder.parse(sortOrder);
		preferences.setGoDriveSortOrder(this.sortOrder.getCode());
	}

	public void rowClicked(ActionEvent event) {
		selectedItem = (GoDriveItemUI) TableUtilities.getSelectedRowObject(event);
	}

	/**
	 * Needs selectedItem to be set, normally by rowClicked or a context-menu handler, because goIn
	 * builds the new folder from it.
	 */
	@SuppressWarnings("unused")
	public String openDirectory() {
		navigation.goIn(selectedItem);
		refresh();
		UIUtilities.getSession(false).setAttribute(
				"uploadToWorkspaceId", navigation.getCurrentWorkspace().getId());
		return this.selfNavigation;
	}

	@SuppressWarnings("unused")
	public String archiveDirectory() {
		WebClientAPI.archiveDirectory(getSelectedItem());
		return null;
	}

	/**
	 * Nothing is archived when the multi-selection is null or empty; the null outcome keeps JSF on
	 * the current view.
	 */
	public String archiveItems() {
		if (selectedItems != null && selectedItems.length > 0) {
			WebClientAPI.archiveItems(selectedItems);
		}
		return null;
	}

	public long getMaxUploadSize() {
		GHTTPSSettings config = GHTTPSSettings.getCurrentSettings();
		return config.getMaxUploadFileSizeInBytes();
	}

	public GoDriveBreadcrumbs getNavigation() {
		return navigation;
	}

	public GoDriveListMode getListMode() {
		return listMode;
	}

	/**
	 * The choice is stored in the user's preferences as well as on this form.
	 */
	public void setListMode(GoDriveListMode listMode) {
		preferences.setGoDriveDisplay(listMode);
		this.listMode = listMode;
	}

	public boolean isMediaViewerEnabled() {
		return mediaViewerEnabled;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * On the first read this calls loadRows; if loadRows leaves the model null, null is returned
	 * and the next read tries again.
	 */
	public GoDriveDataModel getFileDataModel() {
		if (fileDataModel == null) {
			loadRows();
		}
		return fileDataModel;
	}

	public void setFileDataModel(GoDriveDataModel fileDataModel) {
		this.fileDataModel = fileDataModel;
	}

	/*
	 * Return the user selected item.
	 */
	public GoDriveItemUI getSelectedItem() {
		// A single selectedItem wins; otherwise a multi-selection counts only when it holds
		// exactly one item, so two selected items and no single item give null.
		if (selectedItem != null) {
			return selectedItem;
		}
		else {
			if (selectedItems != null && selectedItems.length == 1) {
				return selectedItems[0];
			}
		}
		return null;
	}

	public GoDriveItemUI[] getSelectedItems() {
		return this.selectedItems;
	}

	public void setSelectedItems(GoDriveItemUI[] selectedItems) {
		this.selectedItems = selectedItems;
	}

	public boolean isDownloadZipEnabled() {
		GHTTPSSettings config = GHTTPSSettings.getCurrentSettings();
		return config.isDownloadZipEnabled();
	}

	public boolean isFooterMenuActionsRendered() {
		// True only when two or more items are selected; no selection or one item gives false.
		if (selectedItems != null && selectedItems.length > 1) {
			return true;
		}
		return false;
	}

	/*
	 * Set the item the context menu was opened for and tell the client to render the menu.
	 */
	public void contextMenuLeftClick(ActionEvent event) {
		selectedItem = (GoDriveItemUI) TableUtilities.getSelectedRowObject(event);
		UIUtilities.addCallbackParam("renderMenu", true);
	}

	public void contextMenuRightClick(SelectEvent evt) {
		// instanceof is also false for null, so any selection that is not a GoDriveItemUI leaves
		// selectedItem unchanged and the menu is not requested.
		if (!(evt.getObject() instanceof GoDriveItemUI)) {
			return;
		}
		selectedItem = (GoDriveItemUI) evt.getObject();
		UIUtilities.addCallbackParam("renderMenu", true);
	}

	public abstract void loadRows();
}

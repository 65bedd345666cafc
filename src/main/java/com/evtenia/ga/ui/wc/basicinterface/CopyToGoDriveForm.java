/*
 * Backs a dialog for choosing the drive folder that items are copied into. preRenderView runs once
 * per form instance: it loads the user's root workspace, which is cached in the HTTP session,
 * starts a breadcrumb trail there, fills the table and reads from the request how many items are
 * being copied. openDirectory and navigateTo move the trail and call refresh, which clears the
 * table so that getFileDataModel reloads it lazily for the new workspace. copy closes the dialog
 * with the chosen folder as its result.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveThumbnailSize;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveFileComparator;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.GoDriveBreadcrumbs;
import com.evtenia.ga.ui.wc.godrive.GoDriveDataModel;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.license.gen2.LicenseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyToGoDriveForm implements Serializable {

    private static final long serialVersionUID = -9050801812625512287L;

    private static final Logger LOGGER = LoggerFactory.getLogger(CopyToGoDriveForm.class);

    //UI
    private GoDriveBreadcrumbs navigation = null;
    private WebUserVO webUser = null;
    private GoDriveItemUI selectedItem = null;
    private GoDriveDataModel fileDataModel = null;
    /**
     * Taken from the 'selectedItemsCount' request parameter, and stays 0 when that parameter is
     * absent.
     */
    private int itemsToCopyCount = 0;

    private List<Message> messages = null;
    private UserSession userSession = null;

    /**
     * Guards preRenderView so that initialization runs on the first render only.
     */
    private boolean preRenderInitialized = false;

    public CopyToGoDriveForm() {

    }

    public void preRenderView() {
        if (! preRenderInitialized) {
            try {
                webUser = WebClientUIUtilities.getCurrentUser();
                // userSession must be set before loadWorkspace, which passes it to GoDriveAPI when
                // the session has no cached workspace.
                userSession = WebClientUIUtilities.getWebUserSession();
                messages = new ArrayList<>();
                final GoDriveItemVO root = this.loadWorkspace();
                navigation = new GoDriveBreadcrumbs(new GoDriveFolder(root, null), WebClientUIUtilities.getBrowserLocale());
                this.loadRows();
                final Map params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();

                if (params.containsKey("selectedItemsCount")) {
                    // A non-numeric value throws NumberFormatException, which the catch below
                    // turns into a redirect to the access error page.
                    itemsToCopyCount = Integer.parseInt((String) params.get("selectedItemsCount"));
                }
            } catch(Throwable ex) {
                LOGGER.error(ex.getMessage(), ex);
                UIUtilities.sendRedirect("/webclient/godrive/AccessError.xhtml");
                return;
            } finally {
                // Set in finally, so a failed initialization is not retried on later renders of
                // the same form.
                this.preRenderInitialized = true;
            }
        }
    }

    private GoDriveItemVO loadWorkspace() throws DAOException, LicenseException {
        HttpSession s = UIUtilities.getRequest().getSession(false);
        // The root workspace is stored under 'currentWorkspace' on first lookup, so later dialogs
        // in the same session reuse it without another API call.
        GoDriveItemVO vo = (GoDriveItemVO) s.getAttribute("currentWorkspace");
        if (vo != null) {
            return vo;
        }
        WebUserVO webUser = WebClientUIUtilities.getCurrentUser();
        vo = GoDriveAPI.getRootWorkspace(userSession, webUser.getId());
        s.setAttribute("currentWorkspace", vo);
        return vo;
    }
    
    public GoDriveBreadcrumbs getNavigation() { return this.navigation; }
    public void openDirectory() {
        // Moves into the clicked row. refresh then drops the table and selection, so the new
        // workspace's contents load on the next access.
        this.navigation.goIn(this.selectedItem);
        this.refresh();
    }

    public List<Message> getMessages() { return this.messages; }

    public void close(ActionEvent event) { UIUtilities.closeDialog(event); }

    @SuppressWarnings("unchecked")
    private void loadRows() {
        try {
            List rows = GoDriveAPI.getWorkspaceForDisplay(WebClientUIUtilities.getBrowserLocale(),
                    this.navigation.getCurrentWorkspace().getId(), this.webUser.getId(), GoDriveThumbnailSize.SIZE_32.getSize(), UIUtilities.getSession());
            // Rows are shown sorted by name in ascending order, whatever order the API returns
            // them in.
            Collections.sort(rows, new GoDriveFileComparator("name", "ascending"));
            fileDataModel = new GoDriveDataModel(rows);
        } catch(DAOException | FileSystemException ex) {
            LOGGER.error(ex.getMessage(), ex);
            // On a failure the table becomes empty rather than null, and an error message is
            // queued for the page.
            fileDataModel = new GoDriveDataModel(new ArrayList<>());
            UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
        }
    }

    public void rowClicked(ActionEvent event) {
        this.selectedItem = (GoDriveItemUI) TableUtilities.getSelectedRowObject(event);
    }

    public void navigateTo(ActionEvent event) {
        Map params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
        String key = (String)params.get("navigateTo");
        // The request parameter is a breadcrumb index parsed as an int. The upload target stored
        // in the session afterwards is the workspace the trail now ends on.
        this.navigation.navigateTo(Integer.parseInt(key));
        this.refresh();
        UIUtilities.getSession(false).setAttribute("uploadToWorkspaceId", this.navigation.getCurrentWorkspace().getId());
    }

    public void refresh() {
        this.fileDataModel = null;
        this.selectedItem = null;
    }

    public GoDriveDataModel getFileDataModel() {
        if (this.fileDataModel == null) {
            this.loadRows();
        }
        return this.fileDataModel;
    }

    public void setFileDataModel(GoDriveDataModel fileDataModel) { this.fileDataModel = fileDataModel; }

    public GoDriveItemUI getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(GoDriveItemUI selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getItemsToCopyCount() {
        return this.itemsToCopyCount;
    }

    /**
     * Only a folder counts as selected; a file row chosen counts as no selection.
     */
    public boolean isFolderSelected() {
        if (this.selectedItem != null && !this.selectedItem.isFile()) {
            return true;
        }
        //No folder is selected; only the root workspace then counts as a selected folder
        if (this.navigation.getCurrentWorkspace().getParent() == null) {
            return true;
        }
        // Example: with a file row chosen inside a subfolder, neither test passes and the result
        // is false.
        return false;
    }

    public void copy(ActionEvent event) {
        GoDriveFolder selectedFolder = null;
        // With no folder selected, the copy target is the current workspace.
        if (this.selectedItem == null || this.selectedItem.isFile()) {
            selectedFolder = this.navigation.getCurrentWorkspace(); //No folder selected, so the current workspace is the target folder
        } else {
            // A selected folder row is wrapped with the current workspace as its parent, so the
            // result carries its place in the tree.
            selectedFolder = new GoDriveFolder(selectedItem.getVo(), this.navigation.getCurrentWorkspace());
        }
        // The chosen folder is returned as the dialog's result; no copying happens here.
        UIUtilities.closeDialog(selectedFolder);
    }
}

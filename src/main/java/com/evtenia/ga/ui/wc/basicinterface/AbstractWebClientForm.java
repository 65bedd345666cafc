/*
 * Holds base form state for web client file views: the current directory key, a breadcrumb trail,
 * sort settings, selections and a lazily built table model of the working directory.
 * loadFolderPath builds the trail by walking up from the working directory and hanging the chain
 * under a root folder that getRootFolder makes from the home directory. loadRows builds the table
 * model, and getWebClientFileDataModel creates it on first access. All file access goes through
 * the current user's file system from WebClientUIUtilities.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.WebClientFileComparator;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.WebClientFileDataModel;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWebClientForm implements Serializable {

    private static final long serialVersionUID = 111918695283463894L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWebClientForm.class);

    protected String cwd = null;

    //UI
    protected WebClientBreadcrumbs navigation = null;
    /**
     * sortColumn and sortOrder are handed to the comparator in loadRows, so changing them has no
     * effect until the rows are loaded again.
     */
    protected SortColumn sortColumn = null;
    protected SortOrder sortOrder = null;
    protected WebClientFile selectedFile = null;
    protected WebClientFile[] selectedFiles = null;
    protected WebClientFileDataModel fileDataModel = null;

    protected List<Message> messages = null;
    protected WebUserPreferences preferences = null;

    public AbstractWebClientForm() {
    }

    public String getCwd() {
        return cwd;
    }

    public void setCwd(String cwd) {
        this.cwd = cwd;
    }

    /**
     * The trail is rebuilt from the working directory, not from key. A null key skips everything,
     * and a non-null key is stored as cwd only after the trail is built. On a FileSystemException
     * the error is logged, and navigation and cwd keep their old values.
     */
    public void updateBreadCrumb(String key) {
        try {
            if (key != null) {
                final WebClientFolder tree = this.loadFolderPath(
                        WebClientUIUtilities.getCurrentUserFileSystem().getWorkingDirectory(), null);
                this.navigation = new WebClientBreadcrumbs(tree);
                this.cwd = key;
            }
        } catch (FileSystemException ex) {
            LOGGER.error(ex.getMessage(), ex);
        }
    }

    /**
     * Recurses up the parent chain and builds folders on the way back down. Example: for /a/b, b's
     * parent a is not '/', so a is loaded first. a's parent is '/', so a becomes a ROOT-typed
     * folder under a new root. b then becomes a FOLDER under a, giving root, a, b.
     */
    public WebClientFolder loadFolderPath(ServiceFile file, WebClientFolder parent) throws FileSystemException {
        final WebClientFolder webClientFolder;
        // Check if the parent of this folder is null
        if (file.getParentFile() != null) {
            // This folder isn't null, so check if the parent is the root.
            // Checking for '/' should be sufficient.
            if ("/".equals(file.getParentFile().getServiceFileInfo().getVirtualPath())) {
                final WebClientFolder rootWebClientFolder = this.getRootFolder();
                webClientFolder = new WebClientFolder(
                        new WebClientFile(file, true), rootWebClientFolder, WebClientFolder.Type.ROOT);
            } else {
                webClientFolder = new WebClientFolder(
                        new WebClientFile(file, true), this.loadFolderPath(file.getParentFile(), parent),
                        WebClientFolder.Type.FOLDER);
            }
        } else {
            // A file with no parent is also wrapped as a ROOT folder under the home root.
            final WebClientFolder rootWebClientFolder = this.getRootFolder();
            webClientFolder = new WebClientFolder(
                    new WebClientFile(file, true), rootWebClientFolder, WebClientFolder.Type.ROOT);
        }
        return webClientFolder;
    }

    public WebClientFolder getRootFolder() throws FileSystemException {
        final ServiceFile homeDirectory = WebClientUIUtilities.getCurrentUserFileSystem().getHomeDirectory();
        // The root shows the localized 'webclient.root' label instead of the home directory's own
        // name.
        final WebClientFile file = new WebClientFile(homeDirectory, true, AbstractWebClientForm.getLocaleString("webclient.root"));
        final WebClientFolder destRoot = new WebClientFolder(file, null, WebClientFolder.Type.ROOT);
        return destRoot;
    }

    public static String getLocaleString(String key) {
        // getBundle and getString throw MissingResourceException when the bundle or key is absent,
        // and nothing here catches it.
        final ResourceBundle rb = ResourceBundle.getBundle("com.evtenia.ga.webclient.BasicInterface", WebClientUIUtilities.getBrowserLocale());
        return rb.getString(key);
    }

    public WebClientBreadcrumbs getNavigation() {
        return navigation;
    }

    public WebClientFileDataModel getWebClientFileDataModel() {
        // When the working directory may not be listed, loadRows leaves the model untouched, so
        // this can still return null.
        if (this.fileDataModel == null) {
            this.loadRows();
        }
        return this.fileDataModel;
    }

    public void setWebClientFileDataModel(WebClientFileDataModel fileDataModel) {
        this.fileDataModel = fileDataModel;
    }

    public WebClientFile getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(WebClientFile selectedFile) {
        this.selectedFile = selectedFile;
    }

    public WebClientFile[] getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(WebClientFile[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public boolean loadRows() {
        final ServiceFileSystem currentUserFileSystem = WebClientUIUtilities.getCurrentUserFileSystem();
        ServiceFile[] serviceFiles = null;
        boolean success = true;
        // When listing is not allowed, nothing is loaded and the method still reports success.
        if (currentUserFileSystem.getWorkingDirectory().getServiceFileInfo().isListFolderAllowed()) {
            try {
                serviceFiles = currentUserFileSystem.getWorkingDirectory().listFiles();
                // A null listing is reported as an error, but the table is still replaced with an
                // empty one.
                if (serviceFiles == null) {
                    UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
                    success = false;
                    serviceFiles = new ServiceFile[0];
                }
                final List<WebClientFile> webClientFileList = new ArrayList<>(serviceFiles.length);
                for (int i = 0; i < serviceFiles.length; i++) {
                    webClientFileList.add(new WebClientFile(serviceFiles[i]));
                }
                Collections.sort(webClientFileList, new WebClientFileComparator(sortColumn, sortOrder));
                fileDataModel = new WebClientFileDataModel(webClientFileList);
            } catch (FileSystemException e) {
                // On an exception any earlier model stays in place.
                LOGGER.error(e.getMessage(), e);
                UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
                success = false;
            }
        }
        return success;
    }

    public void updateMenu() {
        WebClientMenuForm webClientMenuForm = WebClientUIUtilities.getWebClientMenuForm();
        // If there is no menu form, nothing is refreshed.
        if (webClientMenuForm != null) {
            webClientMenuForm.refresh();
        }
    }

}

/*
 * Backs a JSF file manager page. It keeps a working directory, the current row selections and the
 * text of its modal forms across requests. The table reads its rows through getFiles, which
 * rebuilds the sorted listing only when the cached model is null. Every action that changes the
 * disk or moves to another folder sets that model to null so the next render reloads it. For users
 * restricted to their home directory, paths are shown relative to restrictedRoot and converted
 * back through FileManagerUtilities. Delete actions tally results in shared counters, report them
 * and then zero them. Downloads put a request object in the session before JSFUtilities.sendFile
 * streams it.
 */
package com.evtenia.ga.ui.admin.filemanager;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.BaseFileDownloadRequest;
import com.evtenia.dpa.j2ee.DownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.WhenFilesExist;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.prefs.FileManagerPreferences;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.encfolders.EncryptedFolderCache;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.upload.FileManagerFileItem;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.core.upload.exception.FileUploadPermissionDeniedException;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.gfaces.component.fileupload.FileUploadEvent;

import ipworkszip.IPWorksZipException;
import ipworkszip.Zip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.fileupload.FileUploadException;
import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serializable because the form is kept in the session between requests, so any field added here
 * must also be serializable or transient.
 */
public class FileManagerForm implements Serializable {

    private static final long serialVersionUID = 1403684655469480277L;

    private static final Logger LOGGER = LoggerFactory.getLogger(FileManagerForm.class);

    /**
     * Holds the principal's home directory only when restricted, and null otherwise. It is the
     * base for relative and absolute path conversion and the boundary passed to every
     * authorization check.
     */
    private String restrictedRoot = null;
    /**
     * Starts true but the constructor overwrites it from the principal. While true, the
     * last-visited preference is neither read nor written.
     */
    private boolean restricted = true;
    /**
     * Assigned only in changeWorkingDirectory, which also mirrors the value into the session
     * attribute "fm_working_directory".
     */
    private BaseFile workingDirectory = null;
    // form fields
    private String navigateToDirectory = null;
    private String newFolder = null;
    /**
     * Stored as an absolute path. The setter converts from the relative form when restricted, and
     * the getter converts back for display.
     */
    String transferDestination = null;
    /**
     * Collision policy for copy and move. resetDefaults puts it back to RENAME after each action.
     */
    WhenFilesExist transferWhenFilesExist = WhenFilesExist.RENAME;
    private String changedName = null;
    /**
     * Built lazily by getDrives and rebuilt by refresh.
     */
    private List<SelectItem> drives = null;
    // folder deletions
    private int deletedDirectoriesCount = 0;
    private int deletedFilesCount = 0;
    private int unableToDeleteFileCount = 0;
    private int unableToDeleteDirectoryCount = 0;
    /**
     * Size of the last loaded listing, and 0 when the listing is empty or not yet loaded.
     */
    private int rowCount = 0;
    private boolean readOnly = false;

    /**
     * A null value means the listing is stale, and getFiles rebuilds it through loadChildren.
     */
    private FileManagerDataModel files = null;
    private FilePlus selectedFile = null;
    private FilePlus[] selectedFiles = null;

    private FileManagerPreferences preferences = null;
    private String sortColumn = null;
    private String sortOrder = null;
    /**
     * Also used by sort(Object, Object), so it must be set by loadChildren or onSort before the
     * table calls sort.
     */
    FilePlusComparator comparator = null;
    /**
     * Passed to every LocalFile and to every DomainAPI.hasAccess call, so all file access is
     * scoped to the selected domains.
     */
    private int domainIds[] = null;

    // support renewal of file list once a second max
    private int filesUploadedSinceRefresh = 0;
    /**
     * Epoch milliseconds of the last throttled refresh. At 0, the first upload always refreshes at
     * once.
     */
    private long lastFileListRefresh = 0;


    /**
     * Picks the start folder in this order: the last visited directory (unrestricted users only)
     * if it still exists and is a directory, otherwise home. For example, a stored "/data/old"
     * that was deleted falls back to the home directory. A FileSystemException while checking it
     * also falls back to home.
     */
    public FileManagerForm() {
        DefaultUserPrincipal principal = AdminClientUIUtilities.getCurrentPrincipal();
        this.restricted = principal.isRestrictedToHomeDir();
        readOnly = FileManagerUtilities.isReadOnly(principal.getFilePermissions());
        String home = principal.getHomeDirectory();
        if (restricted) {
            this.restrictedRoot = home;
        }

        this.domainIds = AdminClientUIUtilities.getSelectedDomainIds();

        this.preferences =
                AdminClientUIUtilities.getUserPreferences().getFileManagerPreferences();
        String dir = getLastVisitedDirectory();
        BaseFile directory = null;
        if (!StringUtilities.isEmpty(dir)) {
            directory = new LocalFile(domainIds, dir);
            try {
                if (!directory.exists() || !directory.isDirectory()) {
                    directory = new LocalFile(domainIds, home);
                }
            } catch (FileSystemException fse) {
                directory = new LocalFile(domainIds, home);
            }
        } else {
            directory = new LocalFile(domainIds, home);
        }
        try {
            // changeWorkingDirectory assigns the directory before checking domain access. If the
            // check fails, the error is logged and shown, but the directory stays set so the page
            // can still render.
            this.changeWorkingDirectory(directory);
        } catch (DomainAccessFileSystemException dafse) {
            LOGGER.error(dafse.getMessage(), dafse);
            UIUtilities.addError(dafse.getMessage());
        }

        // Sort settings are read after resetDefaults. The listing itself is not loaded until the
        // first getFiles call, which builds the comparator from these values.
        this.resetDefaults();
        this.sortColumn = preferences.getSortColumnElement();
        this.sortOrder = preferences.getSortOrderElement();
    }

    /**
     * Loads the sorted listing of the working directory.
     */
    private void loadChildren() {
        // Zeroed first so that a null listing leaves isDirectoryEmpty reporting true.
        this.rowCount = 0;
        List<FilePlus> children = null;
        try {
            BaseFile[] files = this.workingDirectory.listFiles();
            // A directory that returns no listing becomes an empty model. It returns before
            // sorting, so the comparator is not rebuilt on this path.
            if (files == null) {
                children = new ArrayList<FilePlus>(0);
                this.files = new FileManagerDataModel(children);
                return;
            }
            children = new ArrayList<FilePlus>(files.length);
            for (BaseFile file : files) {
                FilePlus fileToAdd = new FilePlus(domainIds, file);
                children.add(fileToAdd);
            }
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            children = new ArrayList<FilePlus>(0);
            return;
        }

        // The comparator is rebuilt on every load from the current sortColumn and sortOrder, so
        // the chosen order survives each reload after an action.
        comparator = new FilePlusComparator(sortColumn, sortOrder);
        Collections.sort(children, comparator);

        this.files = new FileManagerDataModel(children);
        rowCount = children.size();
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * Only stores the typed path. navigateTo resolves it, and changeDrive reuses it for the
     * selected drive.
     */
    public void setRelativeWorkingDirectory(String navigateToDirectory) {
        this.navigateToDirectory = navigateToDirectory;
    }

    /**
     * For a restricted user, the working path is turned into a path relative to restrictedRoot, so
     * the home directory's absolute location is not shown. Unrestricted users see the full path.
     */
    public String getRelativeWorkingDirectory() {
        if (restricted) {
            return FileManagerUtilities.getRelativePath(this.domainIds,
                    restrictedRoot, workingDirectory.getPath(), restricted);
        } else
            return workingDirectory.getPath();
    }

    public void setNewFolder(String newFolder) {
        this.newFolder = newFolder;
    }

    public String getNewFolder() {
        return newFolder;
    }

    /**
     * Converts a restricted user's relative entry to an absolute path under restrictedRoot before
     * storing it, so copy and move always receive absolute destinations.
     */
    public void setTransferDestination(String transferDestination) {
        if (restricted) {
            this.transferDestination = FileManagerUtilities.getAbsolutePath(this.restrictedRoot,
                    transferDestination, restricted);
        } else {
            this.transferDestination = transferDestination;
        }
    }

    public String getTransferDestination() {
        if (restricted) {
            return FileManagerUtilities.getRelativePath(this.domainIds,
                    this.restrictedRoot, this.transferDestination,
                    this.restricted);
        }
        return this.transferDestination;
    }

    public void setTransferWhenFilesExist(String transferWhenFilesExist) {
        this.transferWhenFilesExist = WhenFilesExist.parse(transferWhenFilesExist);
    }

    public String getTransferWhenFilesExist() {
        return this.transferWhenFilesExist.getLabel();
    }

    public void setChangedName(String changedName) {
        this.changedName = changedName;
    }

    public String getChangedName() {
        return changedName;
    }

    /**
     * Lazy: the first call builds the list from the file system roots, and later calls reuse it
     * until refresh rebuilds it.
     */
    public List<SelectItem> getDrives() {
        if (drives == null)
            loadDrives();
        return drives;
    }

    /**
     * For restricted users, the root is the home directory, compared by exact string equality with
     * the working path. Any difference in spelling, such as a trailing separator, reports false.
     * Unrestricted users are at the root when there is no parent. A lookup failure is treated as
     * being at the root.
     */
    public boolean isRootDirectory() {
        if (restricted) {
            return restrictedRoot.equals(workingDirectory.getPath());
        }
        try {
            return workingDirectory.getParentFile() == null;
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            return true;
        }
    }

    /**
     * True whenever the last load found no rows, including a listing that came back null.
     */
    public boolean isDirectoryEmpty() {
        return (rowCount <= 0);
    }

    public boolean isRestricted() {
        return this.restricted;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Navigation Methods
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Returns the last visited path from user preferences, or null when restricted
     */
    private String getLastVisitedDirectory() {
        // Restricted users always start at home, so no stored path is consulted.
        if (restricted) return null;
        return preferences.getPathElement();
    }

    /**
     * Sets the path element in user preference
     */
    private void setLastVisitedDirectory(String directory) {
        // Not persisted for restricted users, matching getLastVisitedDirectory, which never reads
        // it for them.
        if (restricted) return;
        preferences.setPathElement(directory);
    }

    /**
     * Moves to the parent directory. For restricted users, the parent must pass authorization
     * against restrictedRoot. A refusal shows the same "no parent" message as the file system root
     * does.
     */
    public void upDirectory() {
        try {
            BaseFile parent = this.workingDirectory.getParentFile();
            // Cleared before the move so the next render lists the new directory rather than the
            // old cached rows.
            this.files = null;
            if (parent == null) {
                UIUtilities.addError(getBundleString("error.noParent"));
            } else {
                if (restricted) {
                    boolean canNavigate = FileManagerUtilities.validateDirectoryAuthorization(
                            this.domainIds, this.restrictedRoot, parent, restricted);
                    if (!canNavigate)
                        UIUtilities.addError(getBundleString("error.noParent"));
                    else
                        changeWorkingDirectory(parent);
                } else {
                    changeWorkingDirectory(parent);
                    resetDefaults();
                }
            }
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            UIUtilities.addError(fse.getMessage());
        }
    }

    /**
     * Returns to the principal's home directory, read fresh from the current principal rather than
     * from restrictedRoot.
     */
    public void goHome() {
        this.files = null;
        File homeFile = null;
        String homeDir = AdminClientUIUtilities.getCurrentPrincipal().getHomeDirectory();
        homeFile = new File(homeDir);
        BaseFile home = null;
        try {
            // The canonical form resolves "." and ".." segments and links, as
            // java.io.File.getCanonicalFile does, before the path becomes the working directory.
            this.changeWorkingDirectory(new LocalFile(domainIds, homeFile.getCanonicalFile()));
        } catch (IOException ioe) {
            home = new LocalFile(domainIds, homeFile);
        } catch (DomainAccessFileSystemException dafse) {
            LOGGER.error(dafse.getMessage(), dafse);
            UIUtilities.addError(dafse.getMessage());
        }
        resetDefaults();
    }

    /**
     * Opens the selected row's directory and clears both selections, since they refer to rows of
     * the previous listing. It returns "fileManager" on success and null to stay on the page after
     * an error.
     */
    public String downDirectory() {
        this.files = null;
        try {
            BaseFile file = selectedFile.getFile();
            this.changeWorkingDirectory(file);
            selectedFiles = null;
            selectedFile = null;
            return "fileManager";
        } catch (FileSystemException fse) {
            UIUtilities.addError(fse);
        }
        return null;
    }

    /**
     * To support multiple uploads, the file listing should not be refreshed
     * until some arbitrarily determined period of time has passed
     */
    public synchronized void refreshFileListing() {
        if (this.filesUploadedSinceRefresh == 0) {
            return;
        }
        if (System.currentTimeMillis() - this.lastFileListRefresh > 1000) {
            // The "files" inputs are reset together with the model and both selections, so no
            // selection points at a row that the reload removes.
            UIUtilities.resetInputs("files");
            this.files = null;
            this.selectedFile = null;
            this.selectedFiles = null;
            this.filesUploadedSinceRefresh = 0;
            this.lastFileListRefresh = System.currentTimeMillis();
        }
    }

    /**
     * Reports each uploaded file under its unique upload id, so the message attaches to that
     * file's entry in the upload component.
     */
    public void handleFileUpload(FileUploadEvent event) {
        DefaultUploadedFile uploadedFile = event.getUploadedFile();
        FileManagerFileItem item = (FileManagerFileItem) uploadedFile.getFileItem();
        String id = uploadedFile.getUniqueFileUploadId();
        if (event.isSuccessful()) {
            // Counted before the status switch so that refreshFileListing, called at the end, sees
            // at least one pending upload.
            this.filesUploadedSinceRefresh++;
            FileManagerFileItem.WFEStatus status = item.getWfeStatus();
            // The status records what the collision policy did to an existing file of the same
            // name. Every status except NONE is shown as a warning.
            switch (status) {
                case OVERWRITTEN:
                    UIUtilities.addFileUploadWarn(id, getBundleString("warn.overwritten"));
                    break;
                case RENAMED:
                    UIUtilities.addFileUploadWarn(id, getBundleString("warn.renamed"));
                    break;
                case SKIPPED:
                    UIUtilities.addFileUploadWarn(id, getBundleString("warn.skipped"));
                    break;
                case NONE:
                    UIUtilities.addFileUploadInfo(id, getBundleString("info.success"));
                    break;
            }
            this.refreshFileListing();
        } else {
            String msg = null;
            // Failures are matched from most to least specific. The two application exceptions get
            // localized text, and anything else shows the exception's own message.
            if (event.getException() instanceof FileAlreadyExistsException) {
                msg = MessageFormat.format(getBundleString("error.fileAlreadyExists"), uploadedFile.getFileName());
            } else if (event.getException() instanceof FileUploadPermissionDeniedException) {
                msg = getBundleString("error.permissionDenied");
            } else if (event.getException() instanceof FileUploadException) {
                msg = event.getException().getMessage();
                try {
                    // After a FileUploadException, any file the failed upload left at its target
                    // is deleted before the listing is refreshed. Errors during this cleanup are
                    // only logged.
                    BaseFile dtoFile = item.getFile();
                    if (dtoFile.exists())
                        dtoFile.delete();
                    this.filesUploadedSinceRefresh--;
                    this.refreshFileListing();
                } catch (Exception e) {
                    LOGGER.error(e.getMessage(), e);
                }
            } else {
                msg = event.getException().getMessage();
            }
            UIUtilities.addFileUploadError(id, msg);
        }
    }

    /**
     * Goes to the typed path, which is first made absolute under restrictedRoot for restricted
     * users. The path may resolve to a local or a network location.
     */
    public void navigateTo() {
        this.files = null;
        try {
            String theDir = null;
            if (restricted) {
                theDir = FileManagerUtilities.getAbsolutePath(this.restrictedRoot, navigateToDirectory, restricted);
            } else {
                theDir = navigateToDirectory;
            }
            BaseFile file = FileSystemUtilities.resolveLocalOrNetworkFile(this.domainIds, theDir);
            boolean canNavigate = true;
            if (restricted) {
                canNavigate = FileManagerUtilities.validateDirectoryAuthorization(
                        this.domainIds, this.restrictedRoot, file, restricted);
            }
            // A missing path, a file that is not a directory and a path refused by authorization
            // all give the same "does not exist" message, so the reply does not tell these cases
            // apart.
            if (!file.exists() || !file.isDirectory() || !canNavigate) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryDoesNotExist"), navigateToDirectory));
            } else if (file instanceof LocalFile && !((LocalFile) file).isAbsolute()) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidDestination"), navigateToDirectory));
            } else {
                this.changeWorkingDirectory(file);
                resetDefaults();
            }

        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            UIUtilities.addError(fse.getMessage());
        }
    }

    /**
     * Used to reset the form in the new folder modal
     */
    public void resetNewFolderForm(ActionEvent actionEvent) {
        // Clears both the component state of the modal's inputs and the bound field, so reopening
        // the dialog shows an empty name.
        UIUtilities.resetInputs("newFolderForm");
        this.newFolder = null;
    }

    /**
     * Creates a new folder in the current working directory.
     */
    public void createFolder() {
        // The name is resolved against the working directory. The existence check comes first, so
        // a taken name reports "already exists" even when the user could not have created it.
        try {
            BaseFile temp = this.workingDirectory.resolve(this.newFolder);
            if (temp.exists()) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.directoryAlreadyExists"), newFolder), true);
            } else {
                // make sure the current user has permission to create the
                // directory
                if (restricted && !FileManagerUtilities.validateDirectoryAuthorization(
                        this.domainIds, this.restrictedRoot, temp, restricted)) {
                    UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidFolderName"), newFolder), true);
                } else {
                    boolean created = temp.mkdir();
                    if (created) {
                        UIUtilities.addInfo(MessageFormat.format(getBundleString("info.folderWasCreated"), newFolder));
                    } else {
                        UIUtilities.addError(MessageFormat.format(getBundleString("error.folderWasNotCreated"), newFolder), true);
                    }
                    // The form is reset and the listing invalidated whether or not mkdir
                    // succeeded.
                    this.resetDefaults();
                    this.files = null;
                }
            }
        } catch (FileSystemException e) {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
        }
    }

    /**
     * The drive drop-down is bound to navigateToDirectory, so changing drives is an ordinary
     * navigation to the chosen root.
     */
    public void changeDrive(AjaxBehaviorEvent event) {
        this.navigateTo();
    }

    /**
     * Keeps only the file system roots the selected domains may reach. DomainAPI.hasAccess signals
     * refusal by throwing, so a caught exception means that root is left out. A null from
     * listRoots yields an empty list.
     */
    private void loadDrives() {
        File[] driveFiles = File.listRoots();
        this.drives = new ArrayList<SelectItem>();
        if (driveFiles == null) return;
        for (File root : driveFiles) {
            try {
                DomainAPI.hasAccess(this.domainIds, root.getPath());
                SelectItem item = new SelectItem(root.getPath());
                this.drives.add(item);
            } catch (DomainAccessFileSystemException dafse) {
                // do nothing
            }
        }
    }

    /**
     * Delete the selected files
     */
    public String deleteFiles() {
        this.files = null;
        if ((this.selectedFiles == null) || (this.selectedFiles.length < 1)) {
            UIUtilities.addError(getBundleString("error.noFilesSelected"));
            return null;
        }
        try {
            for (FilePlus selectedFile : selectedFiles) {
                BaseFile dto = selectedFile.getFile();
                if (dto.isDirectory()) {
                    this.deleteDirectory(dto);
                } else {
                    if (dto.delete())
                        this.deletedFilesCount += 1;
                    else
                        unableToDeleteFileCount += 1;
                }
            }
            this.resetDefaults();
            // The files-deleted message is always shown, even for a count of 0. The other three
            // appear only when their count is positive.
            UIUtilities.addInfo(
                    MessageFormat.format(getBundleString("info.filesDeleted"), deletedFilesCount));
            if (deletedDirectoriesCount > 0)
                UIUtilities.addInfo(
                        MessageFormat.format(getBundleString("info.directoriesDeleted"), deletedDirectoriesCount));
            if (unableToDeleteFileCount > 0)
                UIUtilities.addError(
                        MessageFormat.format(getBundleString("error.filesNotDeleted"), unableToDeleteFileCount));
            if (unableToDeleteDirectoryCount > 0)
                UIUtilities.addError(
                        MessageFormat.format(getBundleString("error.directoriesNotDeleted"), unableToDeleteDirectoryCount));
            // Zeroed after reporting so the next delete action starts its tallies from nothing.
            this.deletedFilesCount = 0;
            this.deletedDirectoriesCount = 0;
            this.unableToDeleteDirectoryCount = 0;
            this.unableToDeleteFileCount = 0;
            return "fileManager";
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            UIUtilities.addError(fse.getMessage());
            return null;
        }
    }

    /**
     * Deletes the currently selected file.
     */
    public String deleteFile() {
        // Deletes the single selected row and reports with the same counters and messages as
        // deleteFiles.
        this.files = null;
        try {
            BaseFile file = selectedFile.getFile();
            // resetDefaults clears selectedFile, so the file is read from the selection before the
            // reset and not after it.
            resetDefaults();
            if (file.isDirectory()) {
                this.deleteDirectory(file);
            } else {
                if (file.delete())
                    this.deletedFilesCount += 1;
                else
                    unableToDeleteFileCount += 1;
            }
            UIUtilities.addInfo(
                    MessageFormat.format(getBundleString("info.filesDeleted"), deletedFilesCount));
            if (deletedDirectoriesCount > 0)
                UIUtilities.addInfo(
                        MessageFormat.format(getBundleString("info.directoriesDeleted"), deletedDirectoriesCount));
            if (unableToDeleteFileCount > 0)
                UIUtilities.addError(
                        MessageFormat.format(getBundleString("error.filesNotDeleted"), unableToDeleteFileCount));
            if (unableToDeleteDirectoryCount > 0)
                UIUtilities.addError(
                        MessageFormat.format(getBundleString("error.directoriesNotDeleted"), unableToDeleteDirectoryCount));
            this.deletedFilesCount = 0;
            this.deletedDirectoriesCount = 0;
            this.unableToDeleteDirectoryCount = 0;
            this.unableToDeleteFileCount = 0;
            return "fileManager";
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            UIUtilities.addError(fse.getMessage());
        }
        return null;
    }


    /**
     * Depth-first removal: each directory's contents go before the directory itself, because a
     * non-empty directory cannot be removed. Example: A holds file f and folder B with file g. If
     * B is listed first, g is deleted (files 1), then B (dirs 1), then f (files 2), then A (dirs
     * 2).
     */
    private void deleteDirectory(BaseFile file) throws FileSystemException {
        // A directory that cannot be listed has no children to visit; the delete below is still
        // attempted and its outcome is counted.
        BaseFile[] children = file.listFiles();
        if (children == null) {
            children = new BaseFile[0];
        }
        for (BaseFile child : children) {
            if (child.isDirectory()) {
                deleteDirectory(child);
            } else {
                if (child.delete()) {
                    this.deletedFilesCount += 1;
                } else {
                    this.unableToDeleteFileCount += 1;
                }
            }
        }

        if (file.delete()) {
            this.deletedDirectoriesCount += 1;
        } else {
            this.unableToDeleteDirectoryCount += 1;
        }
    }

    /**
     * Checks domain access for the current directory, reporting a refusal, and rebuilds the drive
     * list. The listing itself reloads lazily on the next getFiles because the model was set to
     * null.
     */
    public void refresh() {
        this.files = null;
        try {
            DomainAPI.hasAccess(this.domainIds, this.workingDirectory.getAbsolutePath());
        } catch (DomainAccessFileSystemException daee) {
            LOGGER.error(daee.getMessage(), daee);
            UIUtilities.addError(daee.getMessage());
        }
        this.loadDrives();
    }

    /**
     * Selects the clicked row and fills the rename field with its current name. The rename form's
     * inputs are reset so the new value shows instead of stale submitted text.
     */
    public void rowClicked(ActionEvent evt) {
        selectedFile = (FilePlus) TableUtilities.getSelectedRowObject(evt);
        if (selectedFile != null) {
            this.changedName = selectedFile.getName();
        }
        UIUtilities.resetInputs("renameForm");
    }

    /**
     * Streams the selected file as it is. Encryption information is looked up for the file's
     * parent folder so that sendFile can serve the content of an encrypted folder.
     */
    public void download() {
        try {
            BaseFile dtoFile = this.selectedFile.getFile();
            // A file that is missing or unreadable gets a message naming it, and no download
            // request is stored.
            if (!dtoFile.exists() || !dtoFile.canRead()) {
                UIUtilities.addError(
                        MessageFormat.format(getBundleString("error.fileInaccessable"), dtoFile.getName()));
                return;
            }

            DownloadRequest downloadRequest = new BaseFileDownloadRequest(
                    dtoFile);
            downloadRequest.setEncryptionInfo(EncryptedFolderCache.getInstance()
                    .getEncryptionInfo(dtoFile.getParentFile()));
            // The request must be in the session before sendFile is called, because it is read
            // from the session key DOWNLOAD_REQUEST.
            UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),
                    downloadRequest);
            JSFUtilities.sendFile();
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            UIUtilities.addError(fse.getMessage());
        } catch (Throwable t) {
            UIUtilities.addError(t);
            LOGGER.error(t.getMessage(), t);
        }
    }


    /**
     * Zips all selected rows, recursing into directories through attachFiles. The archive is named
     * by the current date, for example documents_20240131.zip built from the pattern yyyyMMdd. Any
     * failure resets the zip and shows the error message.
     */
    public String downloadSelected() {
        List<BaseFile> deletes = new ArrayList<BaseFile>(10);
        Zip z = null;
        try {
            z = ZipUtilities.createZip();
            for (int i = 0; i < this.selectedFiles.length; i++) {
                FilePlus selectedFile = selectedFiles[i];
                deletes.addAll(attachFiles(z, selectedFile.getFile(), null));
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String filename = "documents_"
                    + dateFormat.format(Long.valueOf(System.currentTimeMillis()))
                    + ".zip";
            ZipDownloadRequest downloadRequest = new ZipDownloadRequest(z,
                    filename, null);
            UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), downloadRequest);
            JSFUtilities.sendFile();
        } catch (Exception ioe) {
            ZipUtilities.resetZip(z);
            LOGGER.error(ioe.getMessage(), ioe);
            UIUtilities.addError(ioe.getMessage());
        }
        return null;
    }

    /**
     * Zips the contents of the selected directory without the directory itself as a top-level
     * entry, so entry names start at its children. The archive takes the directory's name plus
     * ".zip".
     */
    public String downloadDirectory() {
        List<BaseFile> deletes = new ArrayList<BaseFile>(10);
        Zip z = null;
        try {
            z = ZipUtilities.createZip();
            BaseFile file = this.selectedFile.getFile();
            BaseFile[] children = file.listFiles();
            for (BaseFile child : children) {
                deletes.addAll(attachFiles(z, child, null));
            }
            ZipDownloadRequest downloadRequest = new ZipDownloadRequest(z,
                    this.selectedFile.getName() + ".zip", null);
            UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), downloadRequest);

            JSFUtilities.sendFile();
        } catch (Exception ioe) {
            ZipUtilities.resetZip(z);
            LOGGER.error(ioe.getMessage(), ioe);
            UIUtilities.addError(ioe.getMessage());
        }
        return null;
    }

    /**
     * Adds a file or a whole tree to the zip and returns the plain files that were added. Entry
     * names join parentName and the file name with the file's own separator. Example: folder
     * "reports" holding "q1.txt", with no parent name, gives entry "reports" + separator +
     * "q1.txt".
     */
    private List<BaseFile> attachFiles(Zip z, BaseFile dtoFile, String parentName)
            throws FileSystemException, FileNotFoundException, IOException, IPWorksZipException {
        List<BaseFile> deletes = new ArrayList<BaseFile>(20);
        if (dtoFile.isDirectory()) {
            String zipName = dtoFile.getName();
            if (!StringUtilities.isEmpty(parentName)) {
                zipName = parentName + dtoFile.getSeparator() + dtoFile.getName();
            }

            BaseFile[] children = dtoFile.listFiles();
            // A directory with no children still appears in the archive as an empty folder entry,
            // so the tree's shape is kept.
            if (children.length > 0) {
                for (BaseFile child : children) {
                    deletes.addAll(attachFiles(z, child, zipName));
                }
            } else {
                ZipUtilities.addEmptyFolder(z, zipName);
            }
        } else {
            // Files that are missing or unreadable are left out of the archive without any
            // message.
            if (dtoFile.exists() && dtoFile.canRead()) {
                InputStreamOptions options = new InputStreamOptions();
                // Each file's own encryption information is used when opening its stream, so the
                // archive receives the readable content. The last-modified time and size are
                // carried into the entry.
                options.setEncryptionInfo(EncryptedFolderCache.getInstance()
                        .getEncryptionInfo(dtoFile));
                String zipName = dtoFile.getName();
                if (!StringUtilities.isEmpty(parentName)) {
                    zipName = parentName + dtoFile.getSeparator() + dtoFile.getName();
                }
                ZipUtilities.addFile(z,
                        new BufferedInputStream(dtoFile.getInputStream(options)),
                        zipName, dtoFile.getLastModifiedMillis(), dtoFile.getSize());
                deletes.add(dtoFile);
            }
        }
        return deletes;
    }

    /**
     * Pre-fills the copy/move destination with the absolute working path. The getter shows it
     * relative to restrictedRoot for restricted users.
     */
    public void loadSelectedRows() {
        this.transferDestination = this.workingDirectory.getPath();
    }

    /////////////
    // Command Methods
    public String copy() {
        if (!StringUtilities.isEmpty(this.transferDestination)) {
            if (!ResourcePathUtilities.validateFilePath(
                    "transferDestination", this.transferDestination)) {
                UIUtilities.addError(
                        MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
                                AdminClientUIUtilities.getCurrentLanguage()), this.transferDestination));
                this.resetDefaults();
                return null;
            }
        }

        // FileTransfer is given the destination, policy and selection before resetDefaults runs.
        // The reset nulls these fields, so this order must be kept.
        FileTransfer transfer = new FileTransfer(this.domainIds);
        transfer.setRestrictedRoot(this.restrictedRoot);
        transfer.setMove(false);
        transfer.setRestricted(restricted);
        transfer.setDestination(transferDestination);
        transfer.setWhenFilesExist(transferWhenFilesExist);
        transfer.setSelectedFiles(selectedFiles);
        transfer.setAllowEncryption(true);
        resetDefaults();
        files = null;

        try {
            transfer.transfer(AdminClientUIUtilities.getCurrentLanguage());

            int copyCount = transfer.getTransferCount();
            int skipped = transfer.getSkipCount();
            int overwrites = transfer.getOverwriteCount();
            int renames = transfer.getRenameCount();
            String msg = null;
            // Skip, overwrite and rename counts are each shown as a warning only when positive.
            // The copied count is always shown.
            if (skipped > 0) {
                msg = getBundleString("warn.filesSkipped");
                msg = MessageFormat.format(msg,
                        Integer.valueOf(skipped));
                UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
            }

            if (overwrites > 0) {
                msg = getBundleString("warn.filesOverwritten");
                msg = MessageFormat.format(msg,
                        Integer.valueOf(overwrites));
                UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
            }

            if (renames > 0) {
                msg = getBundleString("warn.filesRenamed");
                msg = MessageFormat.format(msg,
                        Integer.valueOf(renames));
                UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
            }
            msg = getBundleString("info.filesCopied");
            msg = MessageFormat.format(msg, copyCount);
            UIUtilities.addInfo(msg);

        } catch (Exception e) {
            // On failure, the files copied before the error are still reported, followed by the
            // error text and the aborted notice.
            int copyCount = transfer.getTransferCount();
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.filesCopied"), copyCount));
            UIUtilities.addError(e.getMessage());
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(getBundleString("error.copyAborted"));
        }
        return "fileManager";
    }

    /**
     * Same flow as copy, but with move enabled, so the sources are removed from their original
     * location. The reported count is worded as moved files.
     */
    public String move() {
        if (!StringUtilities.isEmpty(this.transferDestination)) {
            if (!ResourcePathUtilities.validateFilePath(
                    "transferDestination", this.transferDestination)) {
                UIUtilities.addError(
                        MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
                                AdminClientUIUtilities.getCurrentLanguage()), this.transferDestination));
                this.resetDefaults();
                return null;
            }
        }

        FileTransfer transfer = new FileTransfer(this.domainIds);
        transfer.setRestrictedRoot(this.restrictedRoot);
        transfer.setMove(true);
        transfer.setRestricted(restricted);
        transfer.setDestination(this.transferDestination);
        transfer.setWhenFilesExist(this.transferWhenFilesExist);
        transfer.setSelectedFiles(this.selectedFiles);
        transfer.setAllowEncryption(true);
        this.resetDefaults();
        this.files = null;

        try {
            transfer.transfer(AdminClientUIUtilities.getCurrentLanguage());

            int transferCount = transfer.getTransferCount();
            int skipped = transfer.getSkipCount();
            int overwrites = transfer.getOverwriteCount();
            int renames = transfer.getRenameCount();
            String msg = null;
            if (skipped > 0) {
                msg = getBundleString("warn.filesSkipped");
                msg = MessageFormat.format(msg, skipped);
                UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
            }

            if (overwrites > 0) {
                msg = getBundleString("warn.filesOverwritten");
                msg = MessageFormat.format(msg, overwrites);
                UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
            }

            if (renames > 0) {
                msg = getBundleString("warn.filesRenamed");
                msg = MessageFormat.format(msg, renames);
                UIUtilities.addMessage(new Message(Message.Severity.WARN, msg));
            }
            msg = getBundleString("info.filesMoved");
            msg = MessageFormat.format(msg, transferCount);
            UIUtilities.addInfo(msg);
        } catch (Exception e) {
            // As in copy, a failure still reports how many files were moved before the error.
            int transferCount = transfer.getTransferCount();
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.filesMoved"), transferCount));
            UIUtilities.addError(e.getMessage());
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(getBundleString("error.moveAborted"));
        }
        return "fileManager";
    }

    ////////////////////////////////////////////////////////////////////////////
    // Command Methods
    ////////////////////////////////////////////////////////////////////////////
    public String rename() {
        if (StringUtilities.isEmpty(this.changedName)) {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.invalidFileName"), this.changedName), true);
            return null;
        }
        try {
            BaseFile dtoFile = this.selectedFile.getFile();
            String originalName = dtoFile.getName();
            // The new name is resolved against the parent and canonicalized, so a name such as
            // "../x.txt" collapses to a path one level above the parent. That collapsed path's
            // parent is what the restricted check then judges.
            String resolvedPath = dtoFile.getParentFile().resolve(this.changedName).getPath();
            resolvedPath = FileSystemUtilities.canonicalize(resolvedPath);
            BaseFile newFile = FileSystemUtilities.resolveLocalOrNetworkFile(
                    this.domainIds, resolvedPath);

            boolean validatePath = true;
            if (restricted) {
                // For restricted users, the target's parent directory must be authorized under
                // restrictedRoot. A name that escapes the root is refused with the
                // unable-to-rename message.
                validatePath = FileManagerUtilities.validateDirectoryAuthorization(
                        this.domainIds, this.restrictedRoot, newFile.getParentFile(), restricted);
            }

            if (!validatePath) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.unableToRename"), newFile.getName()), true);
                return null;
            }

            // An existing target is refused before renaming, so no file is overwritten by a
            // rename.
            if (newFile.exists()) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.renameAlreadyExists"), newFile.getName()), true);
                return null;
            }

            if (!FileSystemUtilities.rename(dtoFile, newFile, true)) {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.unableToRename"), originalName), true);
                return null;
            }
            this.resetDefaults();
            this.files = null;
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.fileRenamed"), originalName, newFile.getName()));
            return "fileManager";
        } catch (FileSystemException fse) {
            LOGGER.error(fse.getMessage(), fse);
            UIUtilities.addError(fse.getMessage(), true);
        }

        return null;
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////////////////////////////////////
    private void resetDefaults() {
        this.selectedFile = null;
        this.selectedFiles = null;
        this.changedName = null;
        this.transferWhenFilesExist = WhenFilesExist.RENAME;
        this.transferDestination = null;
        this.navigateToDirectory = null;
        this.newFolder = null;
    }

    /**
     * The directory is stored in the field, the session and the preferences before the access
     * check. A DomainAccessFileSystemException therefore leaves the new directory in place, and
     * callers decide how to report it.
     */
    private void changeWorkingDirectory(BaseFile directory)
            throws DomainAccessFileSystemException {
        this.workingDirectory = directory;
        UIUtilities.getSession().setAttribute("fm_working_directory", directory);
        setLastVisitedDirectory(directory.getPath());
        DomainAPI.hasAccess(this.domainIds, this.workingDirectory.getAbsolutePath());
    }


    /**
     * Read from the admin security settings on every call, so a changed limit takes effect without
     * recreating the form.
     */
    public long getMaximumUploadSize() {
        return SettingsAPI.getAdminSecuritySettings().getFileManagerMaxUploadSizeInBytes();
    }

    /**
     * The single entry point for the table's rows. Any action that sets files to null causes a
     * fresh, sorted load here.
     */
    public FileManagerDataModel getFiles() {
        if (files == null)
            loadChildren();

        return files;
    }

    public void setFiles(FileManagerDataModel files) {
        this.files = files;
    }

    public FilePlus getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(FilePlus selectedFile) {
        this.selectedFile = selectedFile;
    }

    public FilePlus[] getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(FilePlus[] selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    /**
     * A read-only user's table has one column fewer, 7 instead of 8.
     */
    public int getColumns() {
        if (isReadOnly()) {
            return 7;
        } else {
            return 8;
        }
    }

    /**
     * The bundle is looked up for the current language on each call. ResourceBundle.getString
     * throws MissingResourceException for an unknown key.
     */
    private static String getBundleString(String key) {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.filemanager.FileManager",
                AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }

    /**
     * Stores the table's sort column and order in the user preferences so they persist. The
     * comparator used by sort is built with a fixed "ascending" order, while sortOrder keeps the
     * event's order for the next loadChildren.
     */
    public void onSort(SortEvent event) {
        this.sortColumn = JSFUtilities.getSortColumn(event);
        this.sortOrder = JSFUtilities.getSortOrder(event);

        this.preferences.setSortColumnElement(this.sortColumn);
        this.preferences.setSortOrderElement(this.sortOrder);
        comparator = new FilePlusComparator(this.sortColumn, "ascending");
    }

    /**
     * Compares two rows with the current comparator.
     */
    public int sort(Object one, Object two) {
        return comparator.compare((FilePlus) one, (FilePlus) two);
    }

    /**
     * Drops both selections and the cached rows after an upload batch ends, then asks the "files"
     * component to re-render, which reloads the listing through getFiles.
     */
    public void uploadFinished() {
        this.selectedFile = null;
        this.selectedFiles = null;
        this.files = null;
        UIUtilities.update("files");
    }
}

package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.Base64;
import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.WebClientDownloadRequest;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.DiskQuotaException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceFileSystemUtilities;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.dpa.services.filesystem.WebClientFileComparator;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.preferences.WebUserPreferences;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.core.upload.WebClientFileItem;
import com.evtenia.ga.core.upload.exception.FileAlreadyExistsException;
import com.evtenia.ga.core.upload.exception.FileExtensionException;
import com.evtenia.ga.core.upload.exception.FileNameLengthException;
import com.evtenia.ga.core.upload.exception.FileUploadPermissionDeniedException;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.WebClientFileDataModel;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.fileupload.FileUploadMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.ga.ui.wc.godrive.GoDriveMenuForm;
import com.evtenia.ga.ui.wc.sharedfiles.ShareFilesManageAccessForm;
import com.evtenia.ga.ui.wc.sharefile.ShareVirtualFileForm;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;
import com.evtenia.gfaces.component.fileupload.FileUploadEvent;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.primefaces.event.SelectEvent;
import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientBasicInterfaceForm extends AbstractWebClientForm implements ReturnFormInterface
{
	private static final Logger LOGGER = LoggerFactory.getLogger(WebClientBasicInterfaceForm.class);
	
	/** Serial version UID. */
	private static final long serialVersionUID = -3749326268422483537L;
	
	/** Number of files listed after the last refresh. */
	private int rowCount = 0;
	
	/** Bound value for the folder textfield. */
	private String folder = null;
	
	/** Bound value for the rename textfield. */
	private String rename = null;
	
	/** Bound value for the file download textfield. */
	private String fileToDownload = null;
	
	/** Flag indicating whether upload restrictions have been satisfied for the current Web user's cwd. */
	private boolean passedUploadToInboundRestriction = true;

	/** The column to sort by in the userFileTable <code>dataTable</code>. */
	private SortColumn sortColumn = null;
	
	/** Comparator object for the userFileTable <code>dataTable</code>. */
	private WebClientFileComparator comparator = null;
	
	/** Flag indicating whether upload to directory operation is allowed for the cwd. */
	private boolean directoryUploadAllowed = false;
	
	/** Flag indicating whether overwrite operation is allowed for the cwd. */
	private boolean fileOverwriteAllowed = false;
	
	/** Bound value for the search textfield. */
	private String searchString = null;
	
	/** Flag indicating if the lazy initialization has been completed. */
	private boolean initialized = false;
	
	/** The user preferences. */
	private WebUserPreferences preferences = null;
	
	/** Flag indicating if the user has sorted in the UI. */
	private boolean sorted = false;
	
	/**
	 * Tracks the number of files uploaded since the last refresh.  Used for
	 * 'auto refresh' consideration of newly uploaded files.
	 */
	private int filesUploadedSinceRefresh = 0;
	
	/**
	 * Keep track time of last file listing refresh so that we can throttle 
	 * the number of refreshes when the user uploads batches of files.
	 */
	private long lastFileListRefresh = 0L;
	
	/**
	 * Constructor.
	 */
	public WebClientBasicInterfaceForm() {
		
		super();
		preferences = WebClientUIUtilities.getPreferences();
		preferences.setLastVisitedFeature("/webclient/WebClient.xhtml");
		
		// Restores the directory kept in the session from an earlier visit, but only if the file
		// system can still change into it. If it cannot, cwd is left unset and getCwd falls back
		// to updateCwd.
		String currentWorkingDir = (String)UIUtilities.getSession().getAttribute(
				SessionAttributes.WEB_CLIENT_CWD.getAttributeKey());
		
		if (StringUtilities.isNotEmpty(currentWorkingDir)) 
		{
			try 
			{
				ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
				if (fs.changeWorkingDirectory(currentWorkingDir)) 
				{
					changeWorkingDirectory(currentWorkingDir);
				}
			} 
			catch (FileSystemException e) 
			{
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
				LOGGER.error(e.getMessage(), e);
			}
		} 
		else 
		{
			changeWorkingDirectory(WebClientUIUtilities.getCurrentUserFileSystem().getCurrDir());
		}
		// Runs after the working directory is settled, because the check is made against the file
		// system's current directory.
		verifiedUploadToInbound();
	}
	
	@Override
	public String getCwd() {
		
		// navigation is built lazily by updateCwd, which rebuilds the breadcrumb; cwd is then
		// always taken from the breadcrumb's last folder.
		if (navigation == null) {
			updateCwd();
		}
		cwd = navigation.getLastFolderId();
		return cwd;
	}	
	
	/**
	 * Lazily loads the file listing the first time it is called.
	 */
	public void initialize() {
		
		if (!initialized) {
			
			// Runs only once per form instance; when loading fails, the messages component is
			// updated so the error shows on the partial render.
			if (!loadRows()) {
				UIUtilities.update("messages");
			}
			initialized = true;
		}
	}
	
	/**
	 * Returns whether the basic interface form has been initialized.
	 * @return Returns whether the basic interface form has been initialized.
	 */
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Gets the current user's value object.
	 * @return The current user's value object.
	 */
	public WebUserVO getWebUserVO() {
		return WebClientUIUtilities.getCurrentUser();
	}
	
	/**
	 * Indicates whether upload operations in bulk are allowed for the cwd.
	 * @return Indicates whether upload operations in bulk are allowed for the cwd.
	 */
	public boolean isUploadAllowed() {
		return (directoryUploadAllowed || fileOverwriteAllowed);
	}
	
	/**
	 * Gets the number of files listed after the last refresh.
	 * @return The number of files listed after the last refresh.
	 */
	public int getRowCount() {
		return rowCount;
	}
	
	/**
	 * Sets the bound value of the folder textfield.
	 * @param folder The value to set.
	 */
	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	/**
	 * Gets the bound value of the folder textfield.
	 * @return The folder text.
	 */
	public String getFolder() {
		return folder;
	}
	
	/**
	 * Sets the bound value of the rename textfield.
	 * @param rename The value to set.
	 */
	public void setRename(String rename) {
		this.rename = rename;
	}
	
	/**
	 * Gets the bound value of the rename textfield.
	 * @return The rename text.
	 */
	public String getRename() {
		return rename;
	}

	/**
	 * Gets the bound value of the file to download textfield.
	 * @return The requested download file.
	 */
	public String getFileToDownload() {
		return fileToDownload;
	}
	
	/**
	 * Sets the bound value of the requested download file textfield.
	 * @param fileToDownload The value of the requested download file.
	 */
	public void setFileToDownload(String fileToDownload) {
		this.fileToDownload = fileToDownload;
	}
	
	/**
	 * Method invoked when a WebClientFile row is clicked in the user file table.
	 * @param event The ActionEvent object that represents the row clicked event.
	 */
	public void rowClicked(ActionEvent event) {
		
		selectedFile = (WebClientFile)TableUtilities.getSelectedRowObject(event);
		if (selectedFile != null) {
			rename = selectedFile.getName();
		}
	}
	
	/**
	 * Method invoked when a folder is double-clicked, in other words, when
	 * a user desires to navigate to the subfolder.
	 * @param event The ActionEvent object that represents the open directory event.
	 */
	public void openDirectory(ActionEvent event) {
		
		selectedFile = (WebClientFile)TableUtilities.getSelectedRowObject(event);
		String newDir = selectedFile.getName();
		try {
			ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
			// The folder name is resolved relative to the current directory. If it has vanished,
			// it is also removed from the menu.
			if (!fs.changeWorkingDirectory(newDir)) {
				removeMenuFolder(newDir);
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
					"error.list.invalidDirectory"), newDir));
				return;
			}
			// Runs after a successful change, so the inbound check sees the new directory.
			verifiedUploadToInbound();
			changeWorkingDirectory(fs.getCurrDir());
			refresh();
		}
		catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Download the selectedFile.
	 */
	public String download() {
		
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		try {
			return download(fs.getFile(selectedFile.getPath()));
		}
		catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Download the specified file.
	 */
	public String downloadSpecificFile() {
		
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		try {
			return download(fs.getFile(fileToDownload));
		}
		catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Method invoked to reset the download form.
	 * @param event The triggering action event.
	 */
	public void resetDownloadForm(ActionEvent event) {
		UIUtilities.resetInputs("downloadForm");
	}
	
	/**
	 * Actual 'download' business logic.
	 * @param file The file to download.
	 * @return String action to process.
	 */
	private String download(ServiceFile file) {
		
		long start = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		WebUserSession wus = WebClientUIUtilities.getWebUserSession();
		
		try {
			// Cleared first, so a failed download does not leave the old path bound to the
			// textfield.
			fileToDownload = null;
			if (!file.getServiceFileInfo().isDownloadAllowed()) {
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString(
					"error.permissionDenied"), true);
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), 
						wus, start, file, WebClientMessages.getEnglishString("error.permissionDenied"));
				return null;
			}
			else if (!file.exists() || !file.canRead()) {
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
					"error.download.notFound"), file.getName()), true);
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), 
						wus, start, file, WebClientMessages.getEnglishString("log.error.fileNotFound"));
				return null;
			}
			WebClientDownloadRequest downloadRequest = new WebClientDownloadRequest(
					new WebClientFile(file), start);
			UIUtilities.getSession().setAttribute(
					SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(), 
					downloadRequest);
			// Marks the JSF response complete before the redirect so the lifecycle does not render
			// the page over it; the /webclient/idownload servlet reads the request from the
			// session.
			FacesContext.getCurrentInstance().responseComplete();
			HttpServletResponse response = 
				(HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();
			String servletName = "/webclient/idownload";
			String path = request.getContextPath();
			response.sendRedirect(path + servletName);
		}
		catch (Throwable th) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
			LOGGER.error(th.getMessage(), th);
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), 
					wus, start, file, th.getMessage());
		}
		return null;
	}
	
	/**
	 * Download files as a zip file.
	 */
	public String downloadSelected() {
		
		if (selectedFiles != null && selectedFiles.length > 0) {
			WebClientAPI.downloadFilesAsZip(selectedFiles);
		}
		return null;
	}
	
	/**
	 * Download the directory as a zip file.
	 */
	public String downloadDirectory() {
		
		WebClientAPI.downloadFolderAsZip(selectedFile);
		return null;
	}
	
	/**
	 * Navigates to the cwd, normalizing it to an absolute path first.
	 */
	public String navigateTo() {
		
		// Normalizes to an absolute path: empty becomes "/" and "docs" becomes "/docs".
		if (StringUtilities.isEmpty(cwd)) {
			cwd = "/";
		}
		else if (!cwd.startsWith("/")) {
			cwd = "/" + cwd;
		}
		return navigateTo(cwd);
	}
	
	/**
	 * Method invoked when a folder path is clicked via the breadcrumb
	 * navigation.
	 * @param path The folder path to navigate to.
	 */
	public String navigateTo(String path) {
		
		// The breadcrumb moves before the directory is verified; on failure,
		// changeWorkingDirectory resyncs it to the file system's real current directory.
		navigation.navigateTo(path);
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		
		// verify directory
		try {
			if (!fs.changeWorkingDirectory(path)) {
				removeMenuFolder(path);
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
					"error.list.directoryNotFound"), path));
				changeWorkingDirectory(fs.getCurrDir());
				return null;
			}
		}
		catch (Throwable th) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			changeWorkingDirectory(fs.getCurrDir());
			return null;
		}
		verifiedUploadToInbound();
		changeWorkingDirectory(fs.getCurrDir());
		refresh();
		return null;
	}
	
	/**
	 * Refreshes the file listing.
	 */
	public String refresh() {
		
		selectedFile = null;
	    selectedFiles = null;
	    loadRows();
	    return null;
	}
	
	/**
	 * Refreshes the file listing then updates the menu.
	 */
	public String fullRefresh() {
		
		refresh();
	    updateMenu();
	    return null;
	}
	
	/**
	 * Convenience method for removing a folder path and refreshing the menu.
	 * @param folderPath The folder path to remove.
	 */
	private void removeMenuFolder(String folderPath) {
		
		WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
		if (menu != null) {
			menu.removeFolderPath(folderPath);
			menu.refresh();
		}
	}
	
	/**
	 * Verifies restricted uploads to inbound constraints for the Web user's
	 * cwd.
	 */
	private void verifiedUploadToInbound() {
		
		// The flag is recomputed only while the restriction is enabled; otherwise it keeps its
		// last value, which starts as true.
		GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
		if (settings.isRestrictUploadsToInbound()) {
			ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
			try {
				ServiceFile inbound = fs.getFile("/inbound");
				ServiceFile wd = fs.getWorkingDirectory();
				// The check passes when the working directory is /inbound itself or when
				// isChildOf(inbound, wd) holds. The argument order is taken as written.
				if (inbound.equals(fs.getWorkingDirectory()) || 
					ServiceFileSystemUtilities.isChildOf(inbound, wd)) {
					passedUploadToInboundRestriction = true;
				}
				else {
					passedUploadToInboundRestriction = false;
				}
			}
			catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
				passedUploadToInboundRestriction = false;
			}
		}
	}
	
	/**
	 * Gets the flag indicating whether the upload to inbound restriction passed
	 * or failed.
	 * @return The flag indicating whether the upload to inbound restriction
	 * passed or failed.
	 */
	public boolean isPassedUploadToInboundRestriction() {
		return passedUploadToInboundRestriction;
	}
	
	/**
	 * Creates a directory.
	 * @return null
	 */
	public String createDirectory() {
		
		long start = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
    	ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
    	ServiceFile file = null;
    	try {
    		// Trimmed before both the lookup and the trailing-dot check, so "a. " is rejected the
    		// same way as "a.".
    		folder = folder.trim();
    		file = fs.getFile(folder);
    		if (!file.getServiceFileInfo().isMkDirAllowed()) {
    			UIUtilities.addError(WebClientMessages.getLocalizedFacesString(
    				"error.permissionDenied"), true);
    			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), 
    					request, start, file, WebClientMessages.getEnglishString("error.permissionDenied"));
    			return null;
    		}
    		else if (folder.endsWith(".")) {
    			UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
    				"error.mkdir.trailingDots"), folder), true);
    			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), 
    					request, start, file, WebClientMessages.getEnglishString("log.error.trailingDots"));
    			return null;
    		}
			if (file.exists()) {
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
					"error.mkdir.exists"), file.getServiceFileInfo().getVirtualPath()), true);
    			GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), 
    					request, start, file, WebClientMessages.getEnglishString("log.error.directoryAlreadyExists"));
				return null;
			}
			else {
				// When mkdir returns false, control falls past the try block to the generic mkdir
				// error at the end of the method.
				if (file.mkdir()) {
					WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
					// The menu is updated only when the new folder's parent is shown there; a
					// collapsed parent picks it up when expanded.
					if (menu.isVisible(file.getParentFile().getServiceFileInfo().getVirtualPath())) {
						menu.updateFolder(new WebClientMenuUpdate(file.getServiceFileInfo().getVirtualPath()));
					}
					refresh();
					UIUtilities.addInfo(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
						"info.mkdir"), file.getServiceFileInfo().getVirtualPath()));
	    			GHTTPSEventUtilities.fireGhttpsCreateFolderSuccessfulEvent(GHTTPSService.getInstance(),
	    					request, start, file, WebClientMessages.getEnglishString("log.info.directoryCreated"));
					return null;
				}
			}
    	}
    	catch (FileSystemException e) {
    		UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
    		LOGGER.error(e.getMessage(), e);
    		GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), 
    				request, start, file, e.getMessage());
    		return null;
    	}
    	finally {
    		// Clears the textfield on every exit. Because of this, the fallback message below sees
    		// folder as null and relies on file being set.
    		folder = null;
    	}
    	UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
   			"error.mkdir"), file != null ? file.getServiceFileInfo().getVirtualPath() : folder), true);
		GHTTPSEventUtilities.fireGhttpsCreateFolderFailedEvent(GHTTPSService.getInstance(), 
				request, start, file, WebClientMessages.getEnglishString("log.error.mkdirFailed"));
    	return null;
    }
	
	/**
	 * Method invoked reset the new folder form.
	 * @param event The triggering action event.
	 */
	public void resetNewFolderForm(ActionEvent event) {
		UIUtilities.resetInputs("newFolderForm");
	}

	/**
	 * Sends the selected file.
	 * @return "compose" on success, "login" if the session is gone, otherwise null.
	 */
	public String sendFile() {
		
		if (WebClientAPI.sendFiles(new WebClientFile[] { selectedFile })) {
			// Clears the request-scoped copies of this form and the menu form so the compose page
			// starts with fresh instances.
			UIUtilities.getRequest().setAttribute("webClientBasicInterfaceForm", null);
			UIUtilities.getRequest().setAttribute("webClientMenuForm", null);
			return "compose";
		}
		// A failed send with no session left means the session expired, so the user is sent to
		// login.
		return UIUtilities.getSession(false) == null ? "login" : null;
	}
	
	/**
	 * Sends the selected files.
	 * @return "compose" on success, "login" if the session is gone, otherwise null.
	 */
	public String sendFiles() {
		
		if (selectedFiles != null && selectedFiles.length > 0) {
			if (WebClientAPI.sendFiles(selectedFiles)) {
				UIUtilities.getRequest().setAttribute("webClientBasicInterfaceForm", null);
				UIUtilities.getRequest().setAttribute("webClientMenuForm", null);
				return "compose";
			}
			return UIUtilities.getSession(false) == null ? "login" : null;
		}
		return null;
	}
	
	/**
	 * Deletes a file.
	 */
	public String deleteFile() {
		
		if (WebClientAPI.deleteFiles(new WebClientFile[] { selectedFile })) {
			// A deleted folder is dropped from the menu only if the menu currently shows it.
			if (selectedFile.isDirectory()) {
				WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
				if (menu.isVisible(selectedFile.getPath())) {
					List<String> deletedList = new ArrayList<String>();
					deletedList.add(selectedFile.getPath());
					menu.updateFolder(new WebClientMenuUpdate(deletedList));
				}
			}
			refresh();
		}
		return null;
	}
	
	/**
	 * Deletes multiple files.
	 */
	public String deleteFiles() {
		
		if (selectedFiles != null && selectedFiles.length > 0) {
			if (WebClientAPI.deleteFiles(selectedFiles)) {
				List<String> deletedList = new ArrayList<String>();
				WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
				// Collects all visible deleted folders so the menu is updated once.
				for (WebClientFile webClientFile : selectedFiles) {
					if (webClientFile.isDirectory()) {
						if (menu.isVisible(webClientFile.getPath())) {
							deletedList.add(webClientFile.getPath());
						}
					}
				}
				if (CollectionsUtilities.isNotEmpty(deletedList)) {
					menu.updateFolder(new WebClientMenuUpdate(deletedList));
				}
				refresh();
			}
		}
		return null;
	}
	
	/**
	 * Renames a file.
	 */
	public String rename() {
		
		// The menu is updated with the new name before refresh; rename is cleared only on success,
		// so the user can correct and retry.
		if (WebClientAPI.renameFile(selectedFile, rename)) {
			if (selectedFile.isDirectory()) {
				WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
				if (menu.isVisible(selectedFile.getPath())) {
					menu.updateFolder(new WebClientMenuUpdate(rename, selectedFile.getPath()));
				}
			}
			refresh();
			rename = null;
		}
		return null;
	}
	
	/**
	 * Prepares for renaming a directory by resetting the rename textfield
	 * and setting the name of the selected file to the rename property.
	 * @param event The ActionEvent object that represents the rename selected event.
	 */
	public void prepareForRename(ActionEvent event) {
		
		UIUtilities.resetInputs("renameForm");
		rename = selectedFile.getName();
	}
	
	/**
	 * Returns true if secure mail is enabled.
	 * @return True if secure mail is enabled.
	 */
	public boolean isSecureMailEnabled() {
		return SecureMailSettings.getInstance().isEnabled();
	}
	
	public boolean isAllowWfeUserConfiguration() {
		return GHTTPSSettings.getCurrentSettings().isAllowWfeUserConfiguration();
	}
	
	/**
	 * Returns true if the user is currently at root directory.
	 * @return True if the user is currently at root directory.
	 */
	public boolean isRootDirectory() {
		return WebClientUIUtilities.getCurrentUserFileSystem().isAtRootDirectory();
	}

	/** 
	 * Loads the row data into the table.
	 * @return True if successful; false if not.
	 */
	@Override
	public boolean loadRows() 
	{
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		// Reset on every load; it becomes true only if at least one listed plain file allows
		// overwrite, which, together with directoryUploadAllowed, decides isUploadAllowed.
		fileOverwriteAllowed = false;
		boolean success = true;
		if (fs.getWorkingDirectory().getServiceFileInfo().isListFolderAllowed()) 
		{
			try {
				ServiceFile wd = fs.getWorkingDirectory();
				ServiceFile[] files = null;
				// Virtual directories are listed without opening a connection, presumably so the
				// page can render without reaching a remote backend.
				if (wd instanceof ServiceVirtualFile)
					files = ((ServiceVirtualFile)wd).listFilesNoConnect();
				else
					files = wd.listFiles();
				// A null listing is reported as an error but still produces an empty table, so
				// rowCount becomes 0 instead of throwing.
				if (files == null) {
					UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
					files = new ServiceFile[] { };
					success = false;
				}
				List<WebClientFile> wclist = new ArrayList<WebClientFile>(files.length);
				int id;
				for (ServiceFile file : files) {
					// Looks up the share id for each row, one call per file, keyed by the current
					// user and the file's virtual path.
					id = SharedFileAPI.getShareId(WebClientUIUtilities.getCurrentUser().getId(), file.getServiceFileInfo().getVirtualPath());
					wclist.add(new WebClientFile(file, id));
					if (file.isFile() && file.getServiceFileInfo().isOverwriteAllowed()) {
						fileOverwriteAllowed = true;
					}
				}
				sortColumn = SortColumn.parse(preferences.getSecureFolderSortBy());
				SortOrder sortOrder = SortOrder.ASCENDING;
				// Until the user sorts in the UI, the saved preference decides the order; after
				// that loadRows always sorts ascending, as onSort does.
				if (!sorted) {
					sortOrder = SortOrder.parse(preferences.getSecureFolderSortOrder());
				}
				comparator = new WebClientFileComparator(sortColumn, sortOrder);
				Collections.sort(wclist, comparator);
				fileDataModel = new WebClientFileDataModel(wclist);
			} 
			catch (FileSystemException e) 
			{
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
				success = false;
				LOGGER.error(e.getMessage(), e);
				fileDataModel = new WebClientFileDataModel(new ArrayList<WebClientFile>());
			}
		}
		else
		{
			// Listing is not allowed here: the table is shown empty with no error, and loadRows
			// still returns true.
			fileDataModel = new WebClientFileDataModel(new ArrayList<WebClientFile>());
		}
		// Always reflects the model just built, including the empty model built on failure or when
		// listing is not allowed.
		rowCount = fileDataModel.getRowCount();
		return success;
	}
	
	/**
	 * Called when the user clicks on the file search textfield and presses the enter key.
	 * Navigates to the results.
	 * @return The 'search' outcome String.
	 */
	public String search() {
		
		// An empty search still navigates to the search page, with no results form set.
		if (!StringUtilities.isEmpty(searchString)) {
			WebClientSearchForm form = new WebClientSearchForm();
			form.setNameFilter(searchString);
			form.search();
			UIUtilities.getRequest().setAttribute(
					"webClientSearchForm", form);	
		}
		return "webclientSearch";
	}
	
	/**
	 * Gets the working directory object.
	 * @return The working directory object.
	 */
	public ServiceFile getWorkingDirectory() {
		return WebClientUIUtilities.getCurrentUserFileSystem().getWorkingDirectory();
	}
	
	/**
	 * Share the selected file or folder.
	 * @return Outcome String navigation.
	 */
	public String shareFile() {
		return share(selectedFile.getPath());
	}
	
	/**
	 * Share the current working directory.
	 * @return Outcome String navigation.
	 */
	public String shareCurrentFolder() {
		
		String path = getWorkingDirectory().getServiceFileInfo().getVirtualPath();
		return share(path);
	}
	
	/**
	 * Common share logic.
	 * @param path The virtual path to share.
	 * @return Returns the share file navigation String.
	 */
	private String share(String path) {
		
		ShareVirtualFileForm form = new ShareVirtualFileForm(path, this);
		UIUtilities.getRequest().setAttribute("shareVirtualFileForm", form);
		form.setReturnPage("webclient");
		return "shareVirtualFile";
	}
	
	/**
	 * Returns true if share current is allowed.
	 * @return True if share is allowed.
	 */
	public boolean isShareCurrentAllowed() {
		
		return getWorkingDirectory().getServiceFileInfo().isShareAllowed();
	}
	
	public boolean isGoDriveAccessFull() {
		return getWebUserVO().isGoDriveAccessFull();
	}
	
	public boolean isActionSendAllowed() {
		
		return isSecureMailEnabled() && getWebUserVO().isSendMailAllowed();
	}
	
	/**
	 * Folders can always be sent when sending is allowed; files also need download permission.
	 */
	public boolean isActionSendAllowed(WebClientFile file) {
		
		if (isActionSendAllowed()) {
			if (file.isDirectory()) {
				return true;
			}
			else if (file.isDownloadAllowed()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method returns true or false indicating if the actions menu for a WebClientFile
	 * should be rendered or not.
	 * @return True if the actions menu should be rendered.  False otherwise.
	 */
	public boolean isActionsMenuRendered(WebClientFile file) {
		
		return (isActionSendAllowed(file)
				|| file.isActionRenameAllowed()
				|| file.isActionDeleteAllowed()
				|| file.isShareAllowed() 
				|| file.isShared());
	}
	
	public void actionIconClicked(ActionEvent event) {
		
		selectedFile = (WebClientFile)TableUtilities.getSelectedRowObject(event);
	}
	
	public synchronized void refreshFileListing() {
		
		// Nothing uploaded since the last redraw, so there is nothing new to show.
		if (filesUploadedSinceRefresh == 0) {
			return;
		}
		
		// Throttle: the table is invalidated at most once per second, so a batch of uploads
		// finishing together triggers one redraw instead of one per file. Uploads that land inside
		// the window stay counted and are picked up by the next call after the second has passed.
		if ((System.currentTimeMillis() - lastFileListRefresh) > 1000) {
			UIUtilities.update("fileListForm");
			// Nulling the data model, rather than reloading it here, leaves the rebuild to
			// whatever reads the model when fileListForm is re-rendered.
			fileDataModel = null;
			selectedFile = null;
			selectedFiles = null;
			filesUploadedSinceRefresh = 0;
			lastFileListRefresh = System.currentTimeMillis();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void handleFileUpload(FileUploadEvent event) {
		
		DefaultUploadedFile uploadedFile = event.getUploadedFile();
		WebClientFileItem wcFileItem = (WebClientFileItem)uploadedFile.getFileItem();
		String uniqueFileId = uploadedFile.getUniqueFileUploadId();
		long start = event.getStartTime();
		WebUserSession wus = WebClientUIUtilities.getWebUserSession();
		
		if (event.isSuccessful()) {
			WebClientFileItem.WFEStatus status = wcFileItem.getWfeStatus();
			filesUploadedSinceRefresh++;
			// SKIPPED fires no success event because no file was written, yet it still counts
			// toward filesUploadedSinceRefresh.
			switch (status) {
				case OVERWRITTEN:
					UIUtilities.addFileUploadWarn(uniqueFileId, 
							FileUploadMessages.getLocalizedFacesString("warn.overwritten"));
					GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), 
							wus, start, (ServiceFile)wcFileItem.getFile(), 
							WebClientMessages.getEnglishString("log.info.fileUploaded"));
					break;
				case RENAMED:
					UIUtilities.addFileUploadWarn(uniqueFileId, 
							FileUploadMessages.getLocalizedFacesString("warn.renamed"));
					GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), 
							wus, start, (ServiceFile)wcFileItem.getFile(), 
							WebClientMessages.getEnglishString("log.info.fileUploaded"));
					break;
				case SKIPPED:
					UIUtilities.addFileUploadWarn(uniqueFileId, 
							FileUploadMessages.getLocalizedFacesString("warn.skipped"));
					break;
				case NONE:
					UIUtilities.addFileUploadInfo(uniqueFileId, 
							FileUploadMessages.getLocalizedFacesString("info.success"));
					GHTTPSEventUtilities.fireGhttpsUploadSuccessfulEvent(GHTTPSService.getInstance(), 
							wus, start, (ServiceFile)wcFileItem.getFile(), 
							WebClientMessages.getEnglishString("log.info.fileUploaded"));
					break; 
				default:
					break;
			}
			
			// Refresh the file listing after each upload (throttled).
			refreshFileListing();
		}
		else {
			String logMessage = null;
			String uiMessage = null;
			if (event.getException() instanceof FileAlreadyExistsException) {
				logMessage = WebClientMessages.getEnglishString("log.error.fileAlreadyExists");
				uiMessage = FileUploadMessages.getLocalizedFacesString("error.fileAlreadyExists");
			}
			else if (event.getException() instanceof FileUploadBase.FileSizeLimitExceededException) {
				GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
				// The setting is in megabytes and is converted to bytes for the log message, e.g.
				// 10 becomes 10 * 1024 * 1024 = 10485760. The long literals keep the
				// multiplication in long arithmetic.
				long maxSize = settings.getMaxUploadFileSize() * 1024L * 1024L;
				logMessage = MessageFormat.format(WebClientMessages.getEnglishString("error.exceedsMaxSize"), 
						event.getUploadedFile().getFileName(), String.valueOf(maxSize));
				uiMessage = FileUploadMessages.getLocalizedFacesString("error.filesize");
			}
			else {
				logMessage = event.getException().getMessage();
				if (event.getException() instanceof FileUploadPermissionDeniedException) {
					uiMessage = WebClientMessages.getLocalizedFacesString("error.permissionDenied");
				}
				else if (event.getException() instanceof FileNameLengthException) {
					uiMessage = FileUploadMessages.getLocalizedFacesString("error.filenamelengthexceeded128");
				}
				else if (event.getException() instanceof FileExtensionException) {
					uiMessage = FileUploadMessages.getLocalizedFacesString("error.fileextension");
				}
				else if (event.getException().getCause() instanceof DiskQuotaException) {
					uiMessage = WebClientMessages.getLocalizedFacesString("error.upload.diskQuotaExceeded");
				}
				else if (event.getException() instanceof FileUploadException) {
					uiMessage = FileUploadMessages.getLocalizedFacesString("error.uploadfailed");
					// A failed upload can leave a partial file behind; it is removed so it does
					// not show in the listing. Any error during cleanup is only logged and the
					// failure is still reported below.
					try {
						BaseFile baseFile = wcFileItem.getFile();
						if (baseFile.exists()) {
							baseFile.delete();
						}
						
						// Since this file did NOT succeed upload and has now been deleted,
						// decrement the filesUploadedSinceRefresh count.
						filesUploadedSinceRefresh--;
						refreshFileListing();
					}
					catch (Exception e) {
						LOGGER.error(e.getMessage(), e);
					}
				}
				else {
					uiMessage = FileUploadMessages.getLocalizedFacesString("error.uploadfailed");
				}
			}
			UIUtilities.addFileUploadError(event.getUploadedFile().getUniqueFileUploadId(), uiMessage);
			ServiceFile file = null;
			// Guarded here although the FileUploadException branch above already dereferences
			// wcFileItem without a check.
			if (wcFileItem != null) {
				file = (ServiceFile)wcFileItem.getFile();
			}
			GHTTPSEventUtilities.fireGhttpsUploadFailedEvent(GHTTPSService.getInstance(), wus, start, file, logMessage);
		}
	}
	
	/**
	 * Copies a file to GoDrive.
	 */
	public void copyToGoDriveDialog(ActionEvent event) {
		
		if (selectedFile != null) {
			DialogUtils.showCopyToGoDriveDialog(new WebClientFile[] { selectedFile });
		} else {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.copy.noRowsSelected"));
		}
	}
	
	/**
	 * Copies selected files to GoDrive.
	 */
	public void footerCopyToGoDriveDialog(ActionEvent event) {
		
		if (selectedFiles != null && selectedFiles.length > 0) {
			DialogUtils.showCopyToGoDriveDialog(selectedFiles);
		} else {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.copy.noRowsSelected"));
		}
	}
	
	/**
	 * Event handler for GoDrive folder selection.
	 */
	public void goDriveFolderSelected(SelectEvent event) {
		
		if (event.getObject() instanceof GoDriveFolder) {
			GoDriveFolder folder = (GoDriveFolder) event.getObject();
			WebClientAPI.copyToGoDrive(Arrays.asList(new WebClientFile[] {selectedFile}), folder);
		}
	}
	
	/**
	 * Event handler for GoDrive folder selection for the footer.
	 */
	public void footerGoDriveFolderSelected(SelectEvent event) {
		
		if (event.getObject() instanceof GoDriveFolder) {
			GoDriveFolder folder = (GoDriveFolder) event.getObject();
			// Throws if selectedFiles is null.
			WebClientAPI.copyToGoDrive(Arrays.asList(selectedFiles), folder);
		}
	}
	
	/**
	 * Updates the cwd.
	 * @param newCwd The new cwd.
	 */
	private void changeWorkingDirectory(String newCwd) 
	{
		// Keeps the field, the session copy used by the constructor, the upload permission and the
		// breadcrumb in step for the same directory.
		cwd = newCwd;
		UIUtilities.getSession().setAttribute(
				SessionAttributes.WEB_CLIENT_CWD.getAttributeKey(), newCwd);
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		directoryUploadAllowed = fs.getWorkingDirectory().getServiceFileInfo().isUploadToDirAllowed();
		updateBreadCrumb(newCwd);
	}
	
	/**
	 * Convenience method to update the cwd and then refresh.
	 */
	public void updateCwd() {
		
		changeWorkingDirectory(WebClientUIUtilities.getCurrentUserFileSystem().getCurrDir());
		refresh();
	}

	/**
	 * Convenience method for showing the applet.
	 */
	public void showApplet() {
		DialogUtils.showApplet();
	}
	
	public long getMaxUploadSize() {
		return GHTTPSSettings.getCurrentSettings().getMaxUploadFileSizeInBytes();
	}
	
	/**
	 * Function for handling the drag and drop of files.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public void droppedFileIntoFolder()
	{
		Map<String, String> requestParamMap = FacesContext.getCurrentInstance().
				getExternalContext().getRequestParameterMap();
		
		String base64Items = requestParamMap.get("items");
		String folder = requestParamMap.get("folder");
		
		if (folder == null || base64Items == null) {
			return;
		}
		// The folder is given a trailing slash because moveFile builds the target by appending the
		// file name, e.g. "/a" + "x.txt" would become "/ax.txt".
		folder = folder.trim();
		if (!folder.endsWith("/")) {
			folder = folder + "/";
		}
		
		List<String> draggedItems;
		try {
			draggedItems = getRequestedItemsList(base64Items.split(","));
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			return;
		}
		
		// Only items that are both selected in the table and named in the request are moved; a
		// dragged path that is not in selectedFiles is ignored. This throws if selectedFiles is
		// null.
		for(WebClientFile file : selectedFiles) {
			if (draggedItems.contains(file.getPath())) {
			    moveFile(folder, file);
			}
		}
		refresh();
	}
	
	public void droppedSecureFolderItemIntoGoDriveFolder() {
		
		Map<String, String> requestParamMap = FacesContext.getCurrentInstance().
				getExternalContext().getRequestParameterMap();
		
		String base64Items = requestParamMap.get("items");
		String folder = requestParamMap.get("folder");
		
		if (folder == null || base64Items == null) {
			return;
		}
		
		// The folder parameter here is a numeric GoDrive item id, not a path; a non-numeric value
		// throws NumberFormatException.
		int parentFolderId = Integer.parseInt(folder);
		
		WebUserSession wus = WebClientUIUtilities.getWebUserSession();
		GoDriveItemVO item = null;
		
		try {
			item = GoDriveAPI.getItemByUser(wus, parentFolderId, wus.getUserId(),
					false, false, GoDriveLockCheckType.NONE);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
		} catch (GoDriveLockException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (NoAccessException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString(
					"error.noaccess"), true);
		} catch (PermissionDeniedException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString(
					"error.permissionDenied"), true);
		}
		// Every exception above leaves item null, so any failure to resolve the target folder ends
		// the drop here, after logging.
		if (item == null) {
			return;
		}
		
		GoDriveFolder parentFolder = new GoDriveFolder(item, null);
		List<String> draggedItems;
		try {
			draggedItems = getRequestedItemsList(base64Items.split(","));
		} catch (UnsupportedEncodingException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			return;
		}
		List<WebClientFile> items = new ArrayList<WebClientFile>();
		for(WebClientFile file : Arrays.asList(selectedFiles)) {
			if (draggedItems.contains(file.getPath())) {
				items.add(file);
			}
		}
		WebClientAPI.copyToGoDrive(items, parentFolder);
		
		// Refresh the GoDrive menu
		GoDriveMenuForm goDriveMenuForm = WebClientUIUtilities.getGoDriveMenuForm();
		if (goDriveMenuForm != null) {
			// Passing -1 appears to clear the menu's navigated folder before the refresh.
			goDriveMenuForm.setNavigatedFolderId(-1);
			goDriveMenuForm.refresh();
		}
		
		refresh();
	}
	
	/**
	 * Moves the file to the target folder.
	 * 
	 * @param targetFolderPath The target folder path, ending with a slash.
	 * @param file The file to move.
	 * @return null
	 */
	public String moveFile(String targetFolderPath, WebClientFile file) {
		
		long start = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		
		String fromName = null;
		String toName = null;
		String logMessage = null;
		ServiceFile oldFile = null;
		ServiceFile newFile = null;
		
		try {
			oldFile = fs.getFile(file.getPath());
			// targetFolderPath must end with a slash, since the name is appended directly.
			newFile = fs.getFile(targetFolderPath + file.getName());
		} catch(Throwable th) {
			UIUtilities.addError(th, true);
			GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
					request, start, oldFile, newFile, th.getMessage());
			return null;
		}
		
		fromName = oldFile.getServiceFileInfo().getVirtualPath();
		
		try {
			if (!oldFile.exists())
			{
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
				"error.rename.invalidFrom"), fromName), true);
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
						request, start, oldFile, newFile, WebClientMessages.getEnglishString("log.error.objectNotFound"));
			}
			else if (oldFile.isFile() && !oldFile.getServiceFileInfo().isRenameFileAllowed()) 
			{	
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
					"error.move.filePermission"), fromName), true);
				GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
						request, start, oldFile, newFile, WebClientMessages.getEnglishString("error.permissionDenied"));
			}
			else if (oldFile.isDirectory() && !oldFile.getServiceFileInfo().isRenameDirAllowed()) 
			{
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
					"error.move.dirPermission"), fromName), true);
				GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
						request, start, oldFile, newFile, WebClientMessages.getEnglishString("error.permissionDenied"));
			}
			else
			{
				// Captured before the rename, while the old path still exists, so the success
				// branch knows whether a folder or a file was moved.
				boolean folderRename = oldFile.isDirectory();
				toName = newFile.getServiceFileInfo().getVirtualPath();
				if (!ServiceFileSystemUtilities.rename(oldFile, newFile)) 
				{
					UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
						"error.move"), fromName, toName), true);
					if (oldFile.isDirectory()) {
						GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
								request, start, oldFile, newFile, WebClientMessages.getEnglishString("log.error.objectNotRenamed"));
					}
					else {
						GHTTPSEventUtilities.fireGhttpsRenameFileFailedEvent(GHTTPSService.getInstance(),
								request, start, oldFile, newFile, WebClientMessages.getEnglishString("log.error.objectNotRenamed"));
					}
				}
				else 
				{
					UIUtilities.addInfo(MessageFormat.format(
						WebClientMessages.getLocalizedFacesString("info.move"), fromName, toName));
					logMessage = MessageFormat.format(WebClientMessages.getEnglishString(
						"log.info.objectRenamedTo"), newFile);
					if (folderRename) 
					{
						WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
						// Removes the old folder entry from the menu and adds the new one only if
						// its new parent is visible, so the menu never shows a folder whose parent
						// is collapsed.
						if (menu.isVisible(oldFile.getServiceFileInfo().getVirtualPath()))
						{
							List<String> deleted = new ArrayList<String>();
							deleted.add(fromName);
							menu.updateFolder(new WebClientMenuUpdate(deleted));
						}
						
						// Add the moved folder to the menu if its new parent is visible.
						if (menu.isVisible(newFile.getParentFile().getServiceFileInfo().getVirtualPath()))
						{
							menu.updateFolder(new WebClientMenuUpdate(toName));
						}						
						GHTTPSEventUtilities.fireGhttpsRenameFolderSuccessfulEvent(GHTTPSService.getInstance(),
								request, start, oldFile, newFile, logMessage);
					}
					else 
					{
						GHTTPSEventUtilities.fireGhttpsRenameFileSuccessfulEvent(GHTTPSService.getInstance(),
								request, start, oldFile, newFile, logMessage);
					}
				}
			}
		}
		catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
			LOGGER.error(e.getMessage(), e);
			GHTTPSEventUtilities.fireGhttpsRenameFolderFailedEvent(GHTTPSService.getInstance(),
					request, start, oldFile, newFile, e.getMessage());
		}
		return null;
	}
	
	public void onSort(SortEvent event) {
		sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(event));
		preferences.setSecureFolderSortBy(sortColumn.getCode());
		String sortOrder = JSFUtilities.getSortOrder(event);
		preferences.setSecureFolderSortOrder(sortOrder);
		// The comparator is always built ascending; the requested order is only saved to the
		// preferences. Setting sorted makes loadRows ignore the saved order, so later loads also
		// sort ascending.
		comparator = new WebClientFileComparator(sortColumn, SortOrder.ASCENDING);
		sorted = true;
	}
	
	public int sort(Object obj1, Object obj2) {
		return comparator.compare((WebClientFile)obj1, (WebClientFile)obj2);
	}

	/**
	 * Gets the binding value for the search string textbox.
	 * @return The binding value for the search string textbox.
	 */
	public String getSearchString() {
		return searchString;
	}
	
	/**
	 * Sets the binding value for the search string textbox.
	 * @param searchString The value to set.
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	
	public String getWhenFileExists() {
		return WebClientUIUtilities.getPreferences().getSecureFoldersWFE();
	}
	
	public void handleWhenFileExists(String wfe) {
		WebClientUIUtilities.getPreferences().setSecureFoldersWFE(wfe);
	}
	
	public boolean isDownloadZipEnabled() {
		return GHTTPSSettings.getCurrentSettings().isDownloadZipEnabled();
	}
	
	public List<SelectItem> getWfeOptions() {
		
		// The option values are the codes stored through handleWhenFileExists.
		List<SelectItem> options = new ArrayList<SelectItem>(4);
		options.add(new SelectItem("rename", getLocaleString("label.rename")));
		options.add(new SelectItem("overwrite", getLocaleString("label.overwrite")));
		options.add(new SelectItem("error", getLocaleString("label.error")));
		options.add(new SelectItem("skip", getLocaleString("label.skip")));
		return options;
	}
	
	public boolean isFooterMenuActionsRendered() {
		// The footer actions appear only when more than one row is selected.
		if (selectedFiles != null && selectedFiles.length > 1) {
			return true;
		}
		return false;
	}
	
	public void uploadFinished() {
		selectedFile = null;
		selectedFiles = null;
		loadRows();
		try{
			// Blocks the request thread for one second after reloading the rows, before the ajax
			// update of fileListForm is queued; an interruption is only logged and the update
			// still follows.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e);
		}
		if (UIUtilities.isAjaxRequest()) {
			UIUtilities.update("fileListForm");
		}
	}
	
	public void removeAccess(){
		if (selectedFile != null) {
			try {
				SharedFileAPI.removeSharedAccess(selectedFile.getSharedId(), WebClientUIUtilities.getCurrentUser().getId());
			} catch (DAOException e) {
				UIUtilities.addError(getLocaleString("error.removeAccess"));
				LOGGER.error(e.getMessage());
			}
			WebClientMenuForm menu = WebClientUIUtilities.getWebClientMenuForm();
			// Shared items are shown in the menu at the root, so the path is built as "/" plus the
			// name. The menu is updated and "removed" is reported even when removeSharedAccess
			// failed.
			String myPath = "/" + selectedFile.getName();
			if (menu != null && menu.isVisible(myPath)) {
				List<String> deleted = new ArrayList<String>();
				deleted.add(myPath);
				menu.updateFolder(new WebClientMenuUpdate(deleted));
			}
			UIUtilities.addInfo(getLocaleString("info.removed"));
		}
		refresh();
	}
	
	public void contextMenuLeftClick(ActionEvent event){
		selectedFile = (WebClientFile)TableUtilities.getSelectedRowObject(event);
		UIUtilities.addCallbackParam("renderMenu", true);
	}
	
	public void contextMenuRightClick(SelectEvent event){
		if (event.getObject() instanceof WebClientFile) {
			selectedFile = (WebClientFile) event.getObject();
			UIUtilities.addCallbackParam("renderMenu", true);
		}
	}
	
	public String manageAccess() {
		ShareFilesManageAccessForm form = new ShareFilesManageAccessForm(selectedFile.getSharedId(),
				WebClientUIUtilities.getCurrentUser().getId(), this);
		UIUtilities.getRequest().setAttribute("manageAccessForm", form);
		return "SFmanageAccess";
	}

	@Override
	public String getNavigationReturnOutcome() {
		return "webclient";
	}

	@Override
	public void refreshForm() {
		refresh();
		
	}
	
	/**
	 * Parses a String array containing base64 encoded item paths.
	 * 
	 * @param base64Items The base64 encoded item paths.
	 * @return The decoded item paths.
	 */
	private List<String> getRequestedItemsList(String[] base64Items) throws  UnsupportedEncodingException {
		ArrayList<String> list = new ArrayList<String>();

		// Each element is one base64 encoded path from the comma-split request value; the decoded
		// bytes are read as UTF-8.
		for (String item : base64Items) {
			list.add(new String(Base64.decode(item), "UTF-8"));
		}
		return list;
	}
}
/* End of file WebClientBasicInterfaceForm.java */

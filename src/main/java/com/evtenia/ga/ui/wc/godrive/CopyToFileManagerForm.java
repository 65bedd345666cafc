/*
 * Backs a dialog that lets the user browse their service file system and pick a target folder,
 * then closes with a CopyToFileManagerResponse carrying that folder and the whenFileExists choice.
 * Each navigation changes the file system's working directory, rebuilds the breadcrumb from the
 * directory the file system then reports, and clears fileDataModel and selectedFile.
 */
package com.evtenia.ga.ui.wc.godrive;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.AbstractWebClientForm;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import java.text.MessageFormat;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyToFileManagerForm extends AbstractWebClientForm {
	
	private static final long serialVersionUID = -1769506686781619020L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CopyToFileManagerForm.class);
	
	private String whenFileExists = null;
	private int itemsToCopyCount = 0;
	
	/**
	 * The dialog starts at the file system's current directory, sorted by name ascending. The item
	 * count comes from the selectedItemsCount request parameter: it stays 0 when the parameter is
	 * absent, and a non-numeric value makes Integer.parseInt throw from the constructor.
	 */
	public CopyToFileManagerForm() {
		sortColumn = SortColumn.NAME;
		sortOrder = SortOrder.ASCENDING;
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		String currentDir = fs.getCurrDir();
		updateBreadCrumb(currentDir);
		loadRows();
		Map<String, String> paramMap = FacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap();

		if(paramMap.containsKey("selectedItemsCount")) {
			itemsToCopyCount = Integer.parseInt(paramMap.get("selectedItemsCount"));
		}
	}
	
	public int getItemsToCopyCount() {
		return itemsToCopyCount;
	}
	
	public String navigateTo(ActionEvent evt) {
		Map<String, String> paramMap = FacesContext.getCurrentInstance()
				.getExternalContext().getRequestParameterMap();
		// The target path comes from the navigateTo request parameter, not from the event.
		String pathToNavigate = paramMap.get("navigateTo");
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		try {
			boolean dirExists = fs.changeWorkingDirectory(pathToNavigate);
			// The breadcrumb is resynced here, but fileDataModel and selectedFile are left as they
			// were.
			if(!dirExists) {
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString(
						"error.list.directoryNotFound"), pathToNavigate));
				updateBreadCrumb(fs.getCurrDir());
				return null;
			}
		}
		catch(Throwable tr) {
			updateBreadCrumb(fs.getCurrDir());
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			return null;
		}
		updateBreadCrumb(fs.getCurrDir());
		fileDataModel = null;
		selectedFile = null;
		return null;
	}
	
	public boolean isRootDirectory() {
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		return fs.isAtRootDirectory();
	}
	
	public String refresh() {
		// Force a reload from the service.
		fileDataModel = null;
		selectedFile = null;
		return null;
	}
	
	public void openDirectory(ActionEvent evt) {
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		WebClientFile selectedFolder = (WebClientFile) TableUtilities.getSelectedRowObject(evt);
		String folderName = selectedFolder.getName();
		try {
			// The row's bare name is passed, not a full path. When the folder is not found or a
			// FileSystemException occurs, the method returns before the list is cleared; other
			// exceptions propagate.
			boolean folderFound = fs.changeWorkingDirectory(folderName);
			if(!folderFound) {
				UIUtilities.addError(MessageFormat.format(
						WebClientMessages.getLocalizedFacesString("error.list.invalidDirectory"), folderName));
				return;
			}
			updateBreadCrumb(fs.getCurrDir());
		}
		catch(FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
			return;
		}
		// Force a reload from the service.
		fileDataModel = null;
		selectedFile = null;
	}
	
	public String getWhenFileExists() {
		return whenFileExists;
	}
	
	public void setWhenFileExists(String whenFileExists) {
		this.whenFileExists = whenFileExists;
	}
	
	public void close(ActionEvent evt) {
		UIUtilities.closeDialog(evt);
	}
	
	public void copy(ActionEvent evt) {
		ServiceFileSystem remoteFs = WebClientUIUtilities.getCurrentUserFileSystem();
		try {
			// If no folder has been selected, the current folder is used as the target.
			if(selectedFile == null) {
				// The fallback folder is looked up by navigation's last folder id. It stays in
				// selectedFile even if building the response then fails.
				ServiceFile currentFolder = remoteFs.getFile(navigation.getLastFolderId());
				selectedFile = new WebClientFile(currentFolder, true);
			}
			CopyToFileManagerResponse copyResponseData = new CopyToFileManagerResponse(selectedFile, whenFileExists);
			UIUtilities.closeDialog(copyResponseData);
		}
		catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public boolean isFolderSelected() {
		ServiceFileSystem remoteFs = WebClientUIUtilities.getCurrentUserFileSystem();
		// A target exists when a folder row is selected or, with none selected, when the working
		// directory allows uploads, which is the folder that copy falls back to.
		if(selectedFile != null) {
			return true;
		}
		else if(remoteFs.getWorkingDirectory().getServiceFileInfo().isUploadToDirAllowed()) {
			return true;
		}
		return false;
	}
}

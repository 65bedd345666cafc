/*
 * Backs the admin page that browses a web user's file system on behalf of the current principal.
 * setUser must come first: it reads the working directory, loads the listing and selects that
 * directory. Each navigation method then moves the file system's working directory, copies its
 * path into cwd and calls refresh, which drops the listing so getFiles reloads it lazily. The
 * selected service file drives the decoded permission lists, the virtual-file lookup, the cached
 * directory flag, the short path and the disk usage figure.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.SortableSelectItem;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.filesystem.DiskQuotaFolder;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewWebUserFileSystemForm implements Serializable {
	
	private static final long serialVersionUID = 1303003641083999713L;

	private static Logger LOGGER = LoggerFactory.getLogger(ViewWebUserFileSystemForm.class);

	private WebUserVO user = null;
	private ViewWUFileSystemDataModel files = null;
	private WebClientFile selectedFile = null;
	private ServiceFile selectedServiceFile = null;
	/**
	 * Number of rows in the last loaded listing, which isDirectoryEmpty reads.
	 */
	private int rowCount = 0;
	/**
	 * The path shown and edited on the page. navigateTo reads it as the target, and every
	 * navigation resets it from the file system's current directory.
	 */
	private String cwd;
	private List<SortableSelectItem> availableFolderPermissions = null;
	private List<SortableSelectItem> availableSubfolderPermissions = null;
	private List<SortableSelectItem> availableFilePermissions = null;
	private List<String> filePermissions = null;
	private List<String> folderPermissions = null;
	private List<String> subfolderPermissions = null;
	private boolean showFolderDetails = false;
	private boolean showFileDetails = false;
	/**
	 * Caches isServiceFileDirectory as "true", "false", or null when not yet checked.
	 * setSelectedServiceFile resets it to null.
	 */
	private String selectedFileDirectory = null;
	private DefaultPrincipal principal = null;
	/**
	 * Bytes used under the selected directory, as set by calculateDiskUsage.
	 */
	private long currentDiskSpaceUsed = 0l;
	private String sortColumn = null;
	private String sortOrder = null;
	private WebClientFileComparator comparator = null;
	
	public ViewWebUserFileSystemForm() {
		// The principal is captured once here and passed to every getFileSystem call.
		principal = AdminClientUIUtilities.getCurrentPrincipal();
		sortColumn = SortColumn.NAME.getCode();
		sortOrder = "ascending";
	}
	
	/**
	 * The order matters: cwd and the listing come from the file system's current directory before
	 * that directory becomes the selected service file, which also computes its disk usage.
	 */
	public void setUser(WebUserVO user) throws FileSystemException {
		this.user = user;
		cwd = this.user.getFileSystem(principal).getCurrDir();
		loadRows();
		this.setSelectedServiceFile(this.user.getFileSystem(principal).getWorkingDirectory());
	}

	public WebUserVO getUser() {
		return user;
	}

	public String getCwd() {
		return cwd;
	}

	public void setCwd(String cwd) {
		this.cwd = cwd;
	}

	public int getRowCount() {
		return rowCount;
	}
	
	public void rowClicked(ActionEvent event) {
		// Only records the clicked row; the selected service file is left unchanged.
		selectedFile = (WebClientFile) TableUtilities.getSelectedRowObject(event);	
	}
	
	/**
	 * Resolves the clicked row's path in the user's file system and selects it, which resets the
	 * directory flag and recomputes disk usage.
	 */
	public void viewDetails(ActionEvent event) {
		selectedFile = (WebClientFile) TableUtilities.getSelectedRowObject(event);
		try {
			ServiceFile serverFile = this.user.getFileSystem(principal).getFile(selectedFile.getPath());
			this.setSelectedServiceFile(serverFile);
		} catch (FileSystemException e) {	
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
	}
	
	public void openDirectory() {
		// Uses the selected row's name, so the change is relative to the current working
		// directory. selectedFile must already have been set by a row action.
		String path = this.selectedFile.getName();
		try {
			boolean ok = this.user.getFileSystem(principal).changeWorkingDirectory(path);
			// A false return means the directory could not be entered; cwd and the listing stay as
			// they were.
			if (!ok) {
				UIUtilities.addError(MessageFormat.format(getString("error.list.invalidDirectory"), path));
				return;
			}			
			this.cwd = this.user.getFileSystem(principal).getCurrDir();
			this.setSelectedServiceFile(this.user.getFileSystem(principal).getWorkingDirectory());
			this.refresh();
		} catch (FileSystemException e) {
			UIUtilities.addError("Failed to navigate to directory '" + path + "'");	
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public String navigateTo() throws FileSystemException {
		boolean ok = false;
		try {
			// cwd holds the path typed on the page. On failure it is reset from the file system,
			// so the field shows the real location again.
			ok = this.user.getFileSystem(principal).changeWorkingDirectory(cwd);
			if (!ok) {
				UIUtilities.addError(MessageFormat.format(getString("error.list.directoryNotFound"), cwd));
				this.cwd = this.user.getFileSystem(principal).getCurrDir();
				return null;
			}
		} catch (Throwable e) {
			this.cwd = this.user.getFileSystem(principal).getCurrDir();
			UIUtilities.addError(e);
			return null;
		}
		// After a successful change, cwd takes the current directory as the file system reports
		// it, not the typed text.
		this.cwd = this.user.getFileSystem(principal).getCurrDir();
		this.setSelectedServiceFile(this.user.getFileSystem(principal).getWorkingDirectory());
		this.refresh();
		// Returning null keeps JSF on the same view.
		return null;
	}
		
	public String upDirectory() throws FileSystemException {
		try {
			// Moves to the parent directory. On failure the method returns before cwd is updated,
			// so cwd keeps its old value.
			this.user.getFileSystem(principal).changeWorkingDirectory("..");
			this.setSelectedServiceFile(this.user.getFileSystem(principal).getWorkingDirectory());
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			return null;
		}
		this.cwd = this.user.getFileSystem(principal).getCurrDir();
		this.refresh();
		return null;
	}
	
	public String goHome() throws FileSystemException {
		try {
			// Moves to the root of the user's file system.
			this.user.getFileSystem(principal).changeWorkingDirectory("/");
			this.setSelectedServiceFile(this.user.getFileSystem(principal).getWorkingDirectory());
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		this.cwd = this.user.getFileSystem(principal).getCurrDir();
		this.refresh();
		return null;
	}

	public String refresh() {
		// Clearing files makes getFiles rebuild the listing on the next access. The row selection
		// is dropped because its row may no longer exist.
		this.files = null;
		this.selectedFile = null;
		calculateDiskUsage();
		return null;
	}

	public boolean isRootDirectory() throws FileSystemException {
		return this.user.getFileSystem(principal).isAtRootDirectory();
	}
	
	public boolean isDirectoryEmpty() {
		// Uses the row count from the last loadRows, so a failed listing with zero rows also
		// counts as empty.
		return this.rowCount <= 0;
	}
	
	/**
	 * Lists the working directory, wraps each entry as a WebClientFile, sorts with the current
	 * column and order, and stores the model and row count. Any exception is logged and reported,
	 * and the model is still built from the entries added before the failure.
	 */
	private void loadRows() throws FileSystemException {
		ServiceFileSystem fs = this.user.getFileSystem(principal);
		List<WebClientFile> files = new ArrayList<WebClientFile>();
		try {
			ServiceFile dir = fs.getWorkingDirectory();
			ServiceFile[] ary = dir.listFiles();
			// At the root, a missing working directory is reported, but listing still goes on.
			if (this.isRootDirectory() && !fs.getWorkingDirectory().isExists()) {
				UIUtilities.addError(getString("error.notExist"));
			}
			// A null listing is reported and treated as empty, so the model still builds.
			if (ary == null) {
				UIUtilities.addError(getString("error.list"));
				ary = new ServiceFile[0];
			}
			for (ServiceFile serviceFile : ary) {
				WebClientFile file = new WebClientFile(serviceFile);
				// Virtual entries that have a group name, or any consolidated group names, are
				// flagged as group level.
				if (file.isVirtual()) {
					ServiceVirtualFile vf = (ServiceVirtualFile)serviceFile;
					VirtualFileVO vo = vf.getVirtualFileVO();
					if (!StringUtilities.isEmpty(vo.getGroupName())) {
						file.setGroupLevel(true);
					}
					List<String> groupNames = vo.getConsolidatedGroupNames();
					if (groupNames != null && groupNames.size() > 0) {
						file.setGroupLevel(true);
					}
				}
				files.add(file);
			}
			// The comparator is kept so that sort() can use it for table callbacks.
			comparator = new WebClientFileComparator(this.sortColumn, this.sortOrder);
			Collections.sort(files, comparator);			
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		this.files = new ViewWUFileSystemDataModel(files);
		this.rowCount = files.size();		
	}
	
	public void onSort(SortEvent event) {
		// Stores the chosen column and order for the next loadRows and rebuilds the comparator
		// that sort() uses.
		sortColumn = JSFUtilities.getSortColumn(event);
		sortOrder = JSFUtilities.getSortOrder(event);
		comparator = new WebClientFileComparator(sortColumn, "ascending");
	}
	
	/**
	 * Called by the table with two row objects, which must both be WebClientFile instances.
	 */
	public int sort(Object o1, Object o2) {
		return this.comparator.compare((WebClientFile)o1, (WebClientFile)o2);
	}
	
	/**
	 * The available permission choices are localized once per form and then cached. The three
	 * getters differ only in the permission class and the subfolder flag.
	 */
	public synchronized List<SortableSelectItem> getAvailableFolderPermissions() {
		if (availableFolderPermissions == null) {
			loadAvailableFolderPermissions();
		}
		return availableFolderPermissions;
	}
	
	private void loadAvailableFolderPermissions() {
		availableFolderPermissions = WebUserFolderPermission.getAllPermissions(false,  
				AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public synchronized List<SortableSelectItem> getAvailableSubfolderPermissions() {
		if (availableSubfolderPermissions == null) {
			loadAvailableSubfolderPermissions();
		}
		return availableSubfolderPermissions;
	}
	
	private void loadAvailableSubfolderPermissions() {
		availableSubfolderPermissions = WebUserFolderPermission.getAllPermissions(true,  
				AdminClientUIUtilities.getCurrentLanguage());
	}

	public synchronized List<SortableSelectItem> getAvailableFilePermissions() {
		if (availableFilePermissions == null) {
			loadAvailableFilePermissions();
		}
		return availableFilePermissions;
	}
	
	private void loadAvailableFilePermissions() {
		availableFilePermissions = WebUserFilePermission.getAllPermissions(false, 
				AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Decodes again on each call from the selected service file, so the list follows the current
	 * selection. A list stored through the setter lasts only until the next get, and
	 * selectedServiceFile must not be null.
	 */
	public List<String> getFilePermissions() {
		loadFilePermissions();
		return filePermissions;
	}

	protected synchronized void loadFilePermissions() {
		filePermissions = WebUserFilePermission.decode(
				this.selectedServiceFile.getServiceFileInfo().getFilePermissions(), false);
	}
	
	public void setFilePermissions(List<String> filePermissions) {
		this.filePermissions = filePermissions;
	}

	public List<String> getFolderPermissions() {
		loadFolderPermissions();
		return folderPermissions;
	}

	protected synchronized void loadFolderPermissions() {
		folderPermissions = WebUserFolderPermission.decode(
				this.selectedServiceFile.getServiceFileInfo().getFolderPermissions(), false);
	}

	public void setFolderPermissions(List<String> folderPermissions) {
		this.folderPermissions = folderPermissions;
	}

	public List<String> getSubfolderPermissions() {
		loadSubfolderPermissions();
		return subfolderPermissions;
	}

	protected synchronized void loadSubfolderPermissions() {
		// Decodes the same folder permission value as loadFolderPermissions, but with the
		// subfolder flag set to true.
		subfolderPermissions = WebUserFolderPermission.decode(
				this.selectedServiceFile.getServiceFileInfo().getFolderPermissions(), true);
	}

	public void setSubfolderPermissions(List<String> subfolderPermissions) {
		this.subfolderPermissions = subfolderPermissions;
	}

	public boolean isVirtualFile() {
		// A file counts as virtual only when it is a ServiceVirtualFile, the one kind that carries
		// a VirtualFileVO.
		if (this.selectedServiceFile instanceof ServiceVirtualFile) {
			return true;
		}
		return false;
	}
	
	public VirtualFileVO getVirtualFileVO() {
		if (isVirtualFile()) {
			return ((ServiceVirtualFile)this.selectedServiceFile).getVirtualFileVO();
		}
		return null;
	}
	
	public boolean isShowFolderDetails() {
		return showFolderDetails;
	}

	public void setShowFolderDetails(boolean showFolderDetails) {
		this.showFolderDetails = showFolderDetails;
	}

	public boolean isShowFileDetails() {
		return showFileDetails;
	}

	public void setShowFileDetails(boolean showFileDetails) {
		this.showFileDetails = showFileDetails;
	}

	/**
	 * Folder details are turned on before the lookup, so they stay on even if it fails.
	 */
	public void viewHomeDirectoryDetails() {
		this.showFolderDetails = true;
		try {
			// Wraps the user's home directory record as a virtual file for this principal and user
			// ID.
			ServiceFile serverFile = new ServiceVirtualFile(this.user.getHomeDirectory(), 
					this.principal, this.user.getId());
			this.setSelectedServiceFile(serverFile);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
	}
	
	public ServiceFile getSelectedServiceFile() {
		return selectedServiceFile;
	}

	public void setSelectedServiceFile(ServiceFile selectedServiceFile) {
		this.selectedServiceFile = selectedServiceFile;
		// Changing the selection clears the cached directory flag and recomputes disk usage.
		this.selectedFileDirectory = null;
		calculateDiskUsage();
	}

	private void calculateDiskUsage() {
		if (this.selectedServiceFile != null) {
			// Quota counts as enabled when the option is YES, or when it is NOT_SPECIFIED and a
			// quota ID above zero is set.
			boolean isDiskQuotaEnabled = false;
			if (DiskQuotaOption.YES.equals(this.selectedServiceFile.getServiceFileInfo().getDiskQuotaOption())) {
				isDiskQuotaEnabled = true;
			} else if (DiskQuotaOption.NOT_SPECIFIED.equals(this.selectedServiceFile.getServiceFileInfo().getDiskQuotaOption()) && 
					this.selectedServiceFile.getServiceFileInfo().getDiskQuotaId() > 0) {
				isDiskQuotaEnabled = true;
			}
			try {
				// Usage is measured only for directories under an enabled quota. On failure the
				// figure resets to 0.
				if (isDiskQuotaEnabled && this.selectedServiceFile.isDirectory()) {
					DiskQuotaFolder folder = new DiskQuotaFolder(this.selectedServiceFile);
					folder.calculateCurrentFolderDiskSpace();
					this.currentDiskSpaceUsed = folder.getUsedSpace();
				}
			} catch (FileSystemException e) {
				LOGGER.error("Unable to calculate current disk space used.");
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage());
				this.currentDiskSpaceUsed = 0L;
			}
		}
	}
	
	public boolean isServiceFileDirectory() {
		if (this.selectedFileDirectory == null) {
			try {
				// Set to "false" before the check, so if isDirectory throws, later calls return
				// false without retrying until the selection changes.
				this.selectedFileDirectory = "false";
				boolean directory = this.selectedServiceFile.isDirectory();
				this.selectedFileDirectory = String.valueOf(directory);
				return directory;
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(e.getMessage());
				return false;
			}
		} else {
			return Boolean.parseBoolean(this.selectedFileDirectory);
		}
	}
	
	public String getShortPath() {
		if (this.selectedServiceFile != null) {
			String path = this.selectedServiceFile.getPath();
			if (StringUtilities.isEmpty(path)) {
				return null;
			}
			// A path over 60 characters keeps its first 27 and last 30 characters with "..."
			// between them, which makes exactly 60. For example, a 100-character path becomes
			// characters 0 to 26, "...", then characters 70 to 99.
			final int maxLengthPath = 60;
			int pathLength = path.length();
			if (pathLength <= maxLengthPath) {
				return path;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(path.substring(0, 27));
			sb.append("...");
			sb.append(path.substring(pathLength - 30, pathLength));
			return sb.toString();
		} else {
			return null;
		}
	}
	
	public long getCurrentDiskSpaceUsed() {
		return currentDiskSpaceUsed;
	}

	public void setCurrentDiskSpaceUsed(long currentDiskSpaceUsed) {
		this.currentDiskSpaceUsed = currentDiskSpaceUsed;
	}

	public String getCurrentDiskSpaceUsedDisplay() {
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(), 
				this.currentDiskSpaceUsed, false, true);
	}
	
	/**
	 * Builds the listing lazily, on first access or after refresh.
	 */
	public ViewWUFileSystemDataModel getFiles() throws FileSystemException {
		if (files == null) {
			loadRows();
		}
		return files;
	}

	public WebClientFile getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(WebClientFile selectedFile) {
		this.selectedFile = selectedFile;
	}

	public void setFiles(ViewWUFileSystemDataModel files) {
		this.files = files;
	}

	/**
	 * Loads the ViewWebUserFileSystem bundle in the current admin language. A missing key throws
	 * MissingResourceException.
	 */
	public static String getString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.ViewWebUserFileSystem", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
		
}

/*
 * Backs a search page over the current user's working directory. search() turns the form inputs
 * into name, date and size filters, and calls refresh() only when the date and size inputs both
 * validate; refresh() clears the selection and runs loadRows(). loadRows() walks the directory
 * with listFiles(), keeps entries that pass matchFilters() until limitResults is reached, then
 * sorts them with a comparator built from the sort column and order. The remaining actions work on
 * selectedFile or selectedFiles set by row clicks, and after a delete or rename of a folder the
 * menu shows, they send a WebClientMenuUpdate to the menu form.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.DateFilter;
import com.evtenia.commons.SizeFilter;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.WildcardFilter;
import com.evtenia.commons.file.FileSystemException;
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
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceFileSystem;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.dpa.services.filesystem.WebClientFileComparator;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.filesystem.FileSizeUnit;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.WebClientFileDataModel;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.action.WebClientAPI;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.ga.ui.wc.sharefile.ShareVirtualFileForm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.event.SelectEvent;
import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientSearchForm extends AbstractWebClientForm implements ReturnFormInterface {
	private static final Logger LOGGER = LoggerFactory.getLogger(WebClientSearchForm.class);
	
	private static final long serialVersionUID = -3749326268422483537L;
	
	/**
	 * Text of the rename dialog; rowClicked and prepareForRename fill it with the selected name,
	 * and a successful rename clears it.
	 */
	private String rename = null;

	/**
	 * Null until the first loadRows or onSort; loadRows uses this null to decide whether to read
	 * the saved sort order.
	 */
	private WebClientFileComparator comparator = null;

	private String nameFilter = null;
	/**
	 * Either none, before, after or between, or any other value, which goes to
	 * DateRangeType.parse; it also drives getLastModifiedColumnCount.
	 */
	private String lastModifiedType = null;
	private Date lastModifiedStart = null;
	private Date lastModifiedEnd = null;
	/**
	 * Either none, gt, lt or between; any other value yields a filter spanning 0 to
	 * Long.MAX_VALUE.
	 */
	private String fileSizeType = null;
	/**
	 * A count in fileSizeStartUnit, not in bytes; createFileSizeFilter converts it with
	 * FileSizeUnit.getBytes.
	 */
	private long fileSizeStartBytes = 0;
	private String fileSizeStartUnit = null;
	private long fileSizeEndBytes = 0;
	private String fileSizeEndUnit = null;
	private boolean includeSubFolders = false;
	/**
	 * Cap on matches: listFiles stops when the list size equals it, so with 0 or a negative value
	 * the check never fires and nothing is capped.
	 */
	private int limitResults = 0;
	
	/**
	 * Built by search(), where null turns that criterion off; refreshes and later loads reuse
	 * whatever was last built.
	 */
	private WildcardFilter nameWildCardFilter = null;
	private DateFilter lastModifiedFilter = null;
	private SizeFilter fileSizeFilter = null;

	/**
	 * Both size units default to MB and both criteria to none, while the row cap and sort column
	 * come from the saved preferences.
	 */
	public WebClientSearchForm() {
		super();
		
		this.preferences = WebClientUIUtilities.getPreferences();
		this.fileSizeStartUnit = FileSizeUnit.MB.getCode();
		this.fileSizeEndUnit = FileSizeUnit.MB.getCode();
		this.lastModifiedType = "none";
		this.fileSizeType = "none";
		this.limitResults = preferences.getSecureFolderSearchRows();
		
		sortColumn = SortColumn.parse(preferences.getSecureFolderSearchSortBy());
		updateBreadCrumb(WebClientUIUtilities.getCurrentUserFileSystem().getCurrDir());
	 }

	/**
	 * The size filter is built even after a date error, so one pass reports the problems of both
	 * inputs.
	 */
	public void search() {
		createNameFilter();
		boolean valid = createLastModifiedFilter();
		if (createFileSizeFilter() == false)
			valid = false;
		
		if (valid)
			refresh();
	}
	
	/**
	 * Wraps the trimmed text in asterisks so it matches anywhere in the name: "rep" becomes
	 * "*rep*" and "*.pdf" becomes "*.pdf*".
	 */
	private void createNameFilter() {
		
		if (StringUtilities.isEmpty(nameFilter))
			this.nameWildCardFilter = null;
		else {
			String name = nameFilter.trim();
			if (name.startsWith("*") == false)
				name = "*" + name;
			
			if (name.endsWith("*") == false)
				name += "*";
			
			this.nameWildCardFilter = new WildcardFilter(name);
		}
		
	}
	
	/**
	 * Returns false after adding a message when a needed date is missing; otherwise it sets a
	 * DateFilter in which null stands for an open end.
	 */
	private boolean createLastModifiedFilter() {
		if (lastModifiedType.equals("none")) {
			this.lastModifiedFilter = null;
			return true;
		}

		Date start = null;
		Date end = null;

		if (lastModifiedType.equals("before")) {
			if (this.lastModifiedEnd == null) {
				UIUtilities.addError(getBundleString("error.endDateRequired"));
				return false;
			}
			
			end = this.lastModifiedEnd;
		}
		
		else if (lastModifiedType.equals("after")) {
			if (this.lastModifiedStart == null) {
				UIUtilities.addError(getBundleString("error.startDateRequired"));
				return false;
			}
			
			start = this.lastModifiedStart;
		}
		
		else if (lastModifiedType.equals("between")) {
			// Checks both dates before returning, so each missing one gets its own message.
			boolean valid = true;
			if (lastModifiedStart == null) {
				UIUtilities.addError(getBundleString("error.startDateRequired"));
				valid = false;
			}
			
			if (lastModifiedEnd == null) {
				UIUtilities.addError(getBundleString("error.endDateRequired"));
				valid = false;
			}
			
			if (valid == false)
				return false;
			
			end = this.lastModifiedEnd;
			start = this.lastModifiedStart;
		}
		
		else {
			// Preset ranges: DateRange works out both bounds from the parsed type.
			DateRangeType type = DateRangeType.parse(lastModifiedType);
			DateRange range = new DateRange(type);
			start = range.getStartDate();
			end = range.getEndDate();
		}
		
		this.lastModifiedFilter = new DateFilter(start, end);
		return true;
	}
	
	/**
	 * gt and lt are strict, so the bound moves by one byte: if getBytes gives 1048576 for 1 MB, gt
	 * 1 MB starts at 1048577 and lt 1 MB ends at 1048575. The side that is not set stays at 0 or
	 * Long.MAX_VALUE.
	 */
	private boolean createFileSizeFilter() {
		if (fileSizeType.equals("none")) {
			this.fileSizeFilter = null;
			return true;
		}

		long start = 0, end = Long.MAX_VALUE;
		FileSizeUnit startUnit = FileSizeUnit.parse(this.fileSizeStartUnit);
		FileSizeUnit endUnit = FileSizeUnit.parse(this.fileSizeEndUnit);
		
		if (this.fileSizeType.equals("gt"))
			start = startUnit.getBytes(this.fileSizeStartBytes) + 1;
		
		else if (this.fileSizeType.equals("lt"))
			end = endUnit.getBytes(this.fileSizeEndBytes)-1;
		
		else if (this.fileSizeType.equals("between")) {
			start = startUnit.getBytes(this.fileSizeStartBytes);
			end = endUnit.getBytes(this.fileSizeEndBytes);
		}
		
		// Trips on between with a start above the end, or on lt with a size that converts to 0,
		// which gives an end of -1.
		if (start > end) {
			UIUtilities.addError(getBundleString("error.startGreaterThanEnd"));
			return false;
		}
		
		this.fileSizeFilter = new SizeFilter(start, end);
		return true;
	}
	
	public WebUserVO getWebUserVO() {
		return WebClientUIUtilities.getCurrentUser();
	}

	public void setRename(String rename) {
		this.rename = rename;
	}
	
	public String getRename() {
		return rename;
	}

	/**
	 * Records the clicked row as the target of the later actions.
	 */
	public void rowClicked(ActionEvent event) {
		this.selectedFile = (WebClientFile) TableUtilities.getSelectedRowObject(event);
		if (this.selectedFile != null)
			this.rename = this.selectedFile.getName();
	}

	/**
	 * On success the new path is also stored in the session as the web client's current directory,
	 * and the webclient outcome navigates there; null keeps this page with an error shown.
	 */
	public String openDirectory() {
		String path = selectedFile.getPath();
		try {
			if (WebClientUIUtilities.getCurrentUserFileSystem().changeWorkingDirectory(path) == false) {
				UIUtilities.addError(MessageFormat.format(
						WebClientMessages.getLocalizedFacesString("error.list.invalidDirectory"), path));
				return null;
			}
			
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_CWD.getAttributeKey(),
					selectedFile.getPath());
			
			return "webclient";

		} catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Same as openDirectory but moves to the folder that holds the selected entry, which suits
	 * matches found in subfolders.
	 */
	public String openParent() {
		String path = selectedFile.getParentDirectory();
		try {
			if (WebClientUIUtilities.getCurrentUserFileSystem().changeWorkingDirectory(path) == false) {
				UIUtilities.addError(MessageFormat.format(WebClientMessages.getLocalizedFacesString("error.list.invalidDirectory"), path));
				return null;
			}
			
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_CWD.getAttributeKey(), path);
			return "webclient";

		} catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Looks up the selected path again as a ServiceFile so the checks in download(ServiceFile) use
	 * the file system's current state.
	 */
	public String download() {
		ServiceFileSystem fs = WebClientUIUtilities.getCurrentUserFileSystem();
		try {
			return download(fs.getFile(selectedFile.getPath()));
			
		} catch (FileSystemException e) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"));
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Each refusal shows a localized error and fires a download-failed event with English text. On
	 * success it stores a WebClientDownloadRequest in the session and redirects to
	 * /webclient/idownload. It returns null in every case.
	 */
	private String download(ServiceFile vfile) {
		long startDownload = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		WebUserSession webUserSession = WebClientUIUtilities.getWebUserSession();

		try {
			if (!vfile.getServiceFileInfo().isDownloadAllowed()) {
				UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.permissionDenied"), true);
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webUserSession,
						startDownload, vfile, WebClientMessages.getEnglishString("error.permissionDenied"));
				return null;
			}

			if (vfile.exists() == false || vfile.canRead() == false) {
				UIUtilities.addError(MessageFormat.format(
						WebClientMessages.getLocalizedFacesString("error.download.notFound"), vfile.getName()), true);
				GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webUserSession,
						startDownload, vfile, WebClientMessages.getEnglishString("log.error.fileNotFound"));
				return null;
			}

			WebClientDownloadRequest downloadRequest = new WebClientDownloadRequest(
					new WebClientFile(vfile), startDownload);
			UIUtilities.getSession().setAttribute(
					SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(),
					downloadRequest);

			// Tells JSF to skip rendering this view, because the response is answered by the
			// redirect below.
			FacesContext.getCurrentInstance().responseComplete();
			HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance()
					.getExternalContext().getResponse();
			String contextPath = request.getContextPath();
			response.sendRedirect(contextPath + "/webclient/idownload");

		} catch (Throwable t) {
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.unknown"), true);
			LOGGER.error(t.getMessage(), t);
			GHTTPSEventUtilities.fireGhttpsDownloadFailedEvent(GHTTPSService.getInstance(), webUserSession,
					startDownload, vfile, t.getMessage());
		}
		return null;
	}
	
	public String downloadDirectory() {
		WebClientAPI.downloadFolderAsZip(selectedFile);
		return null;
	}
	
	/**
	 * Clears the selection because loadRows replaces every row with new WebClientFile objects.
	 */
	public String refresh() {
		this.selectedFile = null;
		this.selectedFiles = null;
		loadRows();
		return null;
	}
	
	/**
	 * On success it removes the two form beans from the request (a null value means removal in the
	 * servlet API) and goes to compose. If sending fails and the session is gone, it goes to
	 * login; otherwise it stays on this page.
	 */
	public String sendFile() {
		if (WebClientAPI.sendFiles(new WebClientFile[] { selectedFile })) {
			UIUtilities.getRequest().setAttribute("webClientBasicInterfaceForm", null);
			UIUtilities.getRequest().setAttribute("webClientMenuForm", null);
			return "compose";
		}
		
		else if (UIUtilities.getSession(false) == null)
			return "login";
		
		else
			return null;
	}

	/**
	 * Rows reload only after a successful delete; a deleted folder that the menu shows is also
	 * sent to it as a D update.
	 */
	public String deleteFile() {
		if (WebClientAPI.deleteFiles(new WebClientFile[] { selectedFile })) {

			if (selectedFile.isDirectory()) {
				WebClientMenuForm menuForm = WebClientUIUtilities.getWebClientMenuForm();
				if (menuForm.isVisible(selectedFile.getPath())) {
					List<String> folders = new ArrayList<String>();
					folders.add(selectedFile.getPath());
					menuForm.updateFolder(new WebClientMenuUpdate(folders));
				}
			}
			refresh();
		}
		return null;
	}

	/**
	 * Gathers only the directories the menu shows and sends one update for all of them, or no
	 * update when there are none.
	 */
	public String deleteFiles() {
		if (WebClientAPI.deleteFiles(selectedFiles)) {
			
			List<String> folders = new ArrayList<String>();
			WebClientMenuForm menuForm = WebClientUIUtilities.getWebClientMenuForm();
			for(WebClientFile file : selectedFiles) {
				if (file.isDirectory() && menuForm.isVisible(file.getPath()))
					folders.add(file.getPath());
			}
			
			if (CollectionsUtilities.isNotEmpty(folders))
				menuForm.updateFolder(new WebClientMenuUpdate(folders));

			refresh();
		}
		
		return null;
	}
	
	/**
	 * On failure the typed name is kept so the user can correct it.
	 */
	public String rename() {
		if (WebClientAPI.renameFile(selectedFile, rename)) {

			// Set WebClientMenuForm to "update" the folder name if needed
			if (selectedFile.isDirectory()) {
				WebClientMenuForm menuForm = WebClientUIUtilities.getWebClientMenuForm();
				if (menuForm.isVisible(selectedFile.getPath()))
					menuForm.updateFolder(new WebClientMenuUpdate(rename, selectedFile.getPath()));
			}
			refresh();
			rename = null;
		}
		return null;
	}

	/**
	 * Clears the old input state of renameForm before filling the field with the current name.
	 */
	public void prepareForRename(ActionEvent event) {
		UIUtilities.resetInputs("renameForm");
		rename = selectedFile.getName();
	}
	
	public boolean isSecureMailEnabled() {
		return SecureMailSettings.getInstance().isEnabled();
	}

	/**
	 * Lists from the working directory, not from a stored path, and wraps the sorted list in a new
	 * data model. A listing error shows an empty table and returns false.
	 */
	@Override
	public boolean loadRows() {
		boolean success = true;
		ServiceFile workDir = WebClientUIUtilities.getCurrentUserFileSystem().getWorkingDirectory();
		
		List<WebClientFile> files = new ArrayList<WebClientFile>();
		try {
			this.listFiles(workDir, files);
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			files = new ArrayList<WebClientFile>();
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.list"));
			success = false;
		}
		
		// The saved order applies only while comparator is null, that is on the first load without
		// an earlier onSort; every later load sorts ascending.
		sortOrder = SortOrder.ASCENDING;
		
		if (this.comparator == null)
			sortOrder = SortOrder.parse(this.preferences.getSecureFolderSearchSortOrder());

		comparator = new WebClientFileComparator(sortColumn, sortOrder);
		Collections.sort(files, comparator);
		
		fileDataModel = new WebClientFileDataModel(files);
		return success;
	}
	
	/**
	 * Depth first: each entry is tested, and with includeSubFolders a directory is searched right
	 * after its own entry, whether or not it matched. It returns true once the cap is hit, so
	 * every level of recursion stops. A folder without list permission adds nothing and returns
	 * false.
	 */
	public boolean listFiles(ServiceFile file, List<WebClientFile> files) throws FileSystemException {
		
		if (!file.getServiceFileInfo().isListFolderAllowed()) 
			return false;
		
		ServiceFile[] fileList = null;
		
		if (file instanceof ServiceVirtualFile) 
			fileList = ((ServiceVirtualFile)file).listFilesNoConnect();
		else 
			fileList = file.listFiles();
			
		// A null listing counts as an empty folder.
		if (fileList == null) 
			fileList = new ServiceFile[0];
		
		for (ServiceFile vf : fileList) {
			if (matchFilters(vf)) {
				WebUserVO webUserVO = WebClientUIUtilities.getCurrentUser();
				// The share id of the current user for the entry's virtual path travels with the
				// row.
				int shareId = SharedFileAPI.getShareId(webUserVO.getId(), vf.getServiceFileInfo().getVirtualPath());
				
				files.add(new WebClientFile(vf, true, shareId));
				// With limitResults 3, the third match returns at once, even part way through a
				// folder.
				if (files.size() == limitResults)
					return true;
			}
			
			//Check for recursion within a folder.
			if (vf.isDirectory() && this.includeSubFolders) {
				boolean maxReached = this.listFiles(vf, files);
				if (maxReached)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Uses the three defined filters to determine if the given file should be
	 * a filter result.
	 * 
	 * @param file File object to match against
	 * @return true if the file passes all active filters
	 * @throws FileSystemException
	 */
	private boolean matchFilters(ServiceFile file) throws FileSystemException {
		if (this.nameWildCardFilter != null) {
			if (this.nameWildCardFilter.accept(file.getName()) == false)
				return false;
		}
		
		if (this.lastModifiedFilter != null) {
			if (this.lastModifiedFilter.accept(new Date(file.getLastModifiedMillis())) == false)
				return false;
		}
		
		// An active size filter leaves out all directories, since only files have a size to
		// compare.
		if (this.fileSizeFilter != null) {
			if (file.isDirectory())
				return false;
			
			if (this.fileSizeFilter.accept(file.getSize()) == false)
				return false;
		}
		
		return true;
	}

	/**
	 * Passes this form as the return target, so the share page can come back through
	 * getNavigationReturnOutcome.
	 */
	public String shareFile() {

		ShareVirtualFileForm form = new ShareVirtualFileForm(selectedFile.getPath(), this);
		UIUtilities.getRequest().setAttribute("shareVirtualFileForm",form);
		form.setReturnPage("webclient");
		
		return "shareVirtualFile";
	}

	public boolean isGoDriveAccessFull() {
		return getWebUserVO().isGoDriveAccessFull();
	}
	
	public boolean isActionSendAllowed() {
		return isSecureMailEnabled() && getWebUserVO().isSendMailAllowed();
	}
	
	/**
	 * Shows the menu if at least one action applies; send depends on the user and rename, delete
	 * and share on the row.
	 */
	public boolean isActionsMenuRendered(WebClientFile webClientFile) {
		return (isActionSendAllowed() || webClientFile.isActionRenameAllowed() || webClientFile.isActionDeleteAllowed() || webClientFile.isShareAllowed());
	}

	public void actionIconClicked(ActionEvent event) {
		this.selectedFile = (WebClientFile) TableUtilities.getSelectedRowObject(event);
	}
	
	/**
	 * Requires a prior row or icon click; otherwise it only reports that nothing is selected.
	 */
	public void prepareCopyToGoDriveDialog(ActionEvent event) {
		
		if (this.selectedFile != null)
			DialogUtils.showCopyToGoDriveDialog(new WebClientFile[] { this.selectedFile });
		
		else
			UIUtilities.addError(WebClientMessages.getLocalizedFacesString("error.copy.noRowsSelected"));
	}
	
	/**
	 * Copies only the single selectedFile, and ignores selections that are not a GoDriveFolder.
	 */
	public void goDriveFolderSelected(SelectEvent event) {
		if (event.getObject() instanceof GoDriveFolder) {
			GoDriveFolder selectedFolder = (GoDriveFolder) event.getObject();
			WebClientAPI.copyToGoDrive(Arrays.asList(new WebClientFile[] { this.selectedFile }),
					selectedFolder);
		}
	}
	
	/**
	 * Saves both column and order to the preferences, but the comparator it builds is ascending;
	 * the saved order is read again only when comparator is null in loadRows.
	 */
	public void onSort(SortEvent event) {
		this.sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(event));
		this.preferences.setSecureFolderSearchSortBy(this.sortColumn.getCode());
		
		String sortOrder = JSFUtilities.getSortOrder(event);
		this.preferences.setSecureFolderSearchSortOrder(sortOrder);
		
		this.comparator = new WebClientFileComparator(sortColumn, SortOrder.ASCENDING);
	}
	
	/**
	 * Table sort callback; it needs comparator to have been set by loadRows or onSort.
	 */
	public int sort(Object row1, Object row2) {
		return this.comparator.compare((WebClientFile) row1, (WebClientFile) row2);
	}

	public String getNameFilter() {
		return nameFilter;
	}

	public void setNameFilter(String nameFilter) {
		this.nameFilter = nameFilter;
	}

	public String getLastModifiedType() {
		return lastModifiedType;
	}

	public void setLastModifiedType(String lastModifiedType) {
		this.lastModifiedType = lastModifiedType;
	}

	public Date getLastModifiedStart() {
		return lastModifiedStart;
	}

	public void setLastModifiedStart(Date lastModifiedStart) {
		this.lastModifiedStart = lastModifiedStart;
	}

	public Date getLastModifiedEnd() {
		return lastModifiedEnd;
	}

	public void setLastModifiedEnd(Date lastModifiedEnd) {
		this.lastModifiedEnd = lastModifiedEnd;
	}

	public String getFileSizeType() {
		return fileSizeType;
	}

	public void setFileSizeType(String fileSizeType) {
		this.fileSizeType = fileSizeType;
	}

	public long getFileSizeStartBytes() {
		return fileSizeStartBytes;
	}

	public void setFileSizeStartBytes(long fileSizeStartBytes) {
		this.fileSizeStartBytes = fileSizeStartBytes;
	}

	public String getFileSizeStartUnit() {
		return fileSizeStartUnit;
	}

	public void setFileSizeStartUnit(String fileSizeStartUnit) {
		this.fileSizeStartUnit = fileSizeStartUnit;
	}

	public long getFileSizeEndBytes() {
		return fileSizeEndBytes;
	}

	public void setFileSizeEndBytes(long fileSizeEndBytes) {
		this.fileSizeEndBytes = fileSizeEndBytes;
	}

	public String getFileSizeEndUnit() {
		return fileSizeEndUnit;
	}

	public void setFileSizeEndUnit(String fileSizeEndUnit) {
		this.fileSizeEndUnit = fileSizeEndUnit;
	}
	
	public boolean isIncludeSubFolders() {
		return includeSubFolders;
	}

	public void setIncludeSubFolders(boolean includeSubFolders) {
		this.includeSubFolders = includeSubFolders;
	}

	public int getLimitResults() {
		return limitResults;
	}

	/**
	 * Also saves the value to the preferences, so the constructor picks it up next time.
	 */
	public void setLimitResults(int limitResults) {
		this.preferences.setSecureFolderSearchRows(limitResults);
		this.limitResults = limitResults;
	}
	
	/**
	 * Number of columns for the date inputs: 2 for one date, 4 for two and 1 for none or a preset.
	 */
	public int getLastModifiedColumnCount() {
		if (this.lastModifiedType.equals("before") || this.lastModifiedType.equals("after"))
			return 2;
		else if (this.lastModifiedType.equals("between"))
			return 4;
		
		else
			return 1;
	}
	
	/**
	 * The same rule for size inputs: 2 for gt or lt, 4 for between and 1 otherwise.
	 */
	public int getFileSizeColumnCount() {
		if (this.fileSizeType.equals("gt") || this.fileSizeType.equals("lt"))
			return 2;
		else if (this.fileSizeType.equals("between"))
			return 4;
		
		else
			return 1;
	}
	
	/**
	 * Search-only messages, resolved with the browser locale instead of the request-based locale
	 * that WebClientMessages uses.
	 */
	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.WebClientSearch", WebClientUIUtilities.getBrowserLocale()); //$NON-NLS-1$
		return bundle.getString(key);
	}

	/**
	 * Puts this same instance back into the request, so returning from another form keeps the
	 * current filters and results.
	 */
	@Override
	public String getNavigationReturnOutcome() {
		UIUtilities.getRequest().setAttribute("webClientSearchForm", this);
		return "webclientSearch";
	}

	/**
	 * Reruns the listing with the filters in place, for a form that returns here after changing
	 * files.
	 */
	@Override
	public void refreshForm() {
		refresh();
	}
}

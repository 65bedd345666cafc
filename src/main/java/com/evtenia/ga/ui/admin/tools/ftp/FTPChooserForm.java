/*
 * Backs a dialog in which an admin picks a file or folder on a remote FTP, FTPS or SSH resource,
 * and returns the chosen path to the caller. The constructor reads the mode, resource type,
 * resource name, domain and agent filters from the request. init() then lists the matching
 * resources once and, if a name was given, connects to that resource. Each remote session is kept
 * in the ExpiringEntryManager under entryId; getFTPInterface() either reuses it or opens a new one
 * through connect(), which also restores or captures workingDirectory. Navigating reloads
 * dataModel from a sorted listing, and select() disconnects before closing the dialog with the
 * assembled path.
 */
package com.evtenia.ga.ui.admin.tools.ftp;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.exception.kms.KMSException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.conmanager.ExpiringEntryManager;
import com.evtenia.ga.core.conmanager.ManagedEntry;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.FTPResource;
import com.evtenia.ga.projects.resources.FTPSResource;
import com.evtenia.ga.projects.resources.SSHResource;
import com.evtenia.ga.projects.tasks.ftp.FTPConnectionInfo;
import com.evtenia.ga.projects.tasks.ftp.FTPImpl;
import com.evtenia.ga.projects.tasks.ftp.FTPInterface;
import com.evtenia.ga.projects.tasks.ftp.FTPInterfaceException;
import com.evtenia.ga.projects.tasks.ftp.FTPSConnectionInfo;
import com.evtenia.ga.projects.tasks.ftp.FTPSImpl;
import com.evtenia.ga.projects.tasks.ftp.FTPUtilities;
import com.evtenia.ga.projects.tasks.ftp.RemoteFile;
import com.evtenia.ga.projects.tasks.ftp.SFTPImpl;
import com.evtenia.ga.projects.tasks.ftp.SSHConnectionInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.util.RemoteFileComparator;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form used to choose a file or folder on a FTP, FTPS or SSH resource configured in the Admin interface
 *
 */
public class FTPChooserForm implements Serializable {
	private static final long serialVersionUID = 3782092745794411682L;
	private static final Logger LOGGER = LoggerFactory.getLogger(FTPChooserForm.class);
	
	/**
	 * Request parameter names and their recognised values; when mode or type is absent, the
	 * constructor falls back to file selection and plain FTP.
	 */
	public static final String PARAM_MODE = "mode";
	public static final String MODE_FILE_SELECTION = "fileSelection";
	public static final String MODE_FOLDER_SELECTION = "folderSelection";
	public static final String PARAM_TYPE = "resourceType";
	public static final String TYPE_FTP = "ftp";
	public static final String TYPE_FTPS = "ftps";
	public static final String TYPE_SSH = "ssh";
	public static final String PARAM_NAME = "resourceName";
	public static final String PARAM_DOMAIN = "domain";
	public static final String PARAM_AGENT_ID = "agent_id";
	public static final String PARAM_AGENT_GROUP_ID = "agent_group_id";
	
	/**
	 * Rebuilt on every directory load and set to null before each load, so a failed load leaves no
	 * rows (getCount returns 0).
	 */
	private RemoteFileDataModel dataModel = null;
	private RemoteFile selectedFile = null;
	/**
	 * Null until a connection captures the server's starting directory or a directory is opened or
	 * typed in.
	 */
	private RemoteFile workingDirectory = null; 
	private SortColumn sortColumn = null;
	private SortOrder sortOrder = null;
	private RemoteFileComparator comparator = null;
	private String mode = null;
	private String resourceType = null; //FTP, FTPS or SSH
	private String resourceName = null;
	private String separator = "/";
	private List<ResourceVO> resources = null;
	private ResourceVO selectedResource = null;
	/**
	 * Holds the details of the selected resource, cast to the class matching resourceType in
	 * loadResource and connect; the two casts assume the type has not changed in between.
	 */
	private AbstractFTPResource ftpResource = null;
	/**
	 * connect() fills only the info object that matches resourceType, and getInfo() returns that
	 * one.
	 */
	private FTPConnectionInfo ftpInfo = null;
	private FTPSConnectionInfo ftpsInfo = null;
	private SSHConnectionInfo sftpInfo = null;
	/**
	 * Cleared on failures and by disconnect(); when it is false, getFTPInterface(true) opens a new
	 * session even if a managed entry still exists.
	 */
	private boolean connected = false;
	private String name = null;
	/**
	 * Makes init() do its work only once per form instance.
	 */
	private boolean initialized = false;
	/**
	 * Key of the managed connection entry; -1 means no entry is stored.
	 */
	private long entryId = -1;
	private List<DomainVO> domains = null;
	/**
	 * Stays 0 when the request does not carry the parameter.
	 */
	private int agentId = 0;
	private int agentGroupId = 0;
	
	
	/**
	 * Reads only the current request, so the form must be built during a JSF request. A
	 * non-numeric domain or agent id throws NumberFormatException from the parsing calls.
	 */
	public FTPChooserForm() {
		Map requestParameterMap = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		
		// get some additional params from JSF
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_MODE)) {
			mode = (String) requestParameterMap.get(FTPChooserForm.PARAM_MODE);
		} else {
			mode = FTPChooserForm.MODE_FILE_SELECTION;
		}
		
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_TYPE)) {
			resourceType = (String) requestParameterMap.get(FTPChooserForm.PARAM_TYPE);
		} else {
			resourceType = FTPChooserForm.TYPE_FTP;
		}
		
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_NAME)) {
			resourceName = (String) requestParameterMap.get(FTPChooserForm.PARAM_NAME);
		}	
		
		domains = new ArrayList<DomainVO>(1);
		
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_DOMAIN)) {
			String domainId = (String) requestParameterMap.get(FTPChooserForm.PARAM_DOMAIN);
			domains.add(DomainAPI.getDomain(Integer.valueOf(domainId).intValue()));
		}
		
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_AGENT_ID)) {
			agentId = Integer.parseInt((String) requestParameterMap.get(FTPChooserForm.PARAM_AGENT_ID));
		}
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_AGENT_GROUP_ID)) {
			agentGroupId = Integer.parseInt((String) requestParameterMap.get(FTPChooserForm.PARAM_AGENT_GROUP_ID));
		}
		
		if (requestParameterMap.containsKey(FTPChooserForm.PARAM_DOMAIN)) {
			String domainId = (String) requestParameterMap.get(FTPChooserForm.PARAM_DOMAIN);
			domains.add(DomainAPI.getDomain(Integer.valueOf(domainId).intValue()));
		}
		
		// default sorting
		this.sortColumn = SortColumn.NAME;
		this.sortOrder = SortOrder.ASCENDING;
	}
	
	/**
	 * Lower-cases resourceType before the lookup; later comparisons use equalsIgnoreCase, so "SSH"
	 * and "ssh" behave alike. If the lookup fails, resources stays null and loadResource finds no
	 * match.
	 */
	public void init() {
		if (!initialized) {
			try {
				// the initial view. Retrieve all the resources
				resourceType = resourceType.toLowerCase();				
				resources = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(), resourceType, domains, agentId, agentGroupId);
				// Both a null and an empty result produce the message, which names the requested
				// type.
				if ((resources==null) || (resources.size()==0)) {
					UIUtilities.addError(getNoResourcesMessage());	
				}					
			} catch (DAOException e) {
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error retrieving resources", e);	
			}
			
			// load the given resource and connect if needed
			if  (!StringUtilities.isEmpty(resourceName)) {
				connectToResource();
			}
			
			initialized = true;
		}
	}
	
	public RemoteFileDataModel getDataModel() {
		return dataModel;
	}

	public RemoteFile getSelectedFile() {
		return selectedFile;
	}
	
	public void setSelectedFile(RemoteFile selectedFile) {
		this.selectedFile = selectedFile;
	}
	
	/**
	 * Only records the clicked row. optionSelected also stores the row's name, which select()
	 * appends to the path.
	 */
	public void rowClicked(ActionEvent evt) {
		selectedFile = (RemoteFile) TableUtilities.getSelectedRowObject(evt);		
	}
	
	public void optionSelected(ActionEvent evt) {
		selectedFile = (RemoteFile) TableUtilities.getSelectedRowObject(evt);
		name = selectedFile.getName();
	}
	
	/**
	 * Returns "" before any directory is known, so the view never receives null.
	 */
	public String getWorkingDirectory() {
		if (workingDirectory==null) {
			return "";
		}
		return workingDirectory.getPath();
	}
	
	/**
	 * Wraps the typed path; changeDirectory() then moves the session there.
	 */
	public void setWorkingDirectory(String value) {
		workingDirectory = new RemoteFile(value);		
	}
	
	public String getMode() {
		return mode;
	}
	
	public void setMode(String mode) {
		this.mode = mode;
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	
	public String getSeparator() {
		return separator;
	}
	
	public void setSeparator(String separator) {
		this.separator = separator;
	}
	
	public AbstractFTPResource getFtpResource() {
		return ftpResource;
	}
	
	public void setFtpResource(FTPResource ftpResource) {
		this.ftpResource = ftpResource;
	}
	
	/**
	 * Returns the connection info for the current type, or null for an unrecognised type or before
	 * connect() has run.
	 */
	public FTPConnectionInfo getInfo() {
		if (resourceType.equalsIgnoreCase(TYPE_SSH)) {
			return sftpInfo;
		}
	
		if (resourceType.equalsIgnoreCase(TYPE_FTPS)) {
			return ftpsInfo;		
		}  
		if (resourceType.equalsIgnoreCase(TYPE_FTP)) {
			return ftpInfo;		
		}
		return null;
	}
	
	/**
	 * Any type other than ssh or ftps gets the generic title.
	 */
	public String getTitle() {
		if (resourceType.equalsIgnoreCase(TYPE_SSH)) {
			return getBundle().getString("dialog.title.sftp");		
		}
	
		if (resourceType.equalsIgnoreCase(TYPE_FTPS)) {
			return getBundle().getString("dialog.title.ftps");		
		} 
		return getBundle().getString("dialog.title");			
	}
	
	public void upDirectory() {
		loadParentDirectory();
	}
	
	/**
	 * Expects a row to be selected; that entry becomes the working directory before its listing is
	 * loaded.
	 */
	public void openDirectory() {
		workingDirectory = selectedFile;
		loadDirectory(selectedFile);
	}
	
	/**
	 * Reloads workingDirectory; when it is null, the session's current directory is listed
	 * instead.
	 */
	public void refreshDirectory() {
		loadDirectory(workingDirectory);
	}
	
	public void changeDirectory() {
		loadDirectory(workingDirectory);
	}
	
	/**
	 * Finds the resource by case-insensitive name in the loaded list, then fetches its details and
	 * casts them to the class matching resourceType. If no name matches, selectedResource keeps
	 * its previous value. Returns true only when the details were loaded; errors are logged and
	 * shown.
	 */
	private boolean loadResource(String name) {
		boolean loaded = false;			
		Iterator<ResourceVO> it = resources != null ? resources.iterator() : Collections.<ResourceVO>emptyIterator();
		ResourceVO vo = null; 
		while(it.hasNext()) {
			vo = it.next();
			if (vo.getName().equalsIgnoreCase(name)) {
				selectedResource = vo;
				break;
			}
		}
		if (selectedResource != null){				
			try {
				if (resourceType.equalsIgnoreCase(TYPE_SSH)) {
					ftpResource = (SSHResource) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource).getResourceObject();
				} else if (resourceType.equalsIgnoreCase(TYPE_FTPS)) {
					ftpResource = (FTPSResource) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource).getResourceObject();
				} else {
					ftpResource = (FTPResource) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), selectedResource).getResourceObject();
				}
				loaded = true;
			} catch (Throwable ignore) {
				LOGGER.error("Error loading resource", ignore);
				UIUtilities.addError(ignore.getMessage());				
			} 
		}		
		return loaded;
	}
	
	/**
	 * Drops any existing session first, so a new resource never reuses the connection to the
	 * previous one. getFTPInterface(true) then opens and stores a session, and refreshDirectory
	 * lists its working directory.
	 */
	public void connectToResource() {
		// disconnect first
		disconnect();
		
		// and then connect
		if (loadResource(resourceName)) {			
			try {
				getFTPInterface(true);
				refreshDirectory();
				connected = true;
			} catch (Throwable ignore) {
				connected = false;
				LOGGER.error("Error connecting to resource", ignore);
				UIUtilities.addError(ignore.getMessage());				
			}
		}
	}
	
	public List<ResourceVO> getResources() {
		return resources;
	}
	
	public ResourceVO getSelectedResource() {
		return selectedResource;
	}
	
	/**
	 * connectToResource reads resourceName, so it connects to the resource chosen here.
	 */
	public void setSelectedResource(ResourceVO selectedResource) {
		this.selectedResource = selectedResource;
		// A directory from another resource does not apply to this one, so it is dropped.
		if (!selectedResource.getName().equalsIgnoreCase(resourceName)) {
			workingDirectory = null;
		}
		resourceName = selectedResource.getName();
	}
	
	/**
	 * Clears the model and selection first. A null directory lists the session's current
	 * directory. When the failure is caused by a closed connection, connected becomes false, so
	 * the next getFTPInterface(true) reconnects.
	 */
	private void loadDirectory(RemoteFile directory) {
		try {
			dataModel = null;
			selectedFile = null;
			
			if (directory != null) {
				FTPInterface ftp = getFTPInterface(true);
				ftp.setWorkingDirectory(directory);
			}
			loadModel();
		} catch (FTPInterfaceException ftpE) {
			if (ftpE.getCause() instanceof FTPConnectionClosedException) {
				connected = false;											
			}
			UIUtilities.addError(ftpE);	
			LOGGER.error("Error loading directory", ftpE);
		} catch (Throwable t) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error loading directory", t);
		}
	}
	
	/**
	 * Asks the server to move up and reads the resulting path back instead of trimming the path
	 * locally.
	 */
	private void loadParentDirectory() {
		try {
			dataModel = null;
			selectedFile = null;


			FTPInterface ftp = getFTPInterface(true);
			ftp.setToParentDirectory();
			
			// store the working directory as the parent
			RemoteFile wDir = new RemoteFile(ftp.getWorkingDirectory());
			ftp.setWorkingDirectory(wDir);
			
			// load the content
			loadModel();
			// Assigned only after the listing succeeds, so on failure the form keeps its previous
			// workingDirectory.
			workingDirectory = wDir;
		} catch (FTPInterfaceException ftpE) {
			if (ftpE.getCause() instanceof FTPConnectionClosedException) {
				connected = false;											
			}
			UIUtilities.addError(ftpE);	
			LOGGER.error("Error loading parent directory", ftpE);
		} catch (Throwable t) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error loading parent directory", t);
		}
	}
	
	/**
	 * Sorts with the current column and order. A null listing becomes an empty list, so the table
	 * still renders with zero rows.
	 */
	private void loadModel() throws FTPInterfaceException, KMSException {
		FTPInterface ftp = getFTPInterface(true);
		List<RemoteFile> list = ftp.list();
		if (list != null) {
			comparator = new RemoteFileComparator(sortColumn,sortOrder);
		    Collections.sort(list,comparator);
		} else {
			list = new ArrayList<RemoteFile>(0);
		}
		dataModel = new RemoteFileDataModel(list);
		selectedFile = null;
	}

	/**
	 * Builds the implementation that matches resourceType from fresh connection info and logs in.
	 * It then either moves the new session to the remembered workingDirectory or records the
	 * server's starting directory as workingDirectory. A failed login shows a message naming the
	 * resource and host and rethrows the wrapped exception.
	 */
	private FTPInterface connect() throws FTPInterfaceException, KMSException {
		FTPInterface ftp = null;
		
		if (resourceType.equalsIgnoreCase(TYPE_FTPS)) {
			ftpsInfo = FTPUtilities.getFTPSConnectionInfo((FTPSResource)ftpResource);
			ftp = new FTPSImpl(ftpResource.getDomainId(), ftpsInfo);
		} else if (resourceType.equalsIgnoreCase(TYPE_SSH)) {
			sftpInfo = FTPUtilities.getSSHConnectionInfo((SSHResource)ftpResource);
			ftp = new SFTPImpl(ftpResource.getDomainId(), sftpInfo);
		} else {
			ftpInfo = FTPUtilities.getFTPConnectionInfo((FTPResource)ftpResource);
			ftp = new FTPImpl(ftpResource.getDomainId(), ftpInfo);
		} 
		
		try {
			ftp.connectAndLogin();
		} catch (FTPInterfaceException e) {
			connected = false;
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.connectionFailed"),selectedResource.getName(),ftpResource.getHost()));
			throw new FTPInterfaceException(e);
		}
		
		
		if (workingDirectory!=null) {
			ftp.setWorkingDirectory(workingDirectory);
		} else {
			workingDirectory = new RemoteFile(ftp.getWorkingDirectory());
		}
		connected = true;
		return ftp;
	}
	
	/**
	 * With no stored entry, it connects only when create is true and otherwise returns null, which
	 * disconnect() relies on. With an entry, it reuses that session unless connected is false, in
	 * which case it opens a fresh one and stores it under a new id. Each stored entry expires
	 * after 120000 ms, two minutes of manager time.
	 */
	private FTPInterface getFTPInterface(boolean create) throws FTPInterfaceException, KMSException {
		FTPInterface ftp = null;
		FTPConnectionEntry entry = (FTPConnectionEntry) ExpiringEntryManager.getInstance().getManagedEntry(entryId);
		if (entry==null) {
			if (create) {
				ftp = connect();
				// store it, expiring after 120000 ms
				entryId = ExpiringEntryManager.getInstance().addEntry(new FTPConnectionEntry(ftp), 120000L);
			}
		} else {
			ftp = entry.getFtp();
			if ((!connected)&&(create)){
				ftp = connect();
				// store it, expiring after 120000 ms
				entryId = ExpiringEntryManager.getInstance().addEntry(new FTPConnectionEntry(ftp), 120000L);
			}
		}
		return ftp;
	}
	
	/**
	 * The comparison ignores case; a mode that matches neither constant makes both this and
	 * isFileSelection return false.
	 */
	public boolean isFolderSelection() {
		if (this.mode.equalsIgnoreCase(MODE_FOLDER_SELECTION)) {
			return true;
		}
		return false;
	}
	
	public boolean isFileSelection() {
		if (this.mode.equalsIgnoreCase(MODE_FILE_SELECTION)) {
			return true;
		}
		return false;
	}
	
	public int getCount() {
		int count = 0;
		if (dataModel != null) {
			count = dataModel.getRowCount();
		}
		return count;
	}
	
	public String getNoResourcesMessage() {
		return MessageFormat.format(getBundle().getString("message.noresources"), resourceType);
	}
	
	/**
	 * Records the chosen column, which later loadModel calls also use, and builds an ascending
	 * comparator that sort() applies to the table.
	 */
	public void onSort(SortEvent e){
		sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(e));
		comparator = new RemoteFileComparator(sortColumn, SortOrder.ASCENDING);
    } 
	
	/**
	 * Uses the comparator built by the last loadModel or onSort call.
	 */
	public int sort(Object obj1, Object obj2) {
		return comparator.compare((RemoteFile) obj1, (RemoteFile) obj2);
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Joins the working directory and the chosen name, adding a separator unless the directory is
	 * the separator itself. For example, "/data" with "a.txt" gives "/data/a.txt", "/" with
	 * "a.txt" gives "/a.txt", and no name gives the directory alone. Requires workingDirectory to
	 * be set.
	 */
	public void select() {
		// disconnect first
		disconnect();
		
	 	String sPath = workingDirectory.getPath();
		if ((!StringUtilities.isEmpty(this.name)) &&
			(!sPath.equalsIgnoreCase(getSeparator()))) {
			sPath += getSeparator() + this.name;
		} else if (!StringUtilities.isEmpty(this.name)) {
			sPath += this.name;
		}
		
		UIUtilities.closeDialog(sPath);	
	}
	
	/**
	 * Looks up the session without creating one, then logs out and disconnects. The finally block
	 * resets the state even when closing fails.
	 */
	public void disconnect() {
		try {
			FTPInterface ftp = getFTPInterface(false); 
			if (ftp!=null) {
				ftp.logout();
				ftp.disconnect();
				ftp = null;
			}
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error disconnecting from ftp resource", e);
		} finally {
			// forget the closed session so the next call opens a new one
			connected = false;
			entryId = -1;
		}
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Lets ExpiringEntryManager close a session when its time runs out; after expire(), getFtp()
	 * returns null.
	 */
	class FTPConnectionEntry implements ManagedEntry {
		private FTPInterface ftp = null;
		public FTPConnectionEntry(FTPInterface ftp) {
			this.ftp = ftp;
		}
		
		public void expire() {
			if (ftp!=null) {
				ftp.logout();
				ftp.disconnect();
				ftp = null;
			}
		}
		
		public FTPInterface getFtp() {
			return ftp;
		}
	}
	
	/**
	 * Loaded on each call, in the admin interface locale.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.FTPChooser", SystemInfo.getAdminInterfaceLocale());
	}
}

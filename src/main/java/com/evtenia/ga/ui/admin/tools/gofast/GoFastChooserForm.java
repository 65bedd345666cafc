/*
 * Backs a dialog in which an admin browses a GoFast resource's remote directory tree and picks a
 * file or folder path. The constructor reads the mode, resource name, domain and agent filters
 * from the request. init then loads the matching resources once and, if a name was given,
 * connects. Connecting closes any old client, resolves the named resource, logs in and lists the
 * working directory into a sorted data model, which the navigation methods rebuild. select closes
 * the client and hands the built path to the dialog closer.
 */
package com.evtenia.ga.ui.admin.tools.gofast;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.GoFastResource;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gofast.client.ClientConfiguration;
import com.evtenia.gofast.client.GoFastClient;
import com.evtenia.gofast.client.GoFastClientFile;
import com.evtenia.gofast.common.GoFastException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.net.ssl.SSLException;

import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoFastChooserForm implements Serializable
{
	private static final long serialVersionUID = 3782092745794411682L;

	private static final Logger LOGGER = LoggerFactory.getLogger(GoFastChooserForm.class);

	public static final String PARAM_MODE = "mode";
	public static final String MODE_FILE_SELECTION = "fileSelection";
	public static final String MODE_FOLDER_SELECTION = "folderSelection";
	public static final String MODE_EITHER_SELECTION = "eitherSelection";

	public static final String PARAM_NAME = "resourceName";
	private static final String RESOURCE_TYPE = "gofast";
	public static final String PARAM_DOMAIN = "domain";
	public static final String PARAM_AGENT_ID = "agent_id";
	public static final String PARAM_AGENT_GROUP_ID = "agent_group_id";
	
	private GoFastClientFileDataModel dataModel = null;
	private GoFastClientFile selectedFile = null;
	private GoFastClientFile workingDirectory = null;
	private SortColumn sortColumn = null;
	private SortOrder sortOrder = null;
	private GoFastClientFileComparator comparator = null;
	private String mode = null;
	private String resourceName = null;
	private String separator = "/";
	private List<ResourceVO> resources = null;
	private ResourceVO selectedResource = null;
	private GoFastResource gofastResource = null;
	private GoFastClient client = null;
	private boolean connected = false;
	private String name = null;
	private boolean initialized = false;
	private List<DomainVO> domains = null;
	private int agentId = 0;
	private int agentGroupId = 0;

	public GoFastChooserForm()
	{
		// The request parameters set the mode and filters. A missing mode falls back to file
		// selection, and absent agent or group ids stay 0.
		Map request_params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		if (request_params.containsKey(PARAM_MODE))
			this.mode = (String)request_params.get(PARAM_MODE);
		else
			this.mode = MODE_FILE_SELECTION;//default
							
		if (request_params.containsKey(PARAM_NAME))
			this.resourceName = (String)request_params.get(PARAM_NAME);
				
		this.sortColumn = SortColumn.NAME;
		this.sortOrder = SortOrder.ASCENDING;
		// Browsing starts at the root, which is built as a directory entry with zero size and zero
		// time.
		this.workingDirectory = new GoFastClientFile("/","D",0,0);
					
		this.domains = new ArrayList<>(1);
		if (request_params.containsKey(PARAM_DOMAIN))
		{
			String domainID = (String) request_params.get(PARAM_DOMAIN);
			// The domain parameter must be a decimal integer, or Integer.valueOf throws
			// NumberFormatException and the form is not built. The agent and group ids below
			// follow the same rule.
			DomainVO domain = DomainAPI.getDomain(Integer.valueOf(domainID).intValue());
			this.domains.add(domain);
		}
		
		if (request_params.containsKey(PARAM_AGENT_ID))
		{
			String agentID = (String) request_params.get(PARAM_AGENT_ID);
			this.agentId = Integer.parseInt(agentID);
		}		
		
		if (request_params.containsKey(PARAM_AGENT_GROUP_ID))
		{
			String agentGroupID = (String) request_params.get(PARAM_AGENT_GROUP_ID);
			this.agentGroupId = Integer.parseInt(agentGroupID);
		}		
	}

	public void init()
	{
		// The guard makes the resource lookup and the connection happen once per form instance.
		if (!this.initialized)
		{
			try
			{
				// Resources are filtered by the "gofast" type, the domain list (empty or one
				// entry) and the agent and group ids, where 0 means the parameter was absent.
				this.resources = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(), RESOURCE_TYPE,this.domains,this.agentId,this.agentGroupId);
				if ((resources == null) || (resources.size() == 0))
					UIUtilities.addError(getNoResourcesMessage());
			}
			catch (DAOException ex)
			{
				AdminClientActions.handleUnexpectedError();
				LOGGER.error("Error retrieving resources", ex);
			}
			
			// This runs even when the lookup failed. In that case resources is null, so
			// loadResource matches nothing and no connection is attempted.
			if (!StringUtilities.isEmpty(this.resourceName))
				connectToResource();
			// The flag is set whatever the outcome, so init does not retry a failed connection.
			this.initialized = true;
		}
	}

	public GoFastClientFileDataModel getDataModel()
	{
		return this.dataModel;
	}

	public GoFastClientFile getSelectedFile()
	{
		return this.selectedFile;
	}

	public void setSelectedFile(GoFastClientFile file)
	{
		this.selectedFile = file;
	}

	public void rowClicked(ActionEvent evt)
	{
		this.selectedFile = (GoFastClientFile) TableUtilities.getSelectedRowObject(evt);
	}

	public void optionSelected(ActionEvent evt)
	{
		this.selectedFile = (GoFastClientFile) TableUtilities.getSelectedRowObject(evt);
		// Unlike rowClicked, this also copies the row's name into name, which select appends to
		// the path.
		this.name = this.selectedFile.getName();
	}

	public String getWorkingDirectory()
	{
		if (this.workingDirectory == null)
			return "/";
		else
			return this.workingDirectory.getPath();
	}

	public void setWorkingDirectory(String workingDirectory)
	{
		// The typed path is wrapped as a directory entry and takes effect only on the next
		// listing, through changeDirectory or refreshDirectory.
		this.workingDirectory = new GoFastClientFile(workingDirectory, "D", 0, 0);
	}

	public String getMode()
	{
		return this.mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public String getSeparator()
	{
		return this.separator;
	}

	public void setSeparator(String separator)
	{
		this.separator = separator;
	}

	public void upDirectory()
	{
		loadParentDirectory();
	}

	public void openDirectory()
	{
		// The selected row becomes the working directory before the listing, so it is expected to
		// be a directory.
		this.workingDirectory = this.selectedFile;
		loadDirectory();
	}

	public void refreshDirectory()
	{
		loadDirectory();
	}

	public void changeDirectory()
	{
		loadDirectory();
	}

	/**
	 * Matches the name case-insensitively against the loaded resources, then fetches the details
	 * and casts the resource object to GoFastResource. It returns true only when that succeeds,
	 * and errors are logged and shown in the UI.
	 */
	private boolean loadResource(String resourceName)
	{
		boolean toReturn = false;
		if (this.resources != null)
		for (ResourceVO res : this.resources)
		{
			if (res.getName().equalsIgnoreCase(resourceName))
			{
				this.selectedResource = res;
				break;
			}
		}
		// When no name matches, selectedResource keeps any earlier value, such as one set by
		// setSelectedResource.
		if (this.selectedResource != null)
		{
			try
			{
				gofastResource = (GoFastResource) (Object) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), this.selectedResource).getResourceObject();
				toReturn = true;
			}
			catch (Throwable t)
			{
				// Any failure, including a cast failure, leaves gofastResource unchanged and makes
				// this method return false.
				LOGGER.error("Error loading resource", t);
				UIUtilities.addError(t.getMessage());
			}
		}
		return toReturn;
	}

	public void connectToResource()
	{
		// The previous client is logged out and disconnected first, so switching resources does
		// not leave a session open.
		disconnect();
		boolean loaded = loadResource(this.resourceName);
		if (loaded)
		{
			try
			{
				connect();
				refreshDirectory();
				// connected is set only after login and the first listing. refreshDirectory
				// catches its own errors, so a failed listing still marks the form as connected.
				this.connected = true;
			}
			catch (Throwable t)
			{
				LOGGER.error("Error connecting to resource", t);
				UIUtilities.addError(t.getMessage());
			}
		}
	}

	public List<ResourceVO> getResources()
	{
		return this.resources;
	}

	public ResourceVO getSelectedResource()
	{
		return this.selectedResource;
	}

	public void setSelectedResource(ResourceVO resource)
	{
		this.selectedResource = resource;
		// A directory from another resource does not apply to this one, so browsing starts at "/".
		if (!resource.getName().equalsIgnoreCase(this.resourceName))
			this.workingDirectory = new GoFastClientFile("/","D",0,0);
		// The name is updated only after the comparison above, which needs the previous name.
		this.resourceName = resource.getName();
	}

	private void loadDirectory()
	{
		try
		{
			// Clearing the model and the selection first means a failed listing leaves an empty
			// table with nothing selected.
			this.dataModel = null;
			this.selectedFile = null;
			loadModel();
		}
		catch (GoFastException e)
		{
			UIUtilities.addError(e);
			LOGGER.error("Error loading directory", e);			
		}
		catch (Throwable e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error loading directory", e);
		}
	}

	private void loadParentDirectory()
	{
		try
		{
			this.dataModel = null;
			this.selectedFile = null;
			// The working directory moves up before the listing, so it stays at the parent path
			// even if listing fails.
			this.workingDirectory = this.workingDirectory.getParent();
			loadModel();
		}
		catch (GoFastException e)
		{
			UIUtilities.addError(e);
			LOGGER.error("Error loading parent directory", e);			
		}
		catch (Throwable e)
		{
			AdminClientActions.handleUnexpectedError();	
			LOGGER.error("Error loading parent directory", e);
		}
	}

	private void loadModel() throws GoFastException
	{
		// The listing uses the live client, so connect must have succeeded first.
		List<GoFastClientFile> files = this.client.list(this.workingDirectory.getPath());
		if (files != null)
		{
			// The comparator is rebuilt from the current column and order. For example, ascending
			// by name puts a folder "b" before a file "a".
			this.comparator = new GoFastClientFileComparator(this.sortColumn, this.sortOrder);
			Collections.sort(files, this.comparator);
		}
		else
			files = new ArrayList(0);
		this.dataModel = new GoFastClientFileDataModel(files);
		this.selectedFile = null;
	}

	private void connect() throws CryptoException, GoFastException,
			FileSystemException, SSLException
	{
		// The settings and credentials come from the resource that loadResource stored.
		ClientConfiguration conf = gofastResource.getClientConfiguration();

		String user = gofastResource.getUser();
		String password = null;
		if (gofastResource.getPassword() != null)
		{
			// The password is decrypted only when the flag parses as true. Otherwise the stored
			// value is used as is, and a null password reaches login as null.
			if ((gofastResource.getPasswordIsEncrypted() != null)
					&& (StringUtilities.parseBoolean(gofastResource.getPasswordIsEncrypted())))
				password = EncryptionTool.decryptPassword(gofastResource.getPassword());
			else
				password = gofastResource.getPassword();
		}

		// A new client replaces the field. connectToResource has already closed the previous one.
		this.client = new GoFastClient(conf);
		this.client.connect("u/+CtB5yZFvijuuwPOXjtjLOQAmlDa2WSwJAIH386pHjhyjqzShO5SA0KmPBLpdi");
		this.client.login(user, password);
	}

	public boolean isFolderSelection()
	{
		// Comparisons ignore case, and "eitherSelection" makes both isFolderSelection and
		// isFileSelection true.
		if ((this.mode.equalsIgnoreCase(MODE_FOLDER_SELECTION))
				|| (this.mode.equalsIgnoreCase(MODE_EITHER_SELECTION)))
			return true;
		return false;
	}

	public boolean isFileSelection()
	{
		if ((this.mode.equalsIgnoreCase(MODE_FILE_SELECTION))
				|| (this.mode.equalsIgnoreCase(MODE_EITHER_SELECTION)))
			return true;
		return false;
	}

	public int getCount()
	{
		int count = 0;
		// Returns 0 before the first listing or after a failed one.
		if (this.dataModel != null)
			count = this.dataModel.getRowCount();
		return count;
	}

	public String getNoResourcesMessage()
	{
		return getBundle().getString("message.noresources");
	}

	public void onSort(SortEvent evt)
	{
		// Only the column comes from the event, and the comparator used by sort is built
		// ascending. loadModel still sorts with the stored sortOrder.
		this.sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(evt));
		this.comparator = new GoFastClientFileComparator(this.sortColumn, SortOrder.ASCENDING);
	}

	public int sort(Object object1, Object object2)
	{
		// Needs comparator to be set, either by loadModel or by onSort.
		return this.comparator.compare((GoFastClientFile) object1,(GoFastClientFile) object2);
	}

	public boolean isConnected()
	{
		return this.connected;
	}

	public void select()
	{
		// The remote session is closed before the dialog returns its value.
		disconnect();
		// At the root, the name is appended directly, so "/" and "a.txt" give "/a.txt". Elsewhere
		// the separator goes between them, so "/data" gives "/data/a.txt". An empty name returns
		// the directory itself.
		String path = this.workingDirectory.getPath();
		if ((StringUtilities.isEmpty(this.name)) || (path.equalsIgnoreCase(getSeparator())))
		{
			if (!StringUtilities.isEmpty(this.name))
				path += this.name;
		}
		else
			path += (getSeparator() + this.name);
		
		UIUtilities.closeDialog(path);
	}

	public void disconnect()
	{
		try
		{
			// Logout and disconnect are each checked first, and any exception is only logged so
			// callers can carry on.
			if (this.client != null)
			{
				if (this.client.isLoggedIn())
					this.client.logout();
				if (this.client.isConnected())
					this.client.disconnect();
			}
		}
		catch (Exception e)
		{
			LOGGER.error("Error disconnecting client", e);
		}
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDisplaySize(GoFastClientFile file)
	{
		// Formats the byte size in the locale of the current settings.
		return FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),file.getSize(), false, true);
	}

	private static ResourceBundle getBundle()
	{
		// Messages come from the GoFastChooser bundle in the admin interface locale.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.GoFastChooser",SystemInfo.getAdminInterfaceLocale());
	}
}

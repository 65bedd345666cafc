/*
 * Backs a dialog for browsing an S3 resource and picking a file or folder path. The constructor
 * reads mode, resource name, domain and agent filters from request parameters, and init() then
 * loads the matching S3 resources once and connects if a name was given. Connecting resolves the
 * resource root as the working directory. The navigation methods reload a sorted BaseFileDataModel
 * of that directory's contents. select() shuts down the S3 client and closes the dialog, returning
 * the working directory path, joined with the chosen name if one was picked.
 */
package com.evtenia.ga.ui.admin.tools.s3;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.AmazonS3File;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.event.data.SortEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3ChooserForm implements Serializable {

  private static final long serialVersionUID = 3782092745794411682L;

  private static final Logger LOGGER = LoggerFactory.getLogger(S3ChooserForm.class);

  public static final String PARAM_MODE = "mode";

  public static final String MODE_FILE_SELECTION = "fileSelection";

  public static final String MODE_FOLDER_SELECTION = "folderSelection";

  public static final String PARAM_NAME = "resourceName";

  public static final String PARAM_DOMAIN = "domain";
  
  public static final String PARAM_AGENT_ID = "agent_id";

  public static final String PARAM_AGENT_GROUP_ID = "agent_group_id";

  /**
   * Rebuilt on every directory load and set to null while loading, so getCount() reports 0 until a
   * listing succeeds.
   */
  private BaseFileDataModel dataModel = null;

  /**
   * Current selected File/Folder;
   */
  private AmazonS3File selectedFile = null;

  /**
   * Current working directory;
   */
  private AmazonS3File workingDirectory = null;

  private SortColumn sortColumn = null;

  private SortOrder sortOrder = null;

  private BaseFileComparator comparator = null;

  /**
   * Browser mode: 'folderSelection' or 'fileSelection'
   */
  private String mode = null;

  private String resourceName = null;

  /**
   * File separator;
   */
  private String separator = "/";

  private List<ResourceVO> resources = null;

  private ResourceVO selectedResource = null;

  /**
   * Set only after the resource root resolves and is listed.
   */
  private boolean connected = false;

  /**
   * Name of the option picked via optionSelected, appended to the working directory path by
   * select().
   */
  private String name = null;

  private boolean initialized = false;

  private List<DomainVO> domains = null;

  /**
   * Holds the single domain id from the request, or 0 when no domain parameter was given, and is
   * passed to every S3 path resolution.
   */
  private int[] domainIds = null;
  
  private int agentId = 0;
  
  private int agentGroupId = 0;
  
  /**
   * Request-scoped parsing: a missing mode defaults to file selection, and missing agent ids stay
   * 0. Non-numeric domain or agent values make Integer.valueOf/parseInt throw
   * NumberFormatException out of the constructor.
   */
  public S3ChooserForm() {
    // PARSE REQUEST PARAMETERS
    FacesContext context = FacesContext.getCurrentInstance();
    ExternalContext externalContext = context.getExternalContext();
    Map<String, String> paramMap = externalContext.getRequestParameterMap();
    if (paramMap.containsKey(PARAM_MODE))
      this.mode = paramMap.get(PARAM_MODE);
    else
      this.mode = MODE_FILE_SELECTION;
    
    if(paramMap.containsKey(PARAM_NAME))
      this.resourceName = paramMap.get(PARAM_NAME);
    
    domains = new ArrayList<DomainVO>(1);
    domainIds = new int[1];
    if(paramMap.containsKey(PARAM_DOMAIN)) {
      String domainId = paramMap.get(PARAM_DOMAIN);
      // The same id feeds both the domain list used to filter resources and the id array used to
      // resolve S3 paths.
      domains.add(DomainAPI.getDomain(Integer.valueOf(domainId)));
      domainIds[0] = Integer.valueOf(domainId);
    }

    if(paramMap.containsKey(S3ChooserForm.PARAM_AGENT_ID))
      this.agentId = Integer.parseInt(paramMap.get(S3ChooserForm.PARAM_AGENT_ID));

    if(paramMap.containsKey(S3ChooserForm.PARAM_AGENT_GROUP_ID))
      this.agentGroupId = Integer.parseInt(paramMap.get(S3ChooserForm.PARAM_AGENT_GROUP_ID));
    
    this.sortColumn = SortColumn.NAME;
    this.sortOrder = SortOrder.ASCENDING;
  }

  /**
   * Guarded by the initialized flag, so repeated calls from the page load the resources and
   * auto-connect only once per form instance.
   */
  public void init() {
    if (!initialized) {
      try {
        // Fetches resources of type "s3" visible to the admin session and limited by the domain,
        // agent and agent group filters.
        resources = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(),"s3", domains, agentId, agentGroupId);
        if (resources == null || resources.size() == 0)
          UIUtilities.addError(getNoResourcesMessage());
      } catch (DAOException e) {
        AdminClientActions.handleUnexpectedError();
        LOGGER.error("Error retrieving resources", e);
      }

      // Auto-connects only when a resource name came in the request.
      if (!StringUtilities.isEmpty(resourceName))
        connectToResource();

      initialized = true;
    }
  }

  public BaseFileDataModel getDataModel() {
    return this.dataModel;
  }

  public AmazonS3File getSelectedFile() {
    return selectedFile;
  }

  public void setSelectedFile(AmazonS3File selectedFile) {
    this.selectedFile = selectedFile;
  }

  public void rowClicked(ActionEvent event) {
    selectedFile = (AmazonS3File) TableUtilities.getSelectedRowObject(event);
  }

  /**
   * Unlike rowClicked, this also records the file's name, which select() then uses to build the
   * returned path.
   */
  public void optionSelected(ActionEvent event) {
    selectedFile = (AmazonS3File) TableUtilities.getSelectedRowObject(event);
    name = selectedFile.getName();
  }

  /**
   * Path of the working directory relative to the resource root.
   */
  public String getWorkingDirectory() {
    if (workingDirectory == null)
      return "/";
    String parentUrl = "resource:s3://" + resourceName ;
    String parentPath = workingDirectory.getPath().substring(parentUrl.length());
    // An empty remainder at the root becomes "/", so this never returns an empty string.
    if(!parentPath.startsWith("/"))
      parentPath = "/" + parentPath;
    return parentPath;
  }

  /**
   * Set the working directory;
   * 
   * @param path
   * @throws FileSystemException
   * @throws MalformedURLException
   */
  public void setWorkingDirectory(String path) throws FileSystemException, MalformedURLException {
    String url = "resource:s3://" + resourceName + getSeparator() + path ;
    this.workingDirectory = (AmazonS3File) FileSystemUtilities.resolveAmazonS3File(new ResourceURL(url),domainIds);
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getSeparator() {
    return separator;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

  public void upDirectory() {
    loadParentDirectory();
  }

  /**
   * Expects selectedFile to be a folder chosen from the current listing.
   */
  public void openDirectory() {
    this.workingDirectory = selectedFile;
    loadDirectory(selectedFile);
  }

  public void refreshDirectory() {
    loadDirectory(workingDirectory);
  }

  public void changeDirectory() {
    loadDirectory(workingDirectory);
  }

  /**
   * Matches names case-insensitively and stores the first match as selectedResource.
   */
  private boolean isValidResourceName(String resourceName) {
    if (resources != null)
    for (ResourceVO resource : resources) {
      if (resource.getName().equalsIgnoreCase(resourceName)) {
        this.selectedResource = resource;
        break;
      }
    }
    return this.selectedResource != null;
  }

  public void connectToResource() {
    // Shuts down the client of any previous working directory before resolving the new root.
    disconnect();
    // VALIDATE RESOURCE NAME;
    if (isValidResourceName(resourceName)) {
      try {
        workingDirectory = (AmazonS3File) FileSystemUtilities.resolveAmazonS3File(new ResourceURL(
            "resource:s3://" + resourceName),domainIds);
        refreshDirectory();
        connected = true;
      } catch (Throwable t) {
        connected = false;
        LOGGER.error("Error connecting to resource", t);
        UIUtilities.addError(t.getMessage());
      }
    }
    return;
  }

  public List<ResourceVO> getResources() {
    return resources;
  }

  public ResourceVO getSelectedResource() {
    return this.selectedResource;
  }

  public void setSelectedResource(ResourceVO selectedResource) {
    this.selectedResource = selectedResource;
    // Keeps resourceName in step, so connectToResource() uses the newly chosen resource.
    resourceName = selectedResource.getName();
  }

  private void loadDirectory(AmazonS3File directory) {
    try {
      // Model and selection are cleared first, so a failed load leaves an empty table rather than
      // the previous directory's rows.
      this.dataModel = null;
      this.selectedFile = null;
      // A null directory keeps the current working directory and just relists it.
      if (directory != null)
        workingDirectory = directory;
      loadModel();
    } catch (Throwable t) {
      AdminClientActions.handleUnexpectedError();
      LOGGER.error("Error loading directory", t);
    }
  }

  private void loadParentDirectory() {
    // The previous directory is restored when there is no parent or the load fails, so navigation
    // never leaves the form without a working directory.
    AmazonS3File old = workingDirectory;
    try {
      this.dataModel = null;
      this.selectedFile = null;
      workingDirectory = (AmazonS3File) workingDirectory.getParentFile();
      if (workingDirectory == null)
        workingDirectory = old;
      loadModel();
    } catch (Throwable t) {
      workingDirectory = old;
      AdminClientActions.handleUnexpectedError();
      LOGGER.error("Error loading parent directory", t);
    }
  }

  private void loadModel() throws FileSystemException {
    // Lists the working directory and sorts it with the current column and order, so each load
    // reflects the last chosen sort.
    List<BaseFile> data = Arrays.asList(workingDirectory.listFiles());
    if (data != null) {
      comparator = new BaseFileComparator(sortColumn, sortOrder);
      Collections.sort(data, comparator);
    } else
      data = new ArrayList<>(0);

    dataModel = new BaseFileDataModel(data);
    selectedFile = null;
  }

  /**
   * Case-insensitive match on the mode parameter; any other mode value makes both this and
   * isFileSelection() false.
   */
  public boolean isFolderSelection() {
    if (mode.equalsIgnoreCase(MODE_FOLDER_SELECTION))
      return true;
    return false;
  }

  public boolean isFileSelection() {
    if (mode.equalsIgnoreCase(MODE_FILE_SELECTION))
      return true;
    return false;
  }

  public int getCount() {
    int count = 0;
    if (dataModel != null)
      count = dataModel.getRowCount();
    return count;
  }

  public String getNoResourcesMessage() {
    String pattern = getBundle().getString("message.noresources");
    return MessageFormat.format(pattern, "s3");
  }

  /**
   * Replaces the comparator for the chosen column, always in ascending order, and does not reload
   * the model.
   */
  public void onSort(SortEvent event) {
    sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(event));
    comparator = new BaseFileComparator(sortColumn, SortOrder.ASCENDING);
  }

  /**
   * Comparison hook for the table. The comparator is null until loadModel() or onSort() has run,
   * so one of them must come first.
   */
  public int sort(Object o1, Object o2) {
    return comparator.compare((BaseFile) o1, (BaseFile) o2);
  }

  public boolean isConnected() {
    return this.connected;
  }

  /**
   * The client is shut down before building the result. For example, working directory "/a" with
   * name "x.txt" gives "/a/x.txt", root "/" gives "/x.txt", and with no name the directory path
   * alone is returned.
   */
  public void select() {
    disconnect();
    String retVal = getWorkingDirectory();
    if (!StringUtilities.isEmpty(name) && !retVal.equals("") && !retVal.endsWith(getSeparator()))
      retVal += getSeparator() + name;
    else if (!StringUtilities.isEmpty(name))
      retVal += name;
    if (StringUtilities.isEmpty(retVal))
      retVal = getSeparator();

    // The resulting path is handed back to the dialog's caller.
    UIUtilities.closeDialog(retVal);

  }

  /**
   * Shuts down the S3 client held by the working directory. Failures are logged and reported as an
   * unexpected error rather than thrown.
   */
  public void disconnect() {
    try {
      if (workingDirectory != null) {
        workingDirectory.getS3Client().shutdown();
      }
    } catch (Exception e) {
      AdminClientActions.handleUnexpectedError();
      LOGGER.error("Error disconnecting from the S3 server", e);
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Messages are looked up in the admin interface locale.
   */
  private static ResourceBundle getBundle() {
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.S3Chooser", SystemInfo.getAdminInterfaceLocale());
  }
}

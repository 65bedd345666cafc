/*
 * Backs a JSF dialog that lets an admin pick a file or folder on a remote GHTTPS resource. The
 * constructor reads the mode, resource name and domain from the request. init loads the visible
 * GHTTPS resources once and, when a resource name was passed, connects straight away.
 * connectToResource resolves the named resource, builds a GHTTPSClient with its SSL settings in
 * connect, and lists the working directory. The navigation methods then cd on that client and
 * rebuild the sorted GHTTPSFileDataModel, and select closes the connection and returns the working
 * directory joined with the chosen name to the dialog's caller.
 */
package com.evtenia.ga.ui.admin.tools.ghttps;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.crypto.ssl.SSLContextFactory;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.IncompatibileRSAKeyStoreException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.GHTTPSResource;
import com.evtenia.ga.projects.tasks.ghttps.GHTTPSFileComparator;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ghttpsclient.GHTTPSClient;
import com.evtenia.ghttpsclient.GHTTPSException;
import com.evtenia.ghttpsclient.utils.GHTTPSFile;
import com.evtenia.projects.context.ProjectContext;

import java.io.File;
import java.io.Serializable;
import java.security.KeyStoreException;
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

public class GHTTPSChooserForm
implements Serializable
{
  private static final long serialVersionUID = 3782092745794411682L;
  private static final Logger LOGGER = LoggerFactory.getLogger(GHTTPSChooserForm.class);
  /**
   * Request parameter names read by the constructor; mode takes one of the three MODE_ values,
   * which isFileSelection and isFolderSelection compare without regard to case.
   */
  public static final String PARAM_MODE = "mode";
  public static final String MODE_FILE_SELECTION = "fileSelection";
  public static final String MODE_FOLDER_SELECTION = "folderSelection";
  public static final String MODE_EITHER_SELECTION = "eitherSelection";
  public static final String PARAM_NAME = "resourceName";
  private static final String RESOURCE_TYPE = "ghttps";
  public static final String PARAM_DOMAIN = "domain";
  /**
   * Rebuilt from scratch on every listing; it is null while a directory change runs or after a
   * failed one, which getCount reports as zero rows.
   */
  private GHTTPSFileDataModel dataModel = null;
  private GHTTPSFile selectedFile = null;
  /**
   * The directory shown in the dialog and the base path that select returns; connect restores it
   * when reconnecting to the same resource.
   */
  private GHTTPSFile workingDirectory = null;
  private SortColumn sortColumn = null;
  private SortOrder sortOrder = null;
  /**
   * Shared by loadModel, which sorts the listing, and sort, which the table calls for each
   * comparison; it stays null until loadModel or onSort has run.
   */
  private GHTTPSFileComparator comparator = null;
  private String mode = null;
  private String resourceName = null;
  private String separator = "/";
  private List<ResourceVO> resources = null;
  private ResourceVO selectedResource = null;
  private GHTTPSResource ghttpsResource = null;
  private GHTTPSClient client = null;
  /**
   * Set only by connectToResource once connect returns; disconnect does not clear it.
   */
  private boolean connected = false;
  /**
   * Name of the entry picked in the table, which select appends to the working directory; a blank
   * name means the directory itself is chosen.
   */
  private String name = null;
  /**
   * Guards init so the resource lookup and the automatic connection happen at most once per form
   * instance.
   */
  private boolean initialized = false;
  private List<DomainVO> domains = null;
  
  public GHTTPSChooserForm()
  {
    Map<String, String> requestParameterMap = FacesContext.getCurrentInstance().getExternalContext()
      .getRequestParameterMap();
    // Without a mode parameter the dialog only offers file selection.
    if (requestParameterMap.containsKey("mode")) {
      this.mode = requestParameterMap.get("mode");
    } else {
      this.mode = "fileSelection";
    }
    if (requestParameterMap.containsKey("resourceName")) {
      this.resourceName = requestParameterMap.get("resourceName");
    }
    this.domains = new ArrayList(1);
    // The domain parameter must be a decimal integer, or Integer.valueOf throws
    // NumberFormatException; when it is absent, the list passed to getResources stays empty.
    if (requestParameterMap.containsKey("domain"))
    {
      String domain = requestParameterMap.get("domain");
      this.domains.add(DomainAPI.getDomain(Integer.valueOf(domain).intValue()));
    }
    this.sortColumn = SortColumn.NAME;
    this.sortOrder = SortOrder.ASCENDING;
  }
  
  public void init()
  {
    // initialized is set even when the resource lookup fails, so later init calls on this instance
    // do not retry it.
    if (!this.initialized)
    {
      try
      {
        this.resources = ResourceAPI.getResources(
          AdminClientUIUtilities.getAdminUserSession(), "ghttps", this.domains);
        if ((this.resources == null) || (this.resources.size() == 0)) {
          UIUtilities.addError(getNoResourcesMessage());
        }
      }
      catch (DAOException e)
      {
        AdminClientActions.handleUnexpectedError();
        LOGGER.error("Error retrieving resources", e);
      }
      // A resource name from the request connects immediately, so the dialog opens already showing
      // that resource's directory.
      if (!StringUtilities.isEmpty(this.resourceName)) {
        connectToResource();
      }
      this.initialized = true;
    }
  }
  
  public GHTTPSFileDataModel getDataModel()
  {
    return this.dataModel;
  }
  
  public GHTTPSFile getSelectedFile()
  {
    return this.selectedFile;
  }
  
  public void setSelectedFile(GHTTPSFile selectedFile)
  {
    this.selectedFile = selectedFile;
  }
  
  public void rowClicked(ActionEvent event)
  {
    // Only records the row; unlike optionSelected it leaves name unchanged, so select still uses
    // any earlier name.
    this.selectedFile = ((GHTTPSFile)TableUtilities.getSelectedRowObject(event));
  }
  
  public void optionSelected(ActionEvent event)
  {
    this.selectedFile = ((GHTTPSFile)TableUtilities.getSelectedRowObject(event));
    // Copying the name here is what makes select return the picked entry rather than only the
    // directory.
    this.name = this.selectedFile.getName();
  }
  
  public String getWorkingDirectory()
  {
    // Returns an empty string rather than null before any directory is known.
    if (this.workingDirectory == null) {
      return "";
    }
    return this.workingDirectory.getPath();
  }
  
  public void setWorkingDirectory(String path)
  {
    // Only stores the path; the listing follows when changeDirectory or refreshDirectory passes it
    // to loadDirectory.
    this.workingDirectory = new GHTTPSFile(path);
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
    // The selected row becomes the working directory before the cd, so the path that select
    // returns reflects it even if the listing then fails.
    this.workingDirectory = this.selectedFile;
    loadDirectory(this.selectedFile);
  }
  
  public void refreshDirectory()
  {
    loadDirectory(this.workingDirectory);
  }
  
  public void changeDirectory()
  {
    loadDirectory(this.workingDirectory);
  }
  
  /**
   * Matches the name against the resources fetched by init without regard to case, then loads the
   * full GHTTPSResource details. If no name matches, whatever selectedResource already held is
   * used. Returns true only when the details were loaded.
   */
  private boolean loadResource(String resourceName)
  {
    boolean loaded = false;
    if (this.resources != null)
    for (ResourceVO resource : this.resources) {
      if (resource.getName().equalsIgnoreCase(resourceName))
      {
        this.selectedResource = resource;
        break;
      }
    }
    if (this.selectedResource != null) {
      try
      {
        this.ghttpsResource = ((GHTTPSResource)ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(), 
          this.selectedResource).getResourceObject());
        loaded = true;
      }
      catch (Throwable e)
      {
        LOGGER.error("Error loading resource", e);
        UIUtilities.addError(e.getMessage());
      }
    }
    return loaded;
  }
  
  public void connectToResource()
  {
    // Closes any client left from an earlier resource before connect builds a new one.
    disconnect();
    if (loadResource(this.resourceName)) {
      try
      {
        connect();
        // refreshDirectory handles its own errors, so a failed listing still lets connected become
        // true.
        refreshDirectory();
        this.connected = true;
      }
      catch (Throwable e)
      {
        LOGGER.error("Error connecting to resource", e);
        UIUtilities.addError(e.getMessage());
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
  
  public void setSelectedResource(ResourceVO selectedResource)
  {
    this.selectedResource = selectedResource;
    // A directory from another resource does not apply to this one, so it is dropped.
    if (!selectedResource.getName().equalsIgnoreCase(this.resourceName)) {
      this.workingDirectory = null;
    }
    // Updating resourceName is what lets a following connectToResource load this resource.
    this.resourceName = selectedResource.getName();
  }
  
  private void loadDirectory(GHTTPSFile file)
  {
    try
    {
      // Model and selection are cleared first, so a failed cd or list leaves an empty table rather
      // than the old listing.
      this.dataModel = null;
      this.selectedFile = null;
      // With a null file the client stays where it is and its current directory is listed again.
      if (file != null) {
        this.client.cd(file);
      }
      loadModel();
    }
    catch (GHTTPSException e)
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
      // The working directory is taken from what cdUp returns, so the base path used by select
      // follows the client.
      this.workingDirectory = this.client.cdUp();
      loadModel();
    }
    catch (GHTTPSException e)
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
  
  private void loadModel()
    throws GHTTPSException
  {
    List<GHTTPSFile> list = this.client.list();
    // Sorted with the current sortColumn and sortOrder, which are name and ascending on a fresh
    // form.
    if (list != null)
    {
      this.comparator = new GHTTPSFileComparator(this.sortColumn, this.sortOrder);
      Collections.sort(list, this.comparator);
    }
    else
    {
      // A null listing becomes an empty model, so getCount and the table see zero rows.
      list = new ArrayList(0);
    }
    this.dataModel = new GHTTPSFileDataModel(list);
    this.selectedFile = null;
  }
  
  private void connect()
    throws CryptoException, GHTTPSException, FileSystemException, SSLException, KeyStoreException, IncompatibileRSAKeyStoreException
  {
    // A new client is built on each connect, and each optional resource setting is applied only
    // when it is not null.
    this.client = new GHTTPSClient();
    this.client.setHost(this.ghttpsResource.getHost());
    if (this.ghttpsResource.getUser() != null) {
      this.client.setUsername(this.ghttpsResource.getUser());
    }
    if (this.ghttpsResource.getPassword() != null) {
      // A password is decrypted when its flag parses as true with StringUtilities.parseBoolean;
      // the same pattern repeats for the proxy, store and key passwords.
      if ((this.ghttpsResource.getPasswordIsEncrypted() != null) && 
        (StringUtilities.parseBoolean(this.ghttpsResource.getPasswordIsEncrypted()))) {
        this.client.setPassword(EncryptionTool.decryptPassword(this.ghttpsResource.getPassword()));
      } else {
        this.client.setPassword(this.ghttpsResource.getPassword());
      }
    }
    if (this.ghttpsResource.getPort() != null) {
      // Port, timeouts and proxy port are held as strings, and a non-numeric value throws
      // NumberFormatException from Integer.parseInt.
      this.client.setPort(Integer.parseInt(this.ghttpsResource.getPort()));
    }
    if (this.ghttpsResource.getBaseUrl() != null) {
      this.client.setContextUrl(this.ghttpsResource.getBaseUrl());
    }
    if (this.ghttpsResource.getConnectionTimeout() != null) {
      this.client.setConnectionTimeout(Integer.parseInt(this.ghttpsResource.getConnectionTimeout()));
    }
    if (this.ghttpsResource.getReadTimeout() != null) {
      this.client.setReadTimeout(Integer.parseInt(this.ghttpsResource.getReadTimeout()));
    }
    if (this.ghttpsResource.getProxyHost() != null) {
      this.client.setProxyHost(this.ghttpsResource.getProxyHost());
    }
    if (this.ghttpsResource.getProxyPort() != null) {
      this.client.setProxyPort(Integer.parseInt(this.ghttpsResource.getProxyPort()));
    }
    if (this.ghttpsResource.getProxyUser() != null) {
      this.client.setProxyUser(this.ghttpsResource.getProxyUser());
    }
    if (this.ghttpsResource.getProxyPassword() != null) {
      if ((this.ghttpsResource.getProxyPasswordIsEncrypted() != null) && 
        (StringUtilities.parseBoolean(this.ghttpsResource.getProxyPasswordIsEncrypted()))) {
        this.client.setProxyPassword(EncryptionTool.decryptPassword(this.ghttpsResource.getProxyPassword()));
      } else {
        this.client.setProxyPassword(this.ghttpsResource.getProxyPassword());
      }
    }
    // The FILE key location builds the SSL context from trust and key store files; any other
    // location uses a key vault entry in the else branch.
    if (this.ghttpsResource.getKeyLocation().equals(KeyLocation.FILE.getName()))
    {
      File trustStoreFile = null;
      String trustStorePassword = null;
      KeyStoreType trustStoreType = null;
      if (this.ghttpsResource.getServerCertificateStore() != null) {
        trustStoreFile = ProjectContext.getInstance().getFileSystem().resolveJavaFile(
          this.ghttpsResource.getDomainId(), this.ghttpsResource.getServerCertificateStore());
      }
      if (this.ghttpsResource.getServerCertificateStorePassword() != null) {
        if ((this.ghttpsResource.getServerCertificateStorePasswordIsEncrypted() != null) && 
          (StringUtilities.parseBoolean(
          this.ghttpsResource.getServerCertificateStorePasswordIsEncrypted()))) {
          trustStorePassword = EncryptionTool.decryptPassword(this.ghttpsResource.getServerCertificateStorePassword());
        } else {
          trustStorePassword = this.ghttpsResource.getServerCertificateStorePassword();
        }
      }
      // Without an explicit type the trust store is read as JKS.
      if (StringUtilities.isNotEmpty(this.ghttpsResource.getServerCertificateStoreType())) {
        trustStoreType = KeyStoreType.parse(this.ghttpsResource.getServerCertificateStoreType());
      } else {
        trustStoreType = KeyStoreType.JKS;
      }
      // With no resource-specific trust store, the project's trust store replaces file, password
      // and type together, overriding any password set above; a CryptoException here is rethrown
      // unchecked.
      if (trustStoreFile == null) {
        try
        {
          KeyStoreInfo trustStoreInfo = 
            ProjectContext.getInstance().getTrustStoreInfo();
          trustStoreFile = trustStoreInfo.getLocation();
          trustStorePassword = trustStoreInfo.getPassword();
          trustStoreType = trustStoreInfo.getType();
        }
        catch (CryptoException e)
        {
          throw new RuntimeException(e);
        }
      }
      File keyStoreFile = null;
      String keyStorePassword = null;
      // The key store type defaults to JKS, and the same fallback to the project's key store
      // follows when no client store is configured.
      KeyStoreType keyStoreType = KeyStoreType.JKS;
      if (this.ghttpsResource.getClientCertificateStore() != null) {
        keyStoreFile = ProjectContext.getInstance().getFileSystem().resolveJavaFile(
          this.ghttpsResource.getDomainId(), this.ghttpsResource.getClientCertificateStore());
      }
      if (this.ghttpsResource.getClientCertificateStorePassword() != null) {
        if ((this.ghttpsResource.getClientCertificateStorePasswordIsEncrypted() != null) && 
          (StringUtilities.parseBoolean(
          this.ghttpsResource.getClientCertificateStorePasswordIsEncrypted()))) {
          keyStorePassword = EncryptionTool.decryptPassword(this.ghttpsResource.getClientCertificateStorePassword());
        } else {
          keyStorePassword = this.ghttpsResource.getClientCertificateStorePassword();
        }
      }
      if (StringUtilities.isNotEmpty(this.ghttpsResource.getClientCertificateStoreType())) {
        keyStoreType = KeyStoreType.parse(this.ghttpsResource.getClientCertificateStoreType());
      }
      if (keyStoreFile == null)
      {
        KeyStoreInfo keyStoreInfo;
        try
        {
          keyStoreInfo = ProjectContext.getInstance().getKeyStoreInfo();
          keyStoreFile = keyStoreInfo.getLocation();
          keyStorePassword = keyStoreInfo.getPassword();
          keyStoreType = keyStoreInfo.getType();
        }
        catch (CryptoException e)
        {
          throw new RuntimeException(e);
        }
      }
      // Validation runs before the factory is created, so any exception it throws aborts connect
      // before an SSL context exists.
      ProjectContext.getInstance().getProjectUtilities().validateKeyStore(keyStoreFile, 
        keyStorePassword, keyStoreType.name(), null);
      boolean implicitTrust = false;
      if (StringUtilities.isNotEmpty(this.ghttpsResource.getImplicitTrust())) {
        // the parsed value is not applied, so implicit trust stays off
        Boolean.parseBoolean(this.ghttpsResource.getImplicitTrust());
      }
      SSLContextFactory factory = new SSLContextFactory("TLS", false, 
        implicitTrust);
      // Each store is set only when a file was resolved, either from the resource or from the
      // project fallback.
      if (trustStoreFile != null)
      {
        factory.setTrustStoreFile(trustStoreFile);
        factory.setTrustStorePassword(trustStorePassword);
        factory.setTrustStoreType(trustStoreType);
      }
      if (keyStoreFile != null)
      {
        factory.setKeyStoreFile(keyStoreFile);
        factory.setKeyStorePassword(keyStorePassword);
        factory.setKeyStoreType(keyStoreType);
      }
      if (this.ghttpsResource.getClientCertificateAlias() != null) {
        factory.setKeyAlias(this.ghttpsResource.getClientCertificateAlias());
      }
      this.client.setSslContext(factory.getContext());
    }
    else
    {
      // Key vault branch: the key password is decrypted only when it is present and flagged as
      // encrypted, and the protocol comes from the resource rather than the fixed TLS of the file
      // branch.
      String keyPassword = this.ghttpsResource.getKeyPassword();
      if ((keyPassword != null) && (this.ghttpsResource.getKeyPasswordIsEncrypted() != null) && 
        (StringUtilities.parseBoolean(this.ghttpsResource.getKeyPasswordIsEncrypted()))) {
        keyPassword = EncryptionTool.decryptPassword(keyPassword);
      }
      SSLContextFactory factory = new SSLContextFactory(
        this.ghttpsResource.getKeyVault(), this.ghttpsResource.getKeyName(), keyPassword, 
        this.ghttpsResource.getDomainId(), this.ghttpsResource.getSslContextProtocol(), false);
      this.client.setSslContext(factory.getContext());
    }
    // The client connects only after every setting, including the SSL context, has been applied.
    this.client.connect();
    // A directory kept from an earlier connection to the same resource is restored; selecting a
    // different resource clears it first.
    if (this.workingDirectory != null) {
      this.client.setWorkingDirectory(this.workingDirectory);
    } else {
      // On a first connection the client's starting directory becomes the working directory.
      this.workingDirectory = this.client.getWorkingDirectory();
    }
  }
  
  /**
   * True for folderSelection or eitherSelection, compared without regard to case; the constructor
   * always sets a mode, defaulting to fileSelection.
   */
  public boolean isFolderSelection()
  {
    if ((!this.mode.equalsIgnoreCase("folderSelection")) && 
      (!this.mode.equalsIgnoreCase("eitherSelection"))) {
      return false;
    }
    return true;
  }
  
  /**
   * True for fileSelection or eitherSelection, so eitherSelection makes both this and
   * isFolderSelection true.
   */
  public boolean isFileSelection()
  {
    if ((!this.mode.equalsIgnoreCase("fileSelection")) && 
      (!this.mode.equalsIgnoreCase("eitherSelection"))) {
      return false;
    }
    return true;
  }
  
  public int getCount()
  {
    int count = 0;
    if (this.dataModel != null) {
      count = this.dataModel.getRowCount();
    }
    return count;
  }
  
  public String getNoResourcesMessage()
  {
    return getBundle().getString("message.noresources");
  }
  
  public void onSort(SortEvent event)
  {
    // Only the column comes from the event: the new comparator is ascending and sortOrder keeps
    // its value, so the next loadModel sorts with that stored order.
    this.sortColumn = SortColumn.parse(JSFUtilities.getSortColumn(event));
    this.comparator = new GHTTPSFileComparator(this.sortColumn, SortOrder.ASCENDING);
  }
  
  /**
   * Called by the table for each pair of rows, and depends on comparator having been created by
   * loadModel or onSort.
   */
  public int sort(Object first, Object second)
  {
    return this.comparator.compare((GHTTPSFile)first, (GHTTPSFile)second);
  }
  
  public boolean isConnected()
  {
    return this.connected;
  }
  
  /**
   * Closes the connection and hands the chosen path to the dialog's caller, relying on
   * workingDirectory having been set by connect or navigation. For example, /data with name a.txt
   * gives /data/a.txt; the root / with a.txt gives /a.txt because the separator is not doubled; a
   * blank name returns the directory path alone.
   */
  public void select()
  {
    disconnect();
    String path = this.workingDirectory.getPath();
    if ((!StringUtilities.isEmpty(this.name)) && 
      (!path.equalsIgnoreCase(getSeparator()))) {
      path = path + getSeparator() + this.name;
    } else if (!StringUtilities.isEmpty(this.name)) {
      path = path + this.name;
    }
    UIUtilities.closeDialog(path);
  }
  
  public void disconnect()
  {
    // The client object is kept, and connect replaces it with a fresh one on the next connection.
    if (this.client != null) {
      this.client.closeConnections();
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
  
  private static ResourceBundle getBundle()
  {
    // Messages come from the GHTTPSChooser bundle in the admin interface locale, and a missing key
    // makes getString throw MissingResourceException.
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.GHTTPSChooser", 
      SystemInfo.getAdminInterfaceLocale());
  }
}

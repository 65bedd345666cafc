/*
 * Backs the admin page that creates or edits a folder monitor, which watches either a file
 * location or an FTP, FTPS or SFTP resource. A monitor is loaded either from a stored MonitorVO,
 * by decoding its definition and action XML and parsing its trigger, or from defaults for a
 * domain. Its settings live in two copies: the MonitorDefinition object and a set of flat fields
 * bound to the page. applyDefinition fills the flat fields on load, and loadDefinition copies them
 * back on save. save sends new monitors to addMonitor and existing ones to updateMonitor. An
 * update that needs a new snapshot stops first and waits for forceSave or cancelSnapshotUpdate,
 * and saveRedirect reuses that flow through the redirecting flag when the user leaves with unsaved
 * changes.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.LocalizationUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.tools.ProjectBrowserSettings;
import com.evtenia.dpa.scheduler.AbstractTrigger;
import com.evtenia.dpa.scheduler.DailyWithIntervalTrigger;
import com.evtenia.dpa.scheduler.Trigger;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.agent.AgentType;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.monitors.AbstractCallProjectAction;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.ActionType;
import com.evtenia.ga.core.monitors.CallAgentProjectAction;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.FTPMonitorDefinition;
import com.evtenia.ga.core.monitors.FileEventType;
import com.evtenia.ga.core.monitors.FileMonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.core.monitors.runtime.FolderNotFoundException;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.resource.ResourceTypeVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.AbstractFTPResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.projects.scheduler.AbstractTriggerForm;
import com.evtenia.ga.ui.admin.resources.ConfigureResourceForm;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form state is mutable and tied to one monitor at a time; most methods dereference monitor and
 * monitorDefinition, so one of the populating constructors or setDefaults must have run first.
 */
public class ConfigureMonitorForm implements SaveHandler, Serializable {
  private static final long serialVersionUID = 7639086558803910048L;

  private static Logger LOGGER = LoggerFactory.getLogger(ConfigureMonitorForm.class);
  /**
   * True for a monitor not yet stored (id 0, or built by setDefaults); it selects the
   * create-versus-edit permission, the add-versus-update path and the page title.
   */
  private boolean addMode = false;
  private ManagePasswordModel passwordModel = null;

  private MonitorVO monitor = null;
  private MonitorDefinition monitorDefinition = null;
  private String resourceName = null;
  /**
   * Stays null when the stored trigger is not a DailyWithIntervalTrigger or fails to parse; add
   * and update both read the trigger from it.
   */
  private AbstractMonitorTriggerForm triggerForm = null;

  /**
   * Lazily built option arrays and lists; null means "build on next get", which is how
   * ftpResources is forced to reload.
   */
  private SelectItem[] monitorTypes = null;
  private List<String> ftpResources = null;
  private SelectItem[] weekDays = null;
  private SelectItem[] priorities = null;
  private Action action = null;

  private int selectedTab = 0;
  /**
   * Set by save when the update needs a new snapshot, and cleared by forceSave and
   * cancelSnapshotUpdate.
   */
  private boolean showUpdateSnapshotWarning = false;
  /**
   * "F" turns file locks on for a file monitor (see changeModificationCheck); "S" is used for
   * FTP-type monitors and for locations without lock support.
   */
  private String modificationCheck = null;
  private String onFailureEmailList = null;
  private String noFilesFoundEmailList = null;
  private boolean recursive = false;
  private String fileEventType = null;
  private String fileNamePattern = null;
  private String patternType = null;
  private boolean stopChecking = false;
  private int dualListDelay = 0;
  /**
   * Target supplied through SaveHandler; a successful save returns its return path instead of
   * "listMonitors", and every failed save clears it.
   */
  private String navigateTo = null;
  private boolean changesMade = false;
  /**
   * Set by saveRedirect after a save stopped on the snapshot warning, so that the next
   * saveRedirect or forceSave does a forced update.
   */
  private boolean redirecting = false;
  private String project = null;
  /**
   * Reset to false on every failed add or update, and by cancelSnapshotUpdate.
   */
  private boolean saveButtonPressed = false;

  /**
   * Leaves monitor, definition and action null.
   */
  public ConfigureMonitorForm() {
  }

  /**
   * Starts a new monitor in the given domain by way of setDefaults.
   */
  public ConfigureMonitorForm(int domainId) {
    this.setDefaults(DomainAPI.getDomain(domainId));
  }


  /**
   * Edits an existing or pre-built monitor by decoding its stored XML into a definition and an
   * action. Decode failures propagate as DecodingException, while resource, trigger and password
   * problems are reported as page errors and the form is still built.
   */
  public ConfigureMonitorForm(MonitorVO monitor) throws DecodingException {
    super();

    this.monitor = monitor;
    // The same decoder, with the default bean config and the monitor alias map, decodes both the
    // definition XML and the action XML.
    com.evtenia.commons.xmlbeans.XMLBeanDecoder decoder = new XMLBeanDecoder();
    decoder.setConfig(com.evtenia.commons.xmlbeans.BeanConfig.getDefaultConfig());
    decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);

    this.monitorDefinition = (MonitorDefinition) decoder.decode(monitor.getMonitorDefinitionXml());
    // Any action type other than CALL_PROJECT is decoded as a CallAgentProjectAction. Variables
    // are marked loaded because they came from the stored XML; setProject clears this flag when
    // the project changes.
    if (this.monitor.getActionType() == ActionType.CALL_PROJECT) {
      CallProjectAction action = (CallProjectAction) decoder.decode(monitor.getActionXml());
      action.setVariablesLoaded(true);
      action.setDomain(monitor.getDomain());
      this.action = action;
    } else {
      CallAgentProjectAction action = (CallAgentProjectAction) decoder.decode(monitor.getActionXml());
      action.setVariablesLoaded(true);
      action.setDomain(monitor.getDomain());
      this.action = action;
    }

    // load the popup variables
    this.action.loadPopupVariables(this.monitor);

    this.project = this.monitor.getProject();

    this.monitorDefinition.deflateXML();

    // Every non-FILE type is handled as an FTP-family definition: the named resource is fetched
    // for the monitor's domain, agent and agent group and attached. On DAOException the error is
    // shown and no resource is attached.
    if (this.monitor.getMonitorType() != MonitorType.FILE) {
      this.modificationCheck = "S";
      try {
        this.resourceName = ((FTPMonitorDefinition) this.monitorDefinition).getResourceName();

        AbstractFTPResource resourceObject = (AbstractFTPResource) ResourceAPI.getDetails(AdminClientUIUtilities.getAdminUserSession(),
            this.getResourceType(), this.resourceName, this.monitor.getDomain().getId(), this.monitor.getAgentId(), this.monitor.getAgentGroupId()).getResourceObject();
        ((FTPMonitorDefinition) this.monitorDefinition).setResource(resourceObject);
      } catch (DAOException e) {
        UIUtilities.addError(e.getMessage());
      }
    } else {
      // For file monitors the radio value mirrors the stored lock setting.
      if (((FileMonitorDefinition) this.monitorDefinition).isUseFileLocks()) {
        this.modificationCheck = "F";
      } else {
        this.modificationCheck = "S";
      }
    }

    // Must run after decoding so the page fields show the stored settings.
    this.applyDefinition(this.monitorDefinition);
    try {
      // Only a daily-with-interval trigger gets a form; parse and argument errors become page
      // errors.
      Trigger trigger = TriggerUtilities.parseTriggerDefinition(monitor.getTriggerDefinition());
      if (trigger instanceof DailyWithIntervalTrigger) {
        this.triggerForm = new DailyWithIntervalTriggerForm((AbstractTrigger) trigger);
      }
    } catch (ParseException e) {
      UIUtilities.addError(e.getMessage());
    } catch (IllegalArgumentException e) {
      UIUtilities.addError(e.getMessage());
    }

    if (this.monitor.getId() == 0) {
      this.addMode = true;
    } else {
      this.addMode = false;
    }

    try {
      // If decryption fails, the error is logged and shown, and an empty password model is used so
      // the password can be entered again.
      this.passwordModel = new ManagePasswordModel(monitor.getDecryptedPassword());
    } catch (CryptoException e) {
      LOGGER.error("Error decrypting password", e);
      UIUtilities.addError(e.getMessage());
      this.passwordModel = new ManagePasswordModel();
    }
  }

  /**
   * Builds a blank monitor for the domain. The agent or non-agent branch replaces this.monitor, so
   * the later setters must come after it. New monitors always start as active file monitors using
   * file locks ("F") on the first tab.
   */
  public void setDefaults(DomainVO vo) {
    if (AdminClientUIUtilities.isAgentMode()) {
      this.loadAgentDefaults(vo);
    } else {
      this.loadMFTDefaults(vo);
    }

    // new monitors start out as file monitors
    this.monitor.setMonitorType(MonitorType.FILE);
    this.monitorDefinition = new FileMonitorDefinition();
    this.applyDefinition(this.monitorDefinition);
    this.monitor.setStatus("A");
    this.triggerForm = new DailyWithIntervalTriggerForm();
    this.modificationCheck = "F";
    this.addMode = true;
    this.selectedTab = 0;
    this.passwordModel = new ManagePasswordModel();
  }

  /**
   * Outside an agent console session this only creates an empty MonitorVO and leaves action and
   * domain unset.
   */
  private void loadAgentDefaults(DomainVO vo) {
    AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
    this.monitor = new MonitorVO();
    if (agentConsole != null) {
      this.monitor.setActionType(ActionType.CALL_AGENT_PROJECT);
      this.monitor.setAgentId(agentConsole.getAgentId());
      this.monitor.setAgentGroupId(agentConsole.getAgentGroupId());
      this.monitor.setDomainId(vo.getId());

      this.action = new CallAgentProjectAction(true);
      this.action.loadPopupVariables(this.monitor);
      ((CallAgentProjectAction) this.action).setDomain(vo);
    }
  }

  /**
   * Non-agent defaults always use a CALL_PROJECT action bound to the domain.
   */
  private void loadMFTDefaults(DomainVO vo) {
    this.monitor = new MonitorVO();
    this.monitor.setActionType(ActionType.CALL_PROJECT);
    this.monitor.setDomainId(vo.getId());

    this.action = new CallProjectAction(true);
    this.action.loadPopupVariables(this.monitor);
    ((CallProjectAction) this.action).setDomain(vo);
  }

  public MonitorVO getMonitor() {
    return this.monitor;
  }

  public String getDisplayMonitorType() {
    return this.monitor.getMonitorType().getLabel();
  }

  public boolean isFileMonitorType() {
    return (this.monitor.getMonitorType() == MonitorType.FILE);
  }

  /**
   * Network drives are allowed when there is no agent console session; inside one they are allowed
   * only when the console is an agent rather than an agent group.
   */
  public boolean isNetworkResourceAllowed() {
    AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
    if (agentConsole != null) {
      // Only agents are allowed to use Network drives
      return agentConsole.isAgent();
    }

    return true;
  }

  /**
   * Azure, WebDAV and S3 resources are offered only outside an agent console session.
   */
  public boolean isAzureResourceAllowed() {
    if (AdminClientUIUtilities.getAgentConsole() != null) {
      return false;
    }

    return true;
  }

  public boolean isWebDavResourceAllowed() {
    if (AdminClientUIUtilities.getAgentConsole() != null) {
      return false;
    }

    return true;
  }

  public boolean isS3ResourceAllowed() {
    if (AdminClientUIUtilities.getAgentConsole() != null) {
      return false;
    }

    return true;
  }

  /**
   * Determine if the user chose a monitor type that supports locks
   */
  public boolean doesMonitorTypeSupportLocks() {
    // For example, a file monitor whose folder URL parses with resource type "azureblob" returns
    // false. An empty or unparsable folder returns true, and any non-file monitor returns false.
    boolean supportsLocks = false;

    if (isFileMonitorType()) {
      supportsLocks = true;

      if (!StringUtilities.isEmpty(this.monitorDefinition.getFolder())) {
        // S3 and Azure blob locations do not support locks
        try {
          ResourceURL url = new ResourceURL(this.monitorDefinition.getFolder());
          // The comparison is exact and case-sensitive against the parsed resource type.
          if (url.getResourceType().equals("s3") || url.getResourceType().equals("azureblob")) {
            supportsLocks = false;
          }
        } catch (MalformedURLException e) {
          // Ignore invalid URL
        }
      }
    }

    return supportsLocks;
  }

  /**
   * Update the modification check to be no file locks if user changed to
   * folder name to a location that doesn't support file locks (like Azure
   * or S3)
   */
  public void updateModificationCheck() {
    // Only moves the check to "S"; moving back to a location that supports locks does not turn
    // locks on again.
    if (this.isFileMonitorType()) {
      if (!doesMonitorTypeSupportLocks()) {
        this.modificationCheck = "S";
        ((FileMonitorDefinition) this.monitorDefinition).setUseFileLocks(false);
      }
    }
  }

  public boolean isModificationCheckDisabled() {
    // Reads the event type from the definition rather than from the fileEventType field, which is
    // copied into the definition only at save.
    if (this.monitorDefinition.getFileEventType().equals(FileEventType.DELETED.getCode())) {
      return true;
    }

    return !doesMonitorTypeSupportLocks();
  }

  /**
   * Delay is disabled for deleted-file events, and when locks are possible it is disabled exactly
   * while locks are in use. Example: file monitor, local folder, locks on gives true; an S3 folder
   * gives false.
   */
  public boolean isDelayDisabled() {
    if (this.monitorDefinition.getFileEventType().equals(FileEventType.DELETED.getCode())) {
      return true;
    }

    if (doesMonitorTypeSupportLocks()) {
      return ((FileMonitorDefinition) this.monitorDefinition).isUseFileLocks();
    } else {
      return false;
    }
  }

  /**
   * Returns the two localized advanced-option notes in fixed order.
   */
  public List<String> getAdvancedOptions() {
    List list = new ArrayList(2);
    list.add(getBundleString("note.advancedOptionOne"));
    list.add(getBundleString("note.advancedOptionTwo"));
    return list;
  }

  public boolean isAddMode() {
    return this.addMode;
  }

  public ManagePasswordModel getPasswordModel() {
    return this.passwordModel;
  }

  public void setPasswordModel(ManagePasswordModel passwordModel) {
    this.passwordModel = passwordModel;
  }

  public String getPageTitle() {
    if (this.addMode) {
      return getBundleString("title.add");
    } else {
      return getBundleString("title.edit");
    }
  }

  public String getPageHeading() {
    if (this.addMode) {
      return getBundleString("heading.add");
    } else {
      return getBundleString("heading.edit");
    }
  }

  public MonitorDefinition getMonitorDefinition() {
    return monitorDefinition;
  }

  public void setMonitorDefinition(MonitorDefinition monitorDefinition) {
    this.monitorDefinition = monitorDefinition;
  }

  public AbstractTriggerForm getTriggerForm() {
    return this.triggerForm;
  }

  public int getSelectedTab() {
    return this.selectedTab;
  }

  public void setSelectedTab(int selectedTab) {
    this.selectedTab = selectedTab;
  }

  public boolean isShowUpdateSnapshotWarning() {
    return showUpdateSnapshotWarning;
  }

  /**
   * Maps the monitor type to the resource type code used by ResourceAPI and the FTP browser; SFTP
   * maps to "ssh", and FILE or any other type gives "".
   */
  public String getResourceType() {
    if (this.monitor.getMonitorType() == MonitorType.FTP) {
      return "ftp";
    } else if (this.monitor.getMonitorType() == MonitorType.FTPS) {
      return "ftps";
    } else if (this.monitor.getMonitorType() == MonitorType.SFTP) {
      return "ssh";
    }
    return "";
  }

  /**
   * Opens the resource editor for a new resource of the monitor's FTP-family type. The bean class
   * named in the type details is created by reflection, and the form goes into the request with
   * caller id "configureMonitor". On any exception it stays on the page and returns null.
   */
  public String addResource() {
    // Cleared first so the resource list is fetched again, including any resource created in the
    // editor.
    this.ftpResources = null;
    ResourceTypeVO vo = new ResourceTypeVO();
    String resourceType = this.getResourceType();
    vo.setCode(resourceType);
    try {
      Resource resource = (Resource) Class.forName(ResourceAPI.getTypeDetails(AdminClientUIUtilities.getAdminUserSession(), vo).getBeanClass()).newInstance();
      ResourceVO vo1 = new ResourceVO();
      vo1.setType(resourceType);
      vo1.setResourceObject(resource);
      vo1.setDomain(this.monitor.getDomain());

      ConfigureResourceForm form = new ConfigureResourceForm(vo1, true);
      form.setCallerId("configureMonitor");
      UIUtilities.getRequest().setAttribute("configureResourceForm", form);
      return "configureResource";
    } catch (Exception e) {
      UIUtilities.addError(e);
      LOGGER.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Saves the monitor, marking the save button as pressed
   */
  public String saveNoPrompt() {
    this.saveButtonPressed = true;
    return this.save();
  }

  /**
   * Returns a navigation outcome on success, or null to stay on the page. New monitors need the
   * create action in the domain, while existing ones need the edit action on this monitor.
   */
  public String save() {
    // verify if the user has permission to modify the monitor
    if ((this.addMode && !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.MONITORS_CREATE, monitor.getDomain())) ||
        (!this.addMode && !AdminClientUIUtilities.doesUserHaveMonitorAction(IAMAction.MONITORS_EDIT, monitor))) {
      UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
      return null;
    }

    // Must come before any API call so that values edited in the flat fields reach the definition
    // that is validated and stored.
    this.loadDefinition();

    // FTP-type definitions also carry the chosen resource name, its type code and the current
    // user.
    if (this.monitorDefinition instanceof FTPMonitorDefinition) {
      FTPMonitorDefinition monitorDefinition = (FTPMonitorDefinition) this.monitorDefinition;
      monitorDefinition.setResourceName(this.resourceName);
      monitorDefinition.setResourceType(this.getResourceType());
      monitorDefinition.setUser(AdminClientUIUtilities.getCurrentUserVO());
    }

    // New monitors skip the snapshot check entirely.
    if (this.addMode) {
      return addMonitor();
    }

    try {
      // Don't save the monitor if the update requires a new snapshot
      if (MonitorAPI.getRequirementsForUpdate(AdminClientUIUtilities.getAdminUserSession(), this.monitor, this.monitorDefinition).isNewSnapshot()) {
        this.showUpdateSnapshotWarning = true;
        boolean hasNavigateTo = !StringUtilities.isEmpty(this.navigateTo);
        // Tells the client-side change handler whether a navigation target is pending.
        UIUtilities.executeScript("ChangeHandler.hashref = " + hasNavigateTo);

        // The user has to confirm the snapshot update first
        return null;
      } else {
        // updateMonitor returns null if the update failed
        return this.updateMonitor(false);
      }
    } catch (ValidationException e) {
      UIUtilities.addMessages(e.getMessages());
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      AdminClientActions.handleUnexpectedError();
    }

    // Failure path: clearing the target keeps a later successful save from navigating to a stale
    // target.
    navigateTo = null;
    this.saveButtonPressed = false;
    return null;
  }

  /**
   * Called when user has AGREED to the save with the new snapshot in snapshot update warning prompt
   */
  public String forceSave() {
    // If the prompt came from saveRedirect, continuing goes through saveRedirect so its session
    // messages and callback flag are applied; otherwise a forced update runs and continueNav
    // reports whether it succeeded.
    this.showUpdateSnapshotWarning = false;

    if (this.redirecting) {
      return saveRedirect();
    }

    String result = updateMonitor(true);
    UIUtilities.addCallbackParam("continueNav", result != null);

    return result;
  }

  /**
   * Abandons the pending save and any redirect, returning the form to its normal state.
   */
  public void cancelSnapshotUpdate() {
    this.redirecting = false;
    this.navigateTo = null;
    this.showUpdateSnapshotWarning = false;
    this.saveButtonPressed = false;
  }

  /**
   * Inside an agent console session the browser is scoped to the console's domain, name and agent
   * or group type; otherwise it uses the monitor's domain. The settings are stored in the session
   * before the dialog opens.
   */
  public void prepareProjectBrowser() {
    ProjectBrowserSettings settings = null;
    if (AdminClientUIUtilities.getAgentConsole() != null) {
      settings = new ProjectBrowserSettings(false, AdminClientUIUtilities.getAgentConsole().getDomain().getId());
      settings.setAgentMode(false);
      settings.setAgentName(AdminClientUIUtilities.getAgentConsole().getName());
      if (AdminClientUIUtilities.getAgentConsole().isAgent()) {
        settings.setAgentType(AgentType.AGENT);
      } else {
        settings.setAgentType(AgentType.AGENT_GROUP);
      }
    } else {
      settings = new ProjectBrowserSettings(false, this.monitor.getDomain().getId());
    }

    UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
    DialogUtils.showProjectBrowseDialog(settings);
  }

  /**
   * Requires an agent console session, because the console is dereferenced without a check.
   */
  public void prepareAgentProjectBrowser() {
    AgentConsoleSession agentConsole = AdminClientUIUtilities.getAgentConsole();
    AgentType type = null;
    if (agentConsole.isAgent()) {
      type = AgentType.AGENT;
    } else {
      type = AgentType.AGENT_GROUP;
    }

    ProjectBrowserSettings settings = new ProjectBrowserSettings(agentConsole.getName(), type, agentConsole.getDomain().getId());
    UIUtilities.getSession().setAttribute(SessionAttributes.PROJECT_BROWSER_SETTINGS.getAttributeKey(), settings);
    DialogUtils.showProjectBrowseDialog(settings);
  }

  /**
   * Stores the chosen project and shows its variables. For agent actions the console's root
   * category is passed, and it stays null if loading it fails.
   */
  public void projectChosen(SelectEvent event) {
    String selected = (String) event.getObject();

    setProject(selected);

    // Update the monitor vo
    this.monitor.setProject(selected);

    if (this.monitor.getActionType() == ActionType.CALL_AGENT_PROJECT) {
      CategoryVO vo = null;
      try {
        vo = AdminClientUIUtilities.getAgentConsole().getRootCategory();
      } catch (DAOException e) {
        UIUtilities.addError(e.getMessage());
      }

      ((CallAgentProjectAction) this.action).showVariables(selected, vo);
    } else {
      ((CallProjectAction) this.action).showVariables(selected);
    }
  }

  /*
   * Adds a monitor to either the MFT or the agent
   */
  private String addMonitor() {
    try {
      UserSession adminUserSession = AdminClientUIUtilities.getAdminUserSession();
      this.monitor.setPassword(this.passwordModel.getPassword());

      // The folder path is only validated outside of agent mode
      if (!AdminClientUIUtilities.isAgentMode() && !StringUtilities.isEmpty(monitorDefinition.getFolder())) {
        if (!ResourcePathUtilities.validateFilePath("folderLocation", monitorDefinition.getFolder())) {
          UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
              this.monitorDefinition.getFolder()));
          this.navigateTo = null;
          this.saveButtonPressed = false;
          return null;
        }
      }

      // A true result means the monitor was stored but its resource step failed, so a warning is
      // added and the success path still runs.
      if (MonitorAPI.add(adminUserSession, this.monitor, this.monitorDefinition, this.action, this.triggerForm.getTrigger(), true)) {
        UIUtilities.addWarning(MessageFormat.format(getBundleString("warn.resourceFailed"), this.monitor.getName()));
      }

      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.monitorAdded"), this.monitor.getName()));

      if (!StringUtilities.isEmpty(navigateTo)) {
        return SaveHandlerUtilities.getReturnPath(navigateTo);
      }

      return "listMonitors";
    } catch (ValidationException e) {
      UIUtilities.addMessages(e.getMessages());
    } catch (DataIntegrityException e) {
      UIUtilities.addError(MessageFormat.format(getBundleString("error.dataIntegrity"), this.monitor.getName()));
      LOGGER.error(e.getMessage(), e);
    } catch (FolderNotFoundException e) {
      UIUtilities.addError(MessageFormat.format(getBundleString("error.folder.notfound"),
          this.monitorDefinition.getFolder()));
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      AdminClientActions.handleUnexpectedError();
    }

    navigateTo = null;
    this.saveButtonPressed = false;
    return null;
  }

  /*
   * Update a monitor from either the MFT or the agent
   */
  private String updateMonitor(boolean force) {
    try {
      if (!AdminClientUIUtilities.isAgentMode() && !StringUtilities.isEmpty(this.monitorDefinition.getFolder())) {
        if (!ResourcePathUtilities.validateFilePath("folderLocation", monitorDefinition.getFolder())) {
          UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
              this.monitorDefinition.getFolder()));
          this.navigateTo = null;
          this.saveButtonPressed = false;
          return null;
        }
      }

      if (MonitorAPI.update(AdminClientUIUtilities.getAdminUserSession(), this.monitor, this.passwordModel.getPassword(), this.monitorDefinition, this.action, this.triggerForm.getTrigger(), force)) {
        UIUtilities.addWarning(MessageFormat.format(getBundleString("warn.resourceFailed"), this.monitor.getName()));
      }

      UIUtilities.addInfo(MessageFormat.format(getBundleString("info.monitorUpdated"), this.monitor.getName()));

      if (!StringUtilities.isEmpty(this.navigateTo)) {
        return SaveHandlerUtilities.getReturnPath(this.navigateTo);
      }

      return "listMonitors";
    } catch (IllegalStateException e) {
      UIUtilities.addError(getBundleString("error.monitorIsActive"));
    } catch (ValidationException e) {
      UIUtilities.addMessages(e.getMessages());
    } catch (DataIntegrityException e) {
      UIUtilities.addError(MessageFormat.format(getBundleString("error.dataIntegrity"), this.monitor.getName()));
      LOGGER.error(e.getMessage(), e);
    } catch (FolderNotFoundException e) {
      UIUtilities.addError(MessageFormat.format(getBundleString("error.folder.notfound"),
          this.monitorDefinition.getFolder()));
    } catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      AdminClientActions.handleUnexpectedError();
    }

    this.navigateTo = null;
    this.redirecting = false;
    this.saveButtonPressed = false;
    return null;
  }

  /**
   * One option per MonitorType value, in enum order, labelled with the type's label.
   */
  public SelectItem[] getMonitorTypes() {
    if (this.monitorTypes == null) {
      this.monitorTypes = new SelectItem[MonitorType.values().length];
      for (int i = 0; i < MonitorType.values().length; i++) {
        this.monitorTypes[i] = new SelectItem(MonitorType.values()[i], MonitorType.values()[i].getLabel());
      }
    }
    return this.monitorTypes;
  }

  /**
   * Replaces the definition with a fresh one, dropping the folder and resource settings. The flat
   * fields are not re-read, so values already entered are written into the new definition at save.
   */
  public void changeMonitorType() {
    if (this.monitor.getMonitorType() == MonitorType.FILE) {
      this.monitorDefinition = new FileMonitorDefinition();
      this.modificationCheck = "F";
    } else {
      this.monitorDefinition = new FTPMonitorDefinition();
      this.ftpResources = null;
      this.resourceName = null;
      this.modificationCheck = "S";

      // In agent mode an FTP-type monitor is switched to action code 1 through setActionCode,
      // which also swaps the action object and clears the project.
      if (AdminClientUIUtilities.isAgentMode()) {
        this.setActionCode(1);
      }
    }
  }

  /**
   * "F", compared case-insensitively, turns file locks on and any other value turns them off;
   * FTP-type definitions are left untouched.
   */
  public void changeModificationCheck() {
    // only file monitors have modification check
    if (this.monitorDefinition instanceof FileMonitorDefinition) {
      if (this.modificationCheck.equalsIgnoreCase("F")) {
        ((FileMonitorDefinition) this.monitorDefinition).setUseFileLocks(true);
      } else {
        ((FileMonitorDefinition) this.monitorDefinition).setUseFileLocks(false);
      }
    }
  }

  /**
   * Counterpart of applyDefinition, copying the same eight settings in the other direction.
   */
  private void loadDefinition() {
    this.monitorDefinition.setRecursiveElement(recursive);
    this.monitorDefinition.setFileNamePattern(this.fileNamePattern);
    this.monitorDefinition.setStopCheckingElement(this.stopChecking);
    this.monitorDefinition.setOnFailureEmailList(this.onFailureEmailList);
    this.monitorDefinition.setNoFilesFoundEmailList(this.noFilesFoundEmailList);
    this.monitorDefinition.setPatternType(this.patternType);
    this.monitorDefinition.setDualListDelay(this.dualListDelay);
    this.monitorDefinition.setFileEventType(this.fileEventType);
  }

  private void applyDefinition(MonitorDefinition definition) {
    this.recursive = definition.getRecursiveElement();
    this.fileNamePattern = definition.getFileNamePattern();
    this.stopChecking = definition.getStopCheckingElement();
    this.onFailureEmailList = definition.getOnFailureEmailList();
    this.noFilesFoundEmailList = definition.getNoFilesFoundEmailList();
    this.patternType = definition.getPatternType();
    this.dualListDelay = definition.getDualListDelay();
    this.fileEventType = definition.getFileEventType();
  }

  /**
   * Lists resource names for the monitor's single domain, agent and agent group, in API order. On
   * DAOException an empty list is cached and not retried until ftpResources is cleared.
   */
  public List<String> getFtpResources() {
    if (this.ftpResources == null) {
      try {
        List list = new ArrayList<DomainVO>(1);
        list.add(this.monitor.getDomain());

        List resources = ResourceAPI.getResources(AdminClientUIUtilities.getAdminUserSession(),
            this.getResourceType(), list, this.monitor.getAgentId(), this.monitor.getAgentGroupId());
        this.ftpResources = new ArrayList<String>(resources.size());

        for (int i = 0; i < resources.size(); i++) {
          ResourceVO vo = (ResourceVO) resources.get(i);
          this.ftpResources.add(vo.getName());
        }
      } catch (DAOException e) {
        this.ftpResources = new ArrayList<String>();
        LOGGER.error(e.getMessage(), e);
      }
    }
    return ftpResources;
  }

  /**
   * Values run "1" to "7", and each label comes from localizedWeekdays at the same number, so
   * index 0 of that array is never used. For example, i = 0 gives value "1" with label
   * localizedWeekdays[1].
   */
  public SelectItem[] getWeekDays() {
    if (this.weekDays == null) {
      this.weekDays = new SelectItem[7];
      String[] localizedWeekdays = LocalizationUtilities.getLocalizedWeekdays(DPASettings.getCurrentSettings().getLocale());
      int dayNumber = 0;

      for (int i = 0; i < 7; i++) {
        dayNumber = i + 1;
        this.weekDays[i] = new SelectItem(String.valueOf(dayNumber), localizedWeekdays[dayNumber]);
      }
    }

    return this.weekDays;
  }

  /**
   * Ten options with value and label both "1" to "10".
   */
  public SelectItem[] getPriorities() {
    if (this.priorities == null) {
      this.priorities = new SelectItem[10];
      for (int i = 1; i <= 10; i++) {
        this.priorities[i - 1] = new SelectItem(String.valueOf(i), String.valueOf(i));
      }
    }
    return this.priorities;
  }

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }

  public String getModificationCheck() {
    return modificationCheck;
  }

  public void setModificationCheck(String modificationCheck) {
    this.modificationCheck = modificationCheck;
  }

  public String getResourceName() {
    return resourceName;
  }

  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }

  public String getOnFailureEmailList() {
    return onFailureEmailList;
  }

  public void setOnFailureEmailList(String onFailureEmailList) {
    this.onFailureEmailList = onFailureEmailList;
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  public String getFileNamePattern() {
    return fileNamePattern;
  }

  public void setFileNamePattern(String fileNamePattern) {
    this.fileNamePattern = fileNamePattern;
  }

  public boolean isStopChecking() {
    return stopChecking;
  }

  public void setStopChecking(boolean stopChecking) {
    this.stopChecking = stopChecking;
  }

  public int getDualListDelay() {
    return dualListDelay;
  }

  public void setDualListDelay(int dualListDelay) {
    this.dualListDelay = dualListDelay;
  }

  public String getFileEventType() {
    return fileEventType;
  }

  public void setFileEventType(String fileEventType) {
    this.fileEventType = fileEventType;
  }

  public String getNoFilesFoundEmailList() {
    return noFilesFoundEmailList;
  }

  public void setNoFilesFoundEmailList(String noFilesFoundEmailList) {
    this.noFilesFoundEmailList = noFilesFoundEmailList;
  }

  public String getPatternType() {
    return patternType;
  }

  public void setPatternType(String patternType) {
    this.patternType = patternType;
  }

  /**
   * The project must not be null. A change, compared case-insensitively, marks the action's
   * variables as not loaded so they are fetched for the new project.
   */
  public void setProject(String project) {
    if (!project.equalsIgnoreCase(this.project)) {
      ((AbstractCallProjectAction) this.action).setVariablesLoaded(false);
    }
    this.monitor.setProject(project);
    this.project = project;
  }

  public String getProject() {
    return this.project;
  }

  public boolean isSaveButtonPressed() {
    return this.saveButtonPressed;
  }

  /**
   * Opens the remote browser on the current resource for the monitor's domain, agent and agent
   * group.
   */
  public void showFTPBrowser() {
    DialogUtils.showFTPBrowserDialog(this.getResourceType(), this.resourceName, false,
        this.monitor.getDomain().getId(), this.monitor.getAgentId(), this.monitor.getAgentGroupId());
  }


  /**
   * An empty selection is ignored, keeping the previous folder.
   */
  public void folderChosen(SelectEvent event) {
    String selected = (String) event.getObject();
    if (!StringUtilities.isEmpty(selected)) {
      this.monitorDefinition.setFolder(selected);
    }
  }

  public boolean isCreateResourceAllowed() {
    return AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.RESOURCES_CREATE, this.monitor.getDomain());
  }

  /**
   * Once set by changesMade() the flag is never cleared by this form.
   */
  @Override
  public boolean isChangesMade() {
    return changesMade;
  }

  @Override
  public void changesMade() {
    this.changesMade = true;
  }

  @Override
  public void setNavigateTo(String navigateTo) {
    this.navigateTo = navigateTo;
  }

  @Override
  public String getNavigateTo() {
    return navigateTo;
  }

  @Override
  public String saveRedirect() {
    boolean saved = false;
    String path = null;

    if (this.redirecting) {
      // force the save
      path = this.updateMonitor(true);
      saved = path != null;
    } else {
      path = this.save();
      saved = path != null;
    }

    if (saved) {
      // Messages are moved to the session so they survive the navigation that follows.
      SaveHandlerUtilities.addMessagesToSession();
    } else {
      // if the snapshot needs to be updated, inform the user the next
      // time around is going to force a save
      if (this.showUpdateSnapshotWarning) {
        this.redirecting = true;
      }

      // Re-renders the form and the snapshot prompt so the warning or errors appear.
      UIUtilities.update("ConfigureMonitorForm", "updateSnapshotForm");
    }

    UIUtilities.addCallbackParam("continueNav", saved);

    return "configureMonitor";
  }

  /**
   * Numeric code of the current action type, as bound by the page.
   */
  public int getActionCode() {
    return this.monitor.getActionType().getCode();
  }

  /**
   * Swaps the action object when its class no longer matches the new type, cloning the shared
   * fields across. The project is always cleared, even when the type is unchanged.
   */
  public void setActionCode(int actionCode) {
    ActionType type = ActionType.parse(actionCode);
    this.monitor.setActionType(type);

    // If there is a mix of action objects change it out
    if (type == ActionType.CALL_AGENT_PROJECT && this.action instanceof CallProjectAction) {
      this.action = CallAgentProjectAction.clone((AbstractCallProjectAction) this.action);
      this.action.loadPopupVariables(this.monitor);
    } else if (type == ActionType.CALL_PROJECT && this.action instanceof CallAgentProjectAction) {
      this.action = CallProjectAction.clone((AbstractCallProjectAction) this.action);
      this.action.loadPopupVariables(this.monitor);
    }

    // Clear out the project data
    this.project = "";
    this.monitor.setProject("");
  }

  /**
   * Only file monitors may choose their action type.
   */
  public boolean isSelectActionTypeDisabled() {
    if (!this.monitor.getMonitorType().equals(MonitorType.FILE)) {
      // only file monitors support the agent actions
      return true;
    }
    return false;
  }

  /**
   * Looks up the page bundle in the current language on every call; a missing key throws
   * MissingResourceException.
   */
  private static String getBundleString(String key) {
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.monitors.ConfigureMonitor",
        AdminClientUIUtilities.getCurrentLanguage()).getString(key);
  }
}

/*
 * Backs an admin page that lists each system's services and acts on one chosen service. getSystems
 * loads the list lazily. In a cluster it queries every member node, passing a null address for the
 * local node; otherwise it queries only the local node. A row click stores selectedSystemService,
 * which the edit, status-change, active-sessions and start/stop rendering methods read, so a row
 * must be chosen before those run. Editing fetches that service's configuration XML from every
 * loaded system, parses each one and hands the set to ServerConfigUtils before navigating. A
 * status change sets the list to null so that it is reloaded.
 */
package com.evtenia.ga.ui.admin.services;

import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.ga.ui.admin.services.config.agent.AgentServerComponent;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPServer;
import com.evtenia.ga.ui.admin.services.config.gofast.GoFastServerComponent;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSServer;
import com.evtenia.ga.ui.admin.services.config.pesit.PesitServerComponent;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class ManageServicesForm
{
  private static final Logger LOGGER = LoggerFactory.getLogger(ManageServicesForm.class);
  
  /**
   * Cached result of loadSystems; null means the next getSystems call reloads it, and
   * changeServiceStatus and a failed configuration fetch both reset it to null.
   */
  private List<SystemServices> systems = null;
  /**
   * Holds the row most recently clicked; several methods dereference it without a null check, so
   * they depend on an earlier selection.
   */
  private SystemService selectedSystemService = null;
  
  public ManageServicesForm()
  {
  }
  
  /**
   * Replaces the selection with the row object of the table that fired the event.
   */
  public void rowClicked(ActionEvent event)
  {
    this.selectedSystemService = ( SystemService ) TableUtilities.getSelectedRowObject(event);
  }
  
  public SystemService getSelectedService()
  {
    return this.selectedSystemService;
  }
  
  private void loadSystems()
  {
    // Starts empty, and a node whose query fails is skipped rather than added, so the list can be
    // shorter than the cluster membership, or empty.
    this.systems = new ArrayList();
    if ( SystemInfo.isClusterEnabled())
    {
      // Membership comes from the channel's view at load time; a node that joins later appears
      // only after the cached list is reset and reloaded.
      List<Address> members = ClusterManager.getInstance().getChannel().getView().getMembers();
      for ( Address address : members ) {
        // the local node is queried without an address
        if ( address.compareTo(ClusterManager.getInstance().getMyAddress()) == 0 )
          addSystemServices(null);
        else
          addSystemServices(address);
      }
    } 
    else
      addSystemServices(null);
  }
  
  /**
   * Queries one node, with null meaning the local one. On ERROR it shows the response message if
   * present, otherwise the exception text, and adds nothing; otherwise it appends the returned
   * SystemServices.
   */
  private void addSystemServices(Address address)
  {
    WorkerResponse response = SystemWorkerDispatcher.getSystemServices(address);
    if ( response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
    {
      if ( response.getMessage() != null )
        UIUtilities.addMessage(response.getMessage());
      else if ( response.getException() != null )
        UIUtilities.addError(response.getException().getMessage());
    } 
    else
      this.systems.add((SystemServices) response.getValue());
  }
  
  public List<SystemServices> getSystems()
  {
    if (this.systems == null)
      loadSystems();
    return this.systems;
  }
  
  /**
   * Same effect as rowClicked: stores the clicked row as the selected service.
   */
  public void systemServiceClicked(ActionEvent event)
  {
    this.selectedSystemService = ( SystemService ) TableUtilities.getSelectedRowObject(event);
  }
  
  /**
   * Navigates the browser to the active-sessions page by script instead of returning a JSF
   * outcome. For service code 1 the c parameter becomes "1,16,256"; for any other code it is just
   * that code. Example: code 8 on system "node A" gives
   * "/goanywhere/admin/ActiveSessions.xhtml?c=8&s=node+A", because URLEncoder turns the space into
   * "+".
   */
  public void viewActiveSessions(ActionEvent event)
  {
    this.selectedSystemService = ( SystemService ) TableUtilities.getSelectedRowObject(event);
    if (this.selectedSystemService != null)
    {
      String baseUrl = "/goanywhere/admin/ActiveSessions.xhtml";
      String codeValue = Integer.toString(this.selectedSystemService.getServiceCode());
      if (this.selectedSystemService.getServiceCode() == 1)
      {
        codeValue = new StringBuilder().append(this.selectedSystemService.getServiceCode()).append(",").append(16).append(",").append(256).toString();
      }
      StringBuffer url = new StringBuffer(baseUrl);
      url.append("?c=" + codeValue);
      // URL-encoding the name also turns a single quote into %27, so the name cannot end the
      // quoted string in the script below.
      url.append("&s=" + URLEncoder.encode(this.selectedSystemService.getSystemName(), StandardCharsets.UTF_8));
      String str = url.toString();
      UIUtilities.executeScript("window.location.href='" + str + "'");
    }
  }
  
  /**
   * Asks the node at address for the XML of the selected service, using the selected service's
   * label and whether systemName is remote. It then parses the XML and wraps the root element in
   * the component class for serviceCode. It returns null after reporting the problem if the node
   * answers ERROR or if parsing or building fails.
   */
  private ServerConfiguration getConfiguration(int serviceCode, String serviceName, String systemName, Address address)
  {
    WorkerResponse response = SystemWorkerDispatcher.getServiceXml(address, this.selectedSystemService.getLabel(), serviceCode, isSystemRemote(systemName));
    if ( response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
    {
      if ( response.getMessage() != null )
        UIUtilities.addMessage(response.getMessage());
      else if ( response.getException() != null )
        UIUtilities.addError(response.getException().getMessage());
      // Clearing the cache makes the next getSystems call query the nodes again.
      this.systems = ((List)null);
      return null;
    }
    
    String xml = (String)response.getValue();
    ByteArrayInputStream bis = null;
    try
    {
      // The XML string is turned into bytes with the application's configured character encoding
      // before parsing.
      bis = new ByteArrayInputStream(xml.getBytes(DPASettings.getCurrentSettings().getCharacterEncoding()));
      Document document = XMLUtilities.parse(bis);
      ServerComponent comp = null;
      // Codes 2 and 4 both build a GFTPServer. Any code not listed throws, and the catch below
      // turns that into a UI error and a null result.
      switch (serviceCode)
      {
      case 1:
        comp = new GHTTPSServer(document.getDocumentElement(), systemName);
        break;
      case 2:
        comp = new GFTPServer(document.getDocumentElement(), systemName);
        break;
      case 4:
        comp = new GFTPServer(document.getDocumentElement(), systemName);
        break;
      case 8:
        comp = new GSFTPServer(document.getDocumentElement(), systemName);
        break;
      case 32:
          comp = new GoFastServerComponent(document.getDocumentElement(), systemName);
          break;
      case 64:
        comp = new AgentServerComponent(document.getDocumentElement(), systemName);
        break;
      case 512:
        comp = new PesitServerComponent(document.getDocumentElement(), systemName);
        break;
      default: 
        throw new IllegalArgumentException(new StringBuilder().append("Unknown component type: ").append(serviceCode).toString());
      }
      return new ServerConfiguration(document, comp, address, systemName);
    }
    catch (Throwable e)
    {
      UIUtilities.addError(e);
      LOGGER.error(e.getMessage(), e);
    }
    finally
    {
      if (bis != null)
        try
        {
          bis.close();
        }
        catch (IOException e)
        {
          LOGGER.error(e.getMessage(), e);
        }
     }
    return null;
  }
  
  /**
   * Returns the current time in milliseconds, read anew on each call.
   */
  public long getNow()
  {  
    return System.currentTimeMillis();
  }
  
  /**
   * Builds one ServerConfiguration per loaded system for the selected service code, skipping
   * systems whose fetch failed, then stores them with loadSession and returns the page outcome for
   * that code. It iterates the systems field directly, not getSystems, so the list must already be
   * loaded.
   */
  public String editSystemServer()
  {
    String navigationCase = null;
    int serviceCode = this.selectedSystemService.getServiceCode();
    String serviceName = this.selectedSystemService.getLabel();
  
    List<ServerConfiguration> configurations = new ArrayList();
    for (SystemServices service : systems)
    {
      ServerConfiguration config = getConfiguration(serviceCode, serviceName, service.getName(), service.getAddress());
      if (config == null) {
        continue;
      }
      configurations.add(config);
    }
    
    // Runs even when every fetch failed; in that case it receives an empty list.
    ServerConfigUtils.loadSession(configurations, serviceCode);
    // A code not listed leaves the outcome null, which under JSF redisplays the current view.
    switch (serviceCode)
    {
    case 2:
      navigationCase = "configureFTPServer";
      break;
    case 4:
        navigationCase = "configureFTPSServer";
        break;
    case 1:
      navigationCase = "configureHTTPServer";
      break;
    case 8:
      navigationCase = "configureSFTPServer";
      break;
    case 32:
        navigationCase = "configureGoFastServer";
        break;
    case 64:
      navigationCase = "configureAgentServer";
      break;
    case 512:
        navigationCase = "configurePesitServer";
        break;
    }
    return navigationCase;
  }
  
  public String startSystemService()
  {
    return changeServiceStatus(ActionType.START);
  }
  
  public String stopSystemService()
  {
    return changeServiceStatus(ActionType.STOP);
  }
  
  public String restartSystemService()
  {
    return changeServiceStatus(ActionType.RESTART);
  }
  
  /**
   * Checks SERVICES_CHANGESTATE itself, whatever the page rendered, and returns null with an
   * unauthorized message if the check fails. A DAOException is reported and also returns null
   * without resetting the list. Otherwise the response messages are shown, the list is reset and
   * the outcome is manageServers.
   */
  public String changeServiceStatus(ActionType action)
  {
    UserSession session = AdminClientUIUtilities.getAdminUserSession();
    WorkerResponse response = null;
    if (!this.isChangeServiceStatusRendered())
    {
      UIUtilities.addError(CommonAdminMessages.getUIString(
        "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
      return null;
    }
    try
    {
      response = ServicesAPI.changeServiceStatus(action, this.selectedSystemService, session);
      // Unlike the other ERROR handlers in this class, both the message and the exception text are
      // shown when both are present.
      if ( response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR))
      {
        if ( response.getMessage() != null )
          UIUtilities.addMessage(response.getMessage());
        if ( response.getException() != null )
          UIUtilities.addError(response.getException().getMessage());
      } 
      else if ( response.getMessage() != null )
        UIUtilities.addMessage(response.getMessage());
    }
    catch (DAOException e)
    {
      UIUtilities.addError(e);
      LOGGER.error(e.getMessage(), e);
      return null;
    }
    // Clearing the cache makes the redisplayed list reload, so it shows the new service state.
    this.systems = null;
    return "manageServers";
  }
  
  private boolean isSystemRemote(String systemPath)
  {
    return ServicesAPI.isSystemRemote(systemPath);
  }
  
  public boolean isClusterEnabled()
  {
    return SystemInfo.isClusterEnabled();
  }
  
  /**
   * Start shows only for a stopped service and Stop only for one that is not stopped, so at most
   * one of them renders for a row. Both require a selected service.
   */
  public boolean isStartRendered()
  {
    return (this.selectedSystemService.isStopped()) && (this.isChangeServiceStatusRendered());
  }
  
  public boolean isStopRendered()
  {
    return (!this.selectedSystemService.isStopped()) && (this.isChangeServiceStatusRendered());
  }
  
  /**
   * The menu renders if any single entry in it would render: edit, status change, or web client
   * brands.
   */
  public boolean isMoreActionsRendered(SystemService service)
  {
    return (this.isEditServiceConfigurationRendered()) || 
      (this.isChangeServiceStatusRendered()) || 
      (this.isWebClientBrandsRendered(service));
  }
  
  public boolean isEditServiceConfigurationRendered()
  {      
    return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICES_EDIT);
  }
  
  public boolean isChangeServiceStatusRendered()
  {
    return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICES_CHANGESTATE);
  }
  
  /**
   * True only for service code 1, the same code that gets extra codes in viewActiveSessions, and
   * only with access to WEBCLIENTBRANDS.
   */
  public boolean isWebClientBrandsRendered(SystemService service)
  {
    return (service.getServiceCode() == 1) && 
      (AdminClientUIUtilities.doesUserHaveAccess(IAMObject.WEBCLIENTBRANDS));
  }
  
  public boolean isManageMessageChannelsRendered(SystemService service)
  {
    return (service.getServiceCode() == 1) && 
      (AdminClientUIUtilities.doesUserHaveAccess(IAMObject.MESSAGECHANNELS));
  }
  
  public boolean isActiveSessionsCommandLinkRendered()
  {
    return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.ACTIVESESSIONS);
  }
  
  /**
   * Requires service code 64 and the same SERVICES_EDIT action that controls configuration
   * editing.
   */
  public boolean isConfigureAgentServerCertifcateRendered(SystemService service)
  {
    return (service.getServiceCode() == 64) && 
          (AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICES_EDIT));
  }
  
  public boolean isPesitFileTemplatesRendered(SystemService service)
  {
    return (service.getServiceCode() == 512) && 
        (AdminClientUIUtilities.doesUserHaveAccess(IAMObject.PESIT_FILE_TEMPLATES));
  }
}

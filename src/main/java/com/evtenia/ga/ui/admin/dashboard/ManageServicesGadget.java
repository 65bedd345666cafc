package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.ManageServicesSettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.SystemServices;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.jgroups.Address;

/**
 * This class represents the services currently online for the instance/cluster.
 * 
 */
public class ManageServicesGadget extends GadgetUI {

	private static final String PREVIEW_IMAGE_NAME = "manageservices.png";

	private ManageServicesSettingsVO settings = new ManageServicesSettingsVO();

	private List<SystemService> services = null;

	private SystemService selectedService = null;

	/**
	 * Constructor
	 */
	public ManageServicesGadget() {
		super();
	}

	/**
	 * Constructor
	 */
	public ManageServicesGadget(Boolean manageDashboard, DashboardUI ui) {
		super(manageDashboard.booleanValue(), ui);
	}

	@Override
	public String getGadgetCode() {
		return GadgetType.MANAGE_SERVICES.getCode();
	}

	@Override
	public void setSettingsMap(Map<String, String> settings) {
		this.settings.loadSettings(settings);
	}

	@Override
	public Map<String, String> getSettingsMap() {
		return this.settings.getSettingMap();
	}
	
	@Override
	public void loadGadgetView() {
		this.loadSystems();
	}
	
	@Override
	public void refresh() {
		this.loadSystems();
	}
	
	@Override
	public boolean validateSettings() {
		return true;
	}	

	@Override
	public boolean isAuthorized() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICES_VIEW);
	}

	@Override
	public String getTitle() {
		return getBundleString("gadget.title");
	}

	@Override
	public String getPreviewImage() {
		return ManageServicesGadget.PREVIEW_IMAGE_NAME;
	}

	@Override
	public boolean isEditEnabled() {
		return true;
	}

	@Override
	public boolean isRefreshEnabled() {
		return true;
	}

	@Override
	public boolean isGoToLinkEnabled() {
		return true;
	}

	@Override
	public String getGoToLinkUrl() {
		return "/admin/services/ManageServers.xhtml";
	}

	/**
	 * This method handles row clicks in the services table and goes to the
	 * active sessions page for the selected service.
	 * 
	 * @param event Row event
	 */
	public void rowClicked(ActionEvent event) {
		this.selectedService = (SystemService) TableUtilities.getSelectedRowObject(event);

		String activeLogins = null;
		String baseUrl = "/goanywhere/admin/ActiveSessions.xhtml";
		// The code is widened below so that a row for service code 1 also lists sessions for codes
		// 16 and 256; for example the query becomes "c=1,16,256".
		String serviceCode = Integer.toString(this.selectedService.getServiceCode());

		// Service code 1 also covers the codes 16 and 256
		if (this.selectedService.getServiceCode() == ServicePermission.GHTTPS) {
			serviceCode = this.selectedService.getServiceCode()
					+ "," + ServicePermission.AS2
					+ "," + ServicePermission.AS4;
		}

		// The system name is URL encoded, so the page receives it exactly as the service
		// reports it.
		StringBuffer url = new StringBuffer(baseUrl);
		url.append("?c=" + serviceCode);
		url.append("&s=" + URLEncoder.encode(this.selectedService.getSystemName(), StandardCharsets.UTF_8));

		activeLogins = url.toString();

		// The URL is placed inside a single-quoted script string; the encoded system name holds
		// no quote that could end the string early.
		UIUtilities.executeScript("window.location.href='" + activeLogins + "'");
	}

	/**
	 * This method formats the start time for the given service.
	 * 
	 * @param service service to format
	 * @return formatted start time
	 */
	public String getStartTimeDisplay(SystemService service) {
		String displayTime = "";
		displayTime = UIFormatter.formatTimestamp(DPASettings.getCurrentSettings().getLocale(), new Timestamp(service.getStartTime()));
		return displayTime;
	}

	/**
	 * This method loads the services running on the configured systems in the
	 * cluster.
	 */
	private void loadSystems() {
		// The list is rebuilt on every load and refresh, so rows from systems that have left the
		// cluster do not remain.
		this.services = new ArrayList<SystemService>();
		if (SystemInfo.isClusterEnabled()) {
			for (Address address : ClusterManager.getInstance().getChannel().getView().getMembers()) {
				// The local member is queried with a null address so that the dispatcher answers
				// in-process rather than sending a cluster request to itself.
				if (address.compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
					// Add the local server
					this.filterServices(this.addSystemServices(null));
				}
				else {
					// Add remote servers
					this.filterServices(this.addSystemServices(address));
				}
			}
		}
		else {
			this.filterServices(this.addSystemServices(null));
		}
	}

	/**
	 * Adds the services selected in the settings; a setting of 0 adds all services.
	 */
	private void filterServices(List<SystemService> allSvcs) {
		// A null list means loading failed and the error was already shown; the other systems
		// still contribute their rows.
		if (allSvcs == null) {
			return;
		}
		// The setting is a bit mask in which each service code is also its own flag bit. For
		// example a value of 0x22 shows codes 2 and 32 only.
		int flags = this.settings.getServices();
		for (SystemService service : allSvcs) {
			// A mask of 0 means no filter has been chosen, so every service is shown, including
			// codes that the switch below would ignore.
			if (flags == 0) {
				this.services.add(service);
				continue;
			}
			// Only the codes listed in this switch can be selected through the mask; any other
			// code is dropped whenever the mask is nonzero.
			switch (service.getServiceCode()) {
			case ServicePermission.GHTTPS:
				if ((flags & ServicePermission.GHTTPS) > 0) {
					this.services.add(service);
				}
				break;
			case ServicePermission.GFTP:
				if ((flags & ServicePermission.GFTP) > 0) {
					this.services.add(service);
				}
				break;
			case ServicePermission.GFTPS:
				if ((flags & ServicePermission.GFTPS) > 0) {
					this.services.add(service);
				}
				break;
			case ServicePermission.GSFTP:
				if ((flags & ServicePermission.GSFTP) > 0) {
					this.services.add(service);
				}
				break;
			case ServicePermission.GOFAST:
				if ((flags & ServicePermission.GOFAST) > 0) {
					this.services.add(service);
				}
				break;
			case ServicePermission.AGENT:
				if ((flags & ServicePermission.AGENT) > 0) {
					this.services.add(service);
				}
				break;
			case ServicePermission.PESIT:
				if ((flags & ServicePermission.PESIT) > 0) {
					this.services.add(service);
				}
				break;																			
			default:
				// Ignore all other services
				break;
			}
		}
	}

	/**
	 * This method loads the services running on the given system.
	 * 
	 * @param addr Address of the system, null for the local system
	 * @return List of services, null if they could not be loaded
	 */
	private List<SystemService> addSystemServices(Address addr) {
		// The response status must be checked before the value is cast, because an ERROR response
		// does not hold a SystemServices object.
		WorkerResponse resp = SystemWorkerDispatcher.getSystemServices(addr);
		if (resp.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			// The message is preferred over the exception text, and only one of the two is shown
			// to the user.
			if (resp.getMessage() != null) {
				UIUtilities.addMessage(resp.getMessage());
			}
			else if (resp.getException() != null) {
				UIUtilities.addError(resp.getException().getMessage());
			}
			return null;
		}

		SystemServices svcs = (SystemServices) resp.getValue();

		return svcs.getServices();
	}

	public List<SystemService> getServices() {
		return this.services;
	}

	/**
	 * The numeric mask is converted to and from a list of permission names by ServicePermission,
	 * so that the edit form can bind it to a list control.
	 */
	public List<String> getServicePermissions() {
		return ServicePermission.decode(this.settings.getServices());
	}

	public void setServicePermissions(List<String> perms) {
		this.settings.setServices(ServicePermission.encode(perms));
	}

	/**
	 * Check whether the cluster is being used.
	 * 
	 * @return true if clustering is enabled.
	 */
	public boolean isClusterModeEnabled() {
		return SystemInfo.isClusterEnabled();
	}
	
	
	public ManageServicesSettingsVO getSettings() {
		return settings;
	}

	public void setSettings(ManageServicesSettingsVO settings) {
		this.settings = settings;
	}	

	/**
	 * This method determines whether to show the Active Sessions column, depending on user
	 * permissions.
	 * 
	 * @return True if the column is to be shown
	 */
	public boolean isActiveSessionsLinkRendered() {
		if (AdminClientUIUtilities.doesUserHaveAction(IAMAction.ACTIVESESSIONS_VIEW)) {
			return true;
		}

		return false;
	}	

	/**
	 * This method simplifies retrieving the localized text from the resource
	 * properties file.
	 * 
	 * @param key Key of the desired text
	 * @return Requested text
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ManageServicesGadget", AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}	
}

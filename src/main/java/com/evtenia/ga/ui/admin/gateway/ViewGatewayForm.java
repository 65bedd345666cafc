/*
 * Backs an admin page that shows one system gateway's settings and live connection state, and lets
 * a permitted user start it, stop it or open it for editing. The constructor and autoRefresh both
 * call loadConfiguration, which fetches a fresh SystemGateway through the worker dispatcher and
 * copies its settings into display fields. The status getters read the cached systemGateway
 * directly instead, so they reflect the last successful load. Start and stop both go through
 * changeGatewayStatus, which checks permission, dispatches the action, logs it and then reloads.
 */
package com.evtenia.ga.ui.admin.gateway;

import com.evtenia.commons.net.ProxyConfig;
import com.evtenia.dpa.DPAPreferences;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.system.workers.WorkerResponse.WorkerStatus;
import com.evtenia.ga.core.gateway.GatewayMessages;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gag.GatewayProtocolVersion;
import com.evtenia.gag.client.ControllerClient.Status;
import com.evtenia.gag.client.config.GatewayConfigurationUtilities;
import com.evtenia.gag.client.utils.ProxyStatus;
import com.evtenia.gag.client.utils.ProxyStatus.State;
import com.evtenia.gag.client.utils.ProxyStatusMap;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class ViewGatewayForm {
	private static Logger LOGGER = LoggerFactory.getLogger(ViewGatewayForm.class);
	
	private boolean enabled=false;
	private boolean autoStart=false;
	private String controllerAddress=null;
	private String controllerPort=null;
	private String minThreads=null;
	private String maxThreads=null;
	private String threadKeepAlive=null;
	private String sharedSecret=null;
	/**
	 * Stays null until a load succeeds, so a page built after a failed first load has no rows.
	 */
	private List<ServiceMappingUI> rows=null;
	/**
	 * Holds the gateway passed to the constructor until a successful load replaces it with the
	 * fetched copy; every status, proxy and version getter reads from it.
	 */
	private SystemGateway systemGateway=null;
	private boolean sslEnabled=false;
	private String sslContextProtocol=null;
	private String sslDefaultContextProtocol=null;
	private boolean implicitTrust=false;
	
	public ViewGatewayForm(SystemGateway systemGateway) {
		super();
		
		this.systemGateway=systemGateway;
		loadConfiguration(systemGateway);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isAutoStart() {
		return autoStart;
	}
	
	public String getStartupType() {
		if (autoStart)
			return GatewayMessages.getUIString("text.automatic",AdminClientUIUtilities.getCurrentLanguage());
		return GatewayMessages.getUIString("text.manual",AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public String getDisplayEnabled() {
		if (enabled)
			return GatewayMessages.getUIString("text.yes",AdminClientUIUtilities.getCurrentLanguage());
		return GatewayMessages.getUIString("text.no",AdminClientUIUtilities.getCurrentLanguage());
	}

	public String getControllerAddress() {
		return controllerAddress;
	}
	
	public String getControllerPort() {
		return controllerPort;
	}

	public String getMinThreads() {
		return minThreads;
	}

	public String getMaxThreads() {
		return maxThreads;
	}

	public String getThreadKeepAlive() {
		return threadKeepAlive;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}
	
	/**
	 * Changes only this form's field; the gateway object and its stored configuration are not
	 * touched.
	 */
	public void setSharedSecret(String s) {
		sharedSecret=s;
	}

	public List<ServiceMappingUI> getRows() {
		return rows;
	}
	
	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public String getSslContextProtocol() {
		return sslContextProtocol;
	}

	public String getSslDefaultContextProtocol() {
		return sslDefaultContextProtocol;
	}

	public boolean isImplicitTrust() {
		return implicitTrust;
	}

	/**
	 * Looks the gateway up by its system address, controller address and controller port. On ERROR
	 * the response is shown as a UI message and every field keeps its previous value, or its
	 * initial default on the first call, so a failed refresh leaves the page showing the last good
	 * data.
	 */
	private void loadConfiguration(SystemGateway systemGateway) {
		WorkerResponse wr=SystemWorkerDispatcher.getSystemGateway(systemGateway.getSystemAddress(),
				systemGateway.getControllerAddress(),systemGateway.getControllerPort());
		if (wr.getStatus()==WorkerStatus.ERROR) {
			UIUtilities.addMessage(wr);
			return;
		}
		this.systemGateway=(SystemGateway)wr.getValue();
		
		this.enabled=this.systemGateway.isEnabled();
		this.autoStart=this.systemGateway.isAutoStart();
		this.controllerAddress=this.systemGateway.getControllerAddress();
		// Numeric settings are stored as strings for display, so a port of 8443 becomes "8443".
		this.controllerPort=String.valueOf(this.systemGateway.getControllerPort());
		this.minThreads=String.valueOf(this.systemGateway.getMinThreads());
		this.maxThreads=String.valueOf(this.systemGateway.getMaxThreads());
		this.threadKeepAlive=String.valueOf(this.systemGateway.getThreadKeepAlive());
		this.sharedSecret=this.systemGateway.getSharedSecret();
		this.sslEnabled=this.systemGateway.isSslEnabled();
		this.sslContextProtocol=this.systemGateway.getSslContextProtocol();
		this.sslDefaultContextProtocol=this.systemGateway.getSslDefaultContextProtocol();
		this.implicitTrust=this.systemGateway.isImplicitTrust();
		// Each service mapping is wrapped together with the gateway's system name and address, so
		// a row can be shown without going back to the gateway.
		this.rows=this.systemGateway.getServiceMappings().stream()
				.map(m -> new ServiceMappingUI(this.systemGateway.getSystemName(), this.systemGateway.getSystemAddress(), m))
				.collect(Collectors.toList());
	}
	
	public String startSystemGateway() {
		return changeGatewayStatus(ActionType.START);
	}
	
	public String stopSystemGateway() {
		return changeGatewayStatus(ActionType.STOP);
	}

	/**
	 * Returns null on every path, so results reach the user only as UI messages.
	 */
	public String changeGatewayStatus(ActionType actionType) {
		if (!isStartStopAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		// Whether the system is remote is decided from its name and passed to the dispatcher
		// together with the current admin session.
		WorkerResponse wr=SystemWorkerDispatcher.changeGatewayStatus(AdminClientUIUtilities.getAdminUserSession(),
				systemGateway,actionType,SystemUtilities.isSystemRemote(systemGateway.getSystemName()));
		// On error, the response message is preferred over the exception text; if both are null,
		// nothing is shown.
		if (wr.getStatus().equals(WorkerStatus.ERROR)) {
			if (wr.getMessage()!=null)
				UIUtilities.addMessage(wr.getMessage());
			else if (wr.getException()!=null)
				UIUtilities.addError(wr.getException().getMessage());
			return null;
		} else if (wr.getMessage()!=null) {
			UIUtilities.addMessage(wr.getMessage());
		}
		
		// Logging and reloading happen only after a non-error response. The reload refreshes the
		// status so the page shows the new state.
		ServicesAPI.adminLogGatewayAction(AdminClientUIUtilities.getAdminUserSession(),systemGateway,actionType);
		loadConfiguration(systemGateway);
		return null;
	}

	/**
	 * Formats the time of this call, not the time of the last load.
	 */
	public String getLastUpdated() {
		return DPAPreferences.DATE_TIME_FORMAT.format(System.currentTimeMillis());
	}
		
	/**
	 * Checks connected, then connecting, then retrying. Any other status, including DISCONNECTING
	 * and DISCONNECTED, gives the disconnected text, which has no address. The other texts get the
	 * controller address as {0} and the port as {1}.
	 */
	public String getStatusMessage() {
		if (isConnected())
			return MessageFormat.format(GatewayMessages.getUIString("info.connectedStatus",
					AdminClientUIUtilities.getCurrentLanguage()), controllerAddress, controllerPort);
		if (isConnecting())
			return MessageFormat.format(GatewayMessages.getUIString("info.connectingStatus",
					AdminClientUIUtilities.getCurrentLanguage()), controllerAddress, controllerPort);
		if (isRetrying())
			return MessageFormat.format(GatewayMessages.getUIString("info.retryingStatus",
					AdminClientUIUtilities.getCurrentLanguage()), controllerAddress, controllerPort);
		return GatewayMessages.getUIString("info.disconnectedStatus",
				AdminClientUIUtilities.getCurrentLanguage());
	}
	
	public String getStatusErrorMessage() {
		return systemGateway.getStatusErrorMessage();
	}
		
	/**
	 * Returns null, not an empty collection, when the gateway has no proxy status map.
	 */
	public Collection<ProxyStatus> getProxyStatus() {
		ProxyStatusMap statusMap=systemGateway.getProxyStatusMap();
		if (statusMap==null)
			return null;
		return statusMap.getValues();
	}
	
	/**
	 * For example, an ACTIVE status whose message is "timeout" gives the localized active text
	 * followed by " - timeout"; with no message, only the localized text is returned.
	 */
	public String getProxyMessage(ProxyStatus status) {
		StringBuilder sb=new StringBuilder();
		sb.append(GatewayMessages.getUIString(getStatusMessageKey(status.getStatus()),
				AdminClientUIUtilities.getCurrentLanguage()));
		status.getMessage().ifPresent(msg -> sb.append(" - ").append(msg));
		return sb.toString();
	}
	
	private String getStatusMessageKey(State state) {
		switch(state) {
		case START_REQUESTED:
			return "proxy.status.startRequested";
		case INACTIVE:
			return "proxy.status.inactive";
		case ACTIVE:
			return "proxy.status.active";
		case LINKED_UNSUPPORTED:
			return "proxy.status.linkedUnsupported";
		case LINKED_UNKNOWN:
			return "proxy.status.linkedUnknown";
		case LINKED_STARTED:
			return "proxy.status.linkedStarted";
		case LINKED_STOPPED:
			return "proxy.status.linkedStopped";
		default:
			// Any State not listed here throws, so each new State constant needs its own case and
			// message key.
			throw new IllegalArgumentException("Unknown ProxyStatus state: "+state);
		}
	}
	
	public String getOutboundProxy() {
		ProxyConfig proxyConfig=systemGateway.getProxyConfig();
		if (proxyConfig!=null) {
			return proxyConfig.getHost()+":"+proxyConfig.getPort();
		}
		return null;
	}
	
	public int getNegotiatedProtocolVersion() {
		return systemGateway.getNegotiatedProtocolVersion();
	}
	
	public int getMaxProtocolVersion() {
		return GatewayProtocolVersion.getLatestProtocolVersion().getProtocolVersion();
	}
	
	/**
	 * For example, if the negotiated version is 2 and the latest is 3, the result is true; if the
	 * negotiated version is 3, it is false.
	 */
	public boolean isOldGatewayServer() {
		int negotiatedVersion=systemGateway.getNegotiatedProtocolVersion();
		// 0 means no version has been negotiated yet
		if (negotiatedVersion==0)
			return false;
		return negotiatedVersion<GatewayProtocolVersion.getLatestProtocolVersion().getProtocolVersion();
	}
	
	/**
	 * DISCONNECTING counts as stopped, so editing is allowed while a disconnect is still in
	 * progress.
	 */
	public boolean isStopped() {
		Status status=systemGateway.getStatus();
		if (status==Status.DISCONNECTING || status==Status.DISCONNECTED)
			return true;
		return false;
	}
	
	public boolean isConnected() {
		if (systemGateway.getStatus()==Status.CONNECTED)
			return true;
		return false;
	}
	
	public boolean isConnecting() {
		if (systemGateway.getStatus()==Status.CONNECTING)
			return true;
		return false;
	}
	
	public boolean isRetrying() {
		if (systemGateway.getStatus()==Status.RETRYING)
			return true;
		return false;
	}

	public void autoRefresh() {
		loadConfiguration(systemGateway);
	}

	/**
	 * Refuses to open the editor unless the gateway is stopped. Otherwise it fetches the gateway
	 * XML, builds an EditGatewayForm, stores it on the request as "editGatewayForm" and returns
	 * the "editGateway" outcome.
	 */
	public String editSystemGateway() {
		if (!isStopped()) {
			UIUtilities.addError(GatewayMessages.getUIString("error.controllerClientIsActive",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		
		try {
			WorkerResponse wr=SystemWorkerDispatcher.getGatewayXml(systemGateway.getSystemAddress(),
					SystemUtilities.isSystemRemote(systemGateway.getSystemName()));
			if (wr.getStatus().equals(WorkerStatus.ERROR)) {
				UIUtilities.addMessage(wr);
				return null;
			}
			
			// Extracts from the fetched XML string the gateway element that matches this gateway's
			// controller address and port.
			Element e=GatewayConfigurationUtilities.getGatewayElement((String)wr.getValue(),
					systemGateway.getControllerAddress(),systemGateway.getControllerPort());
			EditGatewayForm form=new EditGatewayForm(systemGateway.getSystemName(),
					systemGateway.getSystemAddress(),e,true,
					!systemGateway.isStopped());
			UIUtilities.getRequest().setAttribute("editGatewayForm", form);
			return "editGateway";
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Uses exactly the same rule as isEditAllowed.
	 */
	public boolean isEditGatewayConfigurationRendered() {
		return isEditAllowed();
	}

	public boolean isEditAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_EDIT);
	}

	/**
	 * Start and stop actions are shown only for an enabled gateway, and only to a user who may
	 * start or stop it.
	 */
	public boolean isActionsRendered() {
		return isEnabled() && isStartStopAllowed();
	}

	/**
	 * Edit permission alone also grants start and stop, so a user needs only one of the two
	 * actions.
	 */
	public boolean isStartStopAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_EDIT) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_STARTSTOP);
	}
}

/*
 * Caller-facing ICAP settings: connection and request fields, a buffer size, feature flags, the
 * selected content scan services, and lists of custom headers, file actions and file exemptions.
 * IcapDelegate fills one from IcapSettingsVO on read and maps it back on save or when building an
 * expression. Getters and setters hand out and store the list references directly, without
 * copying.
 */
package com.evtenia.ga.core.icap;

import com.evtenia.dpa.services.contentscan.GlobalContentScanService;

import java.util.List;

public class IcapSettingsBE {
	private boolean enabled;
	private String icapUrl;
	private String contentType;
	private String requestHost;
	private String clientIp;
	private String serverIp;
	private String subscriberId;
	private String authenticatedUser;
	private String authenticatedGroups;
	/**
	 * An int with 0 as its default; IcapDelegate copies it unchanged in both directions.
	 */
	private int fileBufferSize;
	private boolean serviceLimitsEnabled;
	/**
	 * Held here as a list; the VO keeps the encoded form that GlobalContentScanService.encode
	 * produces and decode reads back.
	 */
	private List<GlobalContentScanService> selectedServices;
	private boolean previewEnabled;
	private List<IcapHeaderBE> customHeaders;
	private List<IcapFileActionBE> fileActions;
	private List<IcapFileExemptionBE> fileExemptions;
	
	// Constructor
	public  IcapSettingsBE() {
		// All four lists start null, so before an instance is passed to IcapDelegate.save or
		// getExpression its header, file action and file exemption lists must be set, because the
		// mapper loops over them directly.
		enabled = false;
		icapUrl = null;
		contentType = null;
		requestHost = null;
		clientIp = null;
		serverIp = null;
		subscriberId = null;
		authenticatedUser = null;
		authenticatedGroups = null;
		fileBufferSize = 0;
		serviceLimitsEnabled = false;
		selectedServices = null;
		previewEnabled = false;
		customHeaders = null;
		fileActions = null;
		fileExemptions = null;
	}
	
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	
	public String getIcapUrl() { return icapUrl;	}
	public void setIcapUrl(String icapUrl) { this.icapUrl = icapUrl;	}
	
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	
	public String getRequestHost() { return requestHost; }
	public void setRequestHost(String requestHost) { this.requestHost = requestHost; }
	
	public String getClientIp() { return clientIp; }
	public void setClientIp(String clientIp) { this.clientIp = clientIp; }
	
	public String getServerIp() { return serverIp; }
	public void setServerIp(String serverIp) { this.serverIp = serverIp; }
	
	public String getSubscriberId() { return subscriberId; }
	public void setSubscriberId(String subscriberId) { this.subscriberId = subscriberId; }
	
	public String getAuthenticatedUser() { return authenticatedUser; }
	public void setAuthenticatedUser(String authenticatedUser) { this.authenticatedUser = authenticatedUser; }
	
	public String getAuthenticatedGroups() { return authenticatedGroups; }
	public void setAuthenticatedGroups(String authenticatedGroups) { this.authenticatedGroups = authenticatedGroups; }
	
	public int getFileBufferSize() { return fileBufferSize; }
	public void setFileBufferSize(int fileBufferSize) { this.fileBufferSize = fileBufferSize; }
	
	public boolean isServiceLimitsEnabled() { return serviceLimitsEnabled; }
	public void setServiceLimitsEnabled(boolean serviceLimitsEnabled) { this.serviceLimitsEnabled = serviceLimitsEnabled; }
	
	/**
	 * Returns the stored reference, so changes the caller makes to the list change this object.
	 */
	public List<GlobalContentScanService> getSelectedServices() { return selectedServices; }
	public void setSelectedServices(List<GlobalContentScanService> selectedServices) { this.selectedServices = selectedServices; }

	public boolean isPreviewEnabled() { return previewEnabled; }
	/**
	 * This setter, named setPreivewEnabled, writes the field that isPreviewEnabled reads, and
	 * IcapDelegate calls it by that name.
	 */
	public void setPreivewEnabled(boolean previewEnabled) { this.previewEnabled = previewEnabled; }
	
	/**
	 * Returns the stored list itself; IcapDelegate iterates it directly, so it must not be null
	 * when mapped.
	 */
	public List<IcapHeaderBE> getCustomHeaders() { return customHeaders; }
	public void setCustomHeaders(List<IcapHeaderBE> customHeaders) { this.customHeaders = customHeaders; }
	
	public List<IcapFileActionBE> getFileActions() { return fileActions; }
	public void setFileActions(List<IcapFileActionBE> fileActions) { this.fileActions = fileActions; }
	
	public List<IcapFileExemptionBE> getFileExemptions() { return fileExemptions; }
	/**
	 * Stores the caller's list reference as is; IcapDelegate supplies a new ArrayList when it
	 * builds a BE.
	 */
	public void setFileExemptions(List<IcapFileExemptionBE> fileExemptions) { this.fileExemptions = fileExemptions; }
}

package com.evtenia.ga.data.db.icap;

import java.util.List;

/**
 * Plain holder for ICAP connection settings and the rules applied to scan results. No field is
 * validated, so empty strings, zero sizes and null lists all pass through unchanged.
 */
public class IcapSettingsVO
{
    private boolean enabled = false;
    private String icapUrl = null;
    private String contentType = null;
    private String requestHost = null;
    private String clientIp = null;
    private String serverIp = null;
    private String subscriberId = null;
    private String authenticatedUser = null;
    private String authenticatedGroups = null;
    /**
     * Defaults to 0. Nothing here rejects zero or negative sizes, so consumers must decide what
     * those mean.
     */
    private int fileBufferSize = 0;
    private boolean serviceLimitsEnabled = false;
    /**
     * Stored as a raw int. Any bit or code meaning belongs to the consumer, and this class does
     * not check its range.
     */
    private int selectedServices = 0;
    private boolean previewEnabled = false;
    /**
     * Null until set, so iterate only after a null check. The list is stored by reference, not
     * copied.
     */
    private List<IcapHeaderVO> customHeaders = null;
    
    /**
     * Null until set. The list is held by reference, so changes the caller makes later are visible
     * through the getter.
     */
    private List<IcapFileActionVO> fileActions = null;
    /**
     * Null until set and shared by reference, like the other lists.
     */
    private List<IcapFileExemptionVO> fileExemptions = null;
    
    
    /**
     * @return Returns the enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }
    /**
     * @param enabled The enabled to set.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    /**
     * @return Returns the icapUrl.
     */
    public String getIcapUrl() {
        return icapUrl;
    }
    /**
     * @param icapUrl The icapUrl to set.
     */
    public void setIcapUrl(String icapUrl) {
        this.icapUrl = icapUrl;
    }
    /**
     * @return Returns the contentType.
     */
    public String getContentType() {
        return contentType;
    }
    /**
     * @param contentType The contentType to set.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    /**
     * @return Returns the requestHost.
     */
    public String getRequestHost() {
        return requestHost;
    }
    /**
     * @param requestHost The requestHost to set.
     */
    public void setRequestHost(String requestHost) {
        this.requestHost = requestHost;
    }
    /**
     * @return Returns the clientIp.
     */
    public String getClientIp() {
        return clientIp;
    }
    /**
     * @param clientIp The clientIp to set.
     */
    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }
    /**
     * @return Returns the serverIp.
     */
    public String getServerIp() {
        return serverIp;
    }
    /**
     * @param serverIp The serverIp to set.
     */
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }
    /**
     * @return Returns the subscriberId.
     */
    public String getSubscriberId() {
        return subscriberId;
    }
    /**
     * @param subscriberId The subscriberId to set.
     */
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }
    /**
     * @return Returns the authenticatedUser.
     */
    public String getAuthenticatedUser() {
        return authenticatedUser;
    }
    /**
     * @param authenticatedUser The authenticatedUser to set.
     */
    public void setAuthenticatedUser(String authenticatedUser) {
        this.authenticatedUser = authenticatedUser;
    }
    /**
     * @return Returns the authenticatedGroups.
     */
    public String getAuthenticatedGroups() {
        return authenticatedGroups;
    }
    /**
     * @param authenticatedGroups The authenticatedGroups to set.
     */
    public void setAuthenticatedGroups(String authenticatedGroups) {
        this.authenticatedGroups = authenticatedGroups;
    }
    /**
     * @return Returns the fileBufferSize.
     */
    public int getFileBufferSize() {
        return fileBufferSize;
    }
    /**
     * @param fileBufferSize The fileBufferSize to set.
     */
    public void setFileBufferSize(int fileBufferSize) {
        this.fileBufferSize = fileBufferSize;
    }
    /**
     * @return Returns the serviceLimitsEnabled.
     */
    public boolean isServiceLimitsEnabled() {
        return serviceLimitsEnabled;
    }
    
    /**
     * @param serviceLimitsEnabled The serviceLimitsEnabled to set.
     */
    public void setServiceLimitsEnabled(boolean serviceLimitsEnabled) {
        this.serviceLimitsEnabled = serviceLimitsEnabled;
    }
    /**
     * @return Returns the selectedServices.
     */
    public int getSelectedServices() {
        return selectedServices;
    }
    /**
     * @param selectedServices The selectedServices to set.
     */
    public void setSelectedServices(int selectedServices) {
        this.selectedServices = selectedServices;
    }
    /**
     * @return Returns the previewEnabled.
     */
    public boolean isPreviewEnabled() {
        return previewEnabled;
    }
    
    /**
     * @param previewEnabled The previewEnabled to set.
     */
    public void setPreivewEnabled(boolean previewEnabled) {
        this.previewEnabled = previewEnabled;
    }
    
    /**
     * @return Returns the customHeaders.
     */
    public List<IcapHeaderVO> getCustomHeaders() {
        return customHeaders;
    }
    /**
     * @param customHeaders The customHeaders to set.
     */
    public void setCustomHeaders(List<IcapHeaderVO> customHeaders) {
        this.customHeaders = customHeaders;
    }
    
    /**
     * @return Returns the fileActions.
     */
    public List<IcapFileActionVO> getFileActions() {
        // Returns the stored list itself, so edits made through it change these settings.
        return fileActions;
    }
    /**
     * @param fileActions The fileActions to set.
     */
    public void setFileActions(List<IcapFileActionVO> fileActions) {
        this.fileActions = fileActions;
    }
    /**
     * @return Returns the fileExemptions.
     */
    public List<IcapFileExemptionVO> getFileExemptions() {
        return fileExemptions;
    }
    /**
     * @param fileExemptions The fileExemptions to set.
     */
    public void setFileExemptions(List<IcapFileExemptionVO> fileExemptions) {
        this.fileExemptions = fileExemptions;
    }
    
    
}

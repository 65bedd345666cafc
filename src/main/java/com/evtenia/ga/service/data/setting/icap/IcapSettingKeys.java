/*
 * Setting-key constants for ICAP configuration, gathered in one interface so that code reading or
 * writing these settings shares the same key strings.
 */
package com.evtenia.ga.service.data.setting.icap;

public interface IcapSettingKeys {
	String ICAP_ENABLED="icap.enabled";
	String ICAP_URL="icap.url";
	String ICAP_CONTENT_TYPE="icap.contentType";
	String ICAP_REQUEST_HOST="icap.requestHost";
	String ICAP_CLIENT_IP="icap.clientIp";
	String ICAP_SERVER_IP="icap.serverIp";		
	String ICAP_SUBSCRIBER_ID="icap.subscriberId";
	String ICAP_AUTHENTICATED_USER="icap.authenticatedUser";
	String ICAP_AUTHENTICATED_GROUPS="icap.authenticatedGroups";
	/**
	 * The constant name and its key text differ, so stored settings use the key
	 * "icap.previewEnabled".
	 */
	String ICAP_PREVIEW="icap.previewEnabled";
	String ICAP_FILE_BUFFER_SIZE="icap.fileBufferSize";	
	String ICAP_SERVICE_LIMITS="icap.serviceLimits";
	String ICAP_SELECTED_SERVICES="icap.selectedServices";
	String ICAP_CONFIG_OBJ="icap.config.obj";
}

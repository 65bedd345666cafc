/*
 * Holds the settings file name and the XML element and attribute names for an agent installer
 * settings document. The class has no behavior, only public string constants that other code can
 * share when it reads or writes that document.
 */
package com.evtenia.ga.core.software;

public class AgentInstallerSettingsConstants {

	/**
	 * File name of the settings document, given without any directory.
	 */
	public static final String SETTINGS_FILE_NAME="agent_installer_settings.xml";
	
	public static final String ELEMENT_SETTINGS="settings";
	public static final String ELEMENT_AGENT_NAME="agentName";
	public static final String ELEMENT_REG_CODE="registrationCode";
	public static final String ELEMENT_SHUTDOWN_PORT="shutdownPort";
	public static final String ELEMENT_HOST="host";
	public static final String ELEMENT_PORT="port";
	public static final String ELEMENT_MAX_JOB_RUNTIME="maxJobRuntime";
	public static final String ELEMENT_MAX_MONITOR_RUNTIME="maxMonitorRuntime";
	public static final String ELEMENT_CONTEXT_PROTOCOL="contextProtocol";
	public static final String ELEMENT_ROOT_CERT="rootCert";
	/**
	 * The entries from here to ELEMENT_WEBDAV_FILE each name an element for one task type or file
	 * protocol.
	 */
	public static final String ELEMENT_RESTRICT_TASKS="restrictTasks";
	public static final String ELEMENT_DATABASE="database";
	public static final String ELEMENT_EMAIL="email";
	public static final String ELEMENT_EXCEL="excel";
	public static final String ELEMENT_EXEC_NATIVE="execNative";
	public static final String ELEMENT_FILECATALYST="filecatalyst";
	public static final String ELEMENT_FTP="ftp";
	public static final String ELEMENT_FTPS="ftps";
	public static final String ELEMENT_GOFAST="gofast";
	public static final String ELEMENT_PGP="pgp";
	public static final String ELEMENT_SSH="ssh";
	public static final String ELEMENT_WEB_SERVICE="webService";
	public static final String ELEMENT_ZIP="zip";
	public static final String ELEMENT_AMAZONS3_FILE="amazonS3File";
	public static final String ELEMENT_AZURE_FILE="azureFile";
	public static final String ELEMENT_NETWORK_SHARE_FILE="networkShareFile";
	public static final String ELEMENT_WEBDAV_FILE="webdavFile";
	/**
	 * The three ATTRIBUTE_ constants below are the only ones named as attributes. Every other
	 * constant except SETTINGS_FILE_NAME carries the ELEMENT_ prefix.
	 */
	public static final String ELEMENT_FOLDERS="folders";
	public static final String ELEMENT_FOLDER="folder";
	public static final String ATTRIBUTE_ALIAS="alias";
	public static final String ATTRIBUTE_PATH="path";
	public static final String ATTRIBUTE_READ_ONLY="readOnly";
	public static final String ELEMENT_FIPS_ENABLED="fipsEnabled";
	public static final String ELEMENT_DISABLED_PROTOCOLS="disabledProtocols";
	public static final String ELEMENT_DISABLED_CIPHERS="disabledCiphers";
	
	/**
	 * Certificate checks from here come in Server and Email pairs, one element for each. The
	 * revocation refresh interval and URL list are single entries. Some constant names shorten
	 * their values: REFRESH_INTERVAL maps to "certificateRevocationListRefreshInterval", so search
	 * by the string value when matching against XML.
	 */
	public static final String ELEMENT_CERTIFICATE_VALIDATION_CA_BC_SERVER="certificateValidationCABasicConstraintServer";
	public static final String ELEMENT_CERTIFICATE_VALIDATION_CA_BC_EMAIL="certificateValidationCABasicConstraintEmail";
	public static final String ELEMENT_CERTIFICATE_VALIDATION_DATE_VALIDITY_SERVER="certificateValidationDateValidityServer";
	public static final String ELEMENT_CERTIFICATE_VALIDATION_DATE_VALIDITY_EMAIL="certificateValidationDateValidityEmail";
	public static final String ELEMENT_CERTIFICATE_VALIDATION_EXTENDED_KEY_USAGE_SERVER="certificateValidationExtendedKeyUsageServer";
	public static final String ELEMENT_CERTIFICATE_VALIDATION_EXTENDED_KEY_USAGE_EMAIL="certificateValidationExtendedKeyUsageEmail";
	public static final String ELEMENT_CERTIFICATE_REVOCATION_LIST_CHECK_SERVER="certificateRevocationListCheckServer";
	public static final String ELEMENT_CERTIFICATE_REVOCATION_LIST_CHECK_EMAIL="certificateRevocationListCheckEmail";
	public static final String ELEMENT_CERTIFICATE_REVOCATION_REFRESH_INTERVAL="certificateRevocationListRefreshInterval";
	public static final String ELEMENT_CERTIFICATE_REVOCATION_URLS="certificateRevocationListURLS";
	public static final String ELEMENT_ALLOW_IMPLICIT_TRUST="allowImplicitTrust";
    
}

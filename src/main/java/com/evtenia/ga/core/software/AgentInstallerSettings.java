package com.evtenia.ga.core.software;

import java.util.ArrayList;

/**
 * The settings written into an agent installer bundle (agent_installer_settings.xml): the agent's
 * name, registration code, server and ports, the tasks and file syntaxes it may run, its folders
 * and its TLS and certificate checks.
 */
public class AgentInstallerSettings {

	/**
	 * Every field starts null, zero or false. A bundle built from a new object therefore names no
	 * agent or server and allows none of the task kinds or file syntaxes below.
	 */
	private String agentName = null;
	private String registrationCode = null;
	/**
	 * The ports and runtimes are plain ints; nothing here checks their range, so 0 is kept as
	 * given.
	 */
	private int shutdownPort = 0;
	private String host = null;
	private int port = 0;
	private int maxJobRuntime = 0;
	private int maxMonitorRuntime = 0;
	private String sslContextProtocol = null;
	/**
	 * Each task kind and each file syntax has its own flag. Adding a new kind means adding a field
	 * with its getter and setter.
	 */
	private boolean restrictUsage = false;
	private boolean allowDatabaseTasks = false;
	private boolean allowEmailTasks = false;
	private boolean allowExcelTasks = false;
	private boolean allowExecNativeTasks = false;
	private boolean allowFileCatalystTasks = false;
	private boolean allowFtpTasks = false;
	private boolean allowFtpsTasks = false;
	private boolean allowGoFastTasks = false;
	private boolean allowPgpTasks = false;
	private boolean allowSSHTasks = false;
	private boolean allowWSTasks = false;
	private boolean allowZipTasks = false;
	private boolean allowAmazonS3FileSyntax = false;
	private boolean allowAzureFileSyntax = false;
	private boolean allowNetworkShareFileSyntax = false;
	private boolean allowWebDAVFileSyntax = false;
	private boolean fipsEnabled = false;
	private String disabledTLSProtocols = null;
	private String disabledTLSCipherSuites = null;
	/**
	 * Each certificate check comes in two flags, one for servers and one for email, which are read
	 * separately.
	 */
	private boolean x509ServerBasicConstraintCheckingEnabled = false;
	private boolean x509EmailBasicConstraintCheckingEnabled = false;
	private boolean x509ServerDateValidityCheckingEnabled = false;
	private boolean x509EmailDateValidityCheckingEnabled = false;
	private boolean x509ServerExtendedKeyUsageCheckingEnabled = false;
	private boolean x509EmailExtendedKeyUsageCheckingEnabled = false;
	private boolean x509ServerCRLCheckingEnabled = false;
	private boolean x509EmailCRLCheckingEnabled = false;
	private int crlRefreshInterval = 0;
	private String certificateRevocationURLs = null;
	private boolean allowImplicitTrust = false;
	/**
	 * Starts as an empty list so addFolder works on a new object. After setFolders(null),
	 * addFolder and deleteFolderEntry throw NullPointerException.
	 */
	private ArrayList<AgentFolderSetting> folders = new ArrayList<AgentFolderSetting>();

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	public int getShutdownPort() {
		return shutdownPort;
	}

	public void setShutdownPort(int shutdownPort) {
		this.shutdownPort = shutdownPort;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxJobRuntime() {
		return maxJobRuntime;
	}

	public void setMaxJobRuntime(int maxJobRuntime) {
		this.maxJobRuntime = maxJobRuntime;
	}

	public int getMaxMonitorRuntime() {
		return maxMonitorRuntime;
	}

	public void setMaxMonitorRuntime(int maxMonitorRuntime) {
		this.maxMonitorRuntime = maxMonitorRuntime;
	}

	public String getSslContextProtocol() {
		return sslContextProtocol;
	}

	public void setSslContextProtocol(String sslContextProtocol) {
		this.sslContextProtocol = sslContextProtocol;
	}

	public boolean isRestrictUsage() {
		return restrictUsage;
	}

	public void setRestrictUsage(boolean restrictUsage) {
		this.restrictUsage = restrictUsage;
	}

	public boolean isAllowDatabaseTasks() {
		return allowDatabaseTasks;
	}

	public void setAllowDatabaseTasks(boolean allowDatabaseTasks) {
		this.allowDatabaseTasks = allowDatabaseTasks;
	}

	public boolean isAllowEmailTasks() {
		return allowEmailTasks;
	}

	public void setAllowEmailTasks(boolean allowEmailTasks) {
		this.allowEmailTasks = allowEmailTasks;
	}

	public boolean isAllowExcelTasks() {
		return allowExcelTasks;
	}

	public void setAllowExcelTasks(boolean allowExcelTasks) {
		this.allowExcelTasks = allowExcelTasks;
	}

	public boolean isAllowExecNativeTasks() {
		return allowExecNativeTasks;
	}

	public void setAllowExecNativeTasks(boolean allowExecNativeTasks) {
		this.allowExecNativeTasks = allowExecNativeTasks;
	}

	public boolean isAllowFileCatalystTasks() {
		return allowFileCatalystTasks;
	}

	public void setAllowFileCatalystTasks(boolean allowFileCatalystTasks) {
		this.allowFileCatalystTasks = allowFileCatalystTasks;
	}

	public boolean isAllowFtpTasks() {
		return allowFtpTasks;
	}

	public void setAllowFtpTasks(boolean allowFtpTasks) {
		this.allowFtpTasks = allowFtpTasks;
	}

	public boolean isAllowFtpsTasks() {
		return allowFtpsTasks;
	}

	public void setAllowFtpsTasks(boolean allowFtpsTasks) {
		this.allowFtpsTasks = allowFtpsTasks;
	}

	public boolean isAllowGoFastTasks() {
		return allowGoFastTasks;
	}

	public void setAllowGoFastTasks(boolean allowGoFastTasks) {
		this.allowGoFastTasks = allowGoFastTasks;
	}

	public boolean isAllowPgpTasks() {
		return allowPgpTasks;
	}

	public void setAllowPgpTasks(boolean allowPgpTasks) {
		this.allowPgpTasks = allowPgpTasks;
	}

	public boolean isAllowSSHTasks() {
		return allowSSHTasks;
	}

	public void setAllowSSHTasks(boolean allowSSHTasks) {
		this.allowSSHTasks = allowSSHTasks;
	}

	public boolean isAllowWSTasks() {
		return allowWSTasks;
	}

	public void setAllowWSTasks(boolean allowWSTasks) {
		this.allowWSTasks = allowWSTasks;
	}

	public boolean isAllowZipTasks() {
		return allowZipTasks;
	}

	public void setAllowZipTasks(boolean allowZipTasks) {
		this.allowZipTasks = allowZipTasks;
	}

	public boolean isAllowAmazonS3FileSyntax() {
		return allowAmazonS3FileSyntax;
	}

	public void setAllowAmazonS3FileSyntax(boolean allowAmazonS3FileSyntax) {
		this.allowAmazonS3FileSyntax = allowAmazonS3FileSyntax;
	}

	public boolean isAllowAzureFileSyntax() {
		return allowAzureFileSyntax;
	}

	public void setAllowAzureFileSyntax(boolean allowAzureFileSyntax) {
		this.allowAzureFileSyntax = allowAzureFileSyntax;
	}

	public boolean isAllowNetworkShareFileSyntax() {
		return allowNetworkShareFileSyntax;
	}

	public void setAllowNetworkShareFileSyntax(boolean allowNetworkShareFileSyntax) {
		this.allowNetworkShareFileSyntax = allowNetworkShareFileSyntax;
	}

	public boolean isAllowWebDAVFileSyntax() {
		return allowWebDAVFileSyntax;
	}

	public void setAllowWebDAVFileSyntax(boolean allowWebDAVFileSyntax) {
		this.allowWebDAVFileSyntax = allowWebDAVFileSyntax;
	}

	public boolean isFipsEnabled() {
		return fipsEnabled;
	}

	public String getDisabledTLSProtocols() {
		return disabledTLSProtocols;
	}

	public void setDisabledTLSProtocols(String disabledTLSProtocols) {
		this.disabledTLSProtocols = disabledTLSProtocols;
	}

	public String getDisabledTLSCipherSuites() {
		return disabledTLSCipherSuites;
	}

	public void setDisabledTLSCipherSuites(String disabledTLSCipherSuites) {
		this.disabledTLSCipherSuites = disabledTLSCipherSuites;
	}

	public boolean isX509ServerBasicConstraintCheckingEnabled() {
		return x509ServerBasicConstraintCheckingEnabled;
	}

	public boolean isX509EmailBasicConstraintCheckingEnabled() {
		return x509EmailBasicConstraintCheckingEnabled;
	}

	public boolean isX509ServerDateValidityCheckingEnabled() {
		return x509ServerDateValidityCheckingEnabled;
	}

	public boolean isX509EmailDateValidityCheckingEnabled() {
		return x509EmailDateValidityCheckingEnabled;
	}

	public boolean isX509ServerExtendedKeyUsageCheckingEnabled() {
		return x509ServerExtendedKeyUsageCheckingEnabled;
	}

	public boolean isX509EmailExtendedKeyUsageCheckingEnabled() {
		return x509EmailExtendedKeyUsageCheckingEnabled;
	}

	public boolean isX509ServerCRLCheckingEnabled() {
		return x509ServerCRLCheckingEnabled;
	}

	public boolean isX509EmailCRLCheckingEnabled() {
		return x509EmailCRLCheckingEnabled;
	}

	public int getCrlRefreshInterval() {
		return crlRefreshInterval;
	}

	public String getCertificateRevocationURLs() {
		return certificateRevocationURLs;
	}

	public void setCertificateRevocationURLs(String certificateRevocationURLs) {
		this.certificateRevocationURLs = certificateRevocationURLs;
	}

	public boolean isAllowImplicitTrust() {
		return allowImplicitTrust;
	}

	public ArrayList<AgentFolderSetting> getFolders() {
		// Returns the live list, so changes made through it change these settings.
		return folders;
	}

	public void setFolders(ArrayList<AgentFolderSetting> folders) {
		this.folders = folders;
	}

	public void addFolder(AgentFolderSetting folder) {
		// Appends without checking, so the same folder or an equal alias can appear more than
		// once.
		folders.add(folder);
	}

	public void deleteFolderEntry(AgentFolderSetting folder) {
		// ArrayList.remove drops the first element equal by equals. AgentFolderSetting has no
		// equals of its own, so only this very instance is removed, not a copy with the same alias
		// and path.
		folders.remove(folder);
	}
}

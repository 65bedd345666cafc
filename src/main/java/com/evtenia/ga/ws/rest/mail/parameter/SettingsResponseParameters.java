package com.evtenia.ga.ws.rest.mail.parameter;

import java.util.List;

/**
 * The Secure Mail settings a client needs to build a package.
 */
public class SettingsResponseParameters {

	/**
	 * Booleans start false and int limits start 0. The range bounds and defaults are Integer and
	 * stay null until set, so an unset bound reads as absent rather than as zero.
	 */
	private boolean enabled = false;
	private String defaultSubject = null;
	private int fileLimitPerPackage = 0;
	/**
	 * The lists are kept by reference, not copied. Nothing here checks that a default value is
	 * among the enabled ones.
	 */
	private List<String> enabledProtectionLevels = null;
	private String defaultProtectionLevel = null;
	private List<String> enabledPasswordGenerations = null;
	private String defaultPasswordGeneration = null;
	private String defaultPasswordNotification = null;
	private List<String> enabledPasswordNotifications = null;
	/**
	 * The expiration min, max and default are read together with this flag. Nothing here checks
	 * that min is at most max, or that the default lies between them.
	 */
	private boolean enforceExpirationRange = false;
	private Integer packageExpirationMin = null;
	private Integer packageExpirationMax = null;
	private Integer defaultPackageExpiration = null;
	/**
	 * Downloads follow the same pattern: a flag, two bounds and a default, none checked against
	 * each other here.
	 */
	private boolean enforceDownloadRange = false;
	private Integer maxDownloadsMin = null;
	private Integer maxDownloadsMax = null;
	private Integer defaultMaxDownloads = null;
	/**
	 * maxFileSize is an int that starts at 0, so an unset size and a size of 0 look the same.
	 */
	private boolean enforceMaxFileSize = false;
	private int maxFileSize = 0;
	private boolean askBeforeSending = false;
	private boolean replyAllowed = false;
	private boolean defaultReplyAllowed = false;
	/**
	 * The request-files settings repeat the package ones, with their own subject, protection
	 * levels and expiration range.
	 */
	private String defaultRequestFilesSubject = null;
	private String defaultRequestFilesProtectionLevel = null;
	private List<String> enabledProtectionLevelsRequestFiles = null;
	private boolean enforceExpirationRangeRequestFiles = false;
	private Integer requestFilesExpirationMin = null;
	private Integer requestFilesExpirationMax = null;
	private Integer defaultRequestFilesExpiration = null;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDefaultSubject(String defaultSubject) {
		this.defaultSubject = defaultSubject;
	}

	public void setFileLimitPerPackage(int fileLimitPerPackage) {
		this.fileLimitPerPackage = fileLimitPerPackage;
	}

	public void setEnabledProtectionLevels(List<String> enabledProtectionLevels) {
		this.enabledProtectionLevels = enabledProtectionLevels;
	}

	public void setDefaultProtectionLevel(String defaultProtectionLevel) {
		this.defaultProtectionLevel = defaultProtectionLevel;
	}

	public void setEnabledPasswordGenerations(List<String> enabledPasswordGenerations) {
		this.enabledPasswordGenerations = enabledPasswordGenerations;
	}

	public void setDefaultPasswordGeneration(String defaultPasswordGeneration) {
		this.defaultPasswordGeneration = defaultPasswordGeneration;
	}

	public void setDefaultPasswordNotification(String defaultPasswordNotification) {
		this.defaultPasswordNotification = defaultPasswordNotification;
	}

	public void setEnabledPasswordNotifications(List<String> enabledPasswordNotifications) {
		this.enabledPasswordNotifications = enabledPasswordNotifications;
	}

	public void setEnforceExpirationRange(boolean enforceExpirationRange) {
		this.enforceExpirationRange = enforceExpirationRange;
	}

	public void setPackageExpirationMin(Integer packageExpirationMin) {
		this.packageExpirationMin = packageExpirationMin;
	}

	public void setPackageExpirationMax(Integer packageExpirationMax) {
		this.packageExpirationMax = packageExpirationMax;
	}

	public void setDefaultPackageExpiration(Integer defaultPackageExpiration) {
		this.defaultPackageExpiration = defaultPackageExpiration;
	}

	public void setEnforceDownloadRange(boolean enforceDownloadRange) {
		this.enforceDownloadRange = enforceDownloadRange;
	}

	public void setMaxDownloadsMin(Integer maxDownloadsMin) {
		this.maxDownloadsMin = maxDownloadsMin;
	}

	public void setMaxDownloadsMax(Integer maxDownloadsMax) {
		this.maxDownloadsMax = maxDownloadsMax;
	}

	public void setDefaultMaxDownloads(Integer defaultMaxDownloads) {
		this.defaultMaxDownloads = defaultMaxDownloads;
	}

	public void setEnforceMaxFileSize(boolean enforceMaxFileSize) {
		this.enforceMaxFileSize = enforceMaxFileSize;
	}

	public void setMaxFileSize(int maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setAskBeforeSending(boolean askBeforeSending) {
		this.askBeforeSending = askBeforeSending;
	}

	public void setReplyAllowed(boolean replyAllowed) {
		this.replyAllowed = replyAllowed;
	}

	public void setDefaultReplyAllowed(boolean defaultReplyAllowed) {
		this.defaultReplyAllowed = defaultReplyAllowed;
	}

	public void setDefaultRequestFilesSubject(String defaultRequestFilesSubject) {
		this.defaultRequestFilesSubject = defaultRequestFilesSubject;
	}

	public void setDefaultRequestFilesProtectionLevel(String defaultRequestFilesProtectionLevel) {
		this.defaultRequestFilesProtectionLevel = defaultRequestFilesProtectionLevel;
	}

	public void setEnabledProtectionLevelsRequestFiles(List<String> enabledProtectionLevelsRequestFiles) {
		this.enabledProtectionLevelsRequestFiles = enabledProtectionLevelsRequestFiles;
	}

	public void setEnforceExpirationRangeRequestFiles(boolean enforceExpirationRangeRequestFiles) {
		this.enforceExpirationRangeRequestFiles = enforceExpirationRangeRequestFiles;
	}

	public void setRequestFilesExpirationMin(Integer requestFilesExpirationMin) {
		this.requestFilesExpirationMin = requestFilesExpirationMin;
	}

	public void setRequestFilesExpirationMax(Integer requestFilesExpirationMax) {
		this.requestFilesExpirationMax = requestFilesExpirationMax;
	}

	public void setDefaultRequestFilesExpiration(Integer defaultRequestFilesExpiration) {
		this.defaultRequestFilesExpiration = defaultRequestFilesExpiration;
	}
}

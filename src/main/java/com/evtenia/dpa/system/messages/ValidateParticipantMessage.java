/*
 * Carries the inputs for checking a participant as a system message: a product version, a time in
 * milliseconds, a shared file name and eleven booleans, one per directory area to validate. With
 * no explicit constructor, the default one leaves the strings and time null and every flag false.
 * Callers switch on the checks they want through setters. Each flag has its own getter and setter,
 * and nothing here ties one flag to another.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class ValidateParticipantMessage extends AbstractSystemMessage implements Serializable {

	/**
	 * Fixed serialization version. A compatible class change that keeps it still lets old streams
	 * deserialize, and fields they lack take their defaults.
	 */
	private static final long serialVersionUID = -7311561697315835852L;
	private String productVersion = null;
	/**
	 * Boxed Long, so null can mean not set; unboxing a null from getCurrentTimeMillis() into a
	 * long throws NullPointerException.
	 */
	private Long currentTimeMillis = null;
	private String sharedFileName = null;
	/**
	 * All flags start false, so a message that sets only version and time leaves every directory
	 * check off.
	 */
	private boolean validateLogsDirectory = false;
	private boolean validatePackagesDirectory = false;
	private boolean validateDocumentsDirectory = false;
	private boolean validateWebDocsDirectory = false;
	private boolean validateGoDriveDirectory = false;
	private boolean validateIndexDirectory = false;
	private boolean validateProjectsDirectory = false;
	private boolean validateWorkspaceDirectory = false;
	private boolean validateMonitorsDirectory = false;
	private boolean validateSecureFormsDirectory = false;
	private boolean validateSoftwareLibraryDirectory = false;

	public String getProductVersion() {
		return productVersion;
	}
	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}
	/**
	 * Returns the boxed value as stored, which may be null.
	 */
	public Long getCurrentTimeMillis() {
		return currentTimeMillis;
	}
	/**
	 * Accepts null as well as any long value, including negative ones.
	 */
	public void setCurrentTimeMillis(Long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}
	public String getSharedFileName() {
		return sharedFileName;
	}
	public void setSharedFileName(String sharedFileName) {
		this.sharedFileName = sharedFileName;
	}
	/**
	 * The is-prefix on these boolean getters follows the JavaBeans naming that bean-based tools
	 * use to find the properties.
	 */
	public boolean isValidateLogsDirectory() {
		return validateLogsDirectory;
	}
	public void setValidateLogsDirectory(boolean validateLogsDirectory) {
		this.validateLogsDirectory = validateLogsDirectory;
	}
	public boolean isValidatePackagesDirectory() {
		return validatePackagesDirectory;
	}
	public void setValidatePackagesDirectory(boolean validatePackagesDirectory) {
		this.validatePackagesDirectory = validatePackagesDirectory;
	}
	public boolean isValidateDocumentsDirectory() {
		return validateDocumentsDirectory;
	}
	public void setValidateDocumentsDirectory(boolean validateDocumentsDirectory) {
		this.validateDocumentsDirectory = validateDocumentsDirectory;
	}
	public boolean isValidateWebDocsDirectory() {
		return validateWebDocsDirectory;
	}
	public void setValidateWebDocsDirectory(boolean validateWebDocsDirectory) {
		this.validateWebDocsDirectory = validateWebDocsDirectory;
	}
	public boolean isValidateGoDriveDirectory() {
		return validateGoDriveDirectory;
	}
	public void setValidateGoDriveDirectory(boolean validateGoDriveDirectory) {
		this.validateGoDriveDirectory = validateGoDriveDirectory;
	}
	public boolean isValidateIndexDirectory() {
		return validateIndexDirectory;
	}
	public void setValidateIndexDirectory(boolean validateIndexDirectory) {
		this.validateIndexDirectory = validateIndexDirectory;
	}
	public boolean isValidateProjectsDirectory() {
		return validateProjectsDirectory;
	}
	public void setValidateProjectsDirectory(boolean validateProjectsDirectory) {
		this.validateProjectsDirectory = validateProjectsDirectory;
	}
	public boolean isValidateWorkspaceDirectory() {
		return validateWorkspaceDirectory;
	}
	public void setValidateWorkspaceDirectory(boolean validateWorkspaceDirectory) {
		this.validateWorkspaceDirectory = validateWorkspaceDirectory;
	}
	public boolean isValidateMonitorsDirectory() {
		return validateMonitorsDirectory;
	}
	public void setValidateMonitorsDirectory(boolean validateMonitorsDirectory) {
		this.validateMonitorsDirectory = validateMonitorsDirectory;
	}
	public boolean isValidateSecureFormsDirectory() {
		return validateSecureFormsDirectory;
	}
	public void setValidateSecureFormsDirectory(boolean validateSecureFormsDirectory) {
		this.validateSecureFormsDirectory = validateSecureFormsDirectory;
	}
	public boolean isValidateSoftwareLibraryDirectory() {
		return validateSoftwareLibraryDirectory;
	}
	public void setValidateSoftwareLibraryDirectory(boolean validateSoftwareLibraryDirectory) {
		this.validateSoftwareLibraryDirectory = validateSoftwareLibraryDirectory;
	}

}

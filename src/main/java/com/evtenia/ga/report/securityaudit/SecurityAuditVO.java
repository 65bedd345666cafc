/*
 * Holds one audit check's result: check text, status, recommendation and PCI section. Strings
 * default to empty and status to PASSED, so a check that never sets a status reports as passed.
 */
package com.evtenia.ga.report.securityaudit;

public class SecurityAuditVO {
	private String securityCheck = "";
	private SecurityAuditStatus status = SecurityAuditStatus.PASSED;
	private String recommendation = "";
	private String pciSection = "";
	
	public String getSecurityCheck() {
		return securityCheck;
	}
	
	public void setSecurityCheck(String securityCheck) {
		this.securityCheck = securityCheck;
	}
	
	public SecurityAuditStatus getStatus() {
		return status;
	}
	
	/**
	 * Returns the status's code string rather than the enum itself.
	 */
	public String getStatusText() {
		return status.getCode();
	}
	
	public void setStatus(SecurityAuditStatus status) {
		this.status = status;
	}
	
	public String getRecommendation() {
		return recommendation;
	}
	
	public void setRecommendation(String recommendation) {
		this.recommendation = recommendation;
	}
	
	public String getPciSection() {
		return pciSection;
	}
	
	public void setPciSection(String pciSection) {
		this.pciSection = pciSection;
	}
}

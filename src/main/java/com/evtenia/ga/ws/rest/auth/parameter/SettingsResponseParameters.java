/*
 * Carries Kerberos settings for a response: an enabled flag that starts false and a service
 * principal name and type that start null. Plain getters and setters store and return the values
 * unchanged, so a response built without calling any setter reports Kerberos as disabled with no
 * principal.
 */
package com.evtenia.ga.ws.rest.auth.parameter;

public class SettingsResponseParameters {
	
	private boolean kerberosEnabled = false;
	private String kerberosServicePrincipalName = null;
	private String kerberosServicePrincipalType = null;
	
	/**
	 * @return kerberos enabled
	 */
	public boolean isKerberosEnabled() {
		return kerberosEnabled;
	}
	public void setKerberosEnabled(boolean kerberosEnabled) {
		this.kerberosEnabled = kerberosEnabled;
	}
	/**
	 * @return kerberos service principal name
	 */
	public String getKerberosServicePrincipalName() {
		return kerberosServicePrincipalName;
	}
	public void setKerberosServicePrincipalName(String kerberosServicePrincipalName) {
		this.kerberosServicePrincipalName = kerberosServicePrincipalName;
	}
	/**
	 * @return kerberos service principal type
	 */
	public String getKerberosServicePrincipalType() {
		return kerberosServicePrincipalType;
	}
	public void setKerberosServicePrincipalType(String kerberosServicePrincipalType) {
		this.kerberosServicePrincipalType = kerberosServicePrincipalType;
	}	

}

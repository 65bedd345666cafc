/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The partner at the other end of a connection, as the application describes it.
 */
package com.otonet_lab.interfaces.contexts;

import com.otonet_lab.interfaces.enums.AuthenticationType;

import java.security.cert.Certificate;

public class PartnerContext {

	private String partnerName;
	private String hostName;
	private int portNumber;
	private boolean tlsEnable;
	private String tlsVersion;
	private String comment;
	private String productName;
	private boolean restartSupport;
	private int synchroWindow;
	private int syncrhoInterval;
	private AuthenticationType authentication;
	private String[] supportedCryptoSuites;
	private boolean awaitedUser;
	private Certificate[] certificateChain;
	private String serverId;
	private String requesterId;
	private String requesterPassword;
	private String preconnectId;
	private String preconnectPassword;

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isTlsEnable() {
		return tlsEnable;
	}

	public void setTlsEnable(boolean tlsEnable) {
		this.tlsEnable = tlsEnable;
	}

	public String getTlsVersion() {
		return tlsVersion;
	}

	public void setTlsVersion(String tlsVersion) {
		this.tlsVersion = tlsVersion;
	}

	public String getComment() {
		return comment;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public boolean isRestartSupport() {
		return restartSupport;
	}

	public void setRestartSupport(boolean restartSupport) {
		this.restartSupport = restartSupport;
	}

	public int getSynchroWindow() {
		return synchroWindow;
	}

	public void setSynchroWindow(int synchroWindow) {
		this.synchroWindow = synchroWindow;
	}

	public int getSyncrhoInterval() {
		return syncrhoInterval;
	}

	public void setSyncrhoInterval(int syncrhoInterval) {
		this.syncrhoInterval = syncrhoInterval;
	}

	public AuthenticationType getAuthentication() {
		return authentication;
	}

	public String[] getSupportedCryptoSuites() {
		return supportedCryptoSuites;
	}

	public boolean isAwaitedUser() {
		return awaitedUser;
	}

	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}

	public String getRequesterPassword() {
		return requesterPassword;
	}

	public void setRequesterPassword(String requesterPassword) {
		this.requesterPassword = requesterPassword;
	}

	public String getPreconnectId() {
		return preconnectId;
	}

	public void setPreconnectId(String preconnectId) {
		this.preconnectId = preconnectId;
	}

	public String getPreconnectPassword() {
		return preconnectPassword;
	}

	public void setPreconnectPassword(String preconnectPassword) {
		this.preconnectPassword = preconnectPassword;
	}
}

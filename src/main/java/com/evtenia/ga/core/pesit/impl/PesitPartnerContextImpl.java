/*
 * Extends the PeSIT partner context with a numeric partner id and the web user linked to the
 * partner. It also renders every partner field, inherited or added, as multi-line text.
 */
package com.evtenia.ga.core.pesit.impl;

import com.evtenia.dpa.dao.WebUserVO;
import com.otonet_lab.interfaces.contexts.PartnerContext;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents the details of the partner who is at either the
 * originator or recipient side of the PeSIT connection.
 * 
 */
public class PesitPartnerContextImpl extends PartnerContext {
	private int partnerId = 0;
	private WebUserVO webUserVO = null;

	public int getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	public WebUserVO getWebUserVO() {
		return webUserVO;
	}

	public void setWebUserVO(WebUserVO webUserVO) {
		this.webUserVO = webUserVO;
	}

	/**
	 * Builds one "Label: value" line per field after a leading newline; null values print as
	 * "null", and the authentication, crypto suites and certificate chain go through the private
	 * helpers below.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\n");
		result.append("Partner Name: ").append(this.getPartnerName()).append("\n");
		result.append("Host Name: ").append(this.getHostName()).append("\n");
		result.append("Port Number: ").append(this.getPortNumber()).append("\n");
		result.append("TLS Enabled: ").append(this.isTlsEnable()).append("\n");
		result.append("TLS Version: ").append(this.getTlsVersion()).append("\n");
		result.append("Comment: ").append(this.getComment()).append("\n");
		result.append("Product Name: ").append(this.getProductName()).append("\n");
		result.append("Restart Supported: ").append(this.isRestartSupport()).append("\n");
		result.append("Synchro Window: ").append(this.getSynchroWindow()).append("\n");
		result.append("Synchro Interval: ").append(this.getSyncrhoInterval()).append("\n");
		result.append("Authentication: ").append(this.getAuthenticationToString()).append("\n");
		result.append("Supported Crypto Suites: ").append(this.getSupportedCryptoSuitesToString()).append("\n");
		result.append("Awaited User: ").append(this.isAwaitedUser()).append("\n");
		result.append("Certificate Chain Count: ").append(this.getCertChainCount()).append("\n");
		result.append("Server ID: ").append(this.getServerId()).append("\n");
		result.append("Requester ID: ").append(this.getRequesterId()).append("\n");
		result.append("Requester Password: ").append(this.getRequesterPassword()).append("\n");
		result.append("Preconnect ID: ").append(this.getPreconnectId()).append("\n");
		result.append("Preconnect Password: ").append(this.getPreconnectPassword()).append("\n");
		return result.toString();
	}

	/**
	 * Gives the name of NONE, SIMPLE or DOUBLE; a null authentication, or any other constant,
	 * gives null, which toString then prints as "null".
	 */
	private String getAuthenticationToString() {
		if (this.getAuthentication() != null) {
			switch (this.getAuthentication()) {
			case NONE:
				return "NONE";
			case SIMPLE:
				return "SIMPLE";
			case DOUBLE:
				return "DOUBLE";
			default:
				return null;
			}
		}

		return null;
	}

	/**
	 * Joins the suites with a bare comma, so {"A", "B"} becomes "A,B"; a null array gives null and
	 * an empty one an empty string.
	 */
	private String getSupportedCryptoSuitesToString() {
		if (this.getSupportedCryptoSuites() != null) {
			return StringUtils.join(this.getSupportedCryptoSuites(), ",");
		}

		return null;
	}

	/**
	 * Length of the certificate chain, with 0 for a null chain, so toString cannot tell a missing
	 * chain from an empty one.
	 */
	private int getCertChainCount() {
		if (this.getCertificateChain() != null) {
			return this.getCertificateChain().length;
		} else {
			return 0;
		}
	}
}

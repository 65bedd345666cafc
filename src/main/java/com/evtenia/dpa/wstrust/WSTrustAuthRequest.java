/*
 * Mutable holder for the values used to assemble a token request: credentials, token type, service
 * URL, message ID and applies-to endpoint, plus optional encryption and signing material. The
 * constructor sets the six strings and turns encryption off. The certificates and key stay null
 * until their setters are called. buildAndSendAuthRequest builds one with the constructor only and
 * passes it to the assembler.
 */
package com.evtenia.dpa.wstrust;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Represents settings for building an authentication request (request security token request).
 *
 */
public class WSTrustAuthRequest {
	private String username = null;
	private String password = null;
	private String tokenType = null;
	private String destinationURL = null;
	/**
	 * Must equal the ID the sending instance later compares with the response's RelatesTo value,
	 * or validation fails.
	 */
	private String messageId = null;
	private String appliesToEndpoint = null;
	
	/**
	 * False by default; the constructor also sets it to false explicitly.
	 */
	private boolean encryptMessage = false;
	/**
	 * These four stay null unless a setter is called; buildAndSendAuthRequest never calls one, so
	 * requests built there carry no certificates or key.
	 */
	private X509Certificate encryptionCertificate = null;
	private X509Certificate signatureCertificate = null;
	private X509Certificate[] signatureCertificateChain = null;
	private PrivateKey signaturePrivateKey = null;
	
	public WSTrustAuthRequest(String username, String password, String tokenType, String destinationURL, String messageId, String appliesToEndpoint) {
		super();
		this.username = username;
		this.password = password;
		this.tokenType = tokenType;
		this.destinationURL = destinationURL;
		this.messageId = messageId;
		this.appliesToEndpoint = appliesToEndpoint;
		this.encryptMessage = false;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public String getDestinationURL() {
		return destinationURL;
	}

	public void setDestinationURL(String destinationURL) {
		this.destinationURL = destinationURL;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getAppliesToEndpoint() {
		return appliesToEndpoint;
	}

	public void setAppliesToEndpoint(String appliesToEndpoint) {
		this.appliesToEndpoint = appliesToEndpoint;
	}

	public X509Certificate getEncryptionCertificate() {
		return encryptionCertificate;
	}

	public void setEncryptionCertificate(X509Certificate encryptionCertificate) {
		this.encryptionCertificate = encryptionCertificate;
	}

	public boolean isEncryptMessage() {
		return encryptMessage;
	}

	public void setEncryptMessage(boolean encryptMessage) {
		this.encryptMessage = encryptMessage;
	}

	public X509Certificate getSignatureCertificate() {
		return signatureCertificate;
	}

	public void setSignatureCertificate(X509Certificate signatureCertificate) {
		this.signatureCertificate = signatureCertificate;
	}

	public PrivateKey getSignaturePrivateKey() {
		return signaturePrivateKey;
	}

	public void setSignaturePrivateKey(PrivateKey signaturePrivateKey) {
		this.signaturePrivateKey = signaturePrivateKey;
	}

	public X509Certificate[] getSignatureCertificateChain() {
		return signatureCertificateChain;
	}

	/**
	 * Stores the given array reference as is, so later changes to that array show through this
	 * request.
	 */
	public void setSignatureCertificateChain(X509Certificate[] signatureCertificateChain) {
		this.signatureCertificateChain = signatureCertificateChain;
	}
	
	
}

package com.evtenia.ga.service.shared.hs1.client;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Mutable holder for HS1 identity, addresses, status and key material; event callbacks change the
 * alias and core UI address while other threads may read them.
 */
public class HS1Info {
	private String appID = null;
	private String appAlias = null;
	private String hs1CoreUIAddress = null;
	/**
	 * Starts as UNKNOWN, which isActive treats as no connection.
	 */
	private HS1ConnectionStatus connectionStatus = HS1ConnectionStatus.UNKNOWN;
	private String productAddress = null;
	private String productUIRoute = null;
	/**
	 * The private key, certificate and trusted key store are held by reference, so changes made to
	 * the objects passed in show through here.
	 */
	private PrivateKey privateKey = null;
	private X509Certificate certificate = null;
	private KeyStore trustedKeyStore = null;

	/*************************************************************
	 * Get the app ID
	 * 
	 * @return the app ID
	 */
	public String getAppID() { return appID; }
	
	/*************************************************************
	 * Set app ID
	 * 
	 * @param appID
	 */
	public void setAppID(String appID) { this.appID = appID; }

	/*************************************************************
	 * Get the app alias
	 * 
	 * @return the app alias
	 */
	public String getAppAlias() { return appAlias; }
	
	/*************************************************************
	 * Set app alias
	 * 
	 * @param appAlias
	 */
	public void setAppAlias(String appAlias) { this.appAlias = appAlias; }

	/*************************************************************
	 * Get the HS1 Core UI Address
	 * 
	 * @return the HS1 Core UI Address
	 */
	public String getHS1CoreUIAddress() { return hs1CoreUIAddress; }

	/*************************************************************
	 * Set HS1 Core UI Address
	 * 
	 * @param hs1CoreUIAddress the HS1 Core UI Address
	 */
	public void setHS1CoreUIAddress(String hs1CoreUIAddress) { this.hs1CoreUIAddress = hs1CoreUIAddress; }
	
	/*************************************************************
	 * Get the connection status
	 * 
	 * @return the connection status
	 */
	public HS1ConnectionStatus getConnectionStatus() { return connectionStatus; }
	
	/*************************************************************
	 * Set connection status
	 * 
	 * @param connectionStatus the connection status
	 */
	public void setConnectionStatus(HS1ConnectionStatus connectionStatus) { this.connectionStatus = connectionStatus; }
	
	/*************************************************************
	 * Get the product address
	 * 
	 * @return the product address
	 */
	public String getProductAddress() { return productAddress; }

	/*************************************************************
	 * Set product address
	 * 
	 * @param productAddress the product address
	 */
	public void setProductAddress(String productAddress) { this.productAddress = productAddress; }

	/*************************************************************
	 * Get the product UI routes
	 * 
	 * @return the product UI routes
	 */
	public String getProductUIRoute() { return productUIRoute; }

	/*************************************************************
	 * Set the product UI routes
	 * 
	 * @param productUIRoute the product UI routes
	 */
	public void setProductUIRoute(String productUIRoute) { this.productUIRoute = productUIRoute; }
	
	/*************************************************************
	 * Get the private key
	 * 
	 * @return the private key
	 */
	public PrivateKey getPrivateKey() { return privateKey; }

	/*************************************************************
	 * Set the private key
	 * 
	 * @param privateKey the private key
	 */
	public void setPrivateKey(PrivateKey privateKey) { this.privateKey = privateKey; }
	
	/*************************************************************
	 * Get the certificate
	 * 
	 * @return the certificate
	 */
	public X509Certificate getCertificate() { return certificate; }

	/*************************************************************
	 * Set the certificate
	 * 
	 * @param certificate the certificate
	 */
	public void setCertificate(X509Certificate certificate) { this.certificate = certificate; }
	
	/*************************************************************
	 * Get the trusted key store
	 * 
	 * @return the trusted key store
	 */
	public KeyStore getTrustedKeyStore() { return trustedKeyStore; }

	/*************************************************************
	 * Set the trusted key store
	 * 
	 * @param trustedKeyStore the trusted key store
	 */
	public void setTrustedKeyStore(KeyStore trustedKeyStore) { this.trustedKeyStore = trustedKeyStore; }

}

/*
 * Holds the user name and password of the user a job runs as, a secret key kept in encrypted form,
 * and whether the user has been authenticated.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;

/**
 * Contains run user credentials info
 */
public class RunUserInfo 
{
	private String username=null;
	private String password=null;
	private String secretKey=null;
	/**
	 * Unless the four-argument constructor sets it, this stays false.
	 */
	private boolean authenticated=false;
	
	public RunUserInfo (String username)
	{
		this.username=username;
	}
	
	public RunUserInfo (String username,String password)
	{
		this.username=username;
		this.password=password;
	}
	
	public RunUserInfo (String username,String password,String secretKey, boolean authenticated)
	{
		this.username=username;
		this.password=password;
		this.secretKey=secretKey;		
		this.authenticated=authenticated;		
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
	
	public boolean isSecretKeyDefined() 
	{
		// Both null and empty keys count as not defined.
		return(StringUtilities.isNotEmpty(this.secretKey));
	}
	
	public void setAuthenticated(boolean authenticated) 
	{
		this.authenticated=authenticated;
	}

	public boolean isAuthenticated() 
	{
		return authenticated;
	}
	
	public byte[] getDecryptedSecretKey() 
	throws CryptoException
	{
		// The stored key is decrypted on each call; callers should check isSecretKeyDefined first.
		return(AESEncryptor.getInstance().decryptBytes(secretKey));	
	}
	
	/**
	 * The value is expected to be already encrypted, since getDecryptedSecretKey decrypts it as it
	 * is.
	 */
	public void setEncryptedSecretKey(String secretKey) 
	{
		this.secretKey = secretKey;
	}	
}

/*
 * Makes the cluster's key salt and authentication ID public by handing each call to
 * ClusterController, whose methods are protected.
 */
package com.evtenia.ga.core.cluster;

import com.evtenia.commons.crypto.CryptoException;

import java.io.UnsupportedEncodingException;

public class ClusterAPI
{
    /**
     * Return the encryption key salt.
     * 
     * @throws	CryptoException 
     */
	public static byte[] getEncryptionKeySalt() throws CryptoException 
	{
		return(ClusterController.getEncryptionKeySalt());		
	}
	
	/**
	 * Passes on the account ID unchanged, with the same two checked exceptions.
	 */
	public static String getAuthenticationID() throws CryptoException, UnsupportedEncodingException
	{
		return(ClusterController.getAuthenticationID());
	}

}

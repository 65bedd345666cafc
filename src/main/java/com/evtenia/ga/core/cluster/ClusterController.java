/*
 * Supplies two cluster values by reading them from other workers: the key salt from
 * MasterEncryptionKeyWorker and the authentication ID from ProductLicenseWorker. Both methods are
 * protected, so code outside this package other than subclasses reaches them through ClusterAPI.
 */
package com.evtenia.ga.core.cluster;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.ga.core.license.ProductLicenseWorker;
import com.evtenia.ga.core.mek.MasterEncryptionKeyWorker;

import java.io.UnsupportedEncodingException;

public class ClusterController
{
    /**
     * Return the encryption key salt.
     * 
     * @throws	CryptoException 
     */
	protected static byte[] getEncryptionKeySalt() throws CryptoException 
	{
		// The salt is exactly the byte array that MasterEncryptionKeyWorker.getBytes returns.
		return(MasterEncryptionKeyWorker.getBytes());		
	}
	
	protected static String getAuthenticationID() throws CryptoException, UnsupportedEncodingException
	{
		// The authentication ID is the product license's account ID.
		return(ProductLicenseWorker.getLicenseAccountID());
	}
}

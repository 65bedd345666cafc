/*
 * Checks that a keystore holds at most one private key, the rule this code applies in FIPS 140-2
 * mode. The File overload builds a KeyStoreInfo, and the shorter overloads pass defaults on to the
 * four-argument version. By default errors are thrown rather than logged, and the check runs only
 * while SystemInfo reports FIPS mode.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.crypto.x509.KeyStoreEntryType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;

import java.io.File;
import java.security.KeyStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FIPSUtilities
{
	private static final Logger LOGGER = LoggerFactory.getLogger(FIPSUtilities.class);
	
	public static void validateKeyStore(File source, String password, String keyStoreType, String provider) throws KeyStoreException, IncompatibileRSAKeyStoreException
	{
		KeyStoreInfo data = new KeyStoreInfo();
		data.setLocation(source);
		data.setPassword(password);
		
		// A null or empty type string keeps JKS; any other string is handed to KeyStoreType.parse.
		KeyStoreType type = KeyStoreType.JKS;
		if(!StringUtilities.isEmpty(keyStoreType))
		{
			type = KeyStoreType.parse(keyStoreType);
		}
		
		data.setType(type);
		
		if(!StringUtilities.isEmpty(provider))
		{
			data.setProvider(provider);
		}
		
		FIPSUtilities.validateKeyStore(data);
	}
	
	public static void validateKeyStore(KeyStoreInfo data) throws KeyStoreException, IncompatibileRSAKeyStoreException
	{
		FIPSUtilities.validateKeyStore(data, false);
	}
	
	public static void validateKeyStore(KeyStoreInfo data, boolean doNotReportError) throws KeyStoreException, IncompatibileRSAKeyStoreException
	{
		FIPSUtilities.validateKeyStore(data, doNotReportError, true);
	}
	
	public static void validateKeyStore(KeyStoreInfo data, boolean doNotReportError, boolean validateForFIPSOnly) throws KeyStoreException, IncompatibileRSAKeyStoreException
	{
		if(validateForFIPSOnly && !SystemInfo.isFipsMode())
		{
			return;
		}
		
		// A null location means there is nothing to validate, and the method returns without
		// error.
		if(data.getLocation() == null)
		{
			return;
		}
		
		if(data.getType() == null)
		{
			data.setType(KeyStoreType.JKS);
		}
		
		// An empty provider string is set to null before KeyStoreManager reads the data.
		if(StringUtilities.isEmpty(data.getProvider()))
		{
			data.setProvider(null);
		}
		
		// Attempt to load the keyStore to validate it according to FIPS requirements
		KeyStoreManager mgr = new KeyStoreManager(data);
		try
		{
			if(mgr.getEntries(KeyStoreEntryType.PRIVATEKEY).size() > 1)
			{
				throw new IncompatibileRSAKeyStoreException(
						"KeyStore cannot contain more than one private key when running in FIPS 140-2 compliance mode");
			}			
		}
		catch(IncompatibileRSAKeyStoreException kse)
		{
			// Rethrowing here keeps the private-key exception out of the Throwable catch below,
			// which would wrap it in a KeyStoreException.
			throw kse;
		}
		catch(Throwable e)
		{
			// With doNotReportError true, load failures are only logged and the method returns
			// normally. With false, they become a KeyStoreException that carries the cause.
			if(doNotReportError)
			{
				LOGGER.error("An error occurred while validating the keystore.", e);
			}
			else
			{
				throw new KeyStoreException(e.getMessage(), e);
			}
		}
	}	
}

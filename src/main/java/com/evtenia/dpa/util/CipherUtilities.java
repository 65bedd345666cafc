/*
 * Lists and filters TLS cipher suite names. They come from the platform's default socket factory
 * or, in FIPS mode, from a new SSLContext for the configured protocol. scrubForSupportedCiphers
 * and the separator form of getDefaultCiphers build on the two array getters.
 * addTLSCiphersForSSLCiphers rewrites a comma list without using either getter.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.system.SystemProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CipherUtilities
{
	private static final Logger LOGGER = LoggerFactory.getLogger(CipherUtilities.class);
	
	public static List<String> scrubForSupportedCiphers(String[] list)
	{
		String[] supported = getSupportedCiphers();
		// The TreeSet serves only for lookups. The result keeps input order and duplicates, and
		// drops empty entries and names this runtime doesn't support.
		Set<String> supportedSet = new TreeSet<String>();
		for(String supportedItem: supported)
		{
			supportedSet.add(supportedItem);
		}
		
		List<String> result = new ArrayList<String>();
		for(int index = 0, loopTo = list.length - 1; index <= loopTo; index++)
		{
			if((!StringUtilities.isEmpty(list[index])) && supportedSet.contains(list[index]))
			{
				result.add(list[index]);
			}
		}
		return result;
	}
	
	public static String[] getSupportedCiphers()
	{
		String[] ciphers = null;
		if(SystemInfo.isFipsMode())
		{
			try
			{
				// The protocol comes from a system property that defaults to TLSv1.2. init with
				// three nulls uses the default key managers, trust managers and random source. On
				// any failure the error is logged and null is returned.
				SSLContext context = SSLContext.getInstance(SystemProperty.FIPS_MODE_DEFAULT_SSL_PROTOCOL.getValue("TLSv1.2"));
				context.init(null, null, null);
				
				ciphers = context.getSocketFactory().getSupportedCipherSuites();
			}
			catch(Exception e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
		else
		{
			ciphers = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
		}
		return ciphers;
	}
	
	public static String[] getDefaultCiphers()
	{
		String[] ciphers = null;
		if(SystemInfo.isFipsMode())
		{
			try
			{
				SSLContext context = SSLContext.getInstance(SystemProperty.FIPS_MODE_DEFAULT_SSL_PROTOCOL.getValue("TLSv1.2"));
				context.init(null, null, null);
				
				ciphers = context.getSocketFactory().getDefaultCipherSuites();
			}
			catch(Exception e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
		else
		{
			// Outside FIPS mode this returns the default suites of the platform socket factory.
			ciphers = ((SSLSocketFactory) SSLSocketFactory.getDefault()).getDefaultCipherSuites();
		}
		return ciphers;
	}
	

	public static String getDefaultCiphers(String separator)
	{
		StringBuffer sb = new StringBuffer();
		for(String cipher: getDefaultCiphers())
		{
			// The separator goes only between entries: ["A","B","C"] with "," gives "A,B,C", and
			// an empty array gives "".
			if(sb.length() != 0)
			{
				sb.append(separator);
			}
			sb.append(cipher);
		}
		
		return sb.toString();
	}
	
	public static String addTLSCiphersForSSLCiphers(String ciphers)
	{
		if(StringUtilities.isEmpty(ciphers))
		{
			return ciphers;
		}
		
		List<String> ciphersList = Arrays.asList(ciphers.split(","));
		List<String> retList = new ArrayList<String>(ciphersList.size());
		for(String s : ciphersList)
		{
			retList.add(s);
			// Each SSL-prefixed name is followed by its TLS twin, so "SSL_RSA_WITH_NULL_MD5,X"
			// becomes "SSL_RSA_WITH_NULL_MD5,TLS_RSA_WITH_NULL_MD5,X". Entries aren't trimmed, so
			// " SSL_A" with a leading space is left alone.
			if(s.startsWith("SSL"))
			{
				retList.add("TLS" + s.substring(3));
			}
		}
		
		return String.join(",", retList);
	}	
}

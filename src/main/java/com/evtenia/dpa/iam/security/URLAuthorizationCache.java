/*
 * Loads URL access rules from two XML resources on the class path the first time getInstance is
 * called, and answers lookups by URL pattern. The constructor fills the action and requirement
 * maps from the first resource, then the agent map from the second, and after that the maps are
 * only read. A lookup must pass the exact pattern string from the XML, since the maps do no
 * matching. Any pattern that is not listed, or that was lost to a failed load, gives null.
 */
package com.evtenia.dpa.iam.security;

import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.iam.unmarshal.SecurityConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class URLAuthorizationCache
{
	private static final Logger LOGGER = LoggerFactory.getLogger(URLAuthorizationCache.class);
	
	private Map<String,List<String>> actionMap = null;
	private Map<String,List<String>> requirementMap = null;
	private Map<String,List<String>> agentMap = null;
	
	private static final String MFT_SECURITY_CONFIG = "com/evtenia/dpa/iam/config/security-config.xml";
	private static final String AGENT_SECURITY_CONFIG = "com/evtenia/dpa/iam/config/agent-security-config.xml";
	
	private URLAuthorizationCache()
	{
		super();
		loadMFT();
		loadAgent();
	}
	
	private static class URLAuthorizationCacheHolder 
	{ 	
		/**
		 * The JVM creates this when the holder class is first used, so the resources are read once
		 * and lazily, with no explicit locking.
		 */
		private static final URLAuthorizationCache INSTANCE = new URLAuthorizationCache();
	}
 
	protected static URLAuthorizationCache getInstance()
	{
		return URLAuthorizationCacheHolder.INSTANCE;
	}
	
	private void loadMFT()
	{
		InputStream inputStream = null;
		Unmarshaller unmarshaller = null;
		List<SecurityConfig.IamUrlAccess.Url> urls = null;
		
		// The maps are created before parsing, so a failed load leaves them empty, or holding the
		// entries put before the failure, and never null.
		actionMap = new HashMap<String,List<String>>();
		requirementMap = new HashMap<String,List<String>>();
		
		try
		{	// JAXB
			unmarshaller = JAXBContext.newInstance(SecurityConfig.class).createUnmarshaller(); 
			inputStream = getClass().getClassLoader().getResourceAsStream(MFT_SECURITY_CONFIG);
			urls = ((SecurityConfig)unmarshaller.unmarshal(inputStream)).getIamUrlAccess().getUrl();
			for(SecurityConfig.IamUrlAccess.Url url : urls)
			{
				// A pattern listed twice keeps the lists of its last entry. getIamRequirement
				// returns an empty list when the element is absent, so a listed pattern always has
				// a non-null requirement list.
				actionMap.put(url.getUrlPattern(), url.getIamAction());
				requirementMap.put(url.getUrlPattern(), url.getIamRequirement());
			}
		}catch(Throwable t)
		{
			LOGGER.error(t.getMessage(),t);
		}finally
		{
			IOUtils.closeQuietly(inputStream);
		}		
	}
	
	private void loadAgent()
	{
		InputStream inputStream = null;
		Unmarshaller unmarshaller = null;
		List<SecurityConfig.IamUrlAccess.Url> urls = null;
		
		agentMap = new HashMap<String,List<String>>();
		
		try
		{	// JAXB
			unmarshaller = JAXBContext.newInstance(SecurityConfig.class).createUnmarshaller(); 
			inputStream = getClass().getClassLoader().getResourceAsStream(AGENT_SECURITY_CONFIG);
			urls = ((SecurityConfig)unmarshaller.unmarshal(inputStream)).getIamUrlAccess().getUrl();
			for(SecurityConfig.IamUrlAccess.Url url : urls)
				agentMap.put(url.getUrlPattern(), url.getIamAction());
		}catch(Throwable t)
		{
			LOGGER.error(t.getMessage(),t);
		}finally
		{
			IOUtils.closeQuietly(inputStream);
		}		
	}

	public List<String> getAction(String url)
	{
		return actionMap.get(url);
	}
	
	public List<String> getRequirement(String url)
	{
		return requirementMap.get(url);
	}
	
	public List<String> getAgentAction(String url)
	{
		return agentMap.get(url);
	}
}

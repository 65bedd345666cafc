/*
 * Reads redirect rules once, when first requested, from the Connector elements of the
 * tomcat/conf/server.xml config file. It exposes them as a map from connector port to
 * RedirectInfo. redirectEnabled turns true only when at least one connector is taken, so a caller
 * that checks it first can rely on the map being non-null.
 */
package com.evtenia.dpa.j2ee;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.RedirectInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdminRedirectSettings
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GHTTPSService.class);
	
	private boolean redirectEnabled = false;
	private Map<Integer,RedirectInfo> redirectSettings = null;
	
	private AdminRedirectSettings()
	{
		super();
		loadRedirectSettings();
	}
	
	private static class AdminRedirectSettingsHolder 
	{ 	
		public static final AdminRedirectSettings INSTANCE = new AdminRedirectSettings();
	}
 
    public static final AdminRedirectSettings getInstance()
    {
        return AdminRedirectSettingsHolder.INSTANCE;
    }
    
	private void loadRedirectSettings()
	{
		File file = GAFileUtilities.resolveConfigFile("tomcat" + File.separator + "conf" + File.separator + "server.xml");
		
		try
		{
			Document doc = XMLUtilities.parse(file);
			NodeList list = doc.getElementsByTagName("Connector");
			if(list != null)
			{
				Element element = null;
				for(int i=0;i< list.getLength();i++)
				{
					element = (Element)list.item(i);
					String redirectEnabledAsString = element.getAttribute("gaRedirect");
					// Only connectors whose gaRedirect attribute parses as true, ignoring case,
					// are taken. DOM returns an absent attribute as an empty string, so such a
					// connector is skipped.
					if(StringUtilities.isEmpty(redirectEnabledAsString) || (!Boolean.parseBoolean(redirectEnabledAsString)))
						continue;
					
					String port_s = element.getAttribute("port");
					// A connector with no port attribute is recorded under 80. A port that is not
					// a number throws, which ends the loop and keeps the connectors already read.
					int port = 80;
					if(!StringUtilities.isEmpty(port_s))
						port = Integer.parseInt(port_s);
					String host_s = element.getAttribute("gaRedirectHost");
					String port_sr = element.getAttribute("gaRedirectPort");
					String scheme_sr = element.getAttribute("gaRedirectScheme");
					
					if(redirectSettings == null)
						redirectSettings = new HashMap<Integer,RedirectInfo>(1);
					
					// When two connectors share a port, the later one's redirect info is kept.
					redirectSettings.put(port, new RedirectInfo(host_s, port_sr, scheme_sr));
					redirectEnabled = true;
				}
			}
		}catch(Throwable t)
		{
			LOGGER.error("Failed to load redirect information for the administrative service:",t);
		}
	}
	
	public Map<Integer,RedirectInfo> getRedirectSettings()
	{
		return redirectSettings;
	}

	public boolean isRedirectEnabled()
	{
		return redirectEnabled;
	}
}

/*
 * Reads the agent server settings from an XML file when constructed. Exactly one ssl element is
 * required; its optional attributes set the SSL context protocol and comma-separated lists of
 * enabled protocols and cipher suites. One or more listener elements are required, each with a
 * name, an optional port and an optional local address. Parser and IO failures are wrapped in
 * AgentException with code 1. The setters let callers replace the parsed result afterwards.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.agent.common.AgentException;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AgentServerConfiguration
{
    public static final String ATTR_NAME= "name";
    public static final String ATTR_PORT= "port";
    public static final String ATTR_LOCAL_ADDRESS= "localAddress";
    public static final String ATTR_ENABLED_SSL_PROTOCOLS= "enabledSSLProtocols";
    public static final String ATTR_ENABLED_CIPHER_SUITES= "enabledCipherSuites";
    public static final String ATTR_SSL_PROTOCOL= "protocol";
    
    private AgentServerSSLConfiguration sslConfiguration= null;
    private List<AgentServerListenerConfiguration> listeners= null;
    
    public AgentServerConfiguration(File configFile) throws AgentException {
        loadFromFile(configFile);
    }
    
    private void loadFromFile(File configFile) throws AgentException {
        try {
            Document doc= XMLUtilities.parse(configFile);
            // Only the first server element is read. getElementsByTagName searches all
            // descendants, not just direct children, so nested ssl or listener elements are
            // counted too.
            Element serverEle= (Element)doc.getElementsByTagName("server").item(0);
            
            NodeList nl= serverEle.getElementsByTagName("ssl");
            // Zero ssl elements and more than one both fail.
            if(nl== null || nl.getLength()< 1)
                throw new AgentException((byte) 1, "Must define at least one ssl element");
            if(nl.getLength()> 1)
                throw new AgentException((byte) 1, "Only one ssl element is allowed");
            
            sslConfiguration= new AgentServerSSLConfiguration();
            Element e= (Element)nl.item(0);
            // An absent attribute comes back empty from getAttribute, so the isEmpty checks leave
            // the defaults of AgentServerSSLConfiguration in place.
            String tag= e.getAttribute(ATTR_SSL_PROTOCOL);
            String enabledSSLProtocols= e.getAttribute(ATTR_ENABLED_SSL_PROTOCOLS);
            String enabledCipherSuites= e.getAttribute(ATTR_ENABLED_CIPHER_SUITES);
            
            if(!StringUtilities.isEmpty(tag)) sslConfiguration.setSslContextProtocol(tag);
            // The split keeps surrounding spaces, so "a, b" gives "a" and " b".
            if(!StringUtilities.isEmpty(enabledSSLProtocols)) sslConfiguration.setEnabledSslProtocols(enabledSSLProtocols.split(","));
            if(!StringUtilities.isEmpty(enabledCipherSuites)) sslConfiguration.setEnabledCipherSuites(enabledCipherSuites.split(","));
            
            NodeList listenerNl= serverEle.getElementsByTagName("listener");
            if(listenerNl== null || listenerNl.getLength()< 1)
                throw new AgentException((byte) 1, "Must define at least one listener element");
            
            listeners= new ArrayList<AgentServerListenerConfiguration>(5);
            
            for(int i=0;i<listenerNl.getLength();i++) {
                AgentServerListenerConfiguration lc= new AgentServerListenerConfiguration();
                listeners.add(lc);
                e= (Element)listenerNl.item(i);
                lc.setName(e.getAttribute(ATTR_NAME));
                
                String port= e.getAttribute(ATTR_PORT);
                String address= e.getAttribute(ATTR_LOCAL_ADDRESS);
                // A missing localAddress means the wildcard address; AgentServer binds it on all
                // interfaces and records it as the local host.
                if(!StringUtilities.isEmpty(address))
                    lc.setAddress(InetAddress.getByName(address));
                else
                    lc.setAddress(InetAddress.getByName("0.0.0.0"));
    
                // Without a port attribute the listener keeps the port it was created with. A
                // non-numeric port throws NumberFormatException, which none of the catch blocks
                // below catch.
                if(!StringUtilities.isEmpty(port)) lc.setPort(Integer.parseInt(port));
            }
        } catch(ParserConfigurationException e) {
            throw new AgentException((byte) 1, e.getMessage(), e); 
        } catch(SAXException e) {
            throw new AgentException((byte) 1, e.getMessage(), e); 
        } catch(IOException e) {
            throw new AgentException((byte) 1, e.getMessage(), e); 
        } catch(AgentException e) {
            throw e; 
        }    
    }
    
    public List<AgentServerListenerConfiguration> getListeners()
    {
        return listeners;
    }

    public void setListeners(List<AgentServerListenerConfiguration> listeners)
    {
        this.listeners= listeners;
    }
    
    public AgentServerSSLConfiguration getSslConfiguration()
    {
        return sslConfiguration;
    }
    
    public void setSslConfiguration(AgentServerSSLConfiguration sslConfiguration)
    {
        this.sslConfiguration= sslConfiguration;
    }
}

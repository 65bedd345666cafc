/*
 * Holds the agent server's SSL settings: the SSL context protocol name, which defaults to TLS, and
 * optional arrays of enabled protocols and cipher suites.
 */
package com.evtenia.ga.agent.server;

public class AgentServerSSLConfiguration
{
    public static final String DEFAULT_SSL_PROTOCOL= "TLS";
    /**
     * Stays null when the configuration gives no list; the same holds for the cipher suites.
     */
    private String[] enabledSslProtocols= null;
    private String[] enabledCipherSuites= null;
    private String sslContextProtocol= DEFAULT_SSL_PROTOCOL;
    
    public String[] getEnabledSslProtocols()
    {
        return enabledSslProtocols;
    }
    
    public void setEnabledSslProtocols(String[] enabledSslProtocols)
    {
        this.enabledSslProtocols= enabledSslProtocols;
    }
    
    public String[] getEnabledCipherSuites()
    {
        return enabledCipherSuites;
    }
    
    public void setEnabledCipherSuites(String[] enabledCipherSuites)
    {
        this.enabledCipherSuites= enabledCipherSuites;
    }
    
    public String getSslContextProtocol()
    {
        return sslContextProtocol;
    }
    
    public void setSslContextProtocol(String protocol)
    {
        this.sslContextProtocol= protocol;
    }
}

/*
 * Exposes the SSL context protocol for the proxy by reading it from the wrapped agent server
 * configuration's SSL settings on each call.
 */
package com.evtenia.ga.agent.proxy.configuration;

import com.evtenia.ga.agent.server.AgentServerConfiguration;

public class AgentProxyConfiguration
{
    private AgentServerConfiguration agentServerConfig = null;
    
    public AgentProxyConfiguration(AgentServerConfiguration agentServerConfig)
    {
      this.agentServerConfig = agentServerConfig;
    }
    
    public String getSslContextProtocol()
    {
      return agentServerConfig.getSslConfiguration().getSslContextProtocol();
    }
}

/*
 * Keeps one registry per process of connected agents, keyed by agent id, and routes request
 * messages to them. Local agents are reached through the channel of their session from
 * AgentSessionManager. Other agents are reached by opening a proxy connection to the agent's
 * socket address and wrapping the message in a ProxyRequest. Status updates change the registered
 * ConnectedAgent in place. Registration, upgrade and enabled changes may also queue a notification
 * check. The map is a ConcurrentHashMap, so lookups and updates from several threads need no
 * locking in this class.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.ProxyReply;
import com.evtenia.agent.common.messages.ProxyRequest;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.agent.notification.AgentNotificationRuntime;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.agent.proxy.ProxyRequestContext;
import com.evtenia.ga.agent.proxy.ProxyRequestFutureListener;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;
import com.evtenia.ga.service.shared.pool.agent.AgentDisconnectEventService;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AgentConnectionManager
{
    /**
     * Five minutes in milliseconds (5*60*1000 = 300000), the longest either send method waits for
     * a proxy connection.
     */
    private static final int DEFAULT_TIMEOUT= 5*60*1000; //5 minutes
    /**
     * Maps agent id to connection state, with an initial capacity of 100. Adding an agent whose id
     * is already present replaces the earlier entry.
     */
    private Map<Integer, ConnectedAgent> connectedAgents= null;
    
    private AgentConnectionManager() {
        connectedAgents= new ConcurrentHashMap<Integer, ConnectedAgent>(100);
    }
    
    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization makes that happen once without explicit locking.
     */
    private static class AgentCacheHolder { 
        public static final AgentConnectionManager INSTANCE= new AgentConnectionManager();
    }

    public static AgentConnectionManager getInstance() {
        return AgentCacheHolder.INSTANCE;
    }
    
    public void addConnectedAgent(ConnectedAgent agent) {
        // put replaces any entry with the same id, and the notification check then runs on the new
        // agent.
        connectedAgents.put(agent.getAgentId(), agent); 
        checkNotifications(agent);
    }
    
    public void removeConnectedAgent(int id) {
        connectedAgents.remove(id); 
    }
    
    public void removeConnectedAgents(String system) {
        // System names are matched case-insensitively. Removing inside this loop is allowed
        // because ConcurrentHashMap iterators are weakly consistent and do not throw
        // ConcurrentModificationException.
        for(ConnectedAgent a : connectedAgents.values()) {
            if(a.getSystemName().equalsIgnoreCase(system)) {
                // Only a node whose ClusterManager reports it as master raises the disconnect
                // event; every node still drops the entry.
                if(ClusterManager.getInstance().isMaster()) {
                	AgentDisconnectEventService.getInstance().agentDisconnected(a.getAgentId());
                }
                connectedAgents.remove(a.getAgentId());
            } 
        }   
    }
    
    public void updateAgentRegistrationStatus(int id, AgentRegistrationStatus status) {
        // An unknown id is ignored silently here and in the other update methods.
        ConnectedAgent a= connectedAgents.get(id);
        if(a!= null) {
            a.setRegistrationStatus(status);
            checkNotifications(a);
        }
    }
    
    public void updateAgentAutoResume(int id, AgentAutoResume enabled, int retries, int interval) {
        // Unlike the registration, upgrade and enabled updates, this one does not run the
        // notification check.
        ConnectedAgent a= connectedAgents.get(id);
        if(a!= null) {
            a.setAutoResumeEnabled(enabled);
            a.setAutoResumeRetries(retries);
            a.setAutoResumeInterval(interval);
        }
    }
    
    public void updateAgentUpgradeStatus(int id, AgentUpgradeStatus status) {
        ConnectedAgent a= connectedAgents.get(id);
        if(a!= null) {
            a.setUpgradeStatus(status);
            checkNotifications(a);
        }  
    }
    
    public void updateAgentEnabled(int id, boolean enabled) {
        ConnectedAgent a= connectedAgents.get(id);
        if(a!= null) {
            a.setEnabled(enabled);
            checkNotifications(a);
        }  
    }
    
    public boolean isAgentAvailableForMessages(int id) {
        boolean retval= false;
        // An unknown id yields false rather than an error.
        ConnectedAgent a= connectedAgents.get(id);
        if(a!= null) {
            retval= a.isAvailableForMessages();
        }
        return retval;
    }
    
    public boolean isAgentLocal(int id) {
        if(connectedAgents.containsKey(id)) return connectedAgents.get(id).isLocal();
        return false;
    }
    
    public List<ConnectedAgent> getLocalAgents() {
        // Builds a new list on each call, so callers can change it without touching the registry.
        List<ConnectedAgent> agents= new ArrayList<ConnectedAgent>(50);
        for(ConnectedAgent a : connectedAgents.values()) {
            if(a.isLocal()) agents.add(a);
        }
        return agents;
    }
    
    public boolean isAgentConnected(int id) {
        if(connectedAgents.containsKey(id)) return true;
        return false;
    }
    
    public String getAgentSystem(int id) {
        if(connectedAgents.containsKey(id)) return connectedAgents.get(id).getSystemName();
        return null;
    }
    
    public ConnectedAgent getConnectedAgent(int id) {
        if(connectedAgents.containsKey(id)) return connectedAgents.get(id);
        return null;
    }
    
    public AbstractReplyMessage sendRequest(AbstractRequestMessage request, int agentId) throws IOException {
        // This overload always applies the availability check.
        return sendRequest(request, agentId, false);
    }
    
    public AbstractReplyMessage sendRequest(AbstractRequestMessage request, int agentId, boolean skipStatusCheck) throws IOException {
        // Blocks until the reply arrives. An unknown agent fails as disconnected. If
        // skipStatusCheck is false and the agent is unavailable, the error message includes the
        // agent's status label.
        ConnectedAgent a= connectedAgents.get(agentId);
        if(a== null) {
            throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
        } 
        if(!skipStatusCheck && !a.isAvailableForMessages()) {
            String err= MessageFormat.format(AgentMessages.getSystemString("error.status"), a.getAgentStatusLabel());
            throw new AgentIOException(err);
        } 
        
        if(a.isLocal()) {
            AgentSession s= AgentSessionManager.getInstance().get(agentId);
            // A local agent whose session is gone or whose channel is closed counts as
            // disconnected, even though it is still registered.
            if(s!= null && s.getConnection().getChannel().isOpen()) {
                return SynchronousMessenger.sendMessage(s.getConnection().getChannel(), request);
            }
            throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
        } else {
            ProxyRequestContext ctx= new ProxyRequestContext();
            // wait needs the monitor of ctx. Taking it before requestConnection means any notify
            // on ctx from the listener must wait for the monitor, so it cannot happen before this
            // thread is waiting.
            synchronized(ctx) {
                AgentProxyService.getInstance().requestConnection(a.getSocketAddress(), new ProxyRequestFutureListener(ctx));
                try {
                    // wait releases the monitor and returns when notified or after DEFAULT_TIMEOUT
                    // at the latest. An exception stored in the context is then rethrown.
                    ctx.wait(DEFAULT_TIMEOUT);
                    if(ctx.getException()!= null)throw ctx.getException();
                    
                    // The second argument is true here and false in the fire-and-forget variant.
                    // The agent's reply is taken out of the ProxyReply before it is returned.
                    ProxyRequest proxyRequest= new ProxyRequest(agentId, true, skipStatusCheck, request);
                    ProxyReply proxyReply= (ProxyReply)SynchronousMessenger.sendMessage(ctx.getProxyChannel(), proxyRequest);
                    return proxyReply.getReply();
                } catch (InterruptedException e) {
                    throw new AgentIOException("Proxy Request was interrupted");
                } finally {
                    // The proxy channel is closed after every attempt, whether it succeeded or
                    // failed, so each remote call opens its own proxy connection.
                    if(ctx.getProxyChannel()!= null) ctx.getProxyChannel().close(); 
                }
            }
        }
    }
    
    /**
     * Runs the same checks and routing as sendRequest, but writes the request without waiting for
     * a reply. The future from writeAndFlush is not awaited.
     */
    public void sendFireAndForgetRequest(AbstractRequestMessage request, int agentId, boolean skipStatusCheck) throws IOException {
        ConnectedAgent a= connectedAgents.get(agentId);
        if(a== null) {
            throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
        } 
        if(!skipStatusCheck && !a.isAvailableForMessages()) {
            String err= MessageFormat.format(AgentMessages.getSystemString("error.status"), a.getAgentStatusLabel());
            throw new AgentIOException(err);
        } 
        
        if(a.isLocal()) {
            AgentSession s= AgentSessionManager.getInstance().get(agentId);
            if(s!= null && s.getConnection().getChannel().isOpen()) {
                 s.getConnection().getChannel().writeAndFlush(request);
                 return;
            }
            throw new AgentIOException(AgentMessages.getSystemString("error.disconnected"));
        } else {
            ProxyRequestContext ctx= new ProxyRequestContext();
            synchronized(ctx) {
                AgentProxyService.getInstance().requestConnection(a.getSocketAddress(), new ProxyRequestFutureListener(ctx));
                try {
                    ctx.wait(DEFAULT_TIMEOUT);
                    if(ctx.getException()!= null)throw ctx.getException();
                    
                    ProxyRequest proxyRequest= new ProxyRequest(agentId, false, skipStatusCheck, request);
                    ctx.getProxyChannel().writeAndFlush(proxyRequest);
                } catch (InterruptedException e) {
                    throw new AgentIOException("Proxy Request was interrupted");
                } finally {
                    if(ctx.getProxyChannel()!= null) ctx.getProxyChannel().close(); 
                }
            }
        }
    }
    
    private void checkNotifications(ConnectedAgent a) {
        // Only an agent that is local and passes isAvailableForMessages(true) adds a worker to the
        // notification check queue.
        if(a.isAvailableForMessages(true) && a.isLocal()) {
            AgentNotificationRuntime.getInstance().addWorkerToCheckQueue();
        }
    }
}

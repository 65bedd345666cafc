/*
 * Singleton that owns the agent proxy's lifecycle and the worker pool on which proxy connection
 * and setup tasks run. startService reads the agent service's configuration file, builds the proxy
 * configuration, creates the worker pool and starts AgentProxy, and stopService tears both down.
 * requestConnection and addWorker put work on that pool, so they need a started service.
 * ProxyConnectTask opens a connection through the proxy's bootstrap and hands the future to a
 * listener, which may queue more work through addWorker. Status goes from STOPPED through STARTING
 * to STARTED, and back through STOPPING to STOPPED.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.ga.agent.AgentServerExecutorService;
import com.evtenia.ga.agent.proxy.configuration.AgentProxyConfiguration;
import com.evtenia.ga.agent.server.AgentServerConfiguration;
import com.evtenia.ga.agent.server.AgentService;

import io.netty.channel.ChannelFutureListener;

import java.io.File;
import java.net.SocketAddress;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *<p>This class is the <code>AgentProxyService</code>
 */
public class AgentProxyService 
{
	private static Logger LOGGER = LoggerFactory.getLogger(AgentProxyService.class);
	private ServiceStatus status = null;
	private AgentProxy agentProxy = null;
	private AgentServerExecutorService agentProxyExecutorService = null;
	/**
	 * Wall-clock start time in milliseconds; 0 while stopped.
	 */
	protected long startTime = 0L;
		
	private AgentProxyService()
	{
		status = ServiceStatus.STOPPED;
	}
	
	private static class AgentProxyServiceHolder
    {
        public static final AgentProxyService INSTANCE = new AgentProxyService();
    }
	
    public static AgentProxyService getInstance()
    {
        return AgentProxyServiceHolder.INSTANCE;
    }
    
    public boolean isStarted()
    {
    	// Counts STARTING as started, matching the guard in startService.
    	return status==ServiceStatus.STARTED || status==ServiceStatus.STARTING;
    }
    
    /**
     * Starts the <code>AgentProxy</code>
     * Reads the server configuration
     * Using the server configuration creates the <code>AgentProxyConfiguration</code>
     * object
     * @throws ServiceException
     */
    public synchronized void startService() throws ServiceException
    {
    	// Because the method is synchronized, a second caller waits and then returns here on
    	// seeing STARTED.
    	if(status==ServiceStatus.STARTED || status==ServiceStatus.STARTING)
    		return;
    	
    	status=ServiceStatus.STARTING;
    	
		try 
		{
			final File serviceFile = SystemUtilities.getServiceFile(AgentService.getInstance().getServiceCode());
	    	final AgentServerConfiguration serverConfiguration = new AgentServerConfiguration(serviceFile);
	    	final AgentProxyConfiguration proxyConfiguration = new AgentProxyConfiguration(serverConfiguration);
			final int maxThreads = AgentService.getMaxThreadsProperty();
	    	
			// Core size 0 with a SynchronousQueue: threads are created on demand up to the
			// max-thread property and end after 60 idle seconds, and work is rejected while all of
			// them are busy.
			agentProxyExecutorService = new AgentServerExecutorService(0,maxThreads,60L,"Agent-ProxyWorker",true);
	    	agentProxy = new AgentProxy(proxyConfiguration);
			agentProxy.start();
			
			status=ServiceStatus.STARTED;
			startTime = System.currentTimeMillis();
		}
		catch(Throwable t)
		{
			// Any failure, including one while reading the configuration, resets the status so a
			// later call can retry, and is rethrown as ServiceException.
			status=ServiceStatus.STOPPED;
			throw new ServiceException(t.getMessage(),t);
		}
    }
    
    /**
     * Stops the <code>AgentProxyService</code>
     * All connections to the host:port of the proxy
     * will immediately be terminated
     */
    public synchronized void stopService()
    {
    	// agentProxy is null when start never completed, so there is nothing to stop.
    	if(status==ServiceStatus.STOPPED || status==ServiceStatus.STOPPING)
    		return;
    	else if(agentProxy==null)
    		return;
    	
    	status=ServiceStatus.STOPPING;
		
		agentProxy.shutdown();
		agentProxy=null;
		
		// shutdown lets tasks already on the pool finish but accepts no new ones.
		agentProxyExecutorService.getService().shutdown();
		agentProxyExecutorService=null;
		
		status=ServiceStatus.STOPPED;
		startTime=0L;
    }
    
    /**
     * Will make a request to the <code>AgentProxy</code> to
     * connect to the <code>SocketAddress</code> the provided
     * <code>ChannelFutureListener</code> will be notified
     * when the connection is complete
     * @param address
     * @param futureListener
     */
    public void requestConnection(SocketAddress address,ChannelFutureListener futureListener)
    {
    	// Connecting runs on a worker thread because ProxyConnectTask blocks until the connect
    	// ends; a full pool makes this throw RejectedExecutionException.
    	addWorker(new ProxyConnectTask(agentProxy, address,futureListener));
    }
    
    /**
     * Will execute the <code>Runnable</code> on a worker thread
     * @param r
     */
    public void addWorker(Runnable r)
    {
    	try 
    	{
    		// agentProxyExecutorService is null before start and after stop, so a call then throws
    		// NullPointerException.
    		agentProxyExecutorService.getService().execute(r);
    	} 
    	catch(RejectedExecutionException e) 
    	{
    		LOGGER.error("No Agent-ProxyWorker threads to process request.  worker: " + r);
    		// Rethrown after logging so the caller knows the work was not queued.
    		throw e;
    	}
    }
}

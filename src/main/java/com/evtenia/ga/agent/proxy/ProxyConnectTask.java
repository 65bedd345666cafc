package com.evtenia.ga.agent.proxy;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>This class is the <code>ProxyConnectTask</code>
 * This connects to the proxy address and passes the resulting
 * <code>ChannelFuture</code> to the listener
 */
public class ProxyConnectTask implements Runnable 
{
	private static Logger LOGGER = LoggerFactory.getLogger(ProxyConnectTask.class);
	private AgentProxy agentProxy = null;
	private SocketAddress proxyAddress = null;
	private ChannelFutureListener futureListener = null;
	
	protected ProxyConnectTask(final AgentProxy agentProxy,final SocketAddress address,final ChannelFutureListener listener)
	{
		this.agentProxy = agentProxy;
		this.proxyAddress = address;
		this.futureListener = listener;
	}
	
	@Override
	public void run() 
	{
		try
		{
			// Blocks this worker thread until the connection attempt ends; the listener is called
			// with the future whether the connect succeeded or failed.
			final ChannelFuture channelFuture = this.agentProxy.getBootstrap().connect(proxyAddress).await();
			this.futureListener.operationComplete(channelFuture);
			// Added after the listener so shutdown can close the channel with the rest.
			this.agentProxy.getChannelGroup().add(channelFuture.channel());
		}
		catch (Exception e) 
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
}

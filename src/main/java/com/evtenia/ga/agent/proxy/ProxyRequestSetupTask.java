/*
 * Negotiates the proxy pipeline on a newly connected channel and publishes the result in a
 * ProxyRequestContext. On a successful reply it installs the proxy control handler and stores the
 * channel. On failure it closes the channel and stores the exception, wrapping anything that is
 * not an AgentIOException. The success path and both catch blocks end by notifying the context
 * monitor.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.ga.agent.proxy.handler.ClientProxyControlHandler;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyRequestSetupTask implements Runnable {
	private static Logger LOGGER = LoggerFactory.getLogger(ProxyRequestSetupTask.class);
	
	private ProxyRequestContext proxyRequestContext = null;
	private Channel channel = null;
	
	public ProxyRequestSetupTask(ProxyRequestContext proxyRequestContext, Channel channel) {
		this.proxyRequestContext = proxyRequestContext;
		this.channel = channel;
	}

	@Override
	public void run() {
		try {
			PipelineSetupRequest request = new PipelineSetupRequest(
				(byte) 4, ProductInformation.SUPPORTED_AGENT_PROTOCOL_VERSION.getProxyPipelineVersion().getVersion());
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(channel, request);
			
			if(!reply.isSuccessful())
				throw new AgentIOException(reply.getMessage());
			
			channel.pipeline().replace("receiver", "receiver", new ClientProxyControlHandler());
			// The channel is stored before the notify, so a woken waiter finds it set.
			proxyRequestContext.setProxyChannel(channel);
			synchronized(proxyRequestContext) {
				proxyRequestContext.notify();
			}
		} catch(AgentIOException ex) {
			LOGGER.error("Error setting up proxy pipeline", ex);
			channel.close();
			proxyRequestContext.setException(ex);
			synchronized(proxyRequestContext) {
				proxyRequestContext.notify();
			}
		} catch(Exception ex) {
			LOGGER.error("Error setting up proxy pipeline", ex);
			channel.close();
			proxyRequestContext.setException(
					new AgentIOException("Error forwarding proxy request", ex));
			synchronized(proxyRequestContext) {
				proxyRequestContext.notify();
			}
		}
	}
}

/*
 * Relays a wrapped request to an agent through the connection manager. When a reply is expected,
 * it sends the agent's reply back on the requesting channel, wrapped together with the original
 * proxy request.
 */
package com.evtenia.ga.agent.worker.proxy;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.ProxyReply;
import com.evtenia.agent.common.messages.ProxyRequest;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyRequestWorker extends AbstractProxyRequestWorker
{
	/**
	 * Hides the inherited logger so errors here are logged under this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(ProxyRequestWorker.class);
	private ProxyRequest request = null;
	
	public ProxyRequestWorker(Channel channel, ProxyRequest request)
	{
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run()
	{
		AbstractRequestMessage messageRequest = this.request.getRequest();
		AbstractReplyMessage reply = null;
		AbstractRequestMessage copiedRequest = null;
		
		try
		{
			// The message that copyMessage returns, not the wrapped one, is what goes to the
			// agent.
			copiedRequest = (AbstractRequestMessage)messageRequest.copyMessage();
			
			if(this.request.isReplyExpected())
			{			
				reply = AgentConnectionManager.getInstance().sendRequest(copiedRequest, this.request.getAgentId(), this.request.isOverrideAvailableCheck());
				sendMessage(new ProxyReply(this.request, reply.getStatus(), reply.getMessage(), reply.isFinalMessage(), reply));
			}
			else AgentConnectionManager.getInstance().sendFireAndForgetRequest(copiedRequest, this.request.getAgentId(), this.request.isOverrideAvailableCheck());
		}
		catch(Throwable e)
		{
			// Failures become a status -11 reply when a reply is expected. If copyMessage itself
			// failed there is no request to build that reply from, so the error is only logged, as
			// it is for fire-and-forget requests.
			if(this.request.isReplyExpected() && copiedRequest != null)
			{
				reply = new BasicReply(copiedRequest, (byte)-11, e.getMessage());
				sendMessage(new ProxyReply(this.request, reply.getStatus(), reply.getMessage(), reply.isFinalMessage(), reply));
			}else LOGGER.error("Proxy Request Error: " + e.getMessage(), e);
		}
	}
}

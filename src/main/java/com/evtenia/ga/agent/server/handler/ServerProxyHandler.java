/*
 * Turns each request on a proxy connection into a worker from ProxyWorkerFactory and queues it on
 * AgentProxyService, a separate queue from the AgentService the other handlers use. A request with
 * no matching worker is logged and dropped, and nothing is sent back to the peer.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.agent.worker.proxy.ProxyWorkerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerProxyHandler extends AbstractServerHandler {	
	private static Logger LOGGER = LoggerFactory.getLogger(ServerProxyHandler.class);

	public ServerProxyHandler(Byte version,ChannelGroup cg) {
		super(version,cg);
	}
	
	@Override
	public void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage request) throws Exception {
		Runnable worker = ProxyWorkerFactory.getRequestWorker(ctx.channel(),channelGroup,request);
		if(worker != null)
			AgentProxyService.getInstance().addWorker(worker);
		else {
			LOGGER.error("No worker to process request within proxy handler.  Request: " + request);
		}
	}
}

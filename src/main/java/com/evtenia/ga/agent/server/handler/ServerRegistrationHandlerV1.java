/*
 * Turns each request on a registration connection into a worker from RegistrationWorkerFactory,
 * passing along the inherited pipelineVersion, and queues it on AgentService. A request with no
 * matching worker is logged and dropped, and no reply is sent.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.agent.worker.registration.RegistrationWorkerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerRegistrationHandlerV1 extends AbstractServerHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(ServerRegistrationHandlerV1.class);

	public ServerRegistrationHandlerV1(Byte version, ChannelGroup cg) {	
		super(version,cg);
	}

	@Override
	public void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage request) throws Exception {		
		// The worker runs later on AgentService, not on the channel's event loop, so this method
		// returns straight after queuing it.
		Runnable worker = RegistrationWorkerFactory.getRequestWorker(ctx.channel(),channelGroup,request,pipelineVersion);
		if(worker != null)
			AgentService.getInstance().addWorker(worker);
		else {
			LOGGER.error("No worker to process request within registration handler.  Request: " + request);
		}
	}
}

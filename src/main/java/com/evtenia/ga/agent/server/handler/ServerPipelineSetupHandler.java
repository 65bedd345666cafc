/*
 * Serves a connection whose pipeline is still being set up. Each request is turned into a worker
 * by PipelineWorkerFactory and queued on AgentService; a request with no worker is only logged.
 * Any reply on this connection counts as unexpected and closes the channel.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.agent.worker.PipelineWorkerFactory;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerPipelineSetupHandler extends AbstractServerHandler {
	private static Logger LOGGER = LoggerFactory.getLogger(ServerPipelineSetupHandler.class);

	public ServerPipelineSetupHandler(ChannelGroup cg) {
		// No pipeline version exists yet at this stage, so null is passed as the version.
		super(null,cg);
	} 

	@Override
	public void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage request) throws Exception {
		Runnable worker = PipelineWorkerFactory.getRequestWorker(ctx.channel(),channelGroup,request);
		if(worker != null) {
			AgentService.getInstance().addWorker(worker);
		} else {
			LOGGER.error("No worker to process request within pipeline handler.  Request: " + request);
		}
	}

	@Override
	public void handleReply(ChannelHandlerContext ctx, AbstractReplyMessage reply) throws Exception {
		Channel c = ctx.channel();
		// A synchronous reply still goes to processSynchronousReply first, so a waiting caller
		// receives it; the error log and the close happen whether or not it was synchronous.
		if(reply.isSynchronous()) {
			processSynchronousReply(reply);
		}
		LOGGER.error("Unexpected message during pipeline setup: {}", reply);
		c.close();
	}
		
}

/*
 * Turns each request on an upgrade connection into a worker from UpgradeWorkerFactory, giving the
 * factory the inherited pipelineVersion, and queues that worker on AgentService to run. A request
 * the factory cannot map to a worker is logged as an error and otherwise ignored.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.agent.worker.upgrade.UpgradeWorkerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerUpgradeHandlerV1 extends AbstractServerHandler {
	private static Logger LOGGER = LoggerFactory
			.getLogger(ServerUpgradeHandlerV1.class);

	public ServerUpgradeHandlerV1(Byte version, ChannelGroup cg) {
		super(version, cg);
	}

	@Override
	public void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage request) throws Exception {
		Runnable worker = UpgradeWorkerFactory.getRequestWorker(ctx.channel(),channelGroup,request,pipelineVersion);
		if(worker != null)
			AgentService.getInstance().addWorker(worker);
		else {
			LOGGER.error("No worker to process request within upgrade handler.  Request: " + request);
		}
	}

}

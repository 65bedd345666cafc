/*
 * Control-channel handler: it reassembles requests that arrive in several parts and hands each
 * complete request to a worker built by ControlWorkerFactory, which is queued on the AgentService.
 * When the channel closes, a ChannelInactiveWorker for it is queued before the base class removes
 * the session.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.SeparatableRequestInterface;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.agent.worker.control.ChannelInactiveWorker;
import com.evtenia.ga.agent.worker.control.ControlWorkerFactory;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerControlHandlerV1 extends AbstractServerHandler
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServerControlHandlerV1.class);
	/**
	 * Partial requests keyed by message id; the first part is stored and later parts are merged
	 * into it until the final one arrives.
	 */
	private Map<Integer,AbstractRequestMessage> messageParts = null;
	
	public ServerControlHandlerV1(Byte pipelineVersion,ChannelGroup group)
	{
		super(pipelineVersion,group);
		this.messageParts = Collections.synchronizedMap(new HashMap<Integer,AbstractRequestMessage>());		
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext context) throws Exception 
	{
		ChannelInactiveWorker worker = new ChannelInactiveWorker(context.channel());
		// Queued before super.channelInactive runs, so the worker is created before the session
		// for this channel is removed.
		AgentService.getInstance().addWorker(worker);
		super.channelInactive(context);
	}	
	
	@Override
	public void handleRequest(ChannelHandlerContext context, AbstractRequestMessage message) throws Exception 
	{
		if(message instanceof SeparatableRequestInterface)
		{
			SeparatableRequestInterface sri = (SeparatableRequestInterface)message;
			int id = message.getId();
			// For id 7 sent in three parts: part one is stored, parts two and three are merged
			// into it, and only once the final part has been merged is the whole request taken out
			// and dispatched; earlier parts return without a worker.
			if(this.messageParts.containsKey(id))
				this.messageParts.get(id).merge(message);
			else
				this.messageParts.put(id,message);
			
			if(!sri.isFinalMessage())
				return;			
			message = this.messageParts.get(id);
			this.messageParts.remove(id);			
		}
			
		Runnable requestWorker = ControlWorkerFactory.getRequestWorker(context.channel(),
				                                                       this.channelGroup,
				                                                       message,
				                                                       this.pipelineVersion);		
		// When the factory returns no worker, the request is only logged and dropped.
		if(requestWorker != null)									  
			AgentService.getInstance().addWorker(requestWorker);
		else
			LOGGER.error("No worker to process request within control handler.  Request: " + message);
	}
}

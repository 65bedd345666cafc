/*
 * Moves upload work off the event loop. Each data, completion, close or error event becomes a
 * request object on a priority queue, which a daemon thread running a ProcessConsumer over that
 * queue works through. Priorities come from a counter that only increases, so requests come off
 * the queue in the order they arrived. The event loop never waits on the transfer manager. Replies
 * are written by the request objects from the consumer thread, not by this handler.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.agent.common.consumer.ProcessConsumer;
import com.evtenia.agent.common.consumer.ProcessToConsume;
import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.DataTransferCompleteRequest;
import com.evtenia.agent.common.messages.DataTransferRequest;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.transfer.UploadTransferManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataUploadStreamHandlerV3 extends SimpleChannelInboundHandler<AbstractMessage> { 
	
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataUploadStreamHandlerV3.class); 
	
	private UploadTransferManager uploadTransferManager = null;
	protected Thread processorThread = null;
	protected PriorityBlockingQueue<ProcessToConsume> queue = null;
	/**
	 * One counter shared by every queued request. incrementAndGet gives 1, 2, 3 and so on, so the
	 * earliest event has the smallest priority and comes off the queue first.
	 */
	protected AtomicLong messageReceivedOrder = null;
	
    public ServerDataUploadStreamHandlerV3(UploadTransferManager uploadTransferManager, int consumerIndex) {
    	this.messageReceivedOrder = new AtomicLong(0L);
		this.queue = new PriorityBlockingQueue<ProcessToConsume>();
		this.uploadTransferManager = uploadTransferManager;
		// The manager's state is reset before the consumer thread starts and before any request
		// can be queued.
		this.uploadTransferManager.resetState();		
		this.processorThread = new Thread(new ProcessConsumer(queue));
		// As a daemon, the consumer thread does not keep the JVM alive on its own.
		this.processorThread.setDaemon(true);
		this.processorThread.setName("Upload Request Consumer-" + consumerIndex);
		this.processorThread.start();
    }
    
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
		}
		AgentSessionManager.getInstance().removeSession(channel);		
		// Queued rather than called directly, so data already queued reaches the manager before
		// the close does. For example, data requests numbered 7 and 8 run before this close
		// request numbered 9.
		this.queue.add(new ChannelClosedRequest(this.uploadTransferManager, this.messageReceivedOrder.incrementAndGet()));
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof IdleStateEvent) {
			IdleStateEvent e = (IdleStateEvent) evt;
			Channel channel = ctx.channel();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Channel Idle: {} {} {} {}", channel.id(), channel.remoteAddress(), channel.localAddress(), e.state());
			}
			if (e.state() == IdleState.READER_IDLE) {
				/*
				 *  Handling Error on Upload.
				 */
				throw new IOException(AgentMessages.getSystemString("error.agentUploadIdle"));
			}
		} else {
			super.userEventTriggered(ctx, evt);
		}
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage msg) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), msg);
		}
		if (msg instanceof DataTransferRequest) {
			DataTransferRequest request = (DataTransferRequest)msg;
			// The channel travels with the request so the consumer thread can write the reply
			// itself; Netty lets writeAndFlush be called from outside the event loop.
			this.queue.add(new UploadDataRequest(this.uploadTransferManager, this.messageReceivedOrder.incrementAndGet(), channel, request));
		} else if (msg instanceof DataTransferCompleteRequest) {
			DataTransferCompleteRequest request = (DataTransferCompleteRequest)msg;
			this.queue.add(new UploadTransferCompleteRequest(this.uploadTransferManager, this.messageReceivedOrder.incrementAndGet(), channel, request));
		} else {
			String error = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"), msg.getType());
			// Unknown messages are logged and never queued, so they use up no order number.
			LOGGER.error(error);
		}
	}	
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.error("Exception Caught: {} {} {} {}", new Object[]{this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress()}, cause);
		}
		// Gets the next number, so it runs after every data request queued before it. The channel
		// is closed at once on the event loop, which may happen before the queued error has run.
		this.queue.add(new ExceptionCaughtRequest(this.uploadTransferManager, this.messageReceivedOrder.incrementAndGet(), cause));
		channel.close();
	}
	
}

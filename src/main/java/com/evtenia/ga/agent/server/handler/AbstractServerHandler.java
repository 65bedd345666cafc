/*
 * Netty duplex handler base shared by the control and data handlers of the agent server. It adds
 * each new channel to the shared channel group and the session manager, and removes the session
 * when the channel goes inactive. Inbound messages are split into requests, handed to the
 * subclass, and replies; synchronous replies are stored in the synchronous message vault under
 * their message id, while asynchronous ones are only logged here. Idle events drive the
 * keep-alive: a write-idle channel is sent a KeepAliveRequest, and a read-idle one is failed.
 * Every caught exception is logged and closes the channel.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.KeepAliveRequest;
import com.evtenia.agent.common.messages.util.SynchronousMessageVault;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.channel.group.ChannelGroup;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServerHandler extends ChannelDuplexHandler
{
	private static Logger LOGGER = LoggerFactory.getLogger(AbstractServerHandler.class);
	/**
	 * Pipeline version handed in at construction; not read in this class, but the control subclass
	 * passes it on to the workers it creates.
	 */
	protected Byte pipelineVersion = null;
	/**
	 * Group shared across handlers; each channel joins it on activation, and Netty drops a closed
	 * channel from a ChannelGroup itself, so channelInactive does not remove it.
	 */
	protected ChannelGroup channelGroup = null;
	
	public AbstractServerHandler(Byte pipelineVersion,ChannelGroup channelGroup)
	{
		if(LOGGER.isTraceEnabled())
			LOGGER.trace("Instantiating {}",this.getClass().getName());
		this.pipelineVersion = pipelineVersion;
		this.channelGroup = channelGroup;
	}
		
	@Override
	public void channelActive(ChannelHandlerContext context) throws Exception
	{
		Channel channel = context.channel();
		this.channelGroup.add(channel);
		AgentSessionManager.getInstance().createSession(channel);
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext context) throws Exception 
	{
		Channel channel = context.channel();
		if(LOGGER.isTraceEnabled())
			LOGGER.trace("Channel Closed: {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress());
		
        AgentSessionManager.getInstance().removeSession(channel);
	}

	@Override
	public void channelRead(ChannelHandlerContext context, Object msg)throws Exception 
	{
		Channel channel = context.channel();
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("Message Received: {} {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress(),msg);
		
		// Anything that is not a request is cast to a reply; an object of another type throws
		// here, and Netty routes that to exceptionCaught, which closes the channel.
		AbstractMessage message = (AbstractMessage)msg;
		if(message instanceof AbstractRequestMessage)
			this.handleRequest(context,(AbstractRequestMessage)message);
		else
			this.handleReply(context,(AbstractReplyMessage)message);
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext context, Object msg)throws Exception 
	{
		if(msg instanceof IdleStateEvent)
		{
			IdleStateEvent event = (IdleStateEvent)msg;
			Channel channel = context.channel();
			if(LOGGER.isDebugEnabled())
				LOGGER.debug("Channel Idle: {} {} {} {}",channel.id(),channel.remoteAddress(),channel.localAddress(),event.state());
			// Read-idle means nothing, not even a keep-alive, came from the client in the
			// configured period; the thrown IOException goes through Netty to exceptionCaught,
			// which closes the channel. Write-idle instead sends a KeepAliveRequest.
			if(event.state() == IdleState.READER_IDLE)
			{				
				//no keep alives from client.  Close socket
				throw new IOException(AgentMessages.getSystemString("error.agentChannelIdle"));
			}
			else if(event.state() == IdleState.WRITER_IDLE)
				channel.writeAndFlush(new KeepAliveRequest());
		}
		else
			super.userEventTriggered(context,msg);
	}

	/**
	 * Package-private hook for every inbound request; each subclass decides whether to answer it
	 * directly or dispatch it.
	 */
	abstract void handleRequest(ChannelHandlerContext context, AbstractRequestMessage message) throws Exception;

	public void handleReply(ChannelHandlerContext context, AbstractReplyMessage message) throws Exception
	{
		// A synchronous reply goes to the vault keyed by its id; an asynchronous reply is only
		// logged at debug level and otherwise dropped.
		if(message.isSynchronous())
			this.processSynchronousReply(message);
		else
		{
			if(LOGGER.isDebugEnabled())
        		LOGGER.debug("Received reply: " + message);
		} 		
	}
	
	protected void processSynchronousReply(AbstractReplyMessage message)
	{
		// Shared with subclasses, which call it once they have reconfigured the channel for a
		// transfer.
		SynchronousMessageVault.getInstance().put(message.getId(),message);
	}
	
	@Override
	public void write(ChannelHandlerContext context, Object msg, ChannelPromise promise)throws Exception 
	{
		if(LOGGER.isDebugEnabled())
		{
			Channel channel = context.channel();
			LOGGER.debug("Write: {} {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress(),msg);
		}	
		// Only logs; the message and the same promise pass on unchanged to the next outbound
		// handler.
		super.write(context,msg,promise);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext context, Throwable e) throws Exception 
	{
		Channel channel = context.channel();
		LOGGER.error("Exception Caught: {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress(),e);
		// Closing here ends the channel on any error, including the read-idle IOException;
		// channelInactive then removes the session.
		channel.close();
	}		
	
}

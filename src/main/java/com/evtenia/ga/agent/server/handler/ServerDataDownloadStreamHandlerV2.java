/*
 * Receiver for the download path that hands incoming replies to a DownloadTransferManager.
 * Synchronous replies go to the message vault by id, asynchronous ones go to the manager, and any
 * other message is logged as unexpected and dropped. Channel errors are forwarded to the manager
 * before the channel is closed, and closing removes the session.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.util.SynchronousMessageVault;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.transfer.DownloadTransferManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SimpleChannelInboundHandler passes only AbstractMessage objects to channelRead0 and by default
 * releases each message after that call returns.
 */
public class ServerDataDownloadStreamHandlerV2 extends SimpleChannelInboundHandler<AbstractMessage>
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataDownloadStreamHandlerV2.class);
	private DownloadTransferManager downloadTransferManager = null;
	
	public ServerDataDownloadStreamHandlerV2(DownloadTransferManager downloadTransferManager) 
	{
		this.downloadTransferManager = downloadTransferManager;
	}
		
	@Override  
    public void channelInactive(ChannelHandlerContext context) throws Exception 
	{
		Channel channel = context.channel();
		if(LOGGER.isTraceEnabled())
			LOGGER.trace("Channel Inactive: {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress());
		AgentSessionManager.getInstance().removeSession(channel);
	}

	@Override
	public void channelRead0(ChannelHandlerContext context, AbstractMessage message)throws Exception 
	{
		Channel channel = context.channel();
		if(LOGGER.isDebugEnabled())
			LOGGER.debug("Channel Read: {} {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress(),message);
		
		if(message instanceof AbstractReplyMessage)
		{
			AbstractReplyMessage replyMessage = (AbstractReplyMessage)message;
			if(replyMessage.isSynchronous())
				SynchronousMessageVault.getInstance().put(replyMessage.getId(),replyMessage);
			else
				this.downloadTransferManager.replyReceived(replyMessage);
		}
		else
		{
			// The message type is inserted into the logged text; the message gets no answer.
			String errorMessage = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"),message.getType());
			LOGGER.error(errorMessage);
		}		
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext context, Throwable e) throws Exception 
	{
		Channel channel = context.channel();
		// The error line is written only when debug logging is on, but the manager is told of
		// every exception regardless.
		if(LOGGER.isDebugEnabled())
			LOGGER.error("Exception Caught: {} {} {} {}",this.getClass().getName(),channel.id(),channel.remoteAddress(),channel.localAddress(),e);
		this.downloadTransferManager.exceptionCaught(e);
		channel.close();
	}	
}

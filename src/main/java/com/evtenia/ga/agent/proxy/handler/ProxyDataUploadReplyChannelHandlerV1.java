package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.StartUploadRequest;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        ProxyDataUploadReplyChannelHandlerV1
 * Description:  Extends SimpleChannelInboundHandler to forward reply and start upload messages to the data channel
 */

public class ProxyDataUploadReplyChannelHandlerV1 extends SimpleChannelInboundHandler<AbstractMessage>
{
  // Local Data
  private static Logger LOGGER = LoggerFactory.getLogger(ProxyDataUploadReplyChannelHandlerV1.class);

  /**
   * The channel that replies and start-upload messages are forwarded to. Its reads are also
   * throttled by this channel's writability.
   */
  private Channel dataChannel = null;
  
  /**
   * Constructor
   */
  public ProxyDataUploadReplyChannelHandlerV1(Channel dataChannel)
  {
    this.dataChannel = dataChannel;
  }
  
  /**
   * Handles a channel being closed
   */
  public void channelInactive(ChannelHandlerContext ctx) throws Exception
  {
    // Closing this side closes the data channel as well.
    Channel channel = ctx.channel();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    AgentSessionManager.getInstance().removeSession(channel);
    
    // Close the matching data channel
    if (dataChannel.isActive())
    	dataChannel.close();
  }
  
  /**
   * Forwards reply and start upload messages to the data channel
   */
  public void channelRead0(ChannelHandlerContext ctx, AbstractMessage message) throws Exception
  {
    // StartUploadRequest is a request but is forwarded here too, since it begins the upload on the
    // data side.
    Channel channel = ctx.channel();
    if (LOGGER.isDebugEnabled())
      LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), message);
    
    // Process the reply message
    if ((message instanceof AbstractReplyMessage) || (message instanceof StartUploadRequest))
    	dataChannel.writeAndFlush(message);
    else
    {
      // Log the error
      String errorMessage = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"), message.getType());
      LOGGER.error(errorMessage);
    }
  }
  
  /**
   * Handles a change in writability of the channel
   */
  public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception
  {
    // Resume or suspend read operations on the data channel
    if (ctx.channel().isWritable())
    {
      // Back-pressure: reads on the data channel stop while this channel's outbound buffer is
      // above its high water mark, and resume once it drains below the low mark.
      dataChannel.config().setAutoRead(true);
      // An explicit read() restarts reading at once, since enabling auto-read again alone may not
      // trigger the next read.
      dataChannel.read();
    }
    else
      dataChannel.config().setAutoRead(false);
  }

  /**
   * An exception was thrown, log it and close the channel.
   */
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
  {
    Channel channel = ctx.channel();
    LOGGER.error("Exception Caught: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), cause);
    // Closing fires channelInactive, which closes the data channel.
    channel.close();
  }
}

package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        ProxyDataDownloadRequestChannelHandlerV1
 * Description:  Extends SimpleChannelInboundHandler to forward request messages to the data channel
 */

public class ProxyDataDownloadRequestChannelHandlerV1 extends SimpleChannelInboundHandler<AbstractMessage>
{
  // Local Data
  private static Logger LOGGER = LoggerFactory.getLogger(ProxyDataDownloadRequestChannelHandlerV1.class);

  /**
   * The channel that requests read here are forwarded to.
   */
  private Channel dataChannel = null;
  
  /**
   * Constructor
   */
  public ProxyDataDownloadRequestChannelHandlerV1(Channel dataChannel)
  {
    this.dataChannel = dataChannel;
  }  

  /**
   * Channel closed ...
   * Closes the matching data channel
   */
  public void channelInactive(ChannelHandlerContext ctx) throws Exception
  {
    // This side and the data channel are closed as a pair; the isActive check skips a channel that
    // is already down.
    Channel channel = ctx.channel();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("Channel Closed: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    AgentSessionManager.getInstance().removeSession(channel);
    
    // Close the matching data channel
    if (dataChannel.isActive()) 
    	dataChannel.close();
  }
  
  /**
   * Forwards request messages to the data channel
   */
  protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage message) throws Exception
  {
    // Only requests pass through; replies or other messages are logged and dropped.
    Channel channel = ctx.channel();
    if (LOGGER.isDebugEnabled())
      LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), message);
    
    // Process the request message
    if (message instanceof AbstractRequestMessage)
      dataChannel.writeAndFlush(message);
    else
    {
      // Log the error
      String errorMessage = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"), message.getType());
      // The unexpected message is logged by its type from the system string bundle, and nothing is
      // sent back.
      LOGGER.error(errorMessage);
    }
  }
  
  /**
   * an exception was thrown, respond by closing the channel.
   */
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
  {
    Channel channel = ctx.channel();
    LOGGER.error("Exception Caught: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), cause);
    // Closing fires channelInactive, which then closes the data channel.
    channel.close();
  }
}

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
 * Title:        ProxyDataUploadRequestChannelHandlerV1
 * Description:  Extends SimpleChannelInboundHandler to forward request messages to the proxy channel
 */

public class ProxyDataUploadRequestChannelHandlerV1 extends SimpleChannelInboundHandler<AbstractMessage>
{
  // Local Data
  private static Logger LOGGER = LoggerFactory.getLogger(ProxyDataUploadRequestChannelHandlerV1.class);

  /**
   * The channel that requests read here are forwarded to.
   */
  private Channel proxyChannel = null;
  
  /**
   * Constructor
   */
  public ProxyDataUploadRequestChannelHandlerV1(Channel proxyChannel)
  {
    this.proxyChannel = proxyChannel;
  }

  /**
   * Handles a channel being closed
   */
  public void channelInactive(ChannelHandlerContext ctx) throws Exception
  {
    Channel channel = ctx.channel();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    // The session is removed before the peer is closed; the isActive check skips a proxy channel
    // already closed.
    AgentSessionManager.getInstance().removeSession(channel);
    
    // Close the matching proxy channel
    if (proxyChannel.isActive()) 
    	proxyChannel.close();
  }
  
  /**
   * Forwards request messages to the proxy channel
   */
  protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage message) throws Exception
  {
    // Only requests are forwarded; anything else is logged and dropped.
    Channel channel = ctx.channel();
    if (LOGGER.isDebugEnabled())
      LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), message);
    
    // Process the request message
    if (message instanceof AbstractRequestMessage)
      proxyChannel.writeAndFlush(message);
    else
    {
      // Log the error
      String errorMessage = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"), message.getType());
      LOGGER.error(errorMessage);
    }
  }
  
  /**
   * An exception was thrown, log it and close the channel.
   */
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
  {
    Channel channel = ctx.channel();
    LOGGER.error("Exception Caught: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), cause);
    // Closing fires channelInactive, which closes the proxy channel.
    ctx.channel().close();
  }
}

package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        ProxyDataDownloadReplyChannelHandlerV1
 * Description:  Extends SimpleChannelInboundHandler to forward reply messages to the proxy channel
 */

public class ProxyDataDownloadReplyChannelHandlerV1 extends SimpleChannelInboundHandler<AbstractMessage>
{
  // Local Data
  private static Logger LOGGER = LoggerFactory.getLogger(ProxyDataDownloadReplyChannelHandlerV1.class);

  /**
   * This is the channel that replies read here are forwarded to; closing either side closes the
   * other.
   */
  private Channel proxyChannel = null;
  
  /**
   * Constructor
   */
  public ProxyDataDownloadReplyChannelHandlerV1(Channel proxyChannel)
  {
    this.proxyChannel = proxyChannel;
  }   
  
  /**
   * Handles a channel being closed
   */
  public void channelInactive(ChannelHandlerContext ctx) throws Exception
  {
    // A close on this data side removes its session and then closes the proxy channel, so a
    // download never leaves one side open.
    Channel channel = ctx.channel();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    AgentSessionManager.getInstance().removeSession(channel);
    
    // Close the matching proxy channel
    if (proxyChannel.isActive())
    	proxyChannel.close();
  }
  
  /**
   * Forwards reply messages to the proxy channel
   */
  public void channelRead0(ChannelHandlerContext ctx, AbstractMessage message) throws Exception
  {
    Channel channel = ctx.channel();
    if (LOGGER.isDebugEnabled())
      LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), message);
    
    // Process the reply message
    if (message instanceof AbstractReplyMessage)
      proxyChannel.writeAndFlush(message);
    else
    {
      // Log the error
      String errorMessage = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"), message.getType());
      // A message that is not a reply is logged and dropped rather than forwarded, and the channel
      // stays open.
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
    // Closing fires channelInactive, which also closes the proxy channel.
    ctx.channel().close();
  }
}

package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.ga.agent.server.AgentSessionManager;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        ProxyPassThruHandler
 * Description:  Extends ChannelInboundHandlerAdapter to close the matching data channel when this channel closes or fails
 */

public class ProxyPassThruHandler extends ChannelInboundHandlerAdapter
{
  // Local Data
  private static Logger LOGGER = LoggerFactory.getLogger(ProxyPassThruHandler.class);
  /**
   * No read handler is overridden, so data passes on down the pipeline; this class only ties the
   * lifetimes of the two channels together.
   */
  private Channel dataChannel = null;
  
  /**
   * Constructor
   */
  public ProxyPassThruHandler(Channel dataChannel)
  {
    this.dataChannel = dataChannel;
  }
  
  /**
   * Channel closed ...
   * Closes the matching data channel
   */
  public void channelInactive(ChannelHandlerContext ctx) throws Exception
  {
    Channel channel = ctx.channel();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    AgentSessionManager.getInstance().removeSession(channel);
    
    // Close the matching data channel
    if (dataChannel.isOpen())
      dataChannel.close();
  }

  /**
   * An exception was thrown, log it and close both channels.
   */
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
  {
    Channel channel = ctx.channel();
    LOGGER.error("Exception Caught: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), cause);
    // Both channels are closed directly on error rather than through channelInactive; a second
    // close on a closed channel has no further effect.
    dataChannel.close();
    channel.close();
  }
}

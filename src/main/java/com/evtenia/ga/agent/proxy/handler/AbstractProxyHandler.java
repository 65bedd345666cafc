/*
 * Base Netty inbound handler for proxy channels: it logs channel lifecycle events, drops the
 * channel's session when the channel closes, and routes each decoded message by type. Request
 * messages go to the subclass's handleRequest. Anything else is treated as a reply and passed to
 * handleReply, which by default stores synchronous replies in the shared vault by message ID and
 * only logs asynchronous ones. Exceptions are logged and close the channel, after which Netty's
 * channelInactive callback removes the session.
 */
package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.util.SynchronousMessageVault;
import com.evtenia.ga.agent.server.AgentSessionManager;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        AbstractProxyHandler
 * Description:  Extends SimpleChannelInboundHandler to dispatch agent protocol messages (request and reply)
 */

public abstract class AbstractProxyHandler extends SimpleChannelInboundHandler<AbstractMessage>
{
  // Local Data
  private static Logger LOGGER = LoggerFactory.getLogger(AbstractProxyHandler.class);
  
  /**
   * Logs a channel becoming active
   */
  public void channelActive(ChannelHandlerContext ctx) throws Exception
  {
    if (LOGGER.isTraceEnabled())
    {
      Channel channel = ctx.channel();
      LOGGER.trace("Channel Active: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    }
  }
  
  /**
   * Handles a channel being closed, removing its session
   */
  public void channelInactive(ChannelHandlerContext ctx) throws Exception
  {
    Channel channel = ctx.channel();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
    AgentSessionManager.getInstance().removeSession(channel);
  }
  
  /**
   * Dispatches a message to the request or reply handler
   */
  public void channelRead0(ChannelHandlerContext ctx, AbstractMessage message) throws Exception
  {
    Channel channel = ctx.channel();
    if (LOGGER.isDebugEnabled())
      LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), message);
    
    // Any message that is not a request is cast to AbstractReplyMessage, so another message type
    // would throw ClassCastException here and end up in exceptionCaught, closing the channel.
    if (message instanceof AbstractRequestMessage)
      handleRequest(ctx, (AbstractRequestMessage)message);
    else
      handleReply(ctx, (AbstractReplyMessage)message);
  }
  
  /**
   * Package-private, so only handlers in this package can implement it. Each subclass decides how
   * its request types are served.
   */
  abstract void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage requestMessage) throws Exception;

  /**
   * Processes a reply
   */
  public void handleReply(ChannelHandlerContext ctx, AbstractReplyMessage replyMessage) throws Exception
  {
    if (replyMessage.isSynchronous())
      processSynchronousReply(replyMessage);
    else
      LOGGER.info("Received reply: " + replyMessage);
  }
  
  /**
   * Processes a synchronous reply message
   * @param replyMessage
   */
  protected void processSynchronousReply(AbstractReplyMessage replyMessage) 
  {
    // Files the reply in the process-wide vault under the reply's message ID, where it can be
    // looked up by that ID.
    SynchronousMessageVault.getInstance().put(replyMessage.getId(), replyMessage);
  }
  
  /**
   * An exception was thrown, log it and close the channel.
   */
  public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
  {
    Channel channel = ctx.channel();
    LOGGER.error("Exception Caught: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), cause);
    // Closing fires channelInactive, which removes this channel's session, so no separate cleanup
    // is done here.
    channel.close();
  }
}

package com.evtenia.ga.agent.proxy.handler;

import com.evtenia.agent.common.messages.AbstractRequestMessage;

import io.netty.channel.ChannelHandlerContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Title:        ProxyPipelineSetupHandler
 * Description:  Extends AbstractProxyHandler to process replies; requests are unexpected and logged
 */

public class ProxyPipelineSetupHandler extends AbstractProxyHandler
{
  /**
   * Replies use the inherited handleReply, which releases synchronous callers and logs the rest.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(ProxyPipelineSetupHandler.class);
  
  /**
   * Handles a channel request
   */
  public void handleRequest(ChannelHandlerContext ctx, AbstractRequestMessage requestMessage) throws Exception
  {
    // Requests are logged and dropped here, and the channel stays open.
    LOGGER.error("Unexpected Request Received in proxy pipeline setup handler: " + requestMessage);
  }
}

/*
 * Relays raw bytes read on one channel to a paired data channel and ties their lifetimes together.
 * When this channel goes inactive, the paired channel is closed and the sessions of both channels
 * are removed from AgentSessionManager. On an exception, the linked transfer request, if any, is
 * removed from AgentTransferManager and this channel is closed.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerProxyWriteHandler extends ChannelInboundHandlerAdapter {
	private static Logger LOGGER = LoggerFactory.getLogger(ServerProxyWriteHandler.class);
	
	private Channel dataChannel = null;
	/**
	 * This field may be null, in which case exceptionCaught skips the transfer cleanup.
	 */
	private Integer transferRequestId = null;
	
	public ServerProxyWriteHandler(Channel c, Integer transferRequestId) {
		this.dataChannel = c;
		this.transferRequestId = transferRequestId;
	}
	
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Channel c = ctx.channel();
		if(LOGGER.isTraceEnabled()) {
			LOGGER.trace("Channel Inactive: {} {} {} {}",getClass().getName(),c.id(),c.remoteAddress(),c.localAddress());
		}
		AgentSessionManager.getInstance().removeSession(c);	
		// The paired channel is closed only while it is still active, but its session is removed
		// either way.
		if(dataChannel.isActive())
			dataChannel.close();
		AgentSessionManager.getInstance().removeSession(dataChannel);
    } 
    
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
		Channel c = ctx.channel();
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Read: {} {} {} {} {}",new Object[] {getClass().getName(),c.id(),c.remoteAddress(),c.localAddress(),msg});
		}
		ByteBuf in = (ByteBuf) msg;
		// The buffer is forwarded as it is; Netty's writeAndFlush releases it after writing. Once
		// the paired channel is gone, the IOException thrown below goes to exceptionCaught, which
		// closes this channel.
		if(dataChannel.isActive())
			dataChannel.writeAndFlush(in);
		else {
			throw new IOException(AgentMessages.getSystemString("error.agentDownloadSeveredAutoResumeNotSupported"));
		}
    } 
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable caught)
            throws Exception {		
		Channel c = ctx.channel();
		LOGGER.error("Exception Caught: {} {} {} {}",new Object[] {getClass().getName(),c.id(),c.remoteAddress(),c.localAddress()},caught);
		if(transferRequestId != null)
			AgentTransferManager.getInstance().remove(transferRequestId);
		c.close();
    }
}

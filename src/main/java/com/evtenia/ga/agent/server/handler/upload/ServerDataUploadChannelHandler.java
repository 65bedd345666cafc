/*
 * Relays inbound bytes from this channel to a paired proxy channel with back-pressure. Each read
 * turns auto-read off until the proxy write finishes, then turns it back on, or closes this
 * channel if the write failed. When this channel goes inactive, its session is removed and the
 * proxy is closed if still open. setProxyChannel must run before the first read or inactive event,
 * since both use the field without a null check.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.ga.agent.server.AgentSessionManager;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataUploadChannelHandler extends ChannelInboundHandlerAdapter {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataUploadChannelHandler.class); 
	
	/**
	 * Null until setProxyChannel is called.
	 */
	private Channel proxyChannel = null;
	
	public void setProxyChannel(Channel proxyChannel) {
		this.proxyChannel = proxyChannel;
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
		}
		AgentSessionManager.getInstance().removeSession(channel);		
		// Only an open proxy is closed, so a proxy that is already closed is left alone.
		if (proxyChannel.isOpen()) {
			proxyChannel.close();
		}
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), msg);
		}
		// The cast assumes earlier pipeline handlers deliver ByteBuf; any other message type
		// throws ClassCastException here, which Netty routes to exceptionCaught.
		ByteBuf byteBuf = (ByteBuf)msg;
		// Reading pauses until the write completes, so reads stay in step with the proxy side
		// without blocking the event loop; the buffer's release is left to the write.
		channel.config().setAutoRead(false);
		proxyChannel.writeAndFlush(byteBuf).addListener((ChannelFutureListener) f -> {
			if (f.isSuccess())
				channel.config().setAutoRead(true);
			else
				channel.close();
		});
	}	
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		Channel channel = ctx.channel();
		LOGGER.error("Exception Caught: {} {} {} {}", new Object[]{this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress()}, cause);
		// Closing this channel leads Netty to fire channelInactive, which removes the session and
		// closes the proxy channel as well.
		channel.close();
	}
	
}

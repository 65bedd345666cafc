/*
 * Writes raw upload bytes straight into an agent output stream and counts them against the
 * expected file size. When the channel goes inactive, a count that differs from the size marks the
 * stream with an external IOException before the stream is closed. A reader-idle timeout is thrown
 * as an exception, so it reaches exceptionCaught, which also marks the stream and closes the
 * channel; channelInactive then closes the stream and removes the session.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.filesystem.AgentChannelOutputStream;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataUploadStreamHandlerV1 extends SimpleChannelInboundHandler<ByteBuf> {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataUploadStreamHandlerV1.class); 

	protected AgentChannelOutputStream outputStream = null;
	protected long fileSize = -1L;
	/**
	 * Running total of bytes written, checked against fileSize once the channel closes. For
	 * example, fileSize 1000 with chunks of 400 and 400 leaves 800, so the stream is marked with
	 * an error.
	 */
	protected long bytesReceived = 0L;
	
	public ServerDataUploadStreamHandlerV1(AgentChannelOutputStream outputStream, long fileSize) {
		this.outputStream = outputStream;
		this.fileSize = fileSize;
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
		}
		if (bytesReceived != fileSize) {
			/**
			 * Handling Error on Upload.
			 */
			outputStream.setExternalException(new IOException(AgentMessages.getSystemString("error.agentUploadSeveredAutoResumeNotSupported")));
		}
		// The stream is closed on every inactive path, and always after any error has been set, so
		// the error is in place when the stream closes.
		outputStream.close();
		AgentSessionManager.getInstance().removeSession(channel);		
	}
	
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
		if (evt instanceof IdleStateEvent) {
			IdleStateEvent e = (IdleStateEvent) evt;
			Channel channel = ctx.channel();
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Channel Idle: {} {} {} {}", channel.id(), channel.remoteAddress(), channel.localAddress(), e.state());
			}
			if (e.state() == IdleState.READER_IDLE) {
				/*
				 *  Handling Error on Upload.
				 */
				throw new IOException(AgentMessages.getSystemString("error.agentUploadSeveredAutoResumeNotSupported"));
			}
		} else {
			// Events other than idle events are passed down the pipeline unchanged.
			super.userEventTriggered(ctx, evt);
		}
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), msg);
		}
		// The byte count is taken before the reader index is reset. getBytes copies from absolute
		// index 0 without moving the reader index. SimpleChannelInboundHandler releases msg after
		// this method returns, so the bytes must be copied out here.
		int bytesReceivedPacket = msg.readableBytes();
		msg.resetReaderIndex();						
		bytesReceived += bytesReceivedPacket;
		msg.getBytes(0, outputStream, bytesReceivedPacket);
	}
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		Channel channel = ctx.channel();
		LOGGER.error("Exception Caught: {} {} {} {}", new Object[]{this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress()}, cause);
		/**
		 * Handling Error on Upload.
		 */
		outputStream.setExternalException(new IOException(AgentMessages.getSystemString("error.agentUploadSeveredAutoResumeNotSupported"), cause));
		// Closing fires channelInactive, which closes the output stream and removes the session.
		channel.close();
	}
	
}

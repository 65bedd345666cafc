/*
 * Handles decoded upload messages on the event-loop thread. Each data chunk goes to the upload
 * transfer manager, and each data and completion message gets a status reply. A reader-idle
 * timeout and an IOException from the manager become exceptions that reach exceptionCaught, which
 * gives the cause to the manager and closes the channel. channelInactive then removes the session
 * and tells the manager the channel closed.
 */
package com.evtenia.ga.agent.server.handler.upload;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.DataTransferCompleteRequest;
import com.evtenia.agent.common.messages.DataTransferRequest;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.transfer.UploadTransferManager;
import com.evtenia.ga.core.agent.AgentMessages;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataUploadStreamHandlerV2 extends SimpleChannelInboundHandler<AbstractMessage> { 
	
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataUploadStreamHandlerV2.class); 
	
	private UploadTransferManager uploadTransferManager = null;
	
    public ServerDataUploadStreamHandlerV2(UploadTransferManager uploadTransferManager) {
		this.uploadTransferManager = uploadTransferManager;
		// The manager's state is reset before any message reaches this handler, so each new
		// handler starts its transfer from a fresh state.
		this.uploadTransferManager.resetState();		
    }
    
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Inactive: {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress());
		}
		AgentSessionManager.getInstance().removeSession(channel);		
		// In the error path this call comes after the manager's exceptionCaught, since closing the
		// channel there is what fires channelInactive.
		this.uploadTransferManager.channelClosed();			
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
				throw new IOException(AgentMessages.getSystemString("error.agentUploadIdle"));
			}
		} else {
			super.userEventTriggered(ctx, evt);
		}
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, AbstractMessage msg) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Channel Read: {} {} {} {} {}", this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress(), msg);
		}
		if (msg instanceof DataTransferRequest) {
			DataTransferRequest request = (DataTransferRequest)msg;
			byte[] data = request.getData();
			BasicReply reply = null;
			// The finally block writes the reply on both paths: status 0 with empty text on
			// success, or status -45 with the exception message on failure.
			try {
				this.uploadTransferManager.bytesReceived(data);		
				reply = new BasicReply(request, (byte) 0, "");
			} catch (IOException e) {
				reply = new BasicReply(request, (byte) -45, e.getMessage());	
				// The rethrow comes after the finally block has written the failure reply, so the
				// sender gets the -45 reply, then exceptionCaught runs and closes the channel.
				throw e;
			} finally {
				channel.writeAndFlush(reply);
			}					
		} else if (msg instanceof DataTransferCompleteRequest) {
			DataTransferCompleteRequest request = (DataTransferCompleteRequest)msg;
			// The manager completes before the reply is written. If transferComplete throws, no
			// reply is sent and exceptionCaught handles the error.
			this.uploadTransferManager.transferComplete();
			channel.writeAndFlush(new BasicReply(request, (byte) 0, ""));
		} else {
			// Any other message type is logged and dropped with no reply, and the channel stays
			// open.
			String error = MessageFormat.format(AgentMessages.getSystemString("error.unexpectedMessage"), msg.getType());
			LOGGER.error(error);
		}
	}	
	
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		Channel channel = ctx.channel();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.error("Exception Caught: {} {} {} {}", new Object[]{this.getClass().getName(), channel.id(), channel.remoteAddress(), channel.localAddress()}, cause);
		}
		// The manager hears of the error before the channel closes; the close then leads to
		// channelInactive and channelClosed, in that order.
		this.uploadTransferManager.exceptionCaught(cause);
		channel.close();
	}
	
}

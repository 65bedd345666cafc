/*
 * Behaves like ServerDataHandlerV3, except for upload replies, which install
 * ServerDataUploadStreamHandlerV3 and pass it the transfer request id as well as the upload
 * manager; every other transfer kind keeps the inherited handling.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.StartUploadRequest;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadStreamHandlerV3;
import com.evtenia.ga.agent.transfer.UploadTransferRequest;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataHandlerV4 extends ServerDataHandlerV3 {
	private static Logger LOGGER = LoggerFactory
			.getLogger(ServerDataHandlerV4.class);

	public ServerDataHandlerV4(Byte version, ChannelGroup cg) {
		super(version, cg);
	}
	
	protected void handleTransferRequest(ChannelHandlerContext ctx,
			AbstractReplyMessage reply, UploadTransferRequest atr) {
		// The order is the same as in V3: install the stream handler, process the reply, then ask
		// the peer to start uploading.
		ServerDataUploadStreamHandlerV3 sduh = new ServerDataUploadStreamHandlerV3(atr.getUploadTransferManager(),atr.getId());
		ctx.channel().pipeline().replace("receiver", "receiver", sduh);
		processSynchronousReply(reply);
		ctx.channel().writeAndFlush(new StartUploadRequest());
	}

}

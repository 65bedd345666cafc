/*
 * Connects a reply on a data connection to the pending transfer request it answers, then re-wires
 * the channel for that kind of transfer. The two-argument handleTransferRequest looks the request
 * up in AgentTransferManager by the reply's id and dispatches on its concrete type to a typed
 * overload. Each overload replaces the pipeline stage named "receiver" before it calls
 * processSynchronousReply, so the new stage is in place for data that follows the reply. Downloads
 * also start a downloader thread on the channel, and uploads send a StartUploadRequest to the
 * peer.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.StartUploadRequest;
import com.evtenia.ga.agent.proxy.handler.ProxyDataDownloadReplyChannelHandlerV1;
import com.evtenia.ga.agent.proxy.handler.ProxyDataUploadRequestChannelHandlerV1;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadStreamHandlerV2;
import com.evtenia.ga.agent.transfer.AbstractTransferRequest;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.agent.transfer.DownloadTransferRequest;
import com.evtenia.ga.agent.transfer.DownloadUpgradeRequest;
import com.evtenia.ga.agent.transfer.ProxyDownloadTransferRequest;
import com.evtenia.ga.agent.transfer.ProxyUploadTransferRequest;
import com.evtenia.ga.agent.transfer.ServerDownloaderV3;
import com.evtenia.ga.agent.transfer.UploadTransferRequest;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataHandlerV3 extends ServerDataHandlerV1 {
	private static Logger LOGGER = LoggerFactory
			.getLogger(ServerDataHandlerV3.class);

	public ServerDataHandlerV3(Byte version, ChannelGroup cg) {
		super(version, cg);
	}

	protected void handleTransferRequest(ChannelHandlerContext ctx,
			AbstractReplyMessage reply) {
		// The lookup is keyed by the reply's id; a null result means no pending request matches,
		// and the reply is rejected with an IllegalArgumentException.
		AbstractTransferRequest atr = AgentTransferManager.getInstance().get(
				reply.getId(), true);
		if (atr == null) {
			throw new IllegalArgumentException(
					"No pending transfer requests for message: " + reply);
		} else if (atr instanceof DownloadTransferRequest) {
			handleTransferRequest(ctx, reply,
					(DownloadTransferRequest) atr);
		} else if (atr instanceof UploadTransferRequest) {
			handleTransferRequest(ctx, reply, (UploadTransferRequest) atr);
		} else if (atr instanceof ProxyDownloadTransferRequest) {
			handleTransferRequest(ctx, reply,
					(ProxyDownloadTransferRequest) atr);
		} else if (atr instanceof ProxyUploadTransferRequest) {
			handleTransferRequest(ctx, reply,
					(ProxyUploadTransferRequest) atr);
		} else if (atr instanceof DownloadUpgradeRequest) {
			handleTransferRequest(ctx, reply,
					(DownloadUpgradeRequest) atr);
		}
	}

	protected void handleTransferRequest(ChannelHandlerContext ctx,
			AbstractReplyMessage reply, DownloadTransferRequest atr) {
		// The downloader and the new receiver stage share the request's download manager; the
		// downloader only starts once the stage swap and reply processing are done.
		ServerDownloaderV3 ds = new ServerDownloaderV3(ctx.channel(), atr.getDownloadTransferManager());
		ctx.channel().pipeline().replace("receiver", "receiver",
				new ServerDataDownloadStreamHandlerV2(
						atr.getDownloadTransferManager()));
		processSynchronousReply(reply);
		// The downloader runs on its own thread from threadFactory, so this call returns to the
		// event loop at once.
		threadFactory.newThread(ds).start();
	}
	
	protected void handleTransferRequest(ChannelHandlerContext ctx,
			AbstractReplyMessage reply, UploadTransferRequest atr) {
		ServerDataUploadStreamHandlerV2 sduh = new ServerDataUploadStreamHandlerV2(atr.getUploadTransferManager());
		// The swap comes before StartUploadRequest is written, so the upload stream handler is
		// already in place when upload data starts to arrive.
		ctx.channel().pipeline().replace("receiver", "receiver", sduh);
		processSynchronousReply(reply);
		ctx.channel().writeAndFlush(new StartUploadRequest());
	}
	
	protected void handleTransferRequest(ChannelHandlerContext ctx,
			AbstractReplyMessage reply, ProxyDownloadTransferRequest atr) {
		// Data arriving on this channel is handed to a proxy reply handler bound to the request's
		// channel, and this channel is then recorded on the request as its data channel.
		ctx.channel().pipeline().replace("receiver", "receiver", new ProxyDataDownloadReplyChannelHandlerV1(atr.getChannel()));
		atr.setDataChannel(ctx.channel());
		processSynchronousReply(reply);		
	}
	
	protected void handleTransferRequest(ChannelHandlerContext ctx,
			AbstractReplyMessage reply, ProxyUploadTransferRequest atr) {
		// The data channel is recorded before the swap here, the reverse of the proxy download
		// case; in both cases it happens before the reply is processed.
		atr.setDataChannel(ctx.channel());
		ctx.channel().pipeline().replace("receiver", "receiver", new ProxyDataUploadRequestChannelHandlerV1(atr.getProxyChannel()));
		processSynchronousReply(reply);		
	}

}

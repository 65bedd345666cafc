/*
 * Data handler that changes how downloads run and when transfers leave the AgentTransferManager. A
 * download installs ServerDataDownloadStreamHandlerV1 as the receiver, so channel failures and
 * write stalls are recorded on the input stream, and then runs ServerDownloaderV2 without a
 * synchronizer. Uploads, proxy transfers and upgrades reuse the inherited handling.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.ga.agent.transfer.AbstractTransferRequest;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.agent.transfer.DownloadTransferRequest;
import com.evtenia.ga.agent.transfer.DownloadUpgradeRequest;
import com.evtenia.ga.agent.transfer.ProxyDownloadTransferRequest;
import com.evtenia.ga.agent.transfer.ProxyUploadTransferRequest;
import com.evtenia.ga.agent.transfer.ServerDownloaderV2;
import com.evtenia.ga.agent.transfer.UploadTransferRequest;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataHandlerV2 extends ServerDataHandlerV1
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataHandlerV2.class);
	
	public ServerDataHandlerV2(Byte pipelineVersion,ChannelGroup group)
	{
		super(pipelineVersion,group);
	}
	
	@Override
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message)
	{
		// Fetched with false; only upload, proxy upload and upgrade entries are then removed here,
		// so download and proxy download entries stay in the manager.
		AbstractTransferRequest request = AgentTransferManager.getInstance().get(message.getId(),false);
	
		if(request instanceof DownloadTransferRequest)
			this.handleTransferRequest(context, message, (DownloadTransferRequest)request);
		else if(request instanceof UploadTransferRequest)
		{	
			this.handleTransferRequest(context,message,(UploadTransferRequest)request);
			AgentTransferManager.getInstance().remove(message.getId());
		}	
		else if(request instanceof ProxyDownloadTransferRequest)
			this.handleTransferRequest(context, message, (ProxyDownloadTransferRequest)request);
		else if(request instanceof ProxyUploadTransferRequest)
		{
			this.handleTransferRequest(context, message, (ProxyUploadTransferRequest)request);
			AgentTransferManager.getInstance().remove(message.getId());
		}	
		else if(request instanceof DownloadUpgradeRequest)
		{	
			this.handleTransferRequest(context,message,(DownloadUpgradeRequest)request);
			AgentTransferManager.getInstance().remove(message.getId());
		}	
	}
		
	@Override
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message,DownloadTransferRequest request)
	{			
		context.channel().pipeline().remove("encoder");
		// Unlike the inherited version, a receiver stays on the channel, so exceptionCaught and
		// the write-idle check can report a broken download on the same stream the downloader is
		// given.
		context.channel().pipeline().replace("receiver",
				                             "receiver",
				                             new ServerDataDownloadStreamHandlerV1(request.getInputStream()));		
		this.processSynchronousReply(message);	
		
		ServerDownloaderV2 downloader = new ServerDownloaderV2(context.channel(),request.getInputStream());
		threadFactory.newThread(downloader).start();
	}				
}

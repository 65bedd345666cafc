/*
 * Data-channel handler: it answers keep-alive requests and uses a successful reply's id to look up
 * a transfer registered in the AgentTransferManager. Each transfer kind reshapes the channel
 * pipeline, by dropping the encoder or decoder and swapping the handler named receiver, and only
 * then puts the reply in the synchronous vault. Downloads and upgrades continue on new threads
 * from a shared thread factory, while uploads begin by sending a StartUploadRequest. An
 * unsuccessful reply never starts a transfer.
 */
package com.evtenia.ga.agent.server.handler;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.KeepAliveRequest;
import com.evtenia.agent.common.messages.StartUploadRequest;
import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.ga.agent.proxy.handler.ProxyPassThruHandler;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadChannelHandler;
import com.evtenia.ga.agent.server.handler.upload.ServerDataUploadStreamHandlerV1;
import com.evtenia.ga.agent.transfer.AbstractTransferRequest;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.agent.transfer.DownloadTransferRequest;
import com.evtenia.ga.agent.transfer.DownloadUpgradeRequest;
import com.evtenia.ga.agent.transfer.ProxyDownloadTransferRequest;
import com.evtenia.ga.agent.transfer.ProxyUploadTransferRequest;
import com.evtenia.ga.agent.transfer.ServerDownloader;
import com.evtenia.ga.agent.transfer.ServerUpgradeDownloader;
import com.evtenia.ga.agent.transfer.UploadTransferRequest;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.group.ChannelGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerDataHandlerV1 extends AbstractServerHandler
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServerDataHandlerV1.class);
	/**
	 * Built once when the class loads and shared by every instance here and in
	 * ServerDataHandlerV2; each download or upgrade gets its own thread from it.
	 */
	protected static CustomThreadFactory threadFactory = null;
	
	static
	{
		threadFactory = new CustomThreadFactory("Agent Download",true);
	}
	
	public ServerDataHandlerV1(Byte pipelineVersion,ChannelGroup group)
	{
		super(pipelineVersion,group);
	}
	
	@Override
	public void handleRequest(ChannelHandlerContext context, AbstractRequestMessage message) throws Exception 
	{
		if(message instanceof KeepAliveRequest)
    	{
    		// Answers the keep-alive on this same channel with status byte 0 and the text Alive!.
    		BasicReply reply = new BasicReply(message,(byte)0,"Alive!");
    		context.channel().writeAndFlush(reply);
    	}
    	else
    		LOGGER.error("Unexpected Request Received in data handler: " + message);
	}

	@Override
	public void handleReply(ChannelHandlerContext context, AbstractReplyMessage message) throws Exception 
	{
		// An unsuccessful synchronous reply still goes to the vault under its id; an unsuccessful
		// asynchronous one is only logged.
		if(!message.isSuccessful())
		{
			if(!message.isSynchronous())
				LOGGER.error("Received reply: " + message);
			else
				this.processSynchronousReply(message);
		}
		else
			this.handleTransferRequest(context,message);					
	}	
	
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message)
	{
		// Looks the transfer up by the reply's id with the flag set to true, whereas
		// ServerDataHandlerV2 passes false and removes some entries itself. A null or unlisted
		// kind matches no branch and the reply is dropped.
		AbstractTransferRequest request = AgentTransferManager.getInstance().get(message.getId(),true);
	
		if(request instanceof DownloadTransferRequest)
			this.handleTransferRequest(context, message, (DownloadTransferRequest)request);
		else if(request instanceof UploadTransferRequest)
			this.handleTransferRequest(context,message,(UploadTransferRequest)request);
		else if(request instanceof ProxyDownloadTransferRequest)
			this.handleTransferRequest(context, message, (ProxyDownloadTransferRequest)request);
		else if(request instanceof ProxyUploadTransferRequest)
			this.handleTransferRequest(context, message, (ProxyUploadTransferRequest)request);
		else if(request instanceof DownloadUpgradeRequest)
			this.handleTransferRequest(context,message,(DownloadUpgradeRequest)request);	
	}
		
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message,DownloadTransferRequest request)
	{			
		// The encoder is removed before the reply is stored, so whatever reads that id finds the
		// channel already changed; the downloader then writes on its own thread, using the
		// request's synchronizer.
		context.channel().pipeline().remove("encoder");
		this.processSynchronousReply(message);
		
		ServerDownloader downloader = new ServerDownloader(context.channel(),request.getInputStream(),request.getSynchronizer());
		threadFactory.newThread(downloader).start();			
	}
	
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message,UploadTransferRequest request)
	{
		ServerDataUploadStreamHandlerV1 uploadHandler = new ServerDataUploadStreamHandlerV1(request.getOutputStream(),request.getFileSize());
		
		// With the decoder gone and the receiver replaced, later inbound data goes to the upload
		// stream handler, which is given the request's output stream and file size.
		context.channel().pipeline().remove("decoder");		
		context.channel().pipeline().replace("receiver","receiver",uploadHandler);
		
		this.processSynchronousReply(message);
		// Sent only after the pipeline switch and the vault entry; the encoder is still in place
		// for it.
		context.channel().writeAndFlush(new StartUploadRequest());
	}
	
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message,ProxyUploadTransferRequest request)
	{
		ServerDataUploadChannelHandler handler = new ServerDataUploadChannelHandler();
		handler.setProxyChannel(request.getProxyChannel());
		// With auto-read off, Netty stops reading this channel on its own until read() is called
		// or auto-read is turned back on. The proxy channel's receiver becomes a pass-through to
		// this data channel, and this channel's receiver is given the proxy channel.
		context.channel().config().setAutoRead(false);
		request.setDataChannel(context.channel());
		
		context.channel().pipeline().remove("decoder");		
		context.channel().pipeline().replace("receiver","receiver",handler);
		request.getProxyChannel().pipeline().replace("receiver","receiver",new ProxyPassThruHandler(context.channel()));
		
		this.processSynchronousReply(message);
		context.channel().writeAndFlush(new StartUploadRequest());
	}
	
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message,ProxyDownloadTransferRequest request)
	{
		// Both encoder and receiver are removed and the channel is handed to the request; nothing
		// is started from here.
		context.channel().pipeline().remove("encoder");
		context.channel().pipeline().remove("receiver");
		request.setDataChannel(context.channel());
		this.processSynchronousReply(message);
	}
	
	protected void handleTransferRequest(ChannelHandlerContext context,AbstractReplyMessage message,DownloadUpgradeRequest request)
	{
		context.channel().pipeline().remove("encoder");
		this.processSynchronousReply(message);
		// The handler named idleTimer is removed after the reply is stored and before the upgrade
		// downloader thread starts.
		context.channel().pipeline().remove("idleTimer");
		ServerUpgradeDownloader downloader = new ServerUpgradeDownloader(context.channel(),request.getInputStream());
		threadFactory.newThread(downloader).start();			
	}							
}

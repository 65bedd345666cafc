/*
 * Maps an incoming message's type to the worker that should process it. Each worker is handed the
 * channel the message arrived on.
 */
package com.evtenia.ga.agent.worker.proxy;

import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.DownloadCompleteRequest;
import com.evtenia.agent.common.messages.ProxyRequest;
import com.evtenia.agent.common.messages.ProxyServerDownloadTransferRequest;
import com.evtenia.agent.common.messages.ServerDownloadTransferRequestV2;
import com.evtenia.agent.common.messages.ServerUploadTransferRequest;
import com.evtenia.agent.common.messages.ServerUploadTransferRequestV2;
import com.evtenia.ga.agent.worker.control.DownloadCompleteRequestWorkerV1;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;

public class ProxyWorkerFactory
{
	/**
	 * The older and V2 forms of download requests go to the same worker class, and likewise for
	 * upload requests; the constructor picks the fields each form carries. Any other type returns
	 * null, so callers must check the result before running it.
	 */
	public static Runnable getRequestWorker(Channel channel, ChannelGroup channelGroup, AbstractMessage message)  
	{
		switch(message.getType())
		{
			case PROXY_SERVER_DOWNLOAD_TRANSFER_REQUEST: return new ProxyDownloadTransferRequestWorker(channel, (ProxyServerDownloadTransferRequest)message);
			case SERVER_DOWNLOAD_TRANSFER_REQUEST_V2: return new ProxyDownloadTransferRequestWorker(channel, (ServerDownloadTransferRequestV2)message);
			case SERVER_UPLOAD_TRANSFER_REQUEST: return new ProxyUploadTransferRequestWorker(channel, (ServerUploadTransferRequest)message);
			case SERVER_UPLOAD_TRANSFER_REQUEST_V2: return new ProxyUploadTransferRequestWorker(channel, (ServerUploadTransferRequestV2)message);
			case PROXY_REQUEST: return new ProxyRequestWorker(channel, (ProxyRequest)message);
			case DOWNLOAD_COMPLETE_REQUEST: return new DownloadCompleteRequestWorkerV1(channel, (DownloadCompleteRequest)(Object)message);
			default: return null;
		}
	}
}

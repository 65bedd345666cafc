/*
 * Sets up a proxied download by registering the transfer with the transfer manager, which returns
 * a data channel to the agent. It then rewires the requesting channel's pipeline so later incoming
 * bytes go toward that agent channel. Finally it replies with status 0, or with status 1 and the
 * error text if any step throws. Both constructors copy the request fields that run needs, so run
 * reads only this worker's fields.
 */
package com.evtenia.ga.agent.worker.proxy;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.ProxyServerDownloadTransferRequest;
import com.evtenia.agent.common.messages.ServerDownloadTransferRequestV2;
import com.evtenia.agent.common.version.DataPipelineVersion;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.agent.proxy.handler.ProxyDataDownloadRequestChannelHandlerV1;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.handler.ServerProxyWriteHandler;
import com.evtenia.ga.agent.transfer.AgentTransferManager;

import io.netty.channel.Channel;

public class ProxyDownloadTransferRequestWorker extends AbstractProxyRequestWorker
{
	private AbstractRequestMessage orginatingRequest = null;
	private int agentId = 0;
	private String path = null;
	private String filename = null;
	private OutputStreamOptions outputStreamOptions = null;
	/**
	 * Only the proxy-server request constructor sets these. For a V2 request they keep null and 0
	 * when passed to the transfer manager.
	 */
	private byte[] requestingServerControlAddress = null;
	private int requestingServerControlPort = 0;
	
	public ProxyDownloadTransferRequestWorker(Channel channel, ProxyServerDownloadTransferRequest orginatingRequest)
	{
		super(channel);
		
		this.orginatingRequest = orginatingRequest;
		
		this.agentId = orginatingRequest.getAgentId();
		this.path = orginatingRequest.getPath();
		this.filename = orginatingRequest.getFilename();
		this.outputStreamOptions = new OutputStreamOptions();
		this.outputStreamOptions.setAcquireLock(orginatingRequest.isAcquireLock());
		this.outputStreamOptions.setAcquireLockTimeout(orginatingRequest.getAcquireLockTimeout());
		
		this.requestingServerControlAddress = orginatingRequest.getRequestingServerControlAddress();
		this.requestingServerControlPort = orginatingRequest.getRequestingServerControlPort();
	}
	
	public ProxyDownloadTransferRequestWorker(Channel channel, ServerDownloadTransferRequestV2 orginatingRequest)
	{
		super(channel);
		
		this.orginatingRequest = orginatingRequest;
		
		this.agentId = orginatingRequest.getAgentId();
		this.path = orginatingRequest.getPath();
		this.filename = orginatingRequest.getFilename();
		this.outputStreamOptions = new OutputStreamOptions();
		this.outputStreamOptions.setAcquireLock(orginatingRequest.isAcquireLock());
		this.outputStreamOptions.setAcquireLockTimeout(orginatingRequest.getAcquireLockTimeout());
		// V2 requests also carry append mode and a starting offset for the output stream.
		this.outputStreamOptions.setAppend(orginatingRequest.isAppend());
		this.outputStreamOptions.setOffset(orginatingRequest.getOffset());
	}

	@Override
	public void run()
	{
		BasicReply reply = null;
		
		try
		{
			Channel agentDataChannel = AgentTransferManager.getInstance().addDownloadToAgentProxyRequest(this.orginatingRequest.getId(), this.agentId, 
				this.path, this.filename, this.outputStreamOptions, this.channel, this.requestingServerControlAddress, this.requestingServerControlPort);
			
			// The agent's negotiated data pipeline version decides which receiver is installed. A
			// failed lookup of the agent by agentId ends in the catch and a status 1 reply.
			DataPipelineVersion dataPipelineVersion = AgentConnectionManager.getInstance().getConnectedAgent(this.agentId).getProtocolVersion().getDataPipelineVersion();
			
			switch(dataPipelineVersion)
			{
				// Any version other than VERSION_1 and VERSION_2 swaps the receiver for the V1
				// proxy handler and keeps the decoder in place.
				default: this.channel.pipeline().replace("receiver", "receiver", new ProxyDataDownloadRequestChannelHandlerV1(agentDataChannel)); break;
				case VERSION_1:
					case VERSION_2:
						// For VERSION_1 and VERSION_2 the decoder is removed so raw bytes reach
						// the write handler, which is given the agent data channel and the request
						// id.
						ServerProxyWriteHandler dataChannelHandler = new ServerProxyWriteHandler(agentDataChannel, this.orginatingRequest.getId());
						this.channel.pipeline().remove("decoder");
						this.channel.pipeline().replace("receiver", "receiver", dataChannelHandler);
						break;
			}
			
			// The reply goes out only after the pipeline is rewired, so data the requester sends
			// after seeing status 0 meets the new receiver.
			reply = new BasicReply(this.orginatingRequest, (byte)0, "Start sending data");
		}
		catch(Exception e)
		{
			reply = new BasicReply(this.orginatingRequest, (byte)1, e.getMessage());
			LOGGER.error("Error setting processing download transfer request", e);
		}
		
		sendMessage(reply);
	}
}

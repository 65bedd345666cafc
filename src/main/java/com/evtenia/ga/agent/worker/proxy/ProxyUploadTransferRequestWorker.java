/*
 * Sets up a proxied upload from an agent by registering the transfer with the transfer manager to
 * get the agent's data channel. It picks the receiving setup from the agent's data pipeline
 * version and sends a status 0 reply on the requesting channel. On any failure it replies with
 * status 1 and the error text, then closes the requesting channel.
 */
package com.evtenia.ga.agent.worker.proxy;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.ServerUploadTransferRequest;
import com.evtenia.agent.common.messages.ServerUploadTransferRequestV2;
import com.evtenia.agent.common.version.DataPipelineVersion;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.ga.agent.proxy.handler.ProxyDataUploadReplyChannelHandlerV1;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.transfer.AgentTransferManager;

import io.netty.channel.Channel;

public class ProxyUploadTransferRequestWorker extends AbstractProxyRequestWorker
{
	private AbstractRequestMessage orginatingRequest = null;
	private int agentId = 0;
	private String path = null;
	private String filename = null;
	private InputStreamOptions inputStreamOptions = null;
	
	public ProxyUploadTransferRequestWorker(Channel channel, ServerUploadTransferRequest orginatingRequest)
	{
		super(channel);
		
		this.orginatingRequest = orginatingRequest;
		
		this.agentId = orginatingRequest.getAgentId();
		this.path = orginatingRequest.getPath();
		this.filename = orginatingRequest.getFilename();
		this.inputStreamOptions = new InputStreamOptions();
		this.inputStreamOptions.setAcquireLock(orginatingRequest.isAcquireLock());
		this.inputStreamOptions.setAcquireLockTimeout(orginatingRequest.getAcquireLockTimeout());
	}
	
	public ProxyUploadTransferRequestWorker(Channel channel, ServerUploadTransferRequestV2 orginatingRequest)
	{
		super(channel);
		
		this.orginatingRequest = orginatingRequest;
		
		this.agentId = orginatingRequest.getAgentId();
		this.path = orginatingRequest.getPath();
		this.filename = orginatingRequest.getFilename();
		this.inputStreamOptions = new InputStreamOptions();
		this.inputStreamOptions.setAcquireLock(orginatingRequest.isAcquireLock());
		this.inputStreamOptions.setAcquireLockTimeout(orginatingRequest.getAcquireLockTimeout());
		// Only V2 requests carry a starting offset for reading.
		this.inputStreamOptions.setOffset(orginatingRequest.getOffset());
	}
	
	@Override
	public void run()
	{
		Channel agentDataChannel;
		BasicReply reply = null;
		
		try
		{
			agentDataChannel = AgentTransferManager.getInstance().addUploadFromAgentProxyRequest(this.orginatingRequest.getId(), this.agentId, this.path, 
		        this.filename, this.inputStreamOptions, this.channel);
			
			DataPipelineVersion dataPipelineVersion = AgentConnectionManager.getInstance().getConnectedAgent(this.agentId).getProtocolVersion().getDataPipelineVersion();
			
			// The success reply is built before the switch so each branch can send it at the point
			// its setup requires.
			reply = new BasicReply(this.orginatingRequest, (byte)0, "Start receiving data");		

			switch(dataPipelineVersion)
			{
				// Versions other than VERSION_1 and VERSION_2 install the V1 upload reply handler
				// as receiver first, and only then send the reply.
				default: this.channel.pipeline().replace("receiver", "receiver", new ProxyDataUploadReplyChannelHandlerV1(agentDataChannel));
						sendMessage(reply);	
						break;
				case VERSION_1:
					case VERSION_2:
					{
						// The reply is written while the encoder is still in the pipeline. After
						// its removal, objects written to the requesting channel no longer pass
						// through that encoder.
						sendMessage(reply);	
						this.channel.pipeline().remove("encoder");
						// Enabling auto-read and requesting a first read starts data flowing in
						// from the agent data channel.
						agentDataChannel.config().setAutoRead(true);
						agentDataChannel.read();	
						break;
					}
			}
		}
		catch(Exception e )
		{
			reply = new BasicReply(this.orginatingRequest, (byte)1, e.getMessage());
			sendMessage(reply);	
			// The failure reply is queued first, then the requesting channel is closed.
			if(channel != null) this.channel.close();
			LOGGER.error("Error processing server upload transfer request", e);
		}
	}
}

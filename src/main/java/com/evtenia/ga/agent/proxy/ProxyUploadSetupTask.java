/*
 * Sets up a proxied upload to a remote agent over a connected channel, and runs on a worker
 * thread. It negotiates the proxy pipeline and installs the proxy control handler. It then builds
 * an upload request whose form depends on the agent's control pipeline version, registers it with
 * the request listener and sends it. Unlike the download setup, it changes no data pipeline and
 * starts no thread. Failures are stored in the transfer context and close the channel, and in
 * every case the context monitor is notified at the end.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.agent.common.messages.ServerUploadTransferRequest;
import com.evtenia.agent.common.messages.ServerUploadTransferRequestV2;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.ga.agent.proxy.handler.ClientProxyControlHandler;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.agent.transfer.AddAgentTransferRequestListener;
import com.evtenia.ga.agent.transfer.ProxyTransferContext;
import com.evtenia.ga.agent.transfer.UploadTransferManager;
import com.evtenia.ga.agent.transfer.UploadTransferRequest;

import io.netty.channel.Channel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyUploadSetupTask implements Runnable {
	private static Logger LOGGER = LoggerFactory.getLogger(ProxyUploadSetupTask.class);
	
	private ConnectedAgent connectedAgent = null;
	private UploadTransferManager uploadTransferManager = null;
	private ProxyTransferContext proxyTransferContext = null;
	private AddAgentTransferRequestListener requestListener = null;
	private Channel channel = null;
	
	public ProxyUploadSetupTask(ConnectedAgent connectedAgent, 
		UploadTransferManager uploadTransferManager, 
		ProxyTransferContext proxyTransferContext,
		AddAgentTransferRequestListener requestListener,
		Channel channel) {
		this.connectedAgent = connectedAgent;
		this.uploadTransferManager = uploadTransferManager;
		this.proxyTransferContext = proxyTransferContext;
		this.requestListener = requestListener;
		this.channel = channel;
	}

	@Override
	public void run() {
		try {	
			PipelineSetupRequest request = new PipelineSetupRequest(
				(byte) 4, ProductInformation.SUPPORTED_AGENT_PROTOCOL_VERSION.getProxyPipelineVersion().getVersion());
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(channel, request);
			
			if(!reply.isSuccessful())
				throw new AgentIOException(reply.getMessage());
			
			// replace needs an existing handler named receiver; if it is absent, Netty throws and
			// the Throwable branch handles it.
			channel.pipeline().replace("receiver", "receiver", new ClientProxyControlHandler());
			
			AbstractRequestMessage requestMessage = null;
			// Below control pipeline version 5 the request carries only the lock options; from
			// version 5 on, the V2 request adds the input stream offset.
			if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion()<ControlPipelineVersion.VERSION_5.getVersion()) {
				requestMessage = new ServerUploadTransferRequest(
					uploadTransferManager.getAgentId(),
					uploadTransferManager.getPath(), 
					uploadTransferManager.getFilename(),
					uploadTransferManager.getInputStreamOptions().isAcquireLock(),
					uploadTransferManager.getInputStreamOptions().getAcquireLockTimeout());
			} else {
				requestMessage = new ServerUploadTransferRequestV2(
					uploadTransferManager.getAgentId(),
					uploadTransferManager.getPath(), 
					uploadTransferManager.getFilename(),
					uploadTransferManager.getInputStreamOptions().isAcquireLock(),
					uploadTransferManager.getInputStreamOptions().getAcquireLockTimeout(),
					uploadTransferManager.getInputStreamOptions().getOffset());
			}
				
			// Registered under the id of the message about to be sent, before sending, so it is in
			// place when the answer for that id comes back.
			UploadTransferRequest transferRequest = new UploadTransferRequest(requestMessage.getId(),channel, uploadTransferManager);
			requestListener.addTransferRequest(transferRequest);
			
			reply = SynchronousMessenger.sendMessage(channel, requestMessage);
			
			if(!reply.isSuccessful())
				throw new AgentIOException(reply.getMessage());	
		} catch(AgentIOException ex) {
			LOGGER.error("Error setting up proxy pipeline", ex);
			proxyTransferContext.setException(ex);
			if(channel!=null)
				channel.close();
		} catch(Throwable ex) {
			// Any Throwable other than AgentIOException is wrapped, so the context always receives
			// an AgentIOException.
			LOGGER.error("Error setting up proxy pipeline", ex);
			proxyTransferContext.setException(
					new AgentIOException("Error setting up proxied upload request", ex));
			if(channel!=null)
				channel.close();
		} finally {
			// notify wakes at most one thread waiting on the context, and it runs after the
			// exception, if any, has been set.
			synchronized(proxyTransferContext) {
				proxyTransferContext.notify();
			}
		}
	}
}

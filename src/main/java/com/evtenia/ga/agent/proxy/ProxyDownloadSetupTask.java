/*
 * Sets up a proxied download from a remote agent over a channel that is already connected, and
 * runs on a worker thread. run first negotiates the proxy pipeline and swaps in the proxy control
 * handler. It then builds a download request whose form depends on the agent's control pipeline
 * version, registers it with the request listener and sends it. On success it reconfigures the
 * pipeline for the agent's data pipeline version and starts a downloader thread. On failure it
 * records the exception in the shared transfer context and closes the channel; in every case it
 * notifies the context monitor last, so a thread waiting on it can resume.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.agent.common.messages.ProxyServerDownloadTransferRequest;
import com.evtenia.agent.common.messages.ServerDownloadTransferRequestV2;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;
import com.evtenia.agent.common.version.ControlPipelineVersion;
import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.ga.agent.proxy.handler.ClientProxyControlHandler;
import com.evtenia.ga.agent.server.AgentService;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.agent.server.handler.ServerDataDownloadStreamHandlerV1;
import com.evtenia.ga.agent.server.handler.ServerDataDownloadStreamHandlerV2;
import com.evtenia.ga.agent.transfer.AddAgentTransferRequestListener;
import com.evtenia.ga.agent.transfer.DownloadTransferManager;
import com.evtenia.ga.agent.transfer.DownloadTransferRequest;
import com.evtenia.ga.agent.transfer.ProxyTransferContext;
import com.evtenia.ga.agent.transfer.ServerDownloader;
import com.evtenia.ga.agent.transfer.ServerDownloaderV2;
import com.evtenia.ga.agent.transfer.ServerDownloaderV3;
import com.evtenia.ga.core.filesystem.AgentOutputStream;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyDownloadSetupTask implements Runnable {
	private static Logger LOGGER = LoggerFactory.getLogger(ProxyDownloadSetupTask.class);
	
	private ConnectedAgent connectedAgent = null;
	private DownloadTransferManager downloadTransferManager = null;
	private AgentOutputStream outputStream = null;
	private ProxyTransferContext proxyTransferContext = null;
	private AddAgentTransferRequestListener requestListener = null;
	private OutputStreamOptions outputStreamOptions = null;
	private Channel channel = null;
	/**
	 * Shared by every instance; each downloader started by the setup methods below gets its thread
	 * from this factory.
	 */
	private static CustomThreadFactory threadFactory = new CustomThreadFactory("agent-proxy-downloader", true);

	
	public ProxyDownloadSetupTask(ConnectedAgent connectedAgent, 
		DownloadTransferManager outputStreamManager, 
		ProxyTransferContext proxyTransferContext, 
		AgentOutputStream outputStream, 
		AddAgentTransferRequestListener requestListener,
		OutputStreamOptions outputStreamOptions,
		Channel channel) {
		this.connectedAgent = connectedAgent;
		this.downloadTransferManager = outputStreamManager;
		this.outputStream = outputStream;
		this.proxyTransferContext = proxyTransferContext;
		this.requestListener = requestListener;
		this.outputStreamOptions = outputStreamOptions;
		this.channel = channel;
	}
	
	@Override
	public void run() {
		try {
			// The setup request advertises the proxy pipeline version this build supports, and the
			// remote side must reply successfully before any transfer message is sent.
			PipelineSetupRequest request = new PipelineSetupRequest(
					(byte) 4, ProductInformation.SUPPORTED_AGENT_PROTOCOL_VERSION.getProxyPipelineVersion().getVersion());
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(channel, request);
			
			if(!reply.isSuccessful())
				throw new AgentIOException(reply.getMessage());
			
			// From here on, control replies go to the proxy control handler; replace needs a
			// handler named receiver to exist already, otherwise Netty throws and the Throwable
			// branch below records the failure.
			channel.pipeline().replace("receiver", "receiver", new ClientProxyControlHandler());
			
			AbstractRequestMessage requestMessage = null;
			// Agents whose control pipeline version is below 5 get the older request, which
			// carries the first bound address and port of this server's agent service; version 5
			// and above get the V2 request, which carries the offset and append options instead.
			if(connectedAgent.getProtocolVersion().getControlPipelineVersion().getVersion()<ControlPipelineVersion.VERSION_5.getVersion()) {
				// An empty address array makes this index throw, and that ends in the Throwable
				// branch.
				InetSocketAddress address = AgentService.getInstance().getServer().getBoundAddresses()[0];

				requestMessage = new ProxyServerDownloadTransferRequest(connectedAgent.getAgentId(), 
						downloadTransferManager.getPath(), 
						downloadTransferManager.getFilename(),
						outputStreamOptions.isAcquireLock(),
						outputStreamOptions.getAcquireLockTimeout(),
						address.getAddress().getAddress(), address.getPort());
			} else {
				requestMessage = new ServerDownloadTransferRequestV2(connectedAgent.getAgentId(), 
						downloadTransferManager.getPath(), 
						downloadTransferManager.getFilename(),
						outputStreamOptions.isAcquireLock(),
						outputStreamOptions.getAcquireLockTimeout(),
						outputStreamOptions.getOffset(),
						outputStreamOptions.isAppend());
			}
				
			// The transfer request is keyed by the id of the message about to be sent and is
			// registered before sending, so it is already in place when the remote side answers
			// that id.
			DownloadTransferRequest transferRequest = new DownloadTransferRequest(requestMessage.getId(), channel, downloadTransferManager, outputStream);
			requestListener.addTransferRequest(transferRequest);
			
			reply = SynchronousMessenger.sendMessage(channel, requestMessage);
			
			if(!reply.isSuccessful())
				throw new AgentIOException(reply.getMessage());
			
			// Data pipeline versions 1 and 2 take their own setup paths; any other version takes
			// the latest one.
			switch(connectedAgent.getProtocolVersion().getDataPipelineVersion()) {
				case VERSION_1:
					setupForPipelineVersion1(channel, transferRequest);
					break;
				case VERSION_2:
					setupForPipelineVersion2(channel, transferRequest);
					break;
				default:
					setupForPipelineLatest(channel, transferRequest);
					break;
			}
		} catch(AgentIOException ex) {
			// AgentIOExceptions are stored unchanged, while the branch below wraps any other
			// Throwable; both close the channel so a failed setup leaves no open connection.
			LOGGER.error("Error setting up proxy pipeline", ex);
			proxyTransferContext.setException(ex);
			if(channel!=null)
				channel.close();
		} catch(Throwable ex) {
			LOGGER.error("Error setting up proxy pipeline", ex);
			proxyTransferContext.setException(
					new AgentIOException("Error setting up proxied download request", ex));
			if(channel!=null)
				channel.close();
		} finally {
			// Runs on success and failure alike; notify wakes at most one thread waiting on the
			// context, and the exception, if any, has already been set by then.
			synchronized(proxyTransferContext) {
				proxyTransferContext.notify();
			}
		}
	}
	
	/**
	 * Removes the encoder and routes incoming data into the transfer request's input stream
	 * through the V1 stream handler; this downloader also takes the request's synchronizer; the
	 * pipeline is changed before the thread starts.
	 */
	private void setupForPipelineVersion1(Channel channel, DownloadTransferRequest transferRequest) {
		ServerDownloader downloader = new ServerDownloader(
			channel, transferRequest.getInputStream(), transferRequest.getSynchronizer());
		channel.pipeline().remove("encoder");
		channel.pipeline().replace("receiver", "receiver", new ServerDataDownloadStreamHandlerV1(transferRequest.getInputStream()));
	
		threadFactory.newThread(downloader).start();
	}
	
	/**
	 * Makes the same pipeline changes as version 1, but the V2 downloader is built without the
	 * synchronizer.
	 */
	private void setupForPipelineVersion2(Channel channel, DownloadTransferRequest transferRequest) {
		ServerDownloaderV2 downloader = new ServerDownloaderV2(
			channel, transferRequest.getInputStream());
		channel.pipeline().remove("encoder");
		channel.pipeline().replace("receiver", "receiver", new ServerDataDownloadStreamHandlerV1(transferRequest.getInputStream()));
	
		threadFactory.newThread(downloader).start();
	}
	
	/**
	 * Keeps the encoder and gives both the handler and the downloader the download transfer
	 * manager rather than the input stream.
	 */
	private void setupForPipelineLatest(Channel channel, DownloadTransferRequest transferRequest) {
		ServerDownloaderV3 downloader = new ServerDownloaderV3(
			channel, transferRequest.getDownloadTransferManager());
		channel.pipeline().replace("receiver", "receiver", new ServerDataDownloadStreamHandlerV2(transferRequest.getDownloadTransferManager()));
	
		threadFactory.newThread(downloader).start();
	}
}

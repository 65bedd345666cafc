/*
 * Receives the result of a proxy connection attempt made for a download from a remote agent. On
 * success it queues a ProxyDownloadSetupTask on the proxy worker pool, passing the new channel and
 * the transfer objects given to the constructor. On failure, or if queuing throws, it stores an
 * AgentIOException in the shared ProxyTransferContext and wakes one thread waiting on that
 * context's monitor.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.agent.transfer.AddAgentTransferRequestListener;
import com.evtenia.ga.agent.transfer.DownloadTransferManager;
import com.evtenia.ga.agent.transfer.ProxyTransferContext;
import com.evtenia.ga.core.filesystem.AgentOutputStream;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

/**
 * This class is the <code>ProxyDownloadFutureListener</code>
 * This will setup the proxy connection for a download
 * request to a remote <code>Agent</code>
 */
public class ProxyDownloadFutureListener implements ChannelFutureListener
{
	private ConnectedAgent connectedAgent = null;
	private DownloadTransferManager downloadTransferManager = null;
	private AgentOutputStream outputStream = null;
	private ProxyTransferContext proxyTransferContext = null;
	private AddAgentTransferRequestListener requestListener = null;
	private OutputStreamOptions outputStreamOptions = null;

	public ProxyDownloadFutureListener(ConnectedAgent agent,DownloadTransferManager downloadTransferManager,ProxyTransferContext proxyTransferContext,
			AgentOutputStream aos,AddAgentTransferRequestListener requestListener, OutputStreamOptions outputStreamOptions)
	{
		this.connectedAgent = agent;
		this.downloadTransferManager = downloadTransferManager;
		this.outputStream = aos;
		this.proxyTransferContext = proxyTransferContext;
		this.requestListener = requestListener;
		this.outputStreamOptions = outputStreamOptions;
	}
	@Override
	public void operationComplete(ChannelFuture channelFuture) throws Exception 
	{
		try
		{
			// addWorker can throw RejectedExecutionException when every proxy worker is busy; the
			// catch below turns that into a transfer error.
			if(channelFuture.isSuccess())
				AgentProxyService.getInstance().addWorker(new ProxyDownloadSetupTask(this.connectedAgent,this.downloadTransferManager,
					this.proxyTransferContext, this.outputStream,this.requestListener, outputStreamOptions,channelFuture.channel()));
			else
			{
				// notify must be called while holding the context's monitor, and setting the
				// exception inside the same block means the woken thread sees it.
				synchronized(this.proxyTransferContext)
				{
					this.proxyTransferContext.setException(new AgentIOException("Error setting up proxy channel",channelFuture.cause()));
					this.proxyTransferContext.notify();
				}
			}
		}
		catch(Throwable t)
		{
			// Any throwable, including rejection by a full pool, becomes the same error, so a
			// failure here still wakes the waiting side.
			synchronized(this.proxyTransferContext)
			{
				this.proxyTransferContext.setException(new AgentIOException("Error setting up proxy channel",t));
				this.proxyTransferContext.notify();
			}
		}
	}
}

/*
 * Reacts when a proxy channel connect attempt for an upload completes. On success it queues a
 * ProxyUploadSetupTask on the proxy service with the new channel, and that task later notifies the
 * transfer context. On connect failure it stores the cause in the context and notifies the context
 * monitor here.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.agent.transfer.AddAgentTransferRequestListener;
import com.evtenia.ga.agent.transfer.ProxyTransferContext;
import com.evtenia.ga.agent.transfer.UploadTransferManager;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public class ProxyUploadFutureListener implements ChannelFutureListener {
	private ConnectedAgent connectedAgent = null;
	private UploadTransferManager uploadTransferManager = null;
	private ProxyTransferContext proxyTransferContext = null;
	private AddAgentTransferRequestListener requestListener = null;
	
	public ProxyUploadFutureListener(ConnectedAgent connectedAgent, 
		UploadTransferManager uploadTransferManager, 
		ProxyTransferContext proxyTransferContext,
		AddAgentTransferRequestListener requestListener) {
		this.connectedAgent = connectedAgent;
		this.uploadTransferManager = uploadTransferManager;
		this.proxyTransferContext = proxyTransferContext;
		this.requestListener = requestListener;
	}
	
	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		try {
			if(future.isSuccess()) {
				AgentProxyService.getInstance().addWorker(new ProxyUploadSetupTask(
						connectedAgent, uploadTransferManager, proxyTransferContext, requestListener, future.channel()));
			} else {
				synchronized(proxyTransferContext) {
					proxyTransferContext.setException(
						new AgentIOException("Error setting up proxy channel", future.cause()));
					proxyTransferContext.notify();
				}
			}
		} catch(Throwable ex) {
			// Catching Throwable covers failures while queuing the task, so a thread waiting on
			// the context is still woken with an exception rather than left waiting.
			synchronized(proxyTransferContext) {
				proxyTransferContext.setException(
					new AgentIOException("Error setting up proxy channel", ex));
				proxyTransferContext.notify();
			}
		}
	}
}

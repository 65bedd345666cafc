/*
 * Handles an agent's notice that a download finished. run fetches the transfer request registered
 * under the download id from the transfer manager. For a local download it marks the request's
 * synchronizer done and wakes the threads waiting on it. For a proxied download it opens a proxy
 * connection and forwards a completion notice carrying the original request id. Unknown ids are
 * ignored, and failures are only logged.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.messages.DownloadCompleteRequest;
import com.evtenia.commons.Synchronizer;
import com.evtenia.ga.agent.proxy.AgentProxyService;
import com.evtenia.ga.agent.proxy.ProxyRequestContext;
import com.evtenia.ga.agent.proxy.ProxyRequestFutureListener;
import com.evtenia.ga.agent.transfer.AbstractTransferRequest;
import com.evtenia.ga.agent.transfer.AgentTransferManager;
import com.evtenia.ga.agent.transfer.DownloadTransferRequest;
import com.evtenia.ga.agent.transfer.ProxyDownloadTransferRequest;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;

import io.netty.channel.Channel;

public class DownloadCompleteRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Upper bound on the wait for a proxy connection: 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	private final static int DEFAULT_TIMEOUT = 5 * 60 * 1000;
	
	private DownloadCompleteRequest request = null;
	
	public DownloadCompleteRequestWorkerV1(Channel requestChannel, DownloadCompleteRequest request) {
		super(requestChannel);
		this.request = request;
	}

	@Override
	public void run() {		
		try {
			AbstractTransferRequest transferRequest = AgentTransferManager.getInstance().get(this.request.getDownloadRequestId(), true);
			if  (transferRequest != null)  {
				if (transferRequest instanceof DownloadTransferRequest)  {
					DownloadTransferRequest dtr = (DownloadTransferRequest)transferRequest;
					Synchronizer synchronizer = dtr.getSynchronizer();
					if  (synchronizer != null)  {
						// notifyAll may only be called while holding the synchronizer's monitor.
						// Setting done under the same lock lets a waiter that checks the flag
						// after waking see it.
						synchronized(synchronizer){
							synchronizer.setDone(true);
							synchronizer.notifyAll();
						}
					}
				} else if  (transferRequest instanceof ProxyDownloadTransferRequest) {
					ProxyDownloadTransferRequest proxyTransferRequest = (ProxyDownloadTransferRequest)transferRequest;
					int originalDownloadRequestId = proxyTransferRequest.getOriginalDownloadRequestId();
					// The forwarded notice carries the original download id kept by the proxy
					// transfer request, not the id this agent sent.
					DownloadCompleteRequest notifyRequest = new DownloadCompleteRequest(originalDownloadRequestId);
					ProxyRequestContext proxyRequestContext = new ProxyRequestContext();
					// Blocks until the proxy connection is ready or the timeout elapses
					synchronized(proxyRequestContext){
						// The connection is requested while the context's lock is held. A listener
						// that notifies under that lock therefore cannot do so before wait has
						// released it.
						AgentProxyService.getInstance().requestConnection(proxyTransferRequest.getSocketAddress(), 
								new ProxyRequestFutureListener(proxyRequestContext));
						try {
							// wait returns on notification or after the timeout. An exception
							// recorded in the context is rethrown and reaches the outer catch.
							proxyRequestContext.wait(DownloadCompleteRequestWorkerV1.DEFAULT_TIMEOUT);
							if  (proxyRequestContext.getException() != null)
								throw proxyRequestContext.getException();
							else  {
								proxyRequestContext.getProxyChannel().writeAndFlush(notifyRequest);
							}
						} catch (InterruptedException e) {
							throw new AgentIOException("Proxy Request was interrupted");
						} finally  {
							// Whenever a proxy channel was set, it is closed after the single
							// notice is written or the attempt fails.
							if (proxyRequestContext.getProxyChannel() != null)
								proxyRequestContext.getProxyChannel().close();
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error logging upgrade final status", e);
		}
	}
}

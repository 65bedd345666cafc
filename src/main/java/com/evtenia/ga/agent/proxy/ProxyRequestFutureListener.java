/*
 * Reacts when a proxy channel connect attempt completes. On success it queues a
 * ProxyRequestSetupTask on the proxy service for the new channel; otherwise it stores the cause in
 * the request context.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public class ProxyRequestFutureListener implements ChannelFutureListener {
	private ProxyRequestContext proxyRequestContext = null;

	
	public ProxyRequestFutureListener(ProxyRequestContext proxyRequestContext) {
		this.proxyRequestContext = proxyRequestContext;
	}
	
	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		if(future.isSuccess()) {
			AgentProxyService.getInstance().addWorker(new ProxyRequestSetupTask(proxyRequestContext, future.channel()));
		} else {
			// The exception is set and the waiter notified under one lock.
			synchronized(proxyRequestContext) {
				proxyRequestContext.setException(
					new AgentIOException("Error setting up proxy channel", future.cause()));
				proxyRequestContext.notify();
			}
		}
	}
}

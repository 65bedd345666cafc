/*
 * Holds the outcome of setting up a proxy channel: either the configured channel or the exception
 * that stopped it. ProxyRequestFutureListener and ProxyRequestSetupTask fill it in and notify on
 * the object itself as a monitor.
 */
package com.evtenia.ga.agent.proxy;

import com.evtenia.agent.common.AgentIOException;

import io.netty.channel.Channel;

public class ProxyRequestContext {
	private AgentIOException exception = null;
	private Channel proxyChannel = null;
	
	public ProxyRequestContext() {}

	public AgentIOException getException() {
		return exception;
	}
	
	public void setException(AgentIOException exception) {
		this.exception = exception;
	}
	
	public Channel getProxyChannel() {
		return proxyChannel;
	}
	
	public void setProxyChannel(Channel proxyChannel) {
		this.proxyChannel = proxyChannel;
	}
}

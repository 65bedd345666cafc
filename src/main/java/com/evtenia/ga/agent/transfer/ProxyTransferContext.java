/*
 * Holds one AgentIOException for a proxied transfer. It starts null, and each setException() call
 * replaces it, so only the last one set is kept.
 */
package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentIOException;

public class ProxyTransferContext {
	
	// Non-final fields
	private AgentIOException exception = null;
	
	public ProxyTransferContext()
	{
		
	}

	public AgentIOException getException()
	{
		return exception;
	}
	
	public void setException(AgentIOException exception)
	{
		this.exception = exception;
	}
}

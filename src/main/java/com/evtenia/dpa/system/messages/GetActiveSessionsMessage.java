package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
 * This message will instruct a gateway to return a list of ActiveSession objects.
 * The returned session object list will either be all of the session for a gateway
 * or if the service code is specified, all of the sessions for the specified service
 * level. 
 */
public class GetActiveSessionsMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 7664997335423687802L;
	/**
	 * Left at 0, the request covers all sessions of the gateway; a code narrows it to one service.
	 */
	private int serviceCode = 0;
	
	/**
	 * @return the serviceCode
	 */
	public int getServiceCode() {
		return serviceCode;
	}

	/**
	 * @param serviceCode the serviceCode to set
	 */
	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}
}

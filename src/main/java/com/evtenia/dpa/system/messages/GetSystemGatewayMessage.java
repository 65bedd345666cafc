/*
 * Carries a controller address and port alongside the inherited state; both are mutable and stay
 * null and 0 until their setters run.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class GetSystemGatewayMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -7353252639409174669L;
	private String controllerAddress = null;
	/**
	 * Zero means unset; no range check is made on values given to the setter.
	 */
	private int controllerPort = 0;
	
	public void setControllerAddress(String controllerAddress) {
		
		this.controllerAddress = controllerAddress;
	}
	
	public String getControllerAddress() {
		
		return(this.controllerAddress);
	}
	
	public void setControllerPort(int controllerPort) {
		
		this.controllerPort = controllerPort;
	}
	
	public int getControllerPort() {
		
		return(this.controllerPort);
	}
}

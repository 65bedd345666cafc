package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to have a gateway return the service codes of the services that are 
	installed and running on that gateway.
 */
public class GetMemberServicesMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; its type alone asks for the service codes.
	 */
	private static final long serialVersionUID = -936031325166305924L;
}

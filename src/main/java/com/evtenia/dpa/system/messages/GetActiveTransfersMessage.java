package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to instruct a GA gateway to retrieve the list of active TransferStatus
	objects from AgentMonitor on the gateway.
 */
public class GetActiveTransfersMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; its type alone is the request.
	 */
	private static final long serialVersionUID = 8606662500890803534L;
}

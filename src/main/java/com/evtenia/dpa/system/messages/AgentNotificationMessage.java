/*
 * Serializable system message with no fields beyond those it inherits.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class AgentNotificationMessage extends AbstractSystemMessage implements
		Serializable {
	private static final long serialVersionUID = -73196892802871599L;

}

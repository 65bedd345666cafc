package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message will return the GatewayGroup object for a GA instance.  This is used by clients
	to determine the services, agents and addons that are installed on an instance of GA Server.
 */
public class GetMemberGatewayGroupMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; its type alone asks for the instance's gateway group.
	 */
	private static final long serialVersionUID = 7102743310902947734L;
}

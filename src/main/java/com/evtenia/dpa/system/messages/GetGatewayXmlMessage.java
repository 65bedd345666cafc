/*
 * Declares no fields of its own, so only inherited state travels with it.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class GetGatewayXmlMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -2722736685176448600L;
}

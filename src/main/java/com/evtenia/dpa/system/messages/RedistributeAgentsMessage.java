/*
 * Declares no fields of its own, so only inherited state travels with it.
 */
package com.evtenia.dpa.system.messages;

import java.io.Serializable;

public class RedistributeAgentsMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = 5598463935648903081L;
}

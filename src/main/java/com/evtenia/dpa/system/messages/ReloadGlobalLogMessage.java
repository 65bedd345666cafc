package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message will clear the LogBroadcaster activeMap and cause the event log and file log
	to be reloaded on the gateway where this message is processed.
 */
public class ReloadGlobalLogMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; its type alone triggers the reload.
	 */
	private static final long serialVersionUID = 5089277042699099897L;
}

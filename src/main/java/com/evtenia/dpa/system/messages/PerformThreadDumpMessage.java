package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to perform a thread dump against a JVM.
 */
public class PerformThreadDumpMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -5035096975724887144L;
}

package com.evtenia.dpa.system.messages;

import java.io.Serializable;

/**
	This message is used to cause a gateway to perform an immediate Scheduling and Execution of jobs in the
	job queue.
 */
public class ProcessJobQueueMessage extends AbstractSystemMessage implements Serializable {
	/**
	 * Carries no fields; receipt alone starts the run.
	 */
	private static final long serialVersionUID = -8831781945434513455L;
}

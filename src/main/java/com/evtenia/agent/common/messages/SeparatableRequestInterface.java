package com.evtenia.agent.common.messages;

/**
 * A request that the sender may split into parts sharing one id. The receiver merges the parts
 * into the first one (see {@link AbstractRequestMessage#merge(AbstractRequestMessage)}) and handles
 * the request once the final part has arrived.
 */
public interface SeparatableRequestInterface {

	/**
	 * True only on the last part; the receiver handles the request once that part has arrived.
	 */
	boolean isFinalMessage();
}

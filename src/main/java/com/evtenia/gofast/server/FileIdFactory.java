package com.evtenia.gofast.server;

import com.evtenia.gofast.common.GoFastException;

/**
 * Hands out the ids that the GoFast server gives each transferred file.
 */
public interface FileIdFactory {
	/**
	 * Called once per transfer, before the data connection is announced; the id goes to the client
	 * in that reply.
	 */
	long getNextFileId() throws GoFastException;
}

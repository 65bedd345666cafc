package com.evtenia.ga.core.filesystem;

import java.io.IOException;

public class AgentInputStream extends com.evtenia.commons.io.AdvancedPipedInputStream {
	public AgentInputStream(int bufferSize) {
		super(bufferSize);
	}

	/**
	 * Sets an external exception to be thrown by the stream.
	 */
	@Override
	public void setExternalException(IOException ioe) {
		super.setExternalException(ioe);
	}
}

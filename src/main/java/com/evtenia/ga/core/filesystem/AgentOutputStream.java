/*
 * Pipe output stream whose data is sent to an agent by a registered transfer. Closing waits on a
 * shared Synchronizer until the transfer marks it done or the wait times out, and then removes the
 * transfer request.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.Synchronizer;
import com.evtenia.ga.agent.transfer.AgentTransferManager;

import java.io.IOException;

public class AgentOutputStream extends com.evtenia.commons.io.AdvancedPipedOutputStream {
	private Synchronizer synchronizer = null;
	
	private Integer transferRequestId = null;

	public AgentOutputStream(Synchronizer synchronizer) throws IOException {
		this.synchronizer = synchronizer;
	}
	
	@Override
	public void close() throws IOException {
		super.close();

		if (synchronizer!=null) {
			synchronized (synchronizer) {
				try {
					if (!synchronizer.isDone()) {
						// The isDone check under the lock keeps close from waiting when the
						// transfer has already finished.
						synchronizer.wait(5*60*1000);//wait at most 5 minutes
					}
				} catch(InterruptedException ie) {
				}
			}
		}
		
		// The id is set only through setTransferRequestId. When it is null, nothing is removed.
		if (transferRequestId!=null) {
			AgentTransferManager.getInstance().remove(transferRequestId);
		}
	}
	
	/**
	 * Marks the synchronizer as done and sets an external exception to be thrown by the stream.
	 */
	@Override
	public void setExternalException(IOException ioe) {
		if (synchronizer!=null) {
			// A failed transfer counts as done, so a later close does not wait.
			synchronizer.setDone(true);
		}

		super.setExternalException(ioe);
	}

	public Synchronizer getSynchronizer() {
		return synchronizer;
	}
	
	public void setTransferRequestId(Integer tri) {
		transferRequestId = tri;
	}	
}

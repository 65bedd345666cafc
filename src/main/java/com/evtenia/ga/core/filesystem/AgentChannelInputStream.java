/*
 * Piped input stream that, when an external exception is reported, also marks its optional
 * Synchronizer as done; without a synchronizer it only records the exception.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.Synchronizer;
import com.evtenia.commons.io.AdvancedPipedInputStream;

import java.io.IOException;

public class AgentChannelInputStream extends AdvancedPipedInputStream
{

	private Synchronizer synchronizer = null;
	
	public AgentChannelInputStream(int bufferSize, Synchronizer synchronizer) 
	{
		super(bufferSize);
		this.synchronizer = synchronizer;
	}
	
	@Override
	public void setExternalException(IOException ex)
	{
		// The exception is recorded before the done flag is raised, so it is already in place once
		// the synchronizer reports done.
		super.setExternalException(ex);
		if(this.synchronizer != null)
			this.synchronizer.setDone(true);
	}

	public Synchronizer getSynchronizer()
	{
		return this.synchronizer;
	}
	
}

/*
 * Piped output stream connected to an AgentInputStream; it adds no behaviour and passes external
 * exceptions straight to its superclass.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.io.AdvancedPipedOutputStream;

import java.io.IOException;

public class AgentChannelOutputStream extends AdvancedPipedOutputStream
{	
	public AgentChannelOutputStream(AgentInputStream in) throws IOException 
	{
		super(in);
	}
	
	@Override
	public void setExternalException(IOException ex)
	{
		super.setExternalException(ex);
	}
}

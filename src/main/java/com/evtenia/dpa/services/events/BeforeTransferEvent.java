/*
 * Abstract parent for the upload and download before-events. It holds the file being transferred
 * and derives the domain id from the session's user, which must therefore be present.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;

public abstract class BeforeTransferEvent extends BeforeEvent
{
	protected ServiceFile file=null;

	public BeforeTransferEvent(Object source,WebUserSession session,ServiceFile file)   
	{
		super(source,session,session.getUser().getDomain().getId());
		this.file=file;   
	}  

	public ServiceFile getFile() {
		return file;
	}

	public void setFile(ServiceFile file) {
		this.file = file;
	}
}

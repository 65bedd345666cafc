/*
 * Turns a GetSequenceIDMessage into a WorkerResponse. execute passes the message's sequence name
 * to the subclass's getNextID and stores either the id or the exception in the response, so a
 * failure goes back to the caller as data and is not thrown.
 */
package com.evtenia.dpa.system.workers.sequence;

import com.evtenia.dpa.system.messages.GetSequenceIDMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.workers.AbstractSystemWorker;
import com.evtenia.dpa.system.workers.SystemWorkerUtilities;
import com.evtenia.dpa.system.workers.WorkerResponse;

import org.jgroups.util.RspList;

public abstract class AbstractSequenceIDWorker extends AbstractSystemWorker 
{
	
	protected AbstractSequenceIDWorker(String workerName) {
		super(workerName);
	}
	
	protected abstract Object getNextID(String theSequenceName) throws Exception;
	
	
	@Override
	public WorkerResponse execute(SystemMessage theMessage) {
		WorkerResponse response=new WorkerResponse();
		try{		
			// A message of another type fails this cast, and that failure is returned as the
			// response's exception.
			GetSequenceIDMessage message=(GetSequenceIDMessage)theMessage;
			response.setValue(getNextID(message.getSequenceName()));
		}
		catch(Exception e){
			response.setException(e);
		}
		return response;			
	}	
	
	@Override
	public WorkerResponse processResponse(RspList<Object> theResponses) {
		return SystemWorkerUtilities.processSingleResponse(theResponses, getWorkerName());
	}
}

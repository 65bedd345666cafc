/*
 * Counts a user's active sessions on this node. For each listed service code, the matching service
 * is looked up through SystemUtilities, its active sessions are scanned, and every session whose
 * user equals the requested name, ignoring case, is counted. The total is the response value; any
 * failure is logged and returned as the exception instead.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.GetUserActiveSessionCountMessage;
import com.evtenia.dpa.system.messages.SystemMessage;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetUserActiveSessionCountWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(GetUserActiveSessionCountWorker.class);
	
	private GetUserActiveSessionCountWorker() {
		super("Get User Active Session Count");
	}
	
    private static class GetUserActiveSessionCountWorkerHolder { 
        public static final GetUserActiveSessionCountWorker INSTANCE = new GetUserActiveSessionCountWorker();
    }

    public static final GetUserActiveSessionCountWorker getInstance() {
        return GetUserActiveSessionCountWorkerHolder.INSTANCE;
    }
    
	@Override
	public WorkerResponse execute(SystemMessage w) {
		
		// The cast is outside the try block, so a message of the wrong type throws instead of
		// being reported in the response.
		GetUserActiveSessionCountMessage m = (GetUserActiveSessionCountMessage)w;
		WorkerResponse wr = new WorkerResponse();
		
		try {
			
			//Codes of the services whose active sessions are counted
			int[] codes = {1, 16, 256, 2, 4, 8, 32, 512};
			// Counts add up across services: 2 matching sessions on one service and 1 on another
			// give 3.
			int count = 0;
			String user = m.getUserName();
			
			for (int code : codes) {
				// A failed lookup or scan for any one code aborts the whole count; no partial
				// total is returned.
				for (ActiveSession session : SystemUtilities.getService(code).getActiveSessions())
					if (session.getUser() != null && session.getUser().equalsIgnoreCase(user))
						count++;
			}
			
			wr.setValue(count);
			
		} catch(Exception e) {
			LOGGER.error(e.getMessage(), e);
			wr.setException(e);
		}
		
		return wr;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
	}
}

/*
 * Mirrors a shared-file change into SharedFileAPI on this node. ADD registers one share for a user
 * id, path and sfId, and REMOVE drops either one share or a batch. No reply is produced.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateShareCacheMessage;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;

import org.jgroups.util.RspList;

public class UpdateShareCacheWorker extends AbstractSystemWorker {
	private static final UpdateShareCacheWorker	INSTANCE = new UpdateShareCacheWorker();
	private UpdateShareCacheWorker() {
		super("Update Share Cache");		
	}
	
	public static UpdateShareCacheWorker getInstance(){
		return INSTANCE;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage data) {		
		UpdateShareCacheMessage msg = (UpdateShareCacheMessage)data;

		switch(msg.getAction()) {
			case ADD:
				SharedFileAPI.addShare(msg.getUserId(), msg.getPath(), msg.getSfId());
				break;
			case REMOVE:
				// A null batch means a single removal keyed by user id and sfId; otherwise only
				// the batch is used and those two fields are ignored.
				if (msg.getRemoveRequests() == null) {
					SharedFileAPI.removeShare(msg.getUserId(), msg.getSfId());
				} else {
					SharedFileAPI.removeShares(msg.getRemoveRequests());
				}
				break;
			default:
				break;
		}
		
		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return null;
	}

}

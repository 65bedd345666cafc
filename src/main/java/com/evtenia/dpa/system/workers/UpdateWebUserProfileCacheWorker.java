/*
 * Stores the WebUserProfile carried in the message into the local WebUserProfileCache. Catching
 * Throwable keeps any failure, an Error included, inside execute, where it is logged before null
 * is returned; processResponse also returns null. UpdateAccessCacheWorker reads profiles by id
 * from this same cache.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateWebUserProfileCacheMessage;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateWebUserProfileCacheWorker extends
		AbstractSystemWorker {
	
	private static Logger LOGGER = LoggerFactory.getLogger(UpdateWebUserProfileCacheWorker.class);

	private UpdateWebUserProfileCacheWorker() {
		super("Update Web User Profile");
		
	}
	private static class UpdateWebUserProfileWorkerHolder {
		public static final UpdateWebUserProfileCacheWorker INSTANCE =
				new UpdateWebUserProfileCacheWorker();
	}

	public static final UpdateWebUserProfileCacheWorker getInstance(){
		return UpdateWebUserProfileWorkerHolder.INSTANCE;
	}
	

	@Override
	public WorkerResponse execute(SystemMessage data) {

		UpdateWebUserProfileCacheMessage	msg = (UpdateWebUserProfileCacheMessage)data;
		try {
			WebUserProfile profile = msg.getProfile();
			WebUserProfileCache.getInstance().update(profile);
		} catch(Throwable e) {
			LOGGER.error("Error updating the web user cache", e); 
		}
		return null;
	}
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		
		return null;
	}
}

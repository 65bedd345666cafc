/*
 * Refreshes WebUserEncryptionInfoCache entries for the user ids in the message, passing the whole
 * id collection in one call. Any Throwable is caught and logged, an Error included, so execute
 * returns null and a failure never reaches the sender. processResponse returns null as well.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateWebUserEncryptionInfoCacheMessage;
import com.evtenia.ga.data.db.godrive.WebUserEncryptionInfoCache;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateWebUserEncryptionInfoCacheWorker extends
		AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(UpdateWebUserEncryptionInfoCacheWorker.class);

	private UpdateWebUserEncryptionInfoCacheWorker() {
		super("Update Web User Encryption Info");
	}

	private static class UpdateWebUserEncryptionInfoCacheWorkerHolder {
		public static final UpdateWebUserEncryptionInfoCacheWorker INSTANCE =
				new UpdateWebUserEncryptionInfoCacheWorker();
	}

	public static final UpdateWebUserEncryptionInfoCacheWorker getInstance(){
		return UpdateWebUserEncryptionInfoCacheWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		UpdateWebUserEncryptionInfoCacheMessage	msg = (UpdateWebUserEncryptionInfoCacheMessage)data;
		try{
			WebUserEncryptionInfoCache.getInstance().update(msg.getUserIds());
		} catch(Throwable e){
			LOGGER.error("Error updating the web user cache", e); 
		}
		return null;
	}
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		
		return null;
	}

}

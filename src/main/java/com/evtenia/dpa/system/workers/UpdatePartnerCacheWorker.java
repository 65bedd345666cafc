/*
 * Keeps the local PartnerCache in step with partner changes: for each id in the message, execute
 * applies the single action the message carries. UPDATE removes and reloads, ADD loads from
 * PartnerAPI, DELETE removes, and UPDATE_VALUE patches one prefix/key/value. Errors are logged per
 * id, and nothing is returned.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdatePartnerCacheMessage;
import com.evtenia.ga.core.partner.PartnerAPI;
import com.evtenia.ga.core.partner.PartnerCache;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UpdatePartnerCacheWorker extends AbstractSystemWorker {

	private static final Logger LOGGER = LoggerFactory.getLogger(UpdatePartnerCacheWorker.class);

	private UpdatePartnerCacheWorker() {
		super("Update Partner Cache");
	}

	private static class RefreshAddonWorkerHolder {
		public static final UpdatePartnerCacheWorker INSTANCE =
				new UpdatePartnerCacheWorker();
	}

	public static UpdatePartnerCacheWorker getInstance(){
		return RefreshAddonWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		UpdatePartnerCacheMessage msg = (UpdatePartnerCacheMessage) data;
		PartnerCache instance = PartnerCache.getInstance();

		// Each id has its own try, so one missing partner does not stop the rest of the list.
		for (int id : msg.getPartnerIds()) {
			try {
				switch (msg.getAction()) {
					case UPDATE:
						// UPDATE removes first and falls into ADD; if getPartnerById then throws
						// NoDataFoundException, the partner stays out of the cache.
						instance.removePartner(id);
						// falls through to reload the partner
					case ADD:
						instance.addPartner(PartnerAPI.getPartnerById(id));
						break;
					case DELETE:
						instance.removePartner(id);
						break;
					case UPDATE_VALUE:
						instance.refreshPartnerValue(id, msg.getPrefix(), msg.getKey(), msg.getValue());
						break;
				}
			} catch (NoDataFoundException e) {
				// Logged without a stack trace, unlike other exceptions; a null action ends up in
				// the general catch instead, once per id.
				LOGGER.error("Could not find Partner with Id " + id);
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return null;
	}
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		
		return null;
	}
}

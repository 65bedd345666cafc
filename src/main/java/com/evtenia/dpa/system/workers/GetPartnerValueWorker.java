/*
 * Looks up one value in PartnerCache by the partner id, prefix and key carried in a
 * GetPartnerValueMessage, and reduces cluster replies through
 * SystemWorkerUtilities.processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.GetPartnerValueMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.PartnerException;
import com.evtenia.ga.core.partner.PartnerCache;

import org.jgroups.util.RspList;

public final class GetPartnerValueWorker extends AbstractSystemWorker {

	private GetPartnerValueWorker() {
		super("Get Partner Value");
	}

	private static class GetPartnerValueWorkerHolder {
		public static final GetPartnerValueWorker INSTANCE = new GetPartnerValueWorker();
	}

	public static GetPartnerValueWorker getInstance() {
		return GetPartnerValueWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		// The cast throws ClassCastException to the caller when the message is of another type.
		GetPartnerValueMessage msg = (GetPartnerValueMessage) message;
		WorkerResponse response = new WorkerResponse();
		try {
			String value = PartnerCache.getInstance().getValue(
					msg.getPartnerId(), msg.getPrefix(), msg.getKey());
			response.setValue(value);
		} catch (PartnerException e) {
			response.setException(e);
		}
		return response;
	}

	public WorkerResponse processResponse(RspList<Object> responseList) {

		return SystemWorkerUtilities.processSingleResponse(responseList,
				getWorkerName());
	}
}

/*
 * Reports this node's license id and gathers the ids from all cluster members into a list of
 * strings. execute reads the id from ProductLicenseAPI; processResponse collects one entry per
 * member reply.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.license.ProductLicenseAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class GetLicenseIdWorker extends AbstractSystemWorker {

	private GetLicenseIdWorker() {
		super("Get License ID");
	}

	private static class GetLicenseIdWorkerHolder {
		public static final GetLicenseIdWorker INSTANCE = new GetLicenseIdWorker();
	}

	public static GetLicenseIdWorker getInstance() {
		return GetLicenseIdWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		WorkerResponse response = new WorkerResponse();

		// There is no try here, so an exception from the license lookup propagates to the caller
		// rather than being stored in the response.
		response.setValue(ProductLicenseAPI.getLicense().getId());
		return response;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		WorkerResponse response = new WorkerResponse();
		Collection<Rsp<Object>> collection = responseList.values();
		List<String> list = new ArrayList<String>();
		String errorMsg;

		for (Rsp<Object> rsp : collection) {
			if (rsp.getValue() instanceof WorkerResponse) {
				WorkerResponse wr = (WorkerResponse) rsp.getValue();
				// Casts the value to String; a value of another type throws ClassCastException out
				// of this method.
				list.add((String) wr.getValue());
			} else {
				errorMsg = ClusterManagerMessages
						.getSystemString("error.worker.unknownResponseType");
				errorMsg = MessageFormat.format(errorMsg, workerName);
				response.setException(new Exception(errorMsg));
				return response;
			}
		}
		response.setValue(list);
		return response;
	}
}

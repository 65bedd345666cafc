/*
 * Returns the agents connected to this node, as reported by AgentConnectionManager, and merges
 * those results across cluster members. execute stores whatever getLocalAgents returns, or the
 * exception it raised. processResponse concatenates the members' lists and fails as a whole on the
 * first exception, non-List value or non-WorkerResponse reply. The one instance is created lazily
 * through a holder class.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.agent.server.AgentConnectionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetLocalConnectedAgentsWorker extends AbstractSystemWorker {
	private static Logger LOGGER = LoggerFactory
			.getLogger(GetLocalConnectedAgentsWorker.class);

	private GetLocalConnectedAgentsWorker() {
		super("Get Local Connected Agents");
	}

	private static class GetConnectedAgentsWorkerHolder {
		public static final GetLocalConnectedAgentsWorker INSTANCE = new GetLocalConnectedAgentsWorker();
	}

	public static final GetLocalConnectedAgentsWorker getInstance() {
		return GetConnectedAgentsWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		WorkerResponse response = new WorkerResponse();
		try {
			// The value is stored as returned, but processResponse on the collecting side accepts
			// it only if it is a List.
			response.setValue(AgentConnectionManager.getInstance()
					.getLocalAgents());
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		return response;
	}

	public WorkerResponse processResponse(RspList<Object> responseList) {
		WorkerResponse response = new WorkerResponse();
		Collection<Rsp<Object>> collection = responseList.values();
		// Elements are typed as Object because they are never inspected, only concatenated.
		List<Object> list = new ArrayList<Object>();
		String errorMsg;

		for (Rsp<Object> rsp : collection) {
			if (rsp.getValue() instanceof WorkerResponse) {
				WorkerResponse wr = (WorkerResponse) rsp.getValue();
				// A failure from any one member makes the merged result fail, and lists already
				// gathered are discarded.
				if (wr.getException() != null) {
					response.setException(wr.getException());
					return response;
				} else {
					if (wr.getValue() instanceof List) {
						// Casting to List<?> is not an unchecked cast, so no warning suppression
						// is needed here.
						list.addAll((List<?>) wr.getValue());
					} else {
						errorMsg = ClusterManagerMessages
								.getSystemString("error.worker.unknownResponseType");
						errorMsg = MessageFormat.format(errorMsg, workerName);
						response.setException(new Exception(errorMsg));
						return response;
					}
				}
			} else {
				errorMsg = ClusterManagerMessages
						.getSystemString("error.worker.unknownResponseType");
				errorMsg = MessageFormat.format(errorMsg, workerName);
				response.setException(new Exception(errorMsg));
				return response;
			}
		}
		// With no replies the value is an empty list rather than null.
		response.setValue(list);
		return response;
	}
}

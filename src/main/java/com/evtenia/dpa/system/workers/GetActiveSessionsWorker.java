/*
 * Builds the list of active sessions for one service on this node and merges such lists from all
 * cluster members. execute looks up the service by the code in a GetActiveSessionsMessage, copies
 * each ActiveSession into a RemoteActiveSession and returns the list in a WorkerResponse.
 * processResponse walks the JGroups RspList of member replies and concatenates their lists. The
 * one instance is created lazily through a holder class and reached only via getInstance. Failures
 * on either side come back as an exception inside the WorkerResponse rather than being thrown.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.RemoteActiveSession;
import com.evtenia.dpa.services.Service;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.GetActiveSessionsMessage;
import com.evtenia.dpa.system.messages.SystemMessage;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetActiveSessionsWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory
			.getLogger(GetActiveSessionsWorker.class);

	private GetActiveSessionsWorker() {
		super("Get Active Sessions");
	}

	/**
	 * The JVM initializes this holder class on the first getInstance call, so INSTANCE is built
	 * once and class initialization makes that thread-safe without locking.
	 */
	private static class GetActiveSessionsWorkerHolder {
		public static final GetActiveSessionsWorker INSTANCE = new GetActiveSessionsWorker();
	}

	public static final GetActiveSessionsWorker getInstance() {
		return GetActiveSessionsWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		// The cast sits outside the try, so a message of another type throws ClassCastException to
		// the caller instead of landing in the response.
		GetActiveSessionsMessage msg = (GetActiveSessionsMessage) message;
		WorkerResponse response = new WorkerResponse();
		try {
			Service service = SystemUtilities.getService(msg.getServiceCode());
			// Copying the service's sessions into a new list lets the conversion iterate a
			// separate list rather than the collection the service returned.
			List<ActiveSession> temp = new ArrayList<ActiveSession>();
			temp.addAll(service.getActiveSessions());
			response.setValue(convertToPlainSessions(temp));

		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		return response;
	}

	/**
	 * Flattens each session into a RemoteActiveSession field by field, keeping input order; an
	 * empty input gives an empty list.
	 */
	private List<RemoteActiveSession> convertToPlainSessions(
			List<ActiveSession> sessions) {
		List<RemoteActiveSession> response = new ArrayList<RemoteActiveSession>();
		for (ActiveSession session : sessions) {
			RemoteActiveSession plain = new RemoteActiveSession();
			plain.setBytesReceived(session.getBytesReceived());
			plain.setBytesSent(session.getBytesSent());
			plain.setCreationTime(session.getCreationTime());
			plain.setId(session.getId());
			plain.setTrackingId(session.getTrackingId());
			plain.setLocalAddress(session.getLocalAddress());
			plain.setLocalPort(session.getLocalPort());
			plain.setSystemName(session.getSystemName());
			plain.setSystemAddress(session.getSystemAddress());
			plain.setProtocol(session.getProtocol());
			plain.setRemoteAddress(session.getRemoteAddress());
			plain.setRemotePort(session.getRemotePort());
			plain.setThroughGateway((session.isThroughGateway()));
			plain.setUser(session.getUser());
			// Every copy is marked as not local, whichever node produced it.
			plain.setLocalSystem(false);
			plain.setServiceCode(session.getServiceCode());
			plain.setDeviceId(session.getDeviceId());
			response.add(plain);
		}
		return response;
	}

	@SuppressWarnings("unchecked")
	public WorkerResponse processResponse(RspList<Object> responseList) {
		WorkerResponse response = new WorkerResponse();
		Collection<Rsp<Object>> collection = responseList.values();
		List<RemoteActiveSession> list = new ArrayList<RemoteActiveSession>();
		String errorMsg;

		for (Rsp<Object> rsp : collection) {
			if (rsp.getValue() instanceof WorkerResponse) {
				WorkerResponse wr = (WorkerResponse) rsp.getValue();
				if (wr.getException() != null) {
					response.setException(wr.getException());
					return response;
				} else {
					if (wr.getValue() instanceof List) {
						// The cast is unchecked, so element types are not verified here; a wrong
						// element type only fails when a caller reads it.
						list.addAll((List<RemoteActiveSession>) wr.getValue());
					} else {
						// The text stored under error.worker.unknownResponseType is formatted with
						// workerName as argument 0.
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
		response.setValue(list);
		return response;
	}
}

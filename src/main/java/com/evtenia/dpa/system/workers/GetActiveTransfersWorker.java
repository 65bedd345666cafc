/*
 * Snapshots every inbound and outbound stream that BandwidthThrottleMonitor tracks on this node
 * and merges such snapshots from cluster members. execute records, for each stream, a
 * MonitoredStreamInfo with its id, throttled flag, total bytes, transfer info and this system's
 * name, keyed by stream id. processResponse combines the members' maps into one and turns any
 * exception or unexpected reply into a single failed response.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.bandwidth.BandwidthThrottleMonitor;
import com.evtenia.commons.bandwidth.BandwidthThrottleStream;
import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.transfers.MonitoredStreamInfo;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

public class GetActiveTransfersWorker extends AbstractSystemWorker {

	private GetActiveTransfersWorker() {
		super("Get Active Transfers");
	}

	private static class GetActiveTransfersWorkerHolder {
		public static final GetActiveTransfersWorker INSTANCE = new GetActiveTransfersWorker();
	}

	public static GetActiveTransfersWorker getInstance() {
		return GetActiveTransfersWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		WorkerResponse response = new WorkerResponse();
		// Keyed by stream id, so an outbound stream sharing an id with an inbound one replaces it,
		// since the outbound loop runs second.
		Map<String, MonitoredStreamInfo> map = new HashMap<String, MonitoredStreamInfo>();
		BandwidthThrottleStream stream;

		for (Object obj : BandwidthThrottleMonitor.getInstance()
				.getInboundStreams().values()) {
			// Monitor values are iterated as Object and cast; a value of another type throws
			// ClassCastException, which this method does not catch.
			stream = (BandwidthThrottleStream) obj;
			map.put(stream.getId(), new MonitoredStreamInfo(stream.getId(),
					stream.isThrottled(), stream.getTotalBytesTransferred(),
					stream.getTransferInfo(), SystemInfo.getName()));
		}
		for (Object obj : BandwidthThrottleMonitor.getInstance()
				.getOutboundStreams().values()) {
			stream = (BandwidthThrottleStream) obj;
			map.put(stream.getId(), new MonitoredStreamInfo(stream.getId(),
					stream.isThrottled(), stream.getTotalBytesTransferred(),
					stream.getTransferInfo(), SystemInfo.getName()));
		}
		response.setValue(map);
		return response;
	}

	@SuppressWarnings("unchecked")
	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		WorkerResponse response = new WorkerResponse();
		Collection<Rsp<Object>> collection = responseList.values();
		Map<String, MonitoredStreamInfo> map = new HashMap<String, MonitoredStreamInfo>();
		String errorMsg;

		for (Rsp<Object> rsp : collection) {
			if (rsp.getValue() instanceof WorkerResponse) {
				WorkerResponse wr = (WorkerResponse) rsp.getValue();
				if (wr.getException() != null) {
					response.setException(wr.getException());
					return response;
				} else {
					if (wr.getValue() instanceof Map) {
						// putAll lets later replies overwrite earlier ones: if two members both
						// report id x, only the entry from the later reply in values() order
						// remains.
						map.putAll((Map<String, MonitoredStreamInfo>) wr
								.getValue());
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
		response.setValue(map);
		return response;
	}
}

/*
 * Applies a byte-count change to the usage tracked for one disk quota folder. execute finds the
 * folder in DiskQuotaMonitor by the message's monitor id and, if found, raises or lowers its usage
 * by the message's byte count. An unknown id, any option other than the two handled, or an
 * IOException leaves the response empty. Replies are merged by processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.services.filesystem.DiskQuotaFolder;
import com.evtenia.dpa.services.filesystem.DiskQuotaMonitor;
import com.evtenia.dpa.system.messages.DiskQuotaUpdateMessage;
import com.evtenia.dpa.system.messages.SystemMessage;

import java.io.IOException;

import org.jgroups.util.RspList;

public class DiskQuotaUpdateWorker extends AbstractSystemWorker {
	
	private DiskQuotaUpdateWorker() {
		super("Disk Quota Update");
	}
	
	private static class DiskQuotaUpdateWorkerHolder {
		public static final DiskQuotaUpdateWorker INSTANCE = new DiskQuotaUpdateWorker();
	}

	public static final DiskQuotaUpdateWorker getInstance() {
		return DiskQuotaUpdateWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage message) {
		DiskQuotaUpdateMessage quotaMessage = (DiskQuotaUpdateMessage)message;
		WorkerResponse response = new WorkerResponse();
		DiskQuotaFolder diskQuotaFolder = DiskQuotaMonitor.getInstance().getDiskQuotaFolder(quotaMessage.getDiskQuotaMonitorId());
		if (diskQuotaFolder != null) {
			try {
				// The first boolean selects increment (true) or decrement (false); the other two
				// flags are false in both branches.
				if (quotaMessage.getDiskQuotaUpdateOption().equals(DiskQuotaUpdateMessage.DiskQuotaUpdateOption.INCREMENT)) {
					diskQuotaFolder.updateDiskUsage(quotaMessage.getBytes(), true, false, false);
				} else if (quotaMessage.getDiskQuotaUpdateOption().equals(DiskQuotaUpdateMessage.DiskQuotaUpdateOption.DECREMENT)) {
					diskQuotaFolder.updateDiskUsage(quotaMessage.getBytes(), false, false, false);	
				}
			} catch (IOException e) {}

		}
		//empty response
		return response;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList, getWorkerName());
	}


}

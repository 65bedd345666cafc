/*
 * Builds a snapshot of one running job so it can be shown elsewhere in the cluster. execute looks
 * the job up in Runtime by number and, if it is found, copies its fields into an ActiveJobInfo
 * that is returned as the response value. Otherwise the response carries an exception naming the
 * job. The single instance comes from a lazy holder, and replies are merged by
 * processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.messages.GetActiveJobDetailsMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.projects.runtime.ActiveJobInfo;
import com.evtenia.ga.projects.runtime.Job;
import com.evtenia.ga.projects.runtime.Runtime;

import org.jgroups.util.RspList;

public class GetActiveJobDetailsWorker extends AbstractSystemWorker {

	private GetActiveJobDetailsWorker() {
		super("Get Active Job Details");
	}
	
	private static class GetActiveJobDetailsWorkerHolder {
		public static final GetActiveJobDetailsWorker INSTANCE = new GetActiveJobDetailsWorker();
	}

	public static final GetActiveJobDetailsWorker getInstance() {
		return GetActiveJobDetailsWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage message) {
		GetActiveJobDetailsMessage activeJobMessage = (GetActiveJobDetailsMessage)message;
		WorkerResponse response = new WorkerResponse();
		Job activeJob = Runtime.getInstance().getJob(activeJobMessage.getJobNumber());
		// A null from getJob is turned into an exception instead of a value; for job 42 the text
		// reads: Job '42' is no longer active.
		if (activeJob != null) {
			ActiveJobInfo jobInfo = new ActiveJobInfo();
			jobInfo.setJobNumber(activeJob.getJobNumber());
			jobInfo.setProjectName(activeJob.getProjectName());
			jobInfo.setProjectFolder(activeJob.getProjectLocation().getFolder());
			jobInfo.setRunPriority(activeJob.getRunPriority());
			jobInfo.setStartTime(activeJob.getStartTime());
			jobInfo.setSubmitTime(activeJob.getSubmitTime());
			jobInfo.setSubmitUser(activeJob.getSubmitSourceName());
			jobInfo.setRunUser(activeJob.getRunUserInfo().getUsername());
			jobInfo.setHeld(activeJob.isHeld());
			jobInfo.setSystemName(activeJob.getSystemName());
			// The node address is filled in only while this node is connected to the cluster;
			// otherwise that field is not set.
			if (ClusterManager.getInstance().isConnected()) {
				jobInfo.setSystemAddress(ClusterManager.getInstance().getMyAddress());
			}
			jobInfo.setJobLogLocation(activeJob.getJobLogLocation());
			jobInfo.setStackTrace(activeJob.getStackTrace());
			response.setValue(jobInfo);
		} else {
			response.setException(new Exception("Job '" + activeJobMessage.getJobNumber() + "' is no longer active."));
		}
		return response;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList, getWorkerName());
	}

}

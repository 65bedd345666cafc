/*
 * Process-wide registry that lets threads wait for interactive jobs to finish. For a single job,
 * createSyncObject(jobNumber) registers a monitor and a fresh ProjectStatus; put later records the
 * final status, removes the monitor and notifies it. For a group, createSyncObject(groupId,
 * jobCount) registers a monitor and a JobGroupStatus, addGroupProject links each job number to the
 * group, and put counts completions, notifying only when all are done. A put without the matching
 * registration throws IllegalArgumentException.
 */
package com.evtenia.ga.projects.runtime;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InteractiveJobVault {
	private Map<Long, ProjectStatus> projectStatusMap = null;
	private Map<Long, Object> syncObjects = null;
	private Map<Long, JobGroupStatus> groupStatusMap = null;
	private Map<Long, Long> jobToExecutionMap = null;
	private Map<Long, Object> groupSyncObjects = null;

	private InteractiveJobVault() {
		super();
		projectStatusMap = new ConcurrentHashMap<Long, ProjectStatus>();
		syncObjects = new ConcurrentHashMap<Long, Object>();
		groupStatusMap = new ConcurrentHashMap<Long, JobGroupStatus>();
		jobToExecutionMap = new ConcurrentHashMap<Long, Long>();
		groupSyncObjects = new ConcurrentHashMap<Long, Object>();
	}

	/**
	 * INSTANCE is built when the holder class is initialized, which happens on the first
	 * getInstance call.
	 */
	private static class JobVaultHolder {
		public static final InteractiveJobVault INSTANCE = new InteractiveJobVault();
	}

	public static InteractiveJobVault getInstance() {
		return JobVaultHolder.INSTANCE;
	}

	protected Object createSyncObject(long jobNumber) {
		Object syncObj = new Object();
		syncObjects.put(jobNumber, syncObj);
		projectStatusMap.put(jobNumber, new ProjectStatus());
		return syncObj;
	}

	protected Object createSyncObject(long groupId, int jobCount) {
		JobGroupStatus groupStatus = new JobGroupStatus(jobCount);
		Object syncObj = new Object();
		groupSyncObjects.put(groupId, syncObj);
		groupStatusMap.put(groupId, groupStatus);
		return syncObj;
	}

	public ProjectStatus getStatus(long jobNumber) {
		ProjectStatus projStatus = projectStatusMap.get(jobNumber);
		return projStatus;
	}

	public void removeJobStatus(long jobNumber) {
		projectStatusMap.remove(jobNumber);
	}

	public JobGroupStatus getGroupStatus(long groupId) {
		JobGroupStatus groupStatus = groupStatusMap.get(groupId);
		return groupStatus;
	}

	public void removeGroupStatus(long groupId) {
		groupStatusMap.remove(groupId);
		// Links are found by the group id in the map's values, so every job mapped to the group is
		// dropped in one pass.
		Iterator<Long> it = jobToExecutionMap.values().iterator();
		while (it.hasNext()) {
			long tmpGid = it.next();
			if (tmpGid == groupId) {
				it.remove();
			}
		}
	}

	public void removeSyncObject(long jobId) {
		syncObjects.remove(jobId);
	}

	public void addGroupProject(long groupId, long jobId) {
		jobToExecutionMap.put(jobId, groupId);
	}

	public void updateHeartbeat(long jobNumber) {
		// Group membership is checked first, so a job linked to a waiting group refreshes only the
		// group's heartbeat.
		if (this.isJobInVault(jobNumber, true)) {
			Long executionId = jobToExecutionMap.get(jobNumber);
			JobGroupStatus groupStatus = groupStatusMap.get(executionId);
			groupStatus.heartbeatReceived();
		}else if (this.isJobInVault(jobNumber, false)) {
			ProjectStatus projStatus = projectStatusMap.get(jobNumber);
			projStatus.heartbeatReceived();
		}
	}

	public void put(long jobNumber, String status, boolean isGroup, String errorMessage) {
		if (isGroup) {
			// check if waiting for group requests
			Long gId = jobToExecutionMap.get(jobNumber);
			if (gId == null || !groupSyncObjects.containsKey(gId)) {
				throw new IllegalArgumentException("No threads waiting for this message!");
			}
			JobGroupStatus groupStatus = groupStatusMap.get(gId);
			// Update jobs completed of the group
			groupStatus.jobCompleted(status);
			// Check if all jobs of group completed
			if (groupStatus.isJobsDone()) {
				// Removing the monitor first makes later puts for this group throw; with jobCount
				// 3 and statuses S, F, S, the third put is the one that notifies.
				Object syncObj = groupSyncObjects.remove(gId);
				// notify must be called while holding the monitor, or Object.notify throws
				// IllegalMonitorStateException; it wakes one waiting thread.
				synchronized (syncObj) {
					syncObj.notify();
				}
			}
		} else {
			if (!syncObjects.containsKey(jobNumber)) {
				throw new IllegalArgumentException("No threads waiting for this message!");
			}
			ProjectStatus projStatus = projectStatusMap.get(jobNumber);
			projStatus.setStatus(status);
			projStatus.setErrorMessage(errorMessage);
			// The status is complete before the monitor is removed and notified, so a woken waiter
			// finds the finished status in projectStatusMap.
			projStatus.setJobDone(true);
			projectStatusMap.put(jobNumber, projStatus);
			Object syncObj = syncObjects.remove(jobNumber);
			synchronized (syncObj) {
				syncObj.notify();
			}
		}
	}

	public boolean isJobInVault(long jobNumber, boolean isGroup) {
		boolean found = false;
		if (isGroup) {
			Long gId = jobToExecutionMap.get(jobNumber);
			if (gId != null && groupSyncObjects.containsKey(gId)) {
				found = true;
			}
		} else if (syncObjects.containsKey(jobNumber)) {
			found = true;
		}
		return found;
	}
}

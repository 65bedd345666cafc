/*
 * Enables or disables either the project scheduler or the monitor scheduler, and reports problems
 * as localized ERROR messages. The one-argument execute takes the system log locale from
 * DPASettings and delegates to the overload that accepts a locale, which routes on the message's
 * type to one of two helpers. Both helpers change scheduler state only when clustering is off or
 * this node is the cluster master. They report a request that changes nothing (already enabled or
 * disabled), or a failed stop, as an error message. A successful change leaves the response empty.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.system.messages.EditSchedulerMessage;
import com.evtenia.dpa.system.messages.EditSchedulerMessage.EditSchedulerAction;
import com.evtenia.dpa.system.messages.EditSchedulerMessage.EditSchedulerType;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;

import java.util.Locale;
import java.util.ResourceBundle;

import org.jgroups.util.RspList;

public class EditSchedulerWorker extends AbstractSystemWorker {

	private EditSchedulerWorker() {
		super("Edit Scheduler");
	}

	private static class EditSchedulerWorkerHolder {
		public static final EditSchedulerWorker INSTANCE = new EditSchedulerWorker();
	}

	public static final EditSchedulerWorker getInstance() {
		return EditSchedulerWorkerHolder.INSTANCE;
	}

	/**
	 * Public overload so callers can choose the message language; a type matching neither PROJECT
	 * nor MONITOR returns an empty response.
	 */
	public WorkerResponse execute(SystemMessage message, Locale locale) {
		EditSchedulerMessage schedulerMessage = (EditSchedulerMessage) message;
		WorkerResponse response = new WorkerResponse();
		if (EditSchedulerType.PROJECT.equals(schedulerMessage.getType())) {
			modifyProjectScheduler(schedulerMessage, response, locale);
		} else if (EditSchedulerType.MONITOR.equals(schedulerMessage.getType())) {
			modifyMonitorScheduler(schedulerMessage, response, locale);
		}
		// Return the response
		return response;
	}
	
	@Override
	public WorkerResponse execute(SystemMessage message) {
		// Uses the locale configured for the system log.
		return execute(message, DPASettings.getCurrentSettings().getSystemLogLocale());
	}	

	private void modifyProjectScheduler(EditSchedulerMessage message, WorkerResponse response, Locale locale) {
		// Handle the action
		if (EditSchedulerAction.DISABLE.equals(message.getAction())) {
			// First disable the system scheduler
			if (!SystemInfo.isClusterEnabled() || ClusterManager.getInstance().isMaster()) {
				// Because of the guard above, only a standalone node or the master changes the
				// project scheduler; other cluster members leave the response untouched here.
				if (!Scheduler.getInstance().isProjectSchedulerEnabled()) {
					response.setMessage(new Message(Message.Severity.ERROR, getProjectBundleString("warn.alreadyDisabled", locale)));
				} else {
					// A false return from stopProjectScheduler becomes an error.disable message; a
					// true return adds nothing.
					if (!Scheduler.getInstance().stopProjectScheduler(message.getCurrentUser())) {
						// There was a problem stopping the scheduler
						response.setMessage(new Message(Message.Severity.ERROR, getProjectBundleString("error.disable", locale)));
					}
				}
			}
			// Then disable any repeatable jobs, regardless of cluster membership
			Scheduler.getInstance().stopRepeatableJobs();
		} else if (EditSchedulerAction.ENABLE.equals(message.getAction())) {
			// Unlike disable, enable has no step outside the master check, so a non-master cluster
			// member does nothing at all.
			if (!SystemInfo.isClusterEnabled() || ClusterManager.getInstance().isMaster()) {
				if (Scheduler.getInstance().isProjectSchedulerEnabled()) {
					response.setMessage(new Message(Message.Severity.ERROR, getProjectBundleString("warn.alreadyEnabled", locale)));
				} else {
					Scheduler.getInstance().startProjectScheduler(message.getCurrentUser(), true);
				}
			}
		}
	}

	/**
	 * Same master-only gating and messages as the project branch, but the text comes from the
	 * ListMonitors bundle and disable has no repeatable-job step.
	 */
	private void modifyMonitorScheduler(EditSchedulerMessage message, WorkerResponse response, Locale locale) {
		// Handle the action
		if (EditSchedulerAction.DISABLE.equals(message.getAction())) {
			if (!SystemInfo.isClusterEnabled() || ClusterManager.getInstance().isMaster()) {
				if (!Scheduler.getInstance().isMonitorSchedulerEnabled()) {
					response.setMessage(new Message(Message.Severity.ERROR, getMonitorBundleString("warn.alreadyDisabled", locale)));
				} else {
					if (!Scheduler.getInstance().stopMonitorScheduler(message.getCurrentUser())) {
						// There was a problem stopping the scheduler
						response.setMessage(new Message(Message.Severity.ERROR, getMonitorBundleString("error.disable", locale)));
					}
				}
			}
		} else if (EditSchedulerAction.ENABLE.equals(message.getAction())) {
			if (!SystemInfo.isClusterEnabled() || ClusterManager.getInstance().isMaster()) {
				if (Scheduler.getInstance().isMonitorSchedulerEnabled()) {
					response.setMessage(new Message(Message.Severity.ERROR, getMonitorBundleString("warn.alreadyEnabled", locale)));
				} else {
					Scheduler.getInstance().startMonitorScheduler(message.getCurrentUser(), true);
				}
			}
		}
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList, getWorkerName());
	}
	
	/**
	 * Loads the ScheduledJobs bundle for the given locale on every call; a missing key throws
	 * MissingResourceException.
	 */
	public static String getProjectBundleString(String key, Locale locale) {
		ResourceBundle messages = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.scheduler.ScheduledJobs", locale);
		return messages.getString(key);
	}	
	
	/**
	 * Same as getProjectBundleString, but reads the ListMonitors bundle.
	 */
	public static String getMonitorBundleString(String key, Locale locale) {
		ResourceBundle messages = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.monitors.ListMonitors", locale);
		return messages.getString(key);
	}

}

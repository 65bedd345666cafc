/*
 * Base for one queued monitor run, carrying the submitted monitor, agent id, submission id and
 * queue time, start and end times, any failure and the email lists, all exposed as getters.
 * Subclasses supply run() and the file list. Runs order by unique id, so earlier submissions sort
 * first.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.commons.file.FileInterface;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.monitors.MonitorEmailInfo;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public abstract class MonitorRunnable implements Runnable, MonitorEmailInfo, Comparable<MonitorRunnable> {
	
	/**
	 * Boxed so compareTo can use Long.compareTo; it holds 0 until MonitorRuntime assigns the next
	 * counter value.
	 */
	protected Long uniqueId = 0L;
	
	protected long queueStartTime = 0;
	
	protected MonitorVO submittedMonitor = null;
	
	protected int agentId = 0;
	
	protected long startTime = 0;
	
	protected long endTime = 0;
	
	protected MonitorException exception = null;
	
	protected String onFailureEmails = null;
	
	protected String noFilesFoundEmails = null;

	public MonitorRunnable(MonitorVO submittedMonitor, int agentId) {
		super();
		
		this.submittedMonitor = submittedMonitor;
		this.agentId = agentId;
	}
	
	abstract public FileList<? extends FileInterface> getFileList();
	
	/**
	 * Resolves a dotted path by reflection: the first segment stands for this object and is
	 * skipped, and each later segment becomes a public no-argument getter called on the previous
	 * result. For "run.submittedMonitor.name" that is getSubmittedMonitor() then getName(); a path
	 * with no dot returns this, and an empty segment throws StringIndexOutOfBoundsException.
	 */
	public Object getAttributeValue(String path) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		String[] attributes = path.split("\\.");
		Object value = this;
		
		for (int i = 1; i<attributes.length; i++) {
			String key = "get" + Character.toUpperCase(attributes[i].charAt(0)) + attributes[i].substring(1);
			
			Method m = value.getClass().getMethod(key);
			
			if (m == null) {
				return null;
			}
			value = m.invoke(value);
			
			// A null partway along ends the walk with null instead of calling the next getter on
			// it.
			if (value == null) {
				return null;
			}
		}
		
		return value;
	}

	public MonitorVO getSubmittedMonitor() {
		return this.submittedMonitor;
	}

	public long getUniqueId() {
		return this.uniqueId;
	}

	public void setUniqueId(long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public long getQueueStartTime() {
		return this.queueStartTime;
	}

	public void setQueueStartTime(long queueStartTime) {
		this.queueStartTime = queueStartTime;
	}
	
	/**
	 * Before submission the time is 0, which formats as the epoch.
	 */
	public String getFormattedQueueStartTime() {
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(this.queueStartTime));
	}

	public int getAgentId() {
		return this.agentId;
	}

	public long getStartTime() {
		return this.startTime;
	}
	
	@Override
	public String getFormattedStartTime() {
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(this.startTime));
	}

	public long getEndTime() {
		return this.endTime;
	}
	
	@Override
	public String getFormattedEndTime() {
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(this.endTime));
	}

	public MonitorException getException() {
		return this.exception;
	}

	public String getOnFailureEmails() {
		return this.onFailureEmails;
	}

	public String getNoFilesFoundEmails() {
		return this.noFilesFoundEmails;
	}
	
	public String getName() {
		return this.submittedMonitor.getName();
	}
	
	public String getDescription() {
		return this.submittedMonitor.getDescription();
	}

	public int compareTo(MonitorRunnable o) {
		return this.uniqueId.compareTo(o.uniqueId);
	}
}

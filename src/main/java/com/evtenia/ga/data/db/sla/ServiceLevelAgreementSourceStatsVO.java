/*
 * Serializable holder of per-source run statistics: a source id, a run count, and the first and
 * last run times, set and read through plain accessors with no checks.
 */
package com.evtenia.ga.data.db.sla;

import java.io.Serializable;
import java.time.LocalDateTime;

public class ServiceLevelAgreementSourceStatsVO implements Serializable {
	private static final long serialVersionUID = -4997397613089007175L;

	private Long sourceId = null;
	/**
	 * The count starts at zero, and the id and both times at null, until a setter runs.
	 */
	private int runCount = 0;
	private LocalDateTime firstRunTime = null;
	private LocalDateTime lastRunTime = null;

	public Long getSourceId() {
		return sourceId;
	}

	public void setSourceId(Long sourceId) {
		this.sourceId = sourceId;
	}

	public int getRunCount() {
		return runCount;
	}

	public void setRunCount(int runCount) {
		this.runCount = runCount;
	}

	public LocalDateTime getFirstRunTime() {
		return firstRunTime;
	}

	public void setFirstRunTime(LocalDateTime firstRunTime) {
		this.firstRunTime = firstRunTime;
	}

	public LocalDateTime getLastRunTime() {
		return lastRunTime;
	}

	public void setLastRunTime(LocalDateTime lastRunTime) {
		this.lastRunTime = lastRunTime;
	}

}

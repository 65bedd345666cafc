package com.evtenia.ga.data.db.monitors;

import java.util.List;

/**
 * One page of monitors and the number of all monitors found.
 */
public class MonitorSearchResponse {

	/**
	 * Holds one page; totalRecords counts every monitor found, so it can exceed the size of this
	 * list.
	 */
	private List<MonitorVO> monitors = null;
	private int totalRecords = 0;

	public List<MonitorVO> getMonitors() {
		return this.monitors;
	}

	public void setMonitors(List<MonitorVO> monitors) {
		this.monitors = monitors;
	}

	public int getTotalRecords() {
		return this.totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
}

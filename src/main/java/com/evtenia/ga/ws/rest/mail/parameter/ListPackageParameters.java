package com.evtenia.ga.ws.rest.mail.parameter;

import java.util.List;

/**
 * One page of a package listing; hasMoreRecords tells that more follow.
 */
public class ListPackageParameters {

	private List<?> records = null;
	/**
	 * False until set, so a page whose setter is never called reports that no further records
	 * follow.
	 */
	private boolean hasMoreRecords = false;

	public void setRecords(List<?> records) {
		this.records = records;
	}

	public void setHasMoreRecords(boolean hasMoreRecords) {
		this.hasMoreRecords = hasMoreRecords;
	}
}

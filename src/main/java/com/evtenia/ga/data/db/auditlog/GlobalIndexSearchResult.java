/*
 * Carries one set of matching index records plus a count. The count is set independently of the
 * list, and nothing here ties it to the list's size.
 */
package com.evtenia.ga.data.db.auditlog;

import java.util.List;

public class GlobalIndexSearchResult {

	private List<GlobalLogIndexVO> indexRecords = null;
	private int count = 0;

	public List<GlobalLogIndexVO> getIndexRecords() {
		return indexRecords;
	}

	public void setIndexRecords(List<GlobalLogIndexVO> indexRecords) {
		this.indexRecords = indexRecords;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
}

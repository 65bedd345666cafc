package com.evtenia.ga.data.db.auditlog;

import org.apache.lucene.document.Document;

import java.util.List;

/**
 * One page of documents found in an audit index and the number of all documents found.
 */
public class IndexSearchResult {

	private List<Document> docs = null;
	/**
	 * Counts every document found, not only this page, so it can be larger than the size of docs.
	 */
	private int count = 0;

	public List<Document> getDocs() {
		return this.docs;
	}

	public void setDocs(List<Document> docs) {
		this.docs = docs;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

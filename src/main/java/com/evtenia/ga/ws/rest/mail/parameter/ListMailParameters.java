package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Paging and sorting of a package listing, read from the request path.
 */
public class ListMailParameters {

	private int offset = 0;
	private int limit = 0;
	private String sort = null;
	private String direction = null;

	public int getOffset() {
		return this.offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return this.limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getSort() {
		return this.sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getDirection() {
		return this.direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}

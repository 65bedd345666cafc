package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * Paging and sorting of a package listing, read from the request path.
 */
public class ListMailParameters {

	/**
	 * Offset and limit start at 0, and their setters accept null, so a reader must handle both a
	 * zero limit and a null one.
	 */
	private Integer offset = Integer.valueOf(0);
	private Integer limit = Integer.valueOf(0);
	private String sort = null;
	private String direction = null;

	public Integer getOffset() {
		return this.offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}

	public Integer getLimit() {
		return this.limit;
	}

	public void setLimit(Integer limit) {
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

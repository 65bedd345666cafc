package com.evtenia.ga.core.common;

import com.evtenia.commons.SortOrder;

import java.io.Serializable;

/**
 * Base of the search requests: paging (offset and items per page) and sorting.
 */
public class SearchRequest implements Serializable {

	private static final long serialVersionUID = 3911026784529016352L;

	/**
	 * Defaults: not paginated, offset 0, 0 items per page, and neither sort column nor sort order.
	 */
	protected boolean paginated = false;
	protected int offset = 0;
	protected int itemsPerPage = 0;
	protected String sortColumn = null;
	protected SortOrder sortOrder = null;

	public boolean isPaginated() {
		return paginated;
	}

	public void setPaginated(boolean paginated) {
		this.paginated = paginated;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public String getSortColumn() {
		return sortColumn;
	}

	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Sets the sort order from its code (as SortOrder.getCode gives it).
	 * 
	 * @throws IllegalArgumentException for an unknown code
	 */
	public void setSortOrderCode(String code) {
		// SortOrder.parse throws before the assignment, so an unknown code leaves the current
		// order unchanged.
		this.sortOrder = SortOrder.parse(code);
	}
}

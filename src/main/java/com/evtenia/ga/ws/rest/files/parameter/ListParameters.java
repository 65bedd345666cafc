package com.evtenia.ga.ws.rest.files.parameter;

/**
 * Folder listing request; offset and limit stay -1 when the request leaves them out, so the
 * handler's defaults apply.
 */
public class ListParameters extends PathParameters {

	/**
	 * False when left out.
	 */
	private boolean reloadFileSystem = false;
	private String sort = null;
	private String direction = null;
	/**
	 * -1 means not sent; 0 cannot serve as that marker because it is itself a usable offset.
	 */
	private int offset = -1;
	private int limit = -1;
	private String filter = null;
	private String filterType = null;

	public boolean isReloadFileSystem() {
		return this.reloadFileSystem;
	}

	public String getSort() {
		return this.sort;
	}

	public String getDirection() {
		return this.direction;
	}

	public int getOffset() {
		return this.offset;
	}

	public int getLimit() {
		return this.limit;
	}

	public String getFilter() {
		return this.filter;
	}

	public String getFilterType() {
		return this.filterType;
	}
}

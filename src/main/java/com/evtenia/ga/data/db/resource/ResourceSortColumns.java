/*
 * Supplies the fixed list of resource table column names through a lazily created singleton, and
 * buildColumnList stores them as a new list in the inherited columns field.
 */
package com.evtenia.ga.data.db.resource;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabellenspaltennamen Resource
 * 
 *
 */
public class ResourceSortColumns extends SortColumns {

	private ResourceSortColumns() {
	}

	/**
	 * The holder class is initialized only on the first getInstance call, so the single instance
	 * is created lazily, once, under the JVM's thread-safe class initialization.
	 */
	private static class ResourceSortColumnsHolder {
		public static final ResourceSortColumns INSTANCE = new ResourceSortColumns();
	}

	public static ResourceSortColumns getInstance() {
		return ResourceSortColumnsHolder.INSTANCE;
	}

	private static final String RES_ID = "res_id";
	private static final String RES_TYPE = "res_type";
	private static final String RES_NAME = "res_name";
	private static final String RES_NAME_LC = "res_name_lc";
	private static final String RES_DESC = "res_desc";
	private static final String CREATED_BY = "created_by";
	private static final String CREATED_ON = "created_on";
	private static final String MODIFIED_BY = "modified_by";
	private static final String MODIFIED_ON = "modified_on";
	
	/**
	 * Replaces the inherited columns field rather than appending to it, and the order of the adds
	 * is the order of the resulting list.
	 */
	protected void buildColumnList() {
		List<String> list = new ArrayList<>();
		list.add(RES_ID);
		list.add(RES_TYPE);
		list.add(RES_NAME);
		list.add(RES_NAME_LC);
		list.add(RES_DESC);
		list.add(CREATED_BY);
		list.add(CREATED_ON);
		list.add(MODIFIED_BY);
		list.add(MODIFIED_ON);
		this.columns = list;
	}


}

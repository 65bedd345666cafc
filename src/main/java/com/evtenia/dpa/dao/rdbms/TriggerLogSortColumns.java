/*
 * Lists the trigger log columns that may be used for sorting, shared as one instance that the
 * holder class creates on the first getInstance call. The buildColumnList override of SortColumns
 * fills the inherited columns field with nine names, leaving out domain_id and checksum.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

public class TriggerLogSortColumns extends SortColumns {
	/**
	 * These values are the column names in dpa_trigger_log and must match the table exactly.
	 */
	private static final String TRG_EVENT_ID = "trg_event_id";
	private static final String TRG_ID = "trg_id";
	private static final String SERVICE = "service";
	private static final String TRG_NAME = "trg_name";
	private static final String EVENT_TYPE_ID = "event_type_id";
	private static final String STATUS = "status";
	private static final String START_TIME = "start_time";
	private static final String END_TIME = "end_time";
	private static final String TIME_TAKEN = "time_taken";

	private TriggerLogSortColumns() {
	}

	private static class ResourceSortColumnsHolder {
		public static final TriggerLogSortColumns INSTANCE = new TriggerLogSortColumns();
	}

	public static TriggerLogSortColumns getInstance() {
		return ResourceSortColumnsHolder.INSTANCE;
	}

	@Override
	protected void buildColumnList() {
		List<String> l = new ArrayList<String>();
		l.add(TRG_EVENT_ID);
		l.add(TRG_ID);
		l.add(SERVICE);
		l.add(TRG_NAME);
		l.add(EVENT_TYPE_ID);
		l.add(STATUS);
		l.add(START_TIME);
		l.add(END_TIME);
		l.add(TIME_TAKEN);
		this.columns = l;
	}
}

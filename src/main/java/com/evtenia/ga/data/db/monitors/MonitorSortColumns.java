/*
 * Holds the fixed set of column names that monitor searches may sort on, shared through one lazily
 * created instance. getInstance returns the instance kept in a nested holder class, and
 * buildColumnList overrides a SortColumns hook to fill the inherited columns field.
 */
package com.evtenia.ga.data.db.monitors;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the names of columns that are allowed for sort operations on MonitorVO search operations. 
 *
 */
public class MonitorSortColumns extends SortColumns 
{
	/**
	 * These are raw database column names; several match the MonitorDAO constants, for example
	 * monitor_name equals MonitorDAO.COLUMN_MONITOR_NAME.
	 */
	private static final String MONITOR_ID 			= "monitor_id";
	private static final String MONITOR_NAME 		= "monitor_name";
	private static final String MONITOR_NAME_LC 	= "monitor_name_lc";
	private static final String MONITOR_DESC		= "monitor_desc";
	private static final String STATUS				= "status";
	private static final String MONITOR_TYPE		= "monitor_type";
	private static final String TRIGGER_DEF			= "trigger_def";
	private static final String PREV_FIRE_TIME		= "prev_fire_time";
	private static final String NEXT_FIRE_TIME		= "next_fire_time";
	private static final String RUNNING				= "running";
	private static final String NUM_FIRES			= "num_fires";
	private static final String NUM_MISFIRES		= "num_misfires";
	private static final String CREATED_BY			= "created_by";
	private static final String CREATED_ON			= "created_on";
	private static final String MODIFIED_BY			= "modified_by";
	private static final String MODIFIED_ON			= "modified_on";
	private static final String SYSTEM_NAME			= "system_name";
	private static final String ACTION_TYPE			= "action_type";
	private static final String ACTION_DEF			= "action_def";
	private static final String LAST_RUN_TIME		= "last_run_time";
	private static final String RUN_COUNT			= "run_count";
	private static final String TYPE_ID				= "type_id";
	private static final String TYPE_NAME			= "type_name";
	private static final String TYPE_DESC			= "type_desc";
	private static final String MONITOR_DEF			= "monitor_def";
	
	/**
	 * The private constructor leaves getInstance as the only way to get an instance.
	 */
	private MonitorSortColumns() { }
	
	/**
	 * @return MonitorSortColumns singleton. 
	 */
	public static MonitorSortColumns getInstance() {
		 return MonitorSortColumnsHolder.INSTANCE;
	}
	
	/**
	 * The JVM initializes this nested class once, on the first getInstance call, so the instance
	 * is created on first use and every caller shares it.
	 */
	private static class MonitorSortColumnsHolder { 
		public static final MonitorSortColumns INSTANCE = new MonitorSortColumns();
	}

	@Override
	protected void buildColumnList() {
		// The list is built locally and assigned to the inherited field only after it is complete,
		// so the field is replaced in a single assignment rather than filled in place.
		List<String> columns = new ArrayList<String>();
		columns.add(MONITOR_ID);
		columns.add(MONITOR_NAME);
		columns.add(MONITOR_NAME_LC);
		columns.add(MONITOR_DESC);
		columns.add(STATUS);
		columns.add(MONITOR_TYPE);
		columns.add(MONITOR_TYPE);
		columns.add(TRIGGER_DEF);
		columns.add(PREV_FIRE_TIME);
		columns.add(NEXT_FIRE_TIME);
		columns.add(RUNNING);
		columns.add(NUM_FIRES);
		columns.add(NUM_MISFIRES);
		columns.add(SYSTEM_NAME);
		columns.add(CREATED_BY);
		columns.add(CREATED_ON);
		columns.add(MODIFIED_BY);
		columns.add(MODIFIED_ON);
		columns.add(ACTION_TYPE);
		columns.add(ACTION_DEF);
		columns.add(LAST_RUN_TIME);
		columns.add(RUN_COUNT);
		columns.add(TYPE_ID);	
		columns.add(TYPE_NAME);
		columns.add(TYPE_DESC);
		columns.add(MONITOR_DEF);
		this.columns = columns;
	}
}

package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * The dpa_job columns job log queries may be sorted by. Only the names listed here pass sort
 * validation (the sort column is concatenated into the SQL).
 */
public class JobSortColumns extends SortColumns
{
    /**
     * Each value goes into the SQL as is, so it must match the column name the job log query uses.
     */
    public static final String JOB_ID = "job_id";
    public static final String PROJ_ID = "proj_id";
    public static final String PROJ_NAME = "proj_name";
    public static final String PROJ_FOLDER = "proj_folder";
    public static final String RUN_USER = "run_user";
    public static final String QUEUE_PRIORITY = "queue_priority";
    public static final String RUN_PRIORITY = "run_priority";
    public static final String SUBMIT_TIME = "submit_time";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String TIME_TAKEN = "time_taken";
    public static final String JOB_LOG = "job_log";
    public static final String STATUS = "status";
    public static final String REMARKS = "remarks";
    public static final String SYSTEM_NAME = "system_name";
    public static final String JOB_QUEUE_NAME = "job_queue_name";
    public static final String RUN_MODE = "run_mode";
    public static final String JOB_NAME = "job_name";
    public static final String SUBMIT_SRC = "submit_src";
    public static final String SUBMIT_SRC_ID = "submit_src_id";
    public static final String SUBMIT_SRC_ALT_ID = "submit_src_alt_id";
    public static final String SUBMIT_SRC_NAME = "submit_src_name";
    public static final String RESOLVED = "resolved";
    public static final String RESOLVED_ON = "resolved_on";
    public static final String RESOLVED_BY = "resolved_by";
    public static final String EXCEPTION_COUNT = "exception_count";
    public static final String DOMAIN_ID = "domain_id";
    public static final String AGENT_ID = "agent_id";
    public static final String AGENT_GROUP_ID = "agent_group_id";
    public static final String EXECUTION_ID = "execution_id";
    public static final String AGENT_NAME = "agent_name";
    public static final String AGENT_GROUP_NAME = "agent_group_name";

    /**
     * Private so that getInstance hands out the only instance and its single column list.
     */
    private JobSortColumns()
    {
    }

    /**
     * The instance is built on the first getInstance call, and class initialization makes that
     * thread safe.
     */
    private static class JobSortColumnsHolder {
        public static final JobSortColumns INSTANCE = new JobSortColumns();
    }

    public static JobSortColumns getInstance()
    {
        return JobSortColumnsHolder.INSTANCE;
    }

    /**
     * A name outside this list fails sort validation. A new sortable column needs both a constant
     * above and an entry here.
     */
    protected void buildColumnList()
    {
    	List<String> l=new ArrayList<String>();
    	l.add(JOB_ID);
    	l.add(PROJ_ID);
    	l.add(PROJ_NAME);
    	l.add(PROJ_FOLDER);
    	l.add(RUN_USER);
    	l.add(QUEUE_PRIORITY);
    	l.add(RUN_PRIORITY);
    	l.add(SUBMIT_TIME);
    	l.add(START_TIME);
    	l.add(END_TIME);
    	l.add(TIME_TAKEN);
    	l.add(JOB_LOG);
    	l.add(STATUS);
    	l.add(REMARKS);
    	l.add(SYSTEM_NAME);
    	l.add(JOB_QUEUE_NAME);
    	l.add(RUN_MODE);
    	l.add(JOB_NAME);
    	l.add(SUBMIT_SRC);
    	l.add(SUBMIT_SRC_ID);
    	l.add(SUBMIT_SRC_ALT_ID);
    	l.add(SUBMIT_SRC_NAME);
    	l.add(RESOLVED);
    	l.add(RESOLVED_ON);
    	l.add(RESOLVED_BY);
    	l.add(EXCEPTION_COUNT);
    	l.add(DOMAIN_ID);
    	l.add(AGENT_ID);
    	l.add(AGENT_GROUP_ID);
    	l.add(EXECUTION_ID);
    	l.add(AGENT_NAME);
    	l.add(AGENT_GROUP_NAME);
        columns=l;
    }
}

/*
 * Lists the column names allowed for sorting job file records, built the same way as
 * IPFilterSortColumns: one lazily created instance whose buildColumnList fills the inherited
 * columns field. Each constant is a column name, and only names added to the list in
 * buildColumnList appear in it.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

public class JobFileSortColumns extends SortColumns
{
    public static final String EVENT_ID = "event_id";
    public static final String START_TIME = "start_time";
    public static final String TIME_TAKEN = "time_taken";
    public static final String SOURCE_FILE_NAME = "source_file_name";
    public static final String SOURCE_FILE_PATH = "source_file_path";
    public static final String SOURCE_FILE_SIZE = "source_file_size";
    public static final String SOURCE_SERVER_HOST= "source_server_host";
    public static final String SOURCE_SERVER_USER= "source_server_user";
    public static final String SOURCE_RESOURCE_NAME = "source_resource_name";
    public static final String DESTINATION_FILE_NAME = "destination_file_name";
    public static final String DESTINATION_FILE_PATH = "destination_file_path";
    public static final String DESTINATION_FILE_SIZE = "destination_file_size";
    public static final String DESTINATION_RESOURCE_NAME = "destination_resource_name";
    public static final String DESTINATION_SERVER_HOST= "destination_server_host";
    public static final String DESTINATION_SERVER_USER= "destination_server_user";
    public static final String STATUS = "status";
    public static final String JOB_ID = "job_id";
    public static final String ADMIN_USER = "admin_user";
    public static final String AGENT_NAME = "agent_name";
    public static final String AGENT_GROUP_NAME = "agent_group_name";
    

    private JobFileSortColumns()
    {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily without locking.
     */
    private static class JobFileSortColumnsHolder {
        public static final JobFileSortColumns INSTANCE = new JobFileSortColumns();
    }

    public static JobFileSortColumns getInstance()
    {
        return JobFileSortColumnsHolder.INSTANCE;
    }

    /**
     * Assigns a new list of all twenty constants to the inherited columns field; a new sortable
     * column needs both a constant and an entry here.
     */
    protected void buildColumnList()
    {
    	List<String> l=new ArrayList<String>();
    	l.add(EVENT_ID);
    	l.add(START_TIME);
    	l.add(TIME_TAKEN);
    	l.add(SOURCE_FILE_NAME);
    	l.add(SOURCE_FILE_PATH);
    	l.add(SOURCE_FILE_SIZE);
    	l.add(SOURCE_SERVER_HOST);
    	l.add(SOURCE_SERVER_USER);
    	l.add(SOURCE_RESOURCE_NAME);
    	l.add(DESTINATION_FILE_NAME);
    	l.add(DESTINATION_FILE_PATH);
    	l.add(DESTINATION_FILE_SIZE);
    	l.add(DESTINATION_RESOURCE_NAME);
    	l.add(DESTINATION_SERVER_HOST);
    	l.add(DESTINATION_SERVER_USER);
    	l.add(STATUS);
    	l.add(ADMIN_USER);
    	l.add(JOB_ID);
    	l.add(AGENT_NAME);
    	l.add(AGENT_GROUP_NAME);
        columns=l;
    }
}

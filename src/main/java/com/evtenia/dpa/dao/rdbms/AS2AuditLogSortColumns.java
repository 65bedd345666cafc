package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns a web user's AS2 activity may be sorted by (the event ID qualified, as the query joins the file table). Only the names listed here pass sort validation (the sort column is concatenated into
 * the SQL).
 */
public class AS2AuditLogSortColumns extends SortColumns
{
    /**
     * Qualified with the log table's alias so the sort stays unambiguous once the file table is
     * joined; the joined query must keep the alias l for this to work.
     */
    public static final String EVENT_ID = "l.event_id";
    public static final String START_TIME = "start_time";
    public static final String SEVERITY = "severity";
    public static final String EVENT_TYPE = "event_type";
    public static final String REMOTE_IP = "remote_ip";
    public static final String VIRTUAL_PATH = "virtual_path";
    public static final String FILE_SIZE = "file_size";

    private AS2AuditLogSortColumns()
    {
    }

    private static class Holder {
        public static final AS2AuditLogSortColumns INSTANCE = new AS2AuditLogSortColumns();
    }

    public static AS2AuditLogSortColumns getInstance()
    {
        return Holder.INSTANCE;
    }

    /**
     * Fills the list the base class validates sort columns against; a constant left out of it
     * cannot be sorted by, even if it is declared above.
     */
    protected void buildColumnList()
    {
    	List<String> l=new ArrayList<String>();
    	l.add(EVENT_ID);
    	l.add(START_TIME);
    	l.add(SEVERITY);
    	l.add(EVENT_TYPE);
    	l.add(REMOTE_IP);
    	l.add(VIRTUAL_PATH);
    	l.add(FILE_SIZE);
        columns=l;
    }
}

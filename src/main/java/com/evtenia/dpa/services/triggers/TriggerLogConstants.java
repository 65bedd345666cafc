/*
 * Trigger log column names, which exploadColumns uses to pick fields and which
 * TriggerLogCSVExporter matches case-insensitively against result set column names, plus
 * single-letter status codes.
 */
package com.evtenia.dpa.services.triggers;

public class TriggerLogConstants
{
    public static final String COLUMN_TRIGGER_NAME = "trg_name";

    public static final String COLUMN_SERVICE = "service";
    
    public static final String COLUMN_EVENT_ID  = "trg_event_id"; 

    public static final String COLUMN_EVENT_TYPE = "event_type_id";
	
    public static final String COLUMN_STATUS = "status";
	
    public static final String COLUMN_START_TIME = "start_time";
	
    public static final String COLUMN_END_TIME = "end_time";

    public static final String COLUMN_TIME_TAKEN = "time_taken";

    /**
     * Status codes for successful, failed and still-active trigger runs.
     */
    public static final String STATUS_SUCCESSFUL = "S";
    
    public static final String STATUS_FAILED = "F";
    
    public static final String STATUS_ACTIVE = "A";
    
    public static final String COLUMN_DOMAIN = "domain_id";
}

package com.evtenia.ga.data.db.scheduler;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the column names accepted for sorting scheduled jobs, including job queue columns such as
 * queue_name and max_active_count, so a sort can be applied to queue fields as well.
 */
public class ScheduledJobSortColumns extends SortColumns {
    private static final String ID = "schedule_id";
    private static final String NAME = "schedule_name";
    private static final String NAME_LC = "schedule_name_lc";
    private static final String DESC = "schedule_desc";
    private static final String PROJ_LOC = "proj_loc";
    private static final String RUN_USER = "run_user";
    private static final String USER_PASSWORD = "user_password";
    /*
     * The job queue priority.
     */
    private static final String QUEUE_PRIORITY = "queue_priority";
    /*
     * The priority to run the created job.
     */
    private static final String RUN_PRIORITY = "run_priority";
    /*
     * The scheduler trigger definition.
     */
    private static final String TRIGGER_DEF = "trigger_def";
    /*
     * The state of the schedule trigger.
     */
    private static final String TRIGGER_STATE = "trigger_state";
    /*
     * The previous time this scheduler ran.
     */
    private static final String PREV_FIRE_TIME = "prev_fire_time";
    /*
     * The time this scheduler will run next.
     */
    private static final String NEXT_FIRE_TIME = "next_fire_time";
    /*
     * The number of times this scheduler ran.
     */
    private static final String NUM_FIRES = "num_fires";
    /*
     * The number of times this scheduler misfired.
     */
    private static final String NUM_MISFIRES = "num_misfires";
    /*
     * The user that created this definition.
     */
    private static final String CREATED_BY = "created_by";
    /*
     * The time this definition was created.
     */
    private static final String CREATED_ON = "created_on";
    /*
     * The user that last modified this definition.
     */
    private static final String MODIFIED_BY = "modified_by";
    /*
     * The time this definition was last modified.
     */
    private static final String MODIFIED_ON = "modified_on";
    /*
     * The repeat definition.
     */
    private static final String REPEAT_DEF = "repeat_def";
    /*
     * The holiday calendar identifier applied to this schedule definition.
     */
    private static final String CALENDAR_ID = "calendar_id";
    /**
     * Column holding the holiday rule applied together with calendar_id.
     */
    private static final String HOLIDAY_RULE = "holiday_rule";
    /**
     * Column holding the original next fire time, kept separately from next_fire_time.
     */
    private static final String ORIGINAL_NEXT_FIRE_TIME = "original_next_fire_time";
    /*
     * The Job Queue applied to this scheduled job.
     */
    private static final String JOB_QUEUE_ID = "job_queue_id";
    /*
     * The name of a job when run through a scheduler job instance.
     */
    private static final String JOB_NAME = "job_name";
    /**
     * The columns from here to executing_system_name belong to the job queue rather than the
     * schedule itself.
     */
    private static final String QUEUE_ID = "queue_id";
    private static final String QUEUE_NAME = "queue_name";
    private static final String QUEUE_NAME_LC = "queue_name_lc";
    private static final String DESCRIPTION = "description";
    private static final String PRIORITY = "priority";
    private static final String MAX_ACTIVE = "max_active_count";
    private static final String DEFAULT_QUEUE = "default_queue";
    private static final String STATUS = "status";
    private static final String EXECUTING_SYSTEM_NAME = "executing_system_name";
    /*
     * The constructor method.
     */
    private ScheduledJobSortColumns(){
        super();
    }
    
    /**
     * Holder idiom: the JVM creates INSTANCE on first access to this nested class, giving a lazy
     * singleton with no explicit locking.
     */
    private static class ScheduledJobSortColumnsHolder {
        public static final ScheduledJobSortColumns INSTANCE = new ScheduledJobSortColumns();
    }
    
    public static ScheduledJobSortColumns getInstance(){
        return ScheduledJobSortColumnsHolder.INSTANCE;
    }
    /*
     * Method to build the column name list.
     */
    @Override
    protected void buildColumnList(){
        final List<String> list = new ArrayList<String>();
        
        list.add(ID);
        list.add(NAME);
        list.add(NAME_LC);
        list.add(DESC);
        list.add(PROJ_LOC);
        list.add(RUN_USER);
        list.add(USER_PASSWORD);
        list.add(QUEUE_PRIORITY);
        list.add(RUN_PRIORITY);
        list.add(TRIGGER_DEF);
        list.add(TRIGGER_STATE);
        list.add(PREV_FIRE_TIME);
        list.add(NEXT_FIRE_TIME);
        list.add(NUM_FIRES);
        list.add(NUM_MISFIRES);
        list.add(CREATED_BY);
        list.add(CREATED_ON);
        list.add(MODIFIED_BY);
        list.add(MODIFIED_ON);
        list.add(REPEAT_DEF);
        list.add(CALENDAR_ID);
        list.add(HOLIDAY_RULE);
        list.add(ORIGINAL_NEXT_FIRE_TIME);
        list.add(JOB_QUEUE_ID);
        list.add(QUEUE_ID);
        list.add(QUEUE_NAME);
        list.add(QUEUE_NAME_LC);
        list.add(DESCRIPTION);
        list.add(PRIORITY);
        list.add(MAX_ACTIVE);
        list.add(DEFAULT_QUEUE);
        list.add(JOB_NAME);
        list.add(STATUS);
        list.add(EXECUTING_SYSTEM_NAME);
        
        // The list is built fully before assignment, so columns never refers to a half-filled
        // list.
        columns = list;
    }
}

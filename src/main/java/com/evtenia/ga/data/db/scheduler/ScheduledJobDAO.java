/*
 * Static data-access facade for scheduled jobs. Apart from getDefaultColumns, each method passes
 * the caller's Connection and its arguments to the matching ScheduledJobDAOImpl method and returns
 * that result unchanged. The class opens, commits and closes nothing, so transactions and
 * connection lifetime stay with the caller. The single-item setStatus and delete overloads wrap
 * their argument in a one-element list or array and reuse the bulk path, so both forms run the
 * same query. Its column-name constants give callers one place to name result columns.
 */
package com.evtenia.ga.data.db.scheduler;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ScheduledJobDAO {
    /**
     * Database column names for schedule rows; getDefaultColumns uses some of them, while the _LC,
     * job queue, priority, audit, repeat, job name and domain columns are left out of that default
     * set.
     */
    public static final String COLUMN_NAME = "schedule_name";
    public static final String COLUMN_NAME_LC = "schedule_name_lc";
    public static final String COLUMN_DESCRIPTION = "schedule_desc";
    public static final String COLUMN_PROJECT_PATH = "proj_loc";
    public static final String COLUMN_RUN_USER = "run_user";
    public static final String COLUMN_JOB_QUEUE = "queue_name";
    public static final String COLUMN_QUEUE_PRIORITY = "queue_priority";
    public static final String COLUMN_RUN_PRIORITY = "run_priority";
    public static final String COLUMN_SCHEDULE = "trigger_def";
    public static final String COLUMN_STATUS = "trigger_state";
    public static final String COLUMN_LAST_RUN_TIME = "prev_fire_time";
    public static final String COLUMN_NEXT_RUN_TIME = "next_fire_time";
    public static final String COLUMN_RUN_COUNT = "num_fires";
    public static final String COLUMN_MISFIRES = "num_misfires";
    public static final String COLUMN_CREATED_BY = "created_by";
    public static final String COLUMN_CREATED_ON = "created_on";
    public static final String COLUMN_MODIFIED_BY = "modified_by";
    public static final String COLUMN_MODIFIED_ON = "modified_on";
    public static final String COLUMN_REPEAT_DEFINITION = "repeat_def";
    public static final String COLUMN_JOB_NAME = "job_name";
    public static final String COLUMN_DOMAIN = "domain_id";
    
    /**
     * Builds a new list on each call, so a caller may reorder or extend it without affecting later
     * callers; it holds nine names in a fixed order, starting with name, description and project
     * path and ending with run count and misfires.
     */
    public static List<String> getDefaultColumns(){
        List<String> columns = new ArrayList<String>(8);
        
        columns.add(COLUMN_NAME);
        columns.add(COLUMN_DESCRIPTION);
        columns.add(COLUMN_PROJECT_PATH);
        columns.add(COLUMN_RUN_USER);
        columns.add(COLUMN_SCHEDULE);
        columns.add(COLUMN_LAST_RUN_TIME);
        columns.add(COLUMN_NEXT_RUN_TIME);
        columns.add(COLUMN_RUN_COUNT);
        columns.add(COLUMN_MISFIRES);
        
        return columns;
    }
    /*
     * Method to retrieve the MFT schedules that are due to run.
     * @param conn The database connection.
     * @return The scheduled job list.
     * @throws DAOException In case of errors.
     */
    public static List<ScheduledJobVO> getMFTSchedulesDue(final Connection conn) throws DAOException{
        // MFT and agent lookups share one query in ScheduledJobDAOImpl: this method passes false
        // as the flag and getAgentSchedulesDue passes true, so the flag alone decides which set of
        // due schedules comes back.
        return ScheduledJobDAOImpl.getSchedulesDue(conn, false);
    }
    /*
     * Method to retrieve the agent schedules that are due to run.
     * @param conn The database connection.
     * @return The scheduled job list.
     * @throws DAOException In case of errors.
     */
    public static List<ScheduledJobVO> getAgentSchedulesDue(final Connection conn) throws DAOException{
        return ScheduledJobDAOImpl.getSchedulesDue(conn, true);
    }
    /*
     * Method to retrieve all schedules triggered at startup.
     * @param conn The database connection.
     * @return The list of schedules triggered at startup.
     * @throws DAOException In case of errors.
     */
    public static List<ScheduledJobVO> getStartupSchedules(final Connection conn) throws DAOException{
        return ScheduledJobDAOImpl.getStartupSchedules(conn);
    }
    /*
     * Method to get the schedules that have misfired.
     * @param conn The database connection.
     * @param misfireValue The misfire threshold.
     * @return The list of schedules.
     * @throws DAOException In case of errors.
     */
    public static List<ScheduledJobVO> getMisfiredSchedules(final Connection conn, final long misfireValue) throws DAOException{
        // The misfire threshold goes through untouched, so its unit and meaning are whatever
        // ScheduledJobDAOImpl.getMisfiredSchedules applies to it.
        return ScheduledJobDAOImpl.getMisfiredSchedules(conn, misfireValue);
    }
    
    public static int getScheduleCountByJobQueue(final Connection conn, final int jobQueueId) throws DAOException{
        return ScheduledJobDAOImpl.getScheduleCountByJobQueue(conn, jobQueueId);
    }
    
    /**
     * All five filters are passed through as given; how zero agent or agent group identifiers are
     * treated is left to the implementation.
     */
    public static int getCountByProjectLocation(final Connection conn, final int domainId, final String projectLocation, final int agentId, final int agentGroupId) throws DAOException{
        return ScheduledJobDAOImpl.getCountByProjectLocation(conn, domainId, projectLocation, agentId, agentGroupId);
    }
    
    public static ScheduledJobVO getDetails(final Connection conn, final ScheduledJobVO schedule) throws DAOException{
        return ScheduledJobDAOImpl.getDetails(conn, schedule);
    }
    
    public static int getScheduledJobId(final Connection conn, final ScheduledJobVO schedule) throws DAOException{
        return ScheduledJobDAOImpl.getScheduledJobId(conn, schedule);
    }
    
    public static void insert(final Connection conn, final ScheduledJobVO schedule) throws DAOException{
        ScheduledJobDAOImpl.insert(conn, schedule);
    }
    
    public static void update(final Connection conn, final ScheduledJobVO schedule) throws DAOException{
        ScheduledJobDAOImpl.update(conn, schedule);
    }
    
    public static void updateOnRuntime(final Connection conn, final ScheduledJobVO schedule) throws DAOException{
        ScheduledJobDAOImpl.updateOnRuntime(conn, schedule);
    }
    
    public static void updateMisfiredSchedules(final Connection conn, final List<ScheduledJobVO> scheduledJobs) throws DAOException{
        ScheduledJobDAOImpl.updateMisfiredSchedules(conn, scheduledJobs);
    }
    
    /**
     * Wraps the single identifier in a one-element array, so single and bulk deletes go through
     * the same statement; for example, id 42 becomes {42}, and the count from the bulk delete is
     * returned.
     */
    public static int delete(final Connection conn, final int scheduledJobId) throws DAOException{
        return ScheduledJobDAOImpl.delete(conn, new int[] { scheduledJobId });
    }
    
    /**
     * Unlike the two identifier-based overloads, this delete by agent and agent group returns no
     * count, so callers cannot tell from it how many rows went.
     */
    public static void delete(final Connection conn, final int agentId, final int agentGroupId) throws DAOException{
        ScheduledJobDAOImpl.delete(conn, agentId, agentGroupId);
    }
    
    public static int delete(final Connection conn, final int[] scheduledJobIds) throws DAOException{
        return ScheduledJobDAOImpl.delete(conn, scheduledJobIds);
    }
    
    /**
     * Builds a one-element list holding the given job and delegates to the list overload, so one
     * schedule's status change follows the same path and returns the same kind of count as a
     * batch.
     */
    public static int setStatus(final Connection conn, final ScheduledJobVO scheduledJob) throws DAOException{
        List<ScheduledJobVO> scheduledJobs = new ArrayList<ScheduledJobVO>(1);
        scheduledJobs.add(scheduledJob);
        return setStatus(conn, scheduledJobs);
    }
    /*
     * Method to set the status of all populated schedules.
     */
    public static int setStatus(final Connection conn, final List<ScheduledJobVO> scheduledJobs) throws DAOException{
        return ScheduledJobDAOImpl.setStatus(conn, scheduledJobs);
    }
    
    public static void resetMisfires(final Connection conn, final ScheduledJobVO scheduledJob) throws DAOException{
        ScheduledJobDAOImpl.resetMisfires(conn, scheduledJob);
    }
    
    public static List<ScheduledJobVO> getSchedulesByHolidayCalendar(final Connection conn, final HolidayCalendarVO holidayCalendar) throws DAOException{
        return ScheduledJobDAOImpl.getSchedulesByHolidayCalendar(conn, holidayCalendar);
    }
    
    public static int updateSchedules(final Connection conn, final List<ScheduledJobVO> scheduledJobs) throws DAOException{
        return ScheduledJobDAOImpl.updateSchedules(conn, scheduledJobs);
    }
    
    /**
     * Takes a DomainVO plus organization and job queue identifiers and returns a plain yes/no,
     * unlike the count methods.
     */
    public static boolean hasSchedules(final Connection conn, final DomainVO domain, final int orgId, final int jobQueueId) throws DAOException{
        return ScheduledJobDAOImpl.hasSchedules(conn, domain, orgId, jobQueueId);
    }
    
    public static int getScheduleCount(final Connection conn) throws DAOException{
        return ScheduledJobDAOImpl.getScheduleCount(conn);
    }
    
    /**
     * offset and size select a page of results and sortByColumn with sortOrder set its order;
     * everything is forwarded without checks in this class.
     */
    public static List<ScheduledJobVO> search(final Connection conn, final List<BaseFilter> filters, final List<DomainVO> domains,
    final int offset, final int size, final String sortByColumn, final SortOrder sortOrder, final int orgId, final int jobQueueId) throws DAOException{
        return ScheduledJobDAOImpl.search(conn, filters, domains, offset, size, sortByColumn, sortOrder, orgId, jobQueueId);
    }
    
    /**
     * Takes the same filters, domains, orgId and jobQueueId as search but no paging or sort, so a
     * caller pairing a page with its total should pass identical criteria to both.
     */
    public static int searchCount(final Connection conn, final List<BaseFilter> filters, final List<DomainVO> domains, final int orgId, final int jobQueueId) throws DAOException{
        return ScheduledJobDAOImpl.searchCount(conn, filters, domains, orgId, jobQueueId);
    }
    
    public static List<ScheduledJobVO> getSchedulesByUser(final Connection conn, final String userName) throws DAOException{
        return ScheduledJobDAOImpl.getSchedulesByUser(conn, userName);
    }
    
    public static List<ScheduledJobVO> getSchedulesByProjectLocation(final Connection conn, final String projectLocationFolder, final DomainVO domain) throws DAOException{
        return ScheduledJobDAOImpl.getSchedulesByProjectLocation(conn, projectLocationFolder, domain);
    }
    
    /**
     * Forwards run user, password and modifier as given; the returned int comes straight from
     * ScheduledJobDAOImpl.updateUserPassword.
     */
    public static int updateUserPassword(final Connection conn, final String runUser, final String password, final String modifiedBy) throws DAOException{
        return ScheduledJobDAOImpl.updateUserPassword(conn, runUser, password, modifiedBy);
    }
    /*
     * Method to move the schedules of one agent and agent group into the given domain.
     * @param conn The database connection.
     * @throws DAOException in case of errors.
     */
    public static void switchDomain(final Connection conn, final int agentId, final int agentGroupId, final int domainId) throws DAOException{
        // The three identifiers are passed in order (agent, agent group, target domain); swapping
        // agentId and agentGroupId would still compile because all are int, so argument order
        // matters here.
        ScheduledJobDAOImpl.switchDomain(conn, agentId, agentGroupId, domainId);
    }
}

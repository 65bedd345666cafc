/*
 * Static data-access layer for scheduled jobs. Each method takes a connection from
 * RDBMSDataSource, calls ScheduledJobDAO, JobDAO or HolidayCalendarDAO, and closes the connection
 * in a finally block. Read methods use getConnection(). Write methods use getConnection(false),
 * commit after the DAO call and its admin log entries, and roll back and rethrow on DAOException,
 * so a schedule change and its audit record are committed or discarded together. add and update
 * compute fire times before writing, and update-style methods read the stored row first so the
 * audit can compare old and new. Both search methods count first, clamp the paging offset, then
 * fetch a page only when the count is positive.
 */
package com.evtenia.ga.core.scheduler;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.scheduler.TriggerType;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogScheduleWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.job.JobDAO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarDAO;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;

import java.sql.Connection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SchedulerController {

    /**
     * The connection is released in finally whether the DAO returns or throws; the list is
     * whatever ScheduledJobDAO selects as MFT schedules due.
     */
    protected static List<ScheduledJobVO> getMFTSchedulesDue(UserSession us)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getMFTSchedulesDue(conn);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    protected static List<ScheduledJobVO> getAgentSchedulesDue(UserSession us)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getAgentSchedulesDue(conn);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    protected static List<ScheduledJobVO> getStartupSchedules(UserSession us)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getStartupSchedules(conn);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Runs the runtime update in its own transaction; on DAOException it rolls back before
     * rethrowing, so a half-applied update is not committed.
     */
    protected static void updateJobOnRun(UserSession us, ScheduledJobVO job)
            throws DAOException {

        Connection conn = null;

        try {
            conn = RDBMSDataSource.getConnection(false);
            ScheduledJobDAO.updateOnRuntime(conn, job);
            RDBMSDataSource.commit(conn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * The value t is handed to ScheduledJobDAO unchanged; any time comparison against it happens
     * in the DAO.
     */
    protected static List<ScheduledJobVO> getMisfiredSchedules(UserSession us, long t)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getMisfiredSchedules(conn, t);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * The whole list is written in one transaction, so a DAOException for any element rolls back
     * the updates for all of them.
     */
    protected static void updateMisfiredSchedules(UserSession us, List<ScheduledJobVO> jobs)
            throws DAOException {

        Connection conn = null;

        try {
            conn = RDBMSDataSource.getConnection(false);
            ScheduledJobDAO.updateMisfiredSchedules(conn, jobs);
            RDBMSDataSource.commit(conn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    protected static int getScheduleCountByJobQueue(UserSession us, int id)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getScheduleCountByJobQueue(conn, id);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * schVO serves as the lookup key; update, setStatus and the batch methods pass a fresh VO with
     * only the id set, so the id is the field they rely on.
     */
    protected static ScheduledJobVO getDetails(UserSession us, ScheduledJobVO schVO)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getDetails(conn, schVO);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    protected static int getScheduledJobId(UserSession us, ScheduledJobVO job)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getScheduledJobId(conn, job);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Fire times are computed before a connection is opened, so a ParseException from trigger
     * parsing surfaces before any database work. The insert and its ADD audit entry share one
     * connection and commit together.
     */
    protected static void add(UserSession us, ScheduledJobVO schVO)
            throws DAOException, ParseException {

        Connection conn = null;

        try {
            schVO = calculateFireTimes(schVO);
            schVO.setCreatedBy(us.getUserName());

            conn = RDBMSDataSource.getConnection(false);
            ScheduledJobDAO.insert(conn, schVO);
            // The audit entry is written on the same uncommitted connection, so a logging failure
            // rolls back the insert as well.
            insertAdminLogScheduleEntry(conn, us, AdminActionType.ADD, schVO, null);

            RDBMSDataSource.commit(conn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Resolves display names for the schedule's holiday calendar and job queue, builds a
     * difference list only for an UPDATE that has an old VO, and writes the entry through
     * AdminLogScheduleWorker on the caller's connection. It never commits; the caller owns the
     * transaction. A ParseException from comparing or logging is rethrown wrapped in
     * AdminLogException.
     */
    private static void insertAdminLogScheduleEntry(
            Connection conn, UserSession us, AdminActionType action,
            ScheduledJobVO scheduleJob, ScheduledJobVO oldJobVO
    ) throws DAOException {

        String hcName = "";
        // An id of 0 or below means no calendar, and the logged name stays the empty string.
        if (scheduleJob.getCalendarId() > 0) {
            HolidayCalendarVO hcVO = HolidayCalendarDAO.getCalendar(conn, scheduleJob.getCalendarId());
            hcName = hcVO.getName();
        }
                
        String jobQueueName = "";
        if (scheduleJob.getJobQueueId() > 0) {
            // The queue is looked up through JobQueueAPI with the session rather than through the
            // caller's connection.
            jobQueueName = JobQueueAPI.getQueue(us, scheduleJob.getJobQueueId()).getName();
        }

        try {

            // Stays null for ADD and DELETE, and for UPDATE calls that pass no old VO, such as
            // updateSchedules.
            List differences = null;

            if (null != oldJobVO && action == AdminActionType.UPDATE) {
                differences = Comparator.compareSchedules(
                        scheduleJob, oldJobVO, us);
            }

            // log the action
            AdminLogScheduleWorker adminLogWorker = new AdminLogScheduleWorker(
                    action,
                    scheduleJob,
                    hcName,
                    jobQueueName,
                    us);

            adminLogWorker.logEvent(conn, differences, us.getLocale());
        } catch (ParseException e) {

            throw new AdminLogException(e);
        }
    }

    /**
     * The stored row is read inside the same transaction before ScheduledJobDAO.update, so the
     * audit comparison sees the values as they were before this write.
     */
    protected static void update(UserSession us, ScheduledJobVO schVO)
            throws DAOException, ParseException {

        Connection conn = null;

        ScheduledJobVO oldJobVO = new ScheduledJobVO();

        try {

            schVO = calculateFireTimes(schVO);
            schVO.setModifiedBy(us.getUserName());

            conn = RDBMSDataSource.getConnection(false);

            // Only the id is set on the placeholder; getDetails returns the full stored row, which
            // replaces it.
            oldJobVO.setId(schVO.getId());
            oldJobVO = ScheduledJobDAO.getDetails(conn, oldJobVO);

            ScheduledJobDAO.update(conn, schVO);
            insertAdminLogScheduleEntry(conn, us, AdminActionType.UPDATE, schVO, oldJobVO);

            RDBMSDataSource.commit(conn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Always resets the previous fire time to -1. For a STARTUP trigger or a trigger state of "I",
     * the next and original next fire times are also set to -1. For example, a STARTUP schedule
     * ends with all three values at -1. Any other trigger type is passed to
     * TriggerUtilities.getFirstFireTime, and the VO it returns replaces the argument.
     */
    private static ScheduledJobVO calculateFireTimes(ScheduledJobVO schVO)
            throws ParseException {

        schVO.setPreviousFireTime(-1);

        /*
          We need to compute the first fire time for this schedule which
          will be used for scheduling purposes.
         */
        if (schVO.getTriggerType().equals(TriggerType.STARTUP.getCode()) || "I".equals(schVO.getTriggerState())) {

            /*
                no need to calculate when job has startup trigger
             */
            schVO.setNextFireTime(-1);
            schVO.setOriginalNextFireTime(-1);
        } else {
            schVO = TriggerUtilities.getFirstFireTime(schVO);
        }

        return schVO;
    }

    /**
     * Wraps the single id in a one-element array so the batch ScheduledJobDAO.delete can be
     * reused, and returns the count that delete reports. The DELETE audit entry uses the caller's
     * VO rather than a re-read row.
     */
    protected static int deleteSchedule(UserSession us, ScheduledJobVO job)
            throws DAOException {

        Connection conn = null;
        int arr[] = new int[1];

        try {
            conn = RDBMSDataSource.getConnection(false);
            arr[0] = job.getId();
            int ret = ScheduledJobDAO.delete(conn, arr);
            insertAdminLogScheduleEntry(conn, us, AdminActionType.DELETE, job, null);
            RDBMSDataSource.commit(conn);

            return ret;

        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        
    }

    /**
     * Issues one batch delete for all ids, then writes one DELETE audit entry per schedule, all in
     * one transaction. The returned value is the DAO's count, which can differ from
     * schedules.length.
     */
    protected static int deleteSchedules(UserSession us, ScheduledJobVO[] schedules)
            throws DAOException {

        Connection conn = null;

        try {
            conn = RDBMSDataSource.getConnection(false);

            int[] arr = new int[schedules.length];
            for (int i = 0; i < schedules.length; i++) {
                arr[i] = schedules[i].getId();
            }

            int ret = ScheduledJobDAO.delete(conn, arr);

            for (int i = 0; i < schedules.length; i++) {
                insertAdminLogScheduleEntry(conn, us, AdminActionType.DELETE, schedules[i], null);
            }

            RDBMSDataSource.commit(conn);

            return ret;
        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        
    }

    /**
     * Works like update but does not recompute fire times. The old row is read first so the UPDATE
     * audit entry can record which fields changed.
     */
    protected static int setStatus(UserSession us, ScheduledJobVO schVO)
            throws DAOException {

        Connection conn = null;
        int ret = 0;
        ScheduledJobVO oldJobVO = new ScheduledJobVO();

        try {

            conn = RDBMSDataSource.getConnection(false);
            oldJobVO.setId(schVO.getId());
            oldJobVO = ScheduledJobDAO.getDetails(conn, oldJobVO);

            ret = ScheduledJobDAO.setStatus(conn, schVO);
            insertAdminLogScheduleEntry(conn, us, AdminActionType.UPDATE, schVO, oldJobVO);

            RDBMSDataSource.commit(conn);

        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        return ret;
    }

    /**
     * Snapshots are collected in the same order as schedules, so the two iterators pair each new
     * VO with its own old row. For example, [A, B] logs (A, oldA) and then (B, oldB).
     */
    protected static int setScheduledStatus(UserSession us, List<ScheduledJobVO> schedules)
            throws DAOException {

        Connection conn = null;
        int ret = 0;

        List<ScheduledJobVO> oldJobVOs = new ArrayList<ScheduledJobVO>(schedules.size());

        try {
            conn = RDBMSDataSource.getConnection(false);
            for (ScheduledJobVO sched : schedules) {
                ScheduledJobVO temp = new ScheduledJobVO();
                temp.setId(sched.getId());
                oldJobVOs.add(ScheduledJobDAO.getDetails(conn, temp));
            }

            ret = ScheduledJobDAO.setStatus(conn, schedules);

            Iterator<ScheduledJobVO> it1 = schedules.iterator();
            Iterator<ScheduledJobVO> it2 = oldJobVOs.iterator();

            // it2 has exactly as many elements as it1, because the loop above adds one snapshot
            // per schedule.
            while (it1.hasNext()) {
                insertAdminLogScheduleEntry(conn, us, AdminActionType.UPDATE, it1.next(), it2.next());
            }
            RDBMSDataSource.commit(conn);

        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return ret;
    }

    /**
     * Runs the misfire reset in its own transaction, rolling back and rethrowing on DAOException.
     */
    protected static void resetMisfires(UserSession us, ScheduledJobVO job)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection(false);
            ScheduledJobDAO.resetMisfires(conn, job);
            RDBMSDataSource.commit(conn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        
    }

    protected static List<ScheduledJobVO> getSchedulesByHolidayCalendar(UserSession us, HolidayCalendarVO hcalVO) throws DAOException {
        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getSchedulesByHolidayCalendar(conn, hcalVO);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Applies all updates in one DAO call and one transaction. Each audit entry is written with a
     * null old VO, so no difference list is recorded for these updates.
     */
    protected static int updateSchedules(UserSession us, List<ScheduledJobVO> schedules) throws DAOException {
        Connection conn = null;
        int ret = 0;
        List<ScheduledJobVO> oldJobVOs = new ArrayList<ScheduledJobVO>(schedules.size());
        try {
            conn = RDBMSDataSource.getConnection(false);
            for (ScheduledJobVO sched : schedules) {
                ScheduledJobVO temp = new ScheduledJobVO();
                temp.setId(sched.getId());
                oldJobVOs.add(ScheduledJobDAO.getDetails(conn, temp));
            }
            ret = ScheduledJobDAO.updateSchedules(conn, schedules);
            for (ScheduledJobVO sched : schedules) {
                insertAdminLogScheduleEntry(conn, us, AdminActionType.UPDATE, sched, null);
            }

            RDBMSDataSource.commit(conn);

        } catch (DAOException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return ret;
    }

    /**
     * Searchs for all schedules matching the criteria contained within
     * the ScheduleSearchRequest object.
     * <p>
     * @param request The request details. Includes all ScheduledJobVO filter objects, and user
     *  domain list.
     * @return A ScheduleSearchResult VO.
     */
    protected static ScheduleSearchResults search(ScheduleSearchRequest request) throws DAOException {

        Connection conn = null;
        ScheduleSearchResults results = new ScheduleSearchResults();

        try {

            conn = RDBMSDataSource.getConnection();

            // The count uses the same filters, domains, agent and agent group as the page query
            // below, so the total and the page describe the same result set.
            int totalRecords = ScheduledJobDAO.searchCount(conn,
                    request.getFilters(),
                    request.getDomains(),
                    request.getAgentId(),
                    request.getAgentGroupId());

            // determine the proper offset, based upon what the request is and what the largest
            // number of pages is
            int properOffset = LazyDataUtilities.determineProperOffset(
                    totalRecords, request.getItemsPerPage(), request.getOffset());

            // return the proper offset so it can be sync'd up with the client
            request.setOffset(properOffset);

            // set total record count (could be used to display number of records)
            results.setTotalRecords(totalRecords);

            // only bother actually doing the main search when we find records
            if (totalRecords > 0) {
                // request.getOffset() now returns the clamped offset set just above, not the value
                // the client sent.
                List<ScheduledJobVO> schedules = ScheduledJobDAO.search(conn,
                        request.getFilters(),
                        request.getDomains(),
                        request.getOffset(),
                        request.getItemsPerPage(),
                        request.getSortColumn(),
                        request.getSortOrder(),
                        request.getAgentId(),
                        request.getAgentGroupId());

                results.setScheduledJobs(schedules);
            }
        } catch (DAOException ue) {
            // DAOException is rethrown unchanged, while any other exception is wrapped, so callers
            // only ever handle DAOException. When the count is zero, the job list is never set on
            // results.
            throw ue;
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        return results;
    }

    /**
     * Follows the same count, clamp and fetch sequence as the schedule search, keyed by the
     * scheduled job's id. No catch block is present, so exceptions propagate after the connection
     * is closed.
     */
    public static ScheduledJobExecutionHistoryResults search(
            UserSession us, ScheduledJobExecutionHistoryRequest request)
            throws DAOException {

        /*
         This needs to be seen as a two step process where the first step is to query the
         total number of job records existing and the second step is to extract the active records
         into a list for return.
         These two queries, however, does not need to be done in a transaction.
         */
        ScheduledJobExecutionHistoryResults results = new ScheduledJobExecutionHistoryResults();

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            int totalRecords = JobDAO.countByScheduledJobId(conn, request.getScheduledJob().getId(),
                    request.getFilters());

            // set total records in scheduler request
            results.setTotalRecords(totalRecords);

            // determine the proper offset, based upon what the request is and what the largest
            // number of pages is
            int properOffset = LazyDataUtilities.determineProperOffset(
                    totalRecords, request.getItemsPerPage(), request.getOffset());

            // return the proper offset so it can be sync'd up with the client
            request.setOffset(properOffset);

            // only bother actually doing the main search when we find records
            if (totalRecords > 0) {

                // Unlike ScheduledJobDAO.search, this DAO takes the sort arguments before the
                // offset and page size.
                results.setJobs(JobDAO.searchByScheduledJobId(conn, request.getScheduledJob().getId(),
                        request.getFilters(),
                        request.getSortColumn(), request.getSortOrder(),
                        request.getOffset(), request.getItemsPerPage()));
            }
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return results;
    }

    protected static List<ScheduledJobVO> getSchedulesByUser(UserSession us, String user)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getSchedulesByUser(conn, user);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        
    }

    protected static List<ScheduledJobVO> getSchedulesByProjectLocation(UserSession us, String projectName, DomainVO domain)
            throws DAOException {

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return ScheduledJobDAO.getSchedulesByProjectLocation(conn, projectName, domain);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
        
    }

    /**
     * Encrypts the new password, has ScheduledJobDAO store it for userName's schedules along with
     * the acting user's name, then re-reads those schedules on the same connection and writes one
     * UPDATE audit entry per schedule. The calendar and queue names are null in these entries. A
     * DAOException or CryptoException rolls back everything, and the DAO's count is returned.
     */
    protected static int updateUserPassword(UserSession us, String userName, String password)
            throws DAOException, CryptoException {

        Connection conn = null;
        int ret = 0;
        try {
            conn = RDBMSDataSource.getConnection(false);

            String encryptedPassword = EncryptionTool.encryptPassword(password);
            ret = ScheduledJobDAO.updateUserPassword(conn, userName, encryptedPassword, us.getUserName());
            List<ScheduledJobVO> schedules = ScheduledJobDAO.getSchedulesByUser(conn, userName);
            // log the action
            for (ScheduledJobVO job : schedules) {
                // The difference list comes from Comparator.schedulePasswordUpdated rather than a
                // field comparison, so the entry records only that the password changed.
                List differences = Comparator.schedulePasswordUpdated();

                // write entry to the admin log
                AdminLogScheduleWorker adminLogWorker = new AdminLogScheduleWorker(
                        AdminActionType.UPDATE,
                        job,
                        null,
                        null,
                        us);

                adminLogWorker.logEvent(conn, differences, false, us.getLocale());
            }

            RDBMSDataSource.commit(conn);

            return ret;

        } catch (DAOException | CryptoException e) {
            RDBMSDataSource.rollback(conn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

    }
}

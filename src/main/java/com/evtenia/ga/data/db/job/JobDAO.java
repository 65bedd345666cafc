/*
 * Static facade over job data: each method hands its arguments to one call in JobDBImpl or
 * JobIndexImpl and returns or throws whatever that call gives, with no logic or state of its own.
 * Methods that take a java.sql.Connection pass it on unchanged and never open, commit or close it,
 * so the caller keeps ownership of it. The hour, weekday, month, day-of-month and project-activity
 * methods go to JobIndexImpl instead. JobIndexImpl reads counts through GlobalLogDAO and takes no
 * Connection. A DAOException from either implementation reaches the caller unchanged.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.projects.JobStats;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class JobDAO
{
	/**
	 * The JobVO argument goes to JobDBImpl as the lookup input; callers should use the returned
	 * JobVO, since whether the argument is changed is decided in JobDBImpl.
	 */
	public static JobVO getDetails(Connection connection,JobVO jobVO)throws DAOException
	{
		return JobDBImpl.getDetails(connection,jobVO);
	}
	
	public static void insert(Connection connection,JobVO jobVO)throws DAOException
	{
		JobDBImpl.insert(connection,jobVO);
	}
	
	/**
	 * Count companion to searchByScheduledJobId; passing the same filters to both keeps the total
	 * in step with the pages returned.
	 */
	public static int countByScheduledJobId(Connection connection,int scheduledJobID,List<BaseFilter> filters)throws DAOException
	{
		return JobDBImpl.countByScheduledJobId(connection,scheduledJobID,filters);
	}
	
	/**
	 * Parameter order here is filters, sortField, sortOrder, startIndex, pageSize, while search()
	 * puts startIndex and pageSize before the sort arguments, so check the order when switching
	 * between them.
	 */
	public static List<JobVO> searchByProjectId(Connection connection,int projectID,List<BaseFilter> filters,String sortField,SortOrder sortOrder,int startIndex,int pageSize)throws DAOException
	{
		return JobDBImpl.searchByProjectId(connection,projectID,filters,sortField,sortOrder,startIndex,pageSize);
	}
	
	/**
	 * Count companion to searchByProjectId, taking the same project id and filters but no paging
	 * or sorting.
	 */
	public static int countByProjectId(Connection connection,int projectID,List<BaseFilter> filters)throws DAOException
	{
		return JobDBImpl.countByProjectId(connection,projectID,filters);
	}
	
	/**
	 * Returns a project's jobs between start and end; the user and status codes are handed
	 * through unchanged to JobDBImpl.
	 */
	public static List<JobVO> getDetailsByProjectId(Connection connection,int projectID,Timestamp start, Timestamp end,String user, String[] status)throws DAOException
	{
		return JobDBImpl.getDetailsByProjectId(connection,projectID,start,end,user, status);
	}
	
	/**
	 * Both scheduledJobId and projectId go to JobDBImpl together with the user's domains; how each
	 * value narrows the result is decided there, not here.
	 */
	public static List<JobVO> search(Connection connection,List<BaseFilter> filters,List<DomainVO> userDomains,int startIndex,int pageSize,String sortField,SortOrder sortOrder,int scheduledJobId,int projectId)throws DAOException
	{
		return JobDBImpl.search(connection,filters,userDomains,startIndex,pageSize,sortField,sortOrder,scheduledJobId,projectId);
	}
	
	/**
	 * Count companion to search with the same filters, domains and ids but without paging or sort
	 * arguments.
	 */
	public static int searchCount(Connection connection,List<BaseFilter> filters,List<DomainVO> userDomains,int scheduledJobId,int projectId)throws DAOException
	{
		return JobDBImpl.searchCount(connection,filters,userDomains,scheduledJobId,projectId);
	}
	
	public static int getJobCount(Connection connection,Timestamp start, Timestamp end)throws DAOException
	{
		return JobDBImpl.getJobCount(connection,start,end);
	}
	
	public static JobStats getCompletedJobStats(Connection connection,Timestamp start, Timestamp end,String user, List<DomainVO> userDomains)throws DAOException
	{
		return JobDBImpl.getCompletedJobStats(connection,start, end,user,userDomains);
	}

	/**
	 * Returns a map of all jobs older than the given timestamp.  The
	 * record ID of the job log record is the key, and the storage location 
	 * is the value.
	 * @param connection
	 * @param olderThan
	 * @throws DAOException
	 */
	public static Map<Long,String> getPurgeableJobLogLocations(Connection connection,Timestamp olderThan)throws DAOException
	{
		return JobDBImpl.getPurgeableJobLogLocations(connection, olderThan);
	}
	
	/**
	 * Purges jobs older than the date passed in.  Returns number of records impacted.
	 * @param before
	 * @throws DAOException
	 */
	public static int purgeJobs(Connection connection,Timestamp before)throws DAOException
	{
		return JobDBImpl.purgeJobs(connection, before);
	}	
	
	/**
	 * The int from JobDBImpl is returned unchanged, as it also is by updateJobNotes and
	 * updateJobStatus.
	 */
	public static int updateResolution(Connection connection,long jobID,String user,ResolvedStatus resolvedStatus,String notes)throws DAOException
	{
		return JobDBImpl.updateResolution(connection, jobID, user, resolvedStatus, notes);
	}
	
	public static int updateJobNotes(Connection connection,long jobID,String notes)throws DAOException
	{
		return JobDBImpl.updateJobNotes(connection, jobID, notes);
	}
	
	/*
	 *****************************
	 * Job related audit log methods, backed by the global log index.
	 *****************************
	 */	
	public static List<JobBarChartItem> getJobCountByHour(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException{
		// Unlike the Connection-based methods, this one reads through JobIndexImpl; it yields 24
		// items for hours 0 to 23, and byFileAudit also fetches file audit items per bucket.
		return JobIndexImpl.getJobCountByHour(start, end,userName,severity,userDomains,byFileAudit);
	}
	
	public static List<JobBarChartItem> getJobCountByDayOfWeek(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException{
		// JobIndexImpl returns seven items labelled Sun to Sat, with every day present even when
		// its count is zero.
		return JobIndexImpl.getJobCountByDayOfWeek(start, end,userName,severity,userDomains,byFileAudit);
	}

	public static List<JobBarChartItem> getJobCountByMonth(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException{
		// JobIndexImpl returns twelve items labelled Jan to Dec, with missing months given a count
		// of zero.
		return JobIndexImpl.getJobCountByMonth(start, end,userName,severity,userDomains,byFileAudit);
	}
	
	public static List<JobBarChartItem> getJobCountByDayOfMonth(
			java.sql.Timestamp start, java.sql.Timestamp end,String userName, String[] severity, 
			List<DomainVO> userDomains,boolean byFileAudit) throws DAOException{
		// JobIndexImpl returns 31 items labelled 1 to 31 whatever the length of the months in the
		// range.
		return JobIndexImpl.getJobCountByDayOfMonth(start, end,userName,severity,userDomains,byFileAudit);
	}
	
	public static List<CompletedJobsByProjectVO> getProjectExecutionActivity(
			java.sql.Timestamp start, java.sql.Timestamp end, 
			List<DomainVO> userDomains) throws DAOException{
		// Returns GlobalLogDAO's list by way of JobIndexImpl with no further shaping.
		return JobIndexImpl.getProjectExecutionActivity(start, end, userDomains);
	}
	
	public static List<JobVO> getRecentCompletedJobs(Connection connection,int limit,String runUser, String[] statusArray,List<DomainVO> userDomains)throws DAOException
	{
		return JobDBImpl.getRecentCompletedJobs(connection,limit,runUser, statusArray,userDomains);
	}
	
	public static List<JobVO> getUnresolvedJobs(Connection connection,int limit,String runUser, String[] statusCodes,Timestamp start, Timestamp end,List<DomainVO> userDomains)throws DAOException
	{
		return JobDBImpl.getUnresolvedJobs(connection,limit, runUser, statusCodes, start, end, userDomains);
	}

	public static List<IndexLogVO> getUnindexedLogs(Connection connection,int startIndex, int pageSize) throws DAOException
	{
		return JobDBImpl.getUnindexedLogs(connection,startIndex, pageSize);
	}
	
	public static JobVO currentRowToJobVO(ResultSet resultSet) throws DAOException
	{
		return JobDBImpl.currentRowToJobVO(resultSet);
	}
	
	public static void updateIndexedStatus(Connection connection,List<AuditRecordID> logIDs, AuditLogIndexStatus updateIndexedStatus)throws DAOException
	{
		JobDBImpl.updateIndexedStatus(connection,logIDs, updateIndexedStatus);
	}
	
	public static void resetIndexed(Connection connection) throws DAOException
	{
		JobDBImpl.resetIndexed(connection);
	}
	
	public static int getExceptionCount(Connection connection, long jobLogID) throws DAOException
	{
		return JobDBImpl.getExceptionCount(connection, jobLogID);
	}
	
	public static int getAuditLogCountByDomain(Connection connection, DomainVO userDomainVO) throws DAOException{
		return JobDBImpl.getAuditLogCountByDomain(connection,userDomainVO);
	}
	
	public static int getUnindexedLogCount(Connection connection) throws DAOException
	{
		return JobDBImpl.getUnindexedLogCount(connection);
	}

	/**
	 * Same argument order as searchByProjectId: filters, sort field and order, then start index
	 * and page size.
	 */
	public static List<JobVO> searchByScheduledJobId(Connection connection, int scheduledJobId,List<BaseFilter> filters, String sortField, SortOrder sortOrder,int startIndex, int pageSize)throws DAOException
	{
		return JobDBImpl.searchByScheduledJobId(connection,scheduledJobId,filters,sortField,sortOrder,startIndex,pageSize);
	}
	
	public static int updateJobStatus(Connection connection,long jobId,Timestamp timeStatusChanged,String newStatus)throws DAOException
	{
		return JobDBImpl.updateJobStatus(connection, jobId, timeStatusChanged,newStatus);
	}	
}

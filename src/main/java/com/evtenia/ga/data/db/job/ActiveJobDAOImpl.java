/*
 * Static helpers that read and write rows of the dpa_active_job table through a Connection the
 * caller supplies and keeps open. The list and count readers build a WHERE clause step by step
 * from optional filters, then bind the parameters in the same order the clauses were added. The
 * batch counters only count rows with run_mode 'B' whose agent_id and agent_group_id are both 0.
 * Each method closes its statement in a finally block or with try-with-resources. Failures are
 * wrapped in DAOException, so callers deal with a single exception type.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.JobStats;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance state, only constants, and all methods are protected static, so access goes
 * through same-package callers or subclasses.
 */
public class ActiveJobDAOImpl {

	private static final String TABLE_NAME = "dpa_active_job";
	
	/**
	 * The two placeholders take agent_id and agent_group_id. The query returns one row per system
	 * that has active batch jobs, so systems with none do not appear in the result.
	 */
	private static final String COUNT_BY_ACTIVE_JOBS_PER_SYSTEM = "select system_name, count(*) from " + TABLE_NAME + " where run_mode='B' and agent_id=? and agent_group_id=? group by system_name";
	
	/**
	 * Filters are skipped when their value means "none": null owner or systemName, jobQueueId 0,
	 * null domains, and negative agent ids. Paging happens in Java, not in SQL: every matching row
	 * is fetched, the first offset rows are skipped, and collecting stops after limit rows. For
	 * example, offset 10 and limit 5 returns rows 11 to 15 in job_id order.
	 */
	protected static List<ActiveJobVO> getJobs(Connection conn, Integer limit, Integer offset, String owner, String systemName, int jobQueueId, List<DomainVO> domains, int agentId, int agentGroupId ) throws DAOException {
		
		PreparedStatement stmt = null;
		List<ActiveJobVO> jobs = new ArrayList<ActiveJobVO>(25);
		
		try {
			ResultSet rs = null;
			
			String query = "select job_id, proj_id, proj_name, proj_folder,"
					+ "job_queue_id,job_queue_name, run_user, queue_priority, run_priority, run_mode, submit_time, start_time, job_log, system_name, held, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, domain_id, exception_count, agent_id, agent_group_id, execution_id from " + TABLE_NAME + " ";
			
			// Records whether WHERE has already been written, so each later filter is joined with
			// AND instead of starting a second WHERE.
			boolean addedWhere = false;

			if (owner != null) {
				// The owner is bound in lower case further down, which matches insert storing
				// run_user through lower(?).
				query += " where run_user=? ";
				addedWhere = true;
			}
			if (systemName != null) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " system_name=? ";
			}
			// A jobQueueId of 0 means no queue filter.
			if (jobQueueId != 0) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " job_queue_id = ? ";
			}

			if (domains != null) {
				// The helper is told whether WHERE already exists so it can choose the joining
				// keyword. addedWhere is set only when it returns a non-empty clause.
				String domainWhereClause = RDBMSUtilities.getDomainWhereClause(domains, addedWhere, true);
				if (domainWhereClause.length() > 0) {
					addedWhere = true;
					query += domainWhereClause;
				}
			}
			
			// The agent filter applies when agentId >= 0 and agentGroupId <= 0, and the group
			// filter when agentGroupId >= 0 and agentId <= 0. Examples: 0 and 0 adds both filters,
			// so only rows with both ids equal to 0 match. 5 and -1 adds only agent_id = 5. 5 and
			// 3, or -1 and -1, adds neither.
			if(agentId > -1 && agentGroupId <= 0) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " agent_id = ? ";
			}
			
			if(agentGroupId > -1 && agentId <= 0) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " agent_group_id = ? ";
			}
			
			// A fixed order makes the Java-side offset skip the same rows on every call.
			query += " order by job_id";

			stmt = conn.prepareStatement(query);

			// Binding repeats the exact conditions and order used to build the query. Any mismatch
			// would shift every later parameter index.
			int indx = 0;
			if (owner != null)
				stmt.setString(++indx, owner.toLowerCase());

			if (systemName != null)
				stmt.setString(++indx, systemName);
			if (jobQueueId != 0) {
				stmt.setInt(++indx, jobQueueId);
			}

			if (domains != null) {
				// The helper continues numbering from indx and returns the last index it used, so
				// the agent binds that follow land in the right slots.
				indx = RDBMSUtilities.addDomainParameters(indx, stmt, domains);
			}
			
			if(agentId > -1 && agentGroupId <= 0) {
				stmt.setInt(++indx, agentId);
			}
			
			if(agentGroupId > -1 && agentId <= 0) {
				stmt.setInt(++indx, agentGroupId);
			}

			rs = stmt.executeQuery();
			// The first next() call tests for an empty result. The do-while loop then treats the
			// current row as already fetched before advancing.
			if (rs.next()) {
				int offsetCnt = 0;
				int limitCnt = 0;
				do {
					// Rows before the offset are counted and dropped without being mapped.
					if ((offset != null) && (offsetCnt < offset.intValue())) {
						offsetCnt++;
					} else {
						// indx is reused here as the column position, so the setter order must
						// follow the select list exactly.
						indx = 0;
						ActiveJobVO vo = new ActiveJobVO();
						vo.setId(rs.getLong(++indx));
						vo.setProjectId(rs.getInt(++indx));
						vo.setProjectName(rs.getString(++indx));
						vo.setProjectFolder(rs.getString(++indx));
						vo.setJobQueueId(rs.getInt(++indx));
						vo.setJobQueueName(rs.getString(++indx));
						vo.setRunUser(rs.getString(++indx));
						vo.setQueuePriority(rs.getInt(++indx));
						vo.setRunPriority(rs.getInt(++indx));
						vo.setRunMode(JobRunMode.parse(rs.getString(++indx)));
						vo.setSubmitTime(rs.getTimestamp(++indx));
						vo.setStartTime(rs.getTimestamp(++indx));
						vo.setLogLocation(rs.getString(++indx));
						vo.setSystemName(rs.getString(++indx));
						vo.setHeld(RDBMSUtilities.getStringAsBoolean(rs.getString(++indx)));
						vo.setJobName(rs.getString(++indx));
						vo.setSubmitSource(SubmitSourceType.parse(rs.getString(++indx)));
						vo.setSubmitSourceId(rs.getInt(++indx));
						vo.setSubmitSourceAltId(rs.getInt(++indx));
						vo.setSubmitSourceName(rs.getString(++indx));
						// Only domain_id is stored; it is turned into a domain object through
						// DomainWorker.
						vo.setDomain(DomainWorker.getDomain(rs.getInt(++indx)));
						vo.setExceptionCount(rs.getInt(++indx));
						vo.setAgentId(rs.getInt(++indx));
						vo.setAgentGroupId(rs.getInt(++indx));
						vo.setExecutionId(rs.getLong(++indx));
						jobs.add(vo);
						++limitCnt;
						// Keeps reading while limit is null, is -1 (no limit), or has not been
						// reached. For example, with limit 5 the loop breaks right after the fifth
						// row is added.
						if ((limit == null) || (limitCnt < limit.intValue()) || (limit.intValue() == -1))
							continue;
						break;
					}
				} while (rs.next());
			}
		} catch (Throwable t) {
			// Throwable is caught, so runtime failures such as a parse error on run_mode or
			// submit_src are also wrapped.
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
		return jobs;
	}
	
	/**
	 * Builds the same filters as getJobs, without ordering or paging, and returns only the row
	 * count.
	 */
	protected static int getJobsCount(Connection conn, String owner, String systemName, int jobQueueId, List<DomainVO> domains, int agentId, int agentGroupId) throws DAOException {
		
		PreparedStatement stmt = null;
		int jobCount = 0;
		
		try {
			ResultSet rs = null;
			
			String query = "select count(*) from " + TABLE_NAME + " ";
			
			boolean addedWhere = false;
			
			if (owner != null) {
				query += " where run_user=? ";
				addedWhere = true;
			}
			if (systemName != null) {
				if (addedWhere)
					query += " and";
				else{
					query += " where";
					addedWhere = true;
				}
				query += " system_name=? ";
			}
			if (jobQueueId != 0) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " job_queue_id = ? ";
			}
			
			if (domains  != null) {
				String domainWhereClause = RDBMSUtilities.getDomainWhereClause(domains, addedWhere, true);
				if (domainWhereClause.length() > 0) {
					addedWhere = true;
					query += domainWhereClause;
				}
			}
			
			if(agentId > -1 && agentGroupId <= 0) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " agent_id = ? ";
			}
			
			if(agentGroupId > -1 && agentId <= 0) {
				if (addedWhere)
					query += " and";
				else {
					query += " where";
					addedWhere = true;
				}
				query += " agent_group_id = ? ";
			}
			
			stmt = conn.prepareStatement(query);

			int indx = 0;
			if (owner != null)
				stmt.setString(++indx, owner.toLowerCase());

			if (systemName != null)
				stmt.setString(++indx, systemName);
			if (jobQueueId != 0) {
				stmt.setInt(++indx, jobQueueId);
			}

			indx = RDBMSUtilities.addDomainParameters(indx, stmt, domains);
			
			if(agentId > -1 && agentGroupId <= 0) {
				stmt.setInt(++indx, agentId);
			}
			
			if(agentGroupId > -1 && agentId <= 0) {
				stmt.setInt(++indx, agentGroupId);
			}
			
			rs = stmt.executeQuery();
			if (rs.next()) {
				// count(*) always returns one row. The guard leaves jobCount at 0 if no row comes
				// back.
				jobCount = rs.getInt(1);
			}
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
		return jobCount;
	}
	
	/**
	 * Counts batch jobs (run_mode 'B') whose agent_id and agent_group_id are both 0. A null system
	 * counts across all systems; otherwise only that system_name is counted.
	 */
	protected static int getActiveBatchJobCount(Connection conn, String system) throws DAOException {

		PreparedStatement stmt = null;
		
		int total = 0;
		try {
			String query = "select count(*) from " + TABLE_NAME + " where run_mode=?";
			if (system != null)
				query += " and system_name=?";
			
			query += " and agent_id=? and agent_group_id=?";

			stmt = conn.prepareStatement(query);

			int indx = 0;
			stmt.setString(++indx, "B");
			if (system != null)
				stmt.setString(++indx, system);
			
			// These two zeros fill the agent_id and agent_group_id placeholders that are always
			// appended after the optional system filter.
			stmt.setInt(++indx, 0);
			stmt.setInt(++indx, 0);

			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				return 0;

			total = rs.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
		return total;
	}
	
	/**
	 * Returns a map from system name to active batch job count. try-with-resources closes both the
	 * statement and the result set.
	 */
	protected static Map<String, Integer> getActiveBatchJobCount(Connection conn) throws DAOException {

			Map<String, Integer> m = new HashMap<String, Integer>();
			 
			 try(PreparedStatement stmt = conn.prepareStatement(COUNT_BY_ACTIVE_JOBS_PER_SYSTEM)){
				 
				 int cnt = 0;
				 stmt.setInt(++cnt, 0);
				 stmt.setInt(++cnt, 0);
				 
				 try(ResultSet rs = stmt.executeQuery()){
					 while(rs.next()) {
						 // group by system_name makes each key unique, so put never overwrites an
						 // entry.
						 m.put(rs.getString(1), rs.getInt(2));
					 }
				 }
			 }catch(SQLException e) {
				 throw new DAOException(e.getMessage(), e);
			 }
			 
			 return m;
	}
	
	/**
	 * Same batch rule as the other counters, grouped by job_queue_id. Queues with no active batch
	 * jobs are absent, not mapped to 0.
	 */
	protected static Map<Integer, Integer> getActiveBatchJobCountByJobQueue(Connection conn) throws DAOException {

		Map<Integer, Integer> jobQueues = new HashMap<>(10);
		PreparedStatement stmt = null;

		try {
			String query = "select job_queue_id,count(*) from " + TABLE_NAME
					+ " where run_mode=? and agent_id = ? and agent_group_id = ? group by job_queue_id";

			stmt = conn.prepareStatement(query);

			int indx = 0;
			stmt.setString(++indx, "B");
			stmt.setInt(++indx, 0);
			stmt.setInt(++indx, 0);

			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				jobQueues.put(rs.getInt(1), rs.getInt(2));
			}

		} catch (Exception e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.close(stmt);
		}
		return jobQueues;
	}
	
	/**
	 * Counts batch jobs in one queue, optionally narrowed to the given domains. Returns 0 when no
	 * row comes back.
	 */
	protected static int getActiveBatchJobCount(Connection connection, int jobQueueId, List<DomainVO> domains) throws DAOException {
		
		PreparedStatement stmt = null;
		int total = 0;
		
		try {
			String query = "select count(*) from " + TABLE_NAME + " where run_mode=? and job_queue_id = ?";
			
			if (domains != null) {
				// true is passed because the base query already has a WHERE, so the domain clause
				// must join with AND.
				query += RDBMSUtilities.getDomainWhereClause(domains, true, true);
			}
			
			query += " and agent_id = ? and agent_group_id = ?";

			stmt = connection.prepareStatement(query);

			int indx = 0;
			stmt.setString(++indx, "B");
			stmt.setInt(++indx, jobQueueId);
			
			if (domains != null) {
				indx = RDBMSUtilities.addDomainParameters(indx, stmt, domains);
			}
			
			// The agent zeros are bound after any domain parameters, because their placeholders
			// were appended after the domain clause.
			stmt.setInt(++indx, 0);
			stmt.setInt(++indx, 0);

			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				return rs.getInt(1);
			
		} catch (Exception e) {
			throw new DAOException(e.getMessage(), e);
		}finally {
			RDBMSDataSource.close(stmt);
		}
		return total;
	}
	
	/**
	 * Inserts one row with 24 placeholders, bound in column-list order. exception_count is not in
	 * the column list, so it takes the table's default. The job's run mode, submit source and
	 * domain must be non-null, because their codes and id are read directly.
	 */
	protected static void insert(Connection conn, ActiveJobVO job) throws DAOException {
		
		PreparedStatement stmt = null;
		try {
			String query = "insert into "+ TABLE_NAME +"(job_id, proj_id, proj_name, proj_folder, job_queue_id, job_queue_name, run_user, queue_priority, run_priority, run_mode, " +
					"submit_time, start_time, job_log, system_name, held, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, domain_id, agent_id, agent_group_id, execution_id) " +
					"values(?, ?, ?, ?,?,?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?, ?, ?)";
			
			stmt = conn.prepareStatement(query);
			int cnt = 0;
			stmt.setLong(++cnt, job.getId());			
			stmt.setInt(++cnt, job.getProjectId());
			stmt.setString(++cnt,job.getProjectName());
			stmt.setString(++cnt,job.getProjectFolder());
			stmt.setInt(++cnt, job.getJobQueueId());
			stmt.setString(++cnt,job.getJobQueueName());
			// Bound as given; the lower(?) in the VALUES list stores it in lower case.
			stmt.setString(++cnt, job.getRunUser());
			stmt.setInt(++cnt,job.getQueuePriority());
			stmt.setInt(++cnt, job.getRunPriority());
			// Run mode is stored as its single code character in string form, and read back with
			// JobRunMode.parse.
			stmt.setString(++cnt,String.valueOf(job.getRunMode().getCode())) ;
			stmt.setTimestamp(++cnt,job.getSubmitTime());
			stmt.setTimestamp(++cnt,job.getStartTime());
			stmt.setString(++cnt, job.getLogLocation());
			stmt.setString(++cnt,job.getSystemName() );
			// held is stored in the string form produced by getBooleanAsString, and
			// getStringAsBoolean reverses it on read.
			stmt.setString(++cnt,RDBMSUtilities.getBooleanAsString(job.isHeld()));
			stmt.setString(++cnt, job.getJobName());
			stmt.setString(++cnt,job.getSubmitSource().getCode());
			stmt.setInt(++cnt,job.getSubmitSourceId());
			stmt.setInt(++cnt,job.getSubmitSourceAltId());
			stmt.setString(++cnt,job.getSubmitSourceName());
			stmt.setInt(++cnt, job.getDomain().getId());
			stmt.setInt(++cnt, job.getAgentId());
			stmt.setInt(++cnt, job.getAgentGroupId());
			stmt.setLong(++cnt, job.getExecutionId());
			stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
	}
	
	/**
	 * Returns the number of rows removed, which is 0 when the job is not in the active table.
	 */
	protected static int delete(Connection conn, long jobId) throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("delete from " + TABLE_NAME + " where job_id=?");
			stmt.setLong(1, jobId);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(stmt);
		}
	}
	
	/**
	 * Returns the number of rows updated, so 0 means no active row exists for jobId.
	 */
	protected static int updateHeld(Connection conn, long jobId, boolean held) throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("update " + TABLE_NAME + " set held=? where job_id=?");

			int indx = 0;
			stmt.setString(++indx, RDBMSUtilities.getBooleanAsString(held));
			stmt.setLong(++indx, jobId);

			return stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
	}
	
	/**
	 * Overwrites the stored count with the given value rather than adding to it. Returns the rows
	 * updated.
	 */
	protected static int updateExceptionCount(Connection conn, long jobId, int exceptionCount) throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("update " + TABLE_NAME + " set exception_count=? where job_id=?");
			
			int indx = 0;
			stmt.setInt(++indx, exceptionCount);
			stmt.setLong(++indx, jobId);

			return stmt.executeUpdate();
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
		
	}
	
	
	/**
	 * Finds another active job of the same project, ignoring jobId itself, and returns the lowest
	 * such job_id, or -1 if there is none. For example, if jobs 7 and 9 are active for project 3,
	 * a call with jobId 9 returns 7.
	 */
	protected static long getRunningJobId(Connection conn, long jobId, int projectId) throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("select job_id from " + TABLE_NAME + " where job_id!=? and proj_id=? order by job_id");
			stmt.setLong(1, jobId);
			stmt.setInt(2, projectId);
			
			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				return -1L;

			return rs.getLong(1);
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		}finally {
			RDBMSDataSource.close(stmt);
		}
	}

	/**
	 * Loads a single active job, mapping columns in the same order as getJobs. A missing row
	 * raises NoDataFoundException instead of returning null.
	 */
	protected static ActiveJobVO getJobDetails(Connection conn, long jobId) throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("select job_id, proj_id, proj_name, proj_folder, job_queue_id, job_queue_name, run_user, queue_priority, run_priority, run_mode, submit_time, start_time, job_log, system_name, held, job_name, submit_src, submit_src_id, submit_src_alt_id, submit_src_name, domain_id, exception_count, agent_id, agent_group_id, execution_id from "
							+ TABLE_NAME + " where job_id=?");

			stmt.setLong(1, jobId);

			ResultSet rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new NoDataFoundException("No active job found for jobId '" + jobId + "'");
			}
			ActiveJobVO vo = new ActiveJobVO();
			int indx = 0;
			vo.setId(rs.getLong(++indx));
			vo.setProjectId(rs.getInt(++indx));
			vo.setProjectName(rs.getString(++indx));
			vo.setProjectFolder(rs.getString(++indx));
			vo.setJobQueueId(rs.getInt(++indx));
			vo.setJobQueueName(rs.getString(++indx));
			vo.setRunUser(rs.getString(++indx));
			vo.setQueuePriority(rs.getInt(++indx));
			vo.setRunPriority(rs.getInt(++indx));
			vo.setRunMode(JobRunMode.parse(rs.getString(++indx)));
			vo.setSubmitTime(rs.getTimestamp(++indx));
			vo.setStartTime(rs.getTimestamp(++indx));
			vo.setLogLocation(rs.getString(++indx));
			vo.setSystemName(rs.getString(++indx));
			vo.setHeld(RDBMSUtilities.getStringAsBoolean(rs.getString(++indx)));
			vo.setJobName(rs.getString(++indx));
			vo.setSubmitSource(SubmitSourceType.parse(rs.getString(++indx)));
			vo.setSubmitSourceId(rs.getInt(++indx));
			vo.setSubmitSourceAltId(rs.getInt(++indx));
			vo.setSubmitSourceName(rs.getString(++indx));
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++indx)));
			vo.setExceptionCount(rs.getInt(++indx));
			vo.setAgentId(rs.getInt(++indx));
			vo.setAgentGroupId(rs.getInt(++indx));
			vo.setExecutionId(rs.getLong(++indx));
			return vo;
		} catch (SQLException e) {
			throw new DAOException(e);
		}finally {
			RDBMSDataSource.close(stmt);
		}
	}

	/**
	 * Counts active jobs in the given domains whose agent_id and agent_group_id are both 0,
	 * optionally only for runUser. The result is placed in JobStats.active, and the other fields
	 * are left at their defaults.
	 */
	protected static JobStats getActiveJobStats(Connection conn, String runUser, List<DomainVO> domains) throws DAOException {
		
		JobStats output = new JobStats();
		
		// false tells the helper that no WHERE exists yet, so the domain clause has to open it
		// before the appended AND filters.
		String query = "select count(job_id) from " + TABLE_NAME + RDBMSUtilities.getDomainWhereClause(domains, false, true);
		 if(runUser != null)
			query += " and run_user=lower(?)";
		
		query += " and agent_id=? and agent_group_id=?";
	
	    PreparedStatement stmt = null;
		
		try {
			stmt = conn.prepareStatement(query);
			// Domain parameters are bound first, starting from index 0, because the domain clause
			// comes first in the query.
			int indx = RDBMSUtilities.addDomainParameters(0, stmt, domains);
			
			if(runUser != null)
				stmt.setString(++indx, runUser);
		
			stmt.setInt(++indx, 0);
			stmt.setInt(++indx, 0);
					
			ResultSet rs = stmt.executeQuery();
			// count returns a single row, so this loop sets the active count once.
			while (rs.next()) {
				output.setActive(rs.getInt(1));
			}			
		} catch (Throwable t) {
			throw new DAOException(t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
		
		return output;
	}
	
	/**
	 * Returns -1 when the job has no active row, which keeps a missing job distinct from a stored
	 * count of 0.
	 */
	protected static int getExceptionCount(Connection conn, long jobId) throws DAOException {
		
		PreparedStatement stmt = null;

		try {
			stmt = conn.prepareStatement("select exception_count from " + TABLE_NAME + " where job_id=?");
			stmt.setLong(1, jobId);
			
			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				return -1;

			return rs.getInt(1);
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		} finally {
			RDBMSDataSource.close(stmt);
		}
	}
}

/*
 * Reads and writes rows of the dpa_queued_job table over JDBC through static methods that each
 * take a Connection from the caller and never commit or close it. Query methods build SQL by
 * appending optional conditions, then bind parameters in the same order with a running index, so a
 * change to one condition must be repeated in the matching binding block. Rows are copied into
 * QueuedJobVO: stored passwords are decrypted, and a null attach-log flag becomes false. insert
 * encrypts the password on the way in. Failures are wrapped in DAOException, and each prepared
 * statement is closed in a finally block.
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.JobType;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.job.QueuedJobSearchRequest;
import com.evtenia.ga.core.job.RepeatableQueuedJobSearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers and no state. All methods are protected except getQueuedJob, which is
 * public.
 */
public class QueuedJobDAOImpl{
	
	/**
	 * Concatenated into every statement, so all methods here act on the same table.
	 */
	private static final String TABLE_NAME = "dpa_queued_job";
	/**
	 * Returns only job_id and job_queue_id for non-repeating jobs with agent_id and agent_group_id
	 * both 0 whose queue row does not have status "H". Order is job priority, then queue priority,
	 * both highest first, then oldest submit time. The database applies limit through the
	 * paginated query.
	 */
	protected static List<QueuedJobVO> getQueuedJobsByPriority(Connection conn,int limit)throws DAOException{
		PreparedStatement ps = null;

		ResultSet rs = null;		
		List<QueuedJobVO> result = new ArrayList<QueuedJobVO>(25);

		// The query is assembled from its select, from, where and order parts, with 0 and limit
		// passed for paging. The four '?' stay in the where clause and are bound below in order.
		String sql = RDBMSUtilities.buildPaginatedQuery(
				"select job.job_id, job.job_queue_id ",
				"from " + TABLE_NAME + " job inner join dpa_job_queue jqueue on job.job_queue_id=jqueue.queue_id ",
				"where job.job_type !=? and job.agent_id=? and job.agent_group_id=? and jqueue.status!=? ", 
				"order by job_queue_priority desc,queue_priority desc, submit_time asc ", 
				0,
				limit
				);

		try{

			ps = conn.prepareStatement(sql);
			int index = 0;

			// Binding order follows the where clause: job type, agent 0, group 0, then the queue
			// status.
			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());
			ps.setInt(++index, 0);
			ps.setInt(++index, 0);
			ps.setString(++index, "H");
			
			rs = ps.executeQuery();
			while (rs.next()) {
				index = 0;
				QueuedJobVO vo = new QueuedJobVO();
				vo.setId(rs.getLong(++index));
				vo.setJobQueueId(rs.getInt(++index));
				result.add(vo);
			}
			return result;
		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(rs);
			RDBMSDataSource.close(ps);
		}
	}
	
	
	/**
	 * Paging happens in Java, not SQL: the first startIndex rows are skipped, then rows are
	 * collected until limit is reached. For example, startIndex 10 and limit 5 return the 11th to
	 * 15th matching rows. A null startIndex skips nothing, and a limit of -1 returns every
	 * remaining row.
	 */
	protected static List<QueuedJobVO> getJobs(Connection conn, int jobQueueId,long limit,Integer startIndex, boolean includeRepeatables,
			String user,String systemName,List<DomainVO>domains,int agentId,int groupId)
					throws DAOException {

		String s = "select job_id, proj_loc, run_user, user_password, job_queue_id, job_queue_name, job_queue_priority, "
				+ "submit_time, queue_priority, run_priority, job_type, repeat_def, end_time, next_run_time, job_data, success_emails, "
				+ "success_attach_joblog, failure_emails, failure_attach_joblog, caller_job_id, caller_project_id, job_name, submit_src, "
				+ "submit_src_id, submit_src_name, domain_id, agent_id, agent_group_id, execution_id, mac from " + TABLE_NAME + " ";

		// When includeRepeatables is true, only repeating jobs are selected. When false, they are
		// excluded. Either way the first parameter is the repeating job code.
		if(includeRepeatables)
			s+="where job_type =? ";
		else
			s+="where job_type !=? ";
		// The domain condition comes straight after the job type test, so its parameters must be
		// bound second, which the binding block below does.
		if(domains!=null)
			s+=RDBMSUtilities.getDomainWhereClause(domains, true, true);
		// user is lowercased when bound, and insert stores run_user through lower(?). Matching
		// therefore ignores the case of the argument.
		if(user!=null)
			s+="and run_user=? ";
		if(systemName!=null)
			s+="and system_name=? ";
		if(jobQueueId!=0)
			s+="and job_queue_id = ? ";

		// The agent filter applies only when agentId >= 0 and groupId <= 0, and the group filter
		// only when groupId >= 0 and agentId <= 0. Example: agentId 0 and groupId 0 add both,
		// agent_id = 0 and agent_group_id = 0. agentId 5 and groupId -1 add only agent_id = 5.
		// agentId 5 and groupId 3 add neither.
		if (agentId > -1 && groupId <= 0)
			s+=" and agent_id = ? ";
		if (groupId > -1 && agentId <= 0)
			s+=" and agent_group_id = ? ";
		// job_id breaks ties between jobs of equal priority, so the order used by the startIndex
		// skip is fixed.
		s+="order by job_queue_priority desc, queue_priority desc, job_id";

		PreparedStatement ps = null;
		try {

			ps = conn.prepareStatement(s);

			int index = 0;
			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());
			if(domains!=null)
				index=RDBMSUtilities.addDomainParameters(index, ps, domains);
			if(user!=null)
				ps.setString(++index, user.toLowerCase());
			if(systemName!=null)
				ps.setString(++index, systemName);
			if(jobQueueId!=0)
				ps.setInt(++index, jobQueueId);
			// These two tests must stay identical to the ones that built the SQL. Otherwise the
			// count of bound values no longer matches the placeholders.
			if (agentId > -1 && groupId <= 0)
				ps.setInt(++index, agentId);
			if (groupId > -1 && agentId <= 0)
				ps.setInt(++index, groupId);

			ResultSet rs = ps.executeQuery();
			List<QueuedJobVO> result = new ArrayList<QueuedJobVO>(25);

			// An empty result returns the empty list without entering the loop.
			if(rs.next()){
				index =0;
				QueuedJobVO vo;
				String temp;
				int counter =0;
				int m=0;

				do {
					// In a do-while, continue jumps to the while test, so rs.next() still advances
					// the cursor for each skipped row.
					if(startIndex!=null&&m<startIndex.intValue()){
						m++;
						continue;
					}

					// The column index restarts for each row. The getter order below must follow
					// the select list exactly.
					index = 0;
					vo = new QueuedJobVO();
					vo.setId(rs.getLong(++index));
					vo.setProjectLocation(rs.getString(++index));
					vo.setRunUser(rs.getString(++index));
					// The password column is decrypted only when it is not null. A null stays null
					// on the value object.
					temp = rs.getString(++index);
					if(temp!=null)
						temp=EncryptionTool.decryptPassword(temp);
					vo.setPassword(temp);
					vo.setJobQueueId(rs.getInt(++index));
					vo.setJobQueueName(rs.getString(++index));
					vo.setJobQueuePriority(rs.getInt(++index));
					vo.setSubmitTime(rs.getTimestamp(++index));
					vo.setQueuePriority(rs.getInt(++index));
					vo.setRunPriority(rs.getInt(++index));
					vo.setJobType(JobType.parse(rs.getString(++index)));
					vo.setRepeatDefinition(rs.getString(++index));
					vo.setEndTime(rs.getLong(++index));
					vo.setNextRunTime(rs.getLong(++index));
					// The raw job_data bytes are turned back into job data by JobDataUtilities,
					// the reverse of the conversion used by insert.
					vo.setJobData(JobDataUtilities.getJobData(rs.getBytes(++index)));
					vo.setOnSuccessEmails(rs.getString(++index));
					temp = rs.getString(++index);
					// A null attach flag is read as false. Other values go through
					// getStringAsBoolean, the reverse of getBooleanAsString in insert.
					if(temp==null)
						vo.setOnSuccessAttachJobLog(false);
					else
						vo.setOnSuccessAttachJobLog(RDBMSUtilities.getStringAsBoolean(temp));
					vo.setOnFailureEmails(rs.getString(++index));
					temp = rs.getString(++index);
					if(temp==null)
						vo.setOnFailureAttachJobLog(false);
					else
						vo.setOnFailureAttachJobLog(RDBMSUtilities.getStringAsBoolean(temp));
					vo.setCallerJobId(rs.getLong(++index));
					vo.setCallerProjectId(rs.getInt(++index));
					vo.setJobName(rs.getString(++index));					
					vo.setSubmitSource(SubmitSourceType.parse(rs.getString(++index)));
					vo.setSubmitSourceId(rs.getInt(++index));
					vo.setSubmitSourceName(rs.getString(++index));
					// Only the domain id is stored. The domain object is looked up through
					// DomainWorker.
					vo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
					vo.setAgentId(rs.getInt(++index));
					vo.setAgentGroupId(rs.getInt(++index));
					vo.setExecutionId(rs.getLong(++index));
					vo.setEncodedMessageAuthenticationCode(rs.getString(++index));

					result.add(vo);
					counter++;
					// The check runs after a row is added, so a limit of 0 still returns one row.
					// -1 disables the check.
					if(counter>=limit&&limit!=-1)
						return result;
				} while (rs.next());

			}

			return result;
		} catch (Throwable sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(ps);
		}
	}
	/**
	 * Returns repeating jobs only, ordered by next_run_time and paged in Java by the request's
	 * offset and items per page. Its column list differs from getJobs: it reads system_name but
	 * not caller_job_id, caller_project_id or execution_id.
	 */
	protected static List<QueuedJobVO> getRepeatableJobs(Connection conn, RepeatableQueuedJobSearchRequest request)
			throws DAOException {

		String s = "select job_id, proj_loc, run_user, user_password, job_queue_id, job_queue_name, job_queue_priority, "
				+ "submit_time, queue_priority, run_priority, job_type, repeat_def, end_time, next_run_time, job_data, success_emails, "
				+ "success_attach_joblog, failure_emails, failure_attach_joblog, system_name, job_name, submit_src, submit_src_id, "
				+ "submit_src_name, domain_id, agent_id, agent_group_id, mac from " + TABLE_NAME + " where job_type =? ";
		
		// Same agent/group rule as getJobs. Example: agent 7 with group 0 filters on agent_id = 7
		// only.
		if (request.getAgentId() > -1 && request.getAgentGroupId() <= 0)
			s += "and agent_id = ? ";
		if (request.getAgentGroupId() > -1 && request.getAgentId() <= 0)
			s += "and agent_group_id = ? ";
		// Here the domain condition follows the agent/group conditions, so its parameters are
		// bound last.
		s+=RDBMSUtilities.getDomainWhereClause(request.getDomains(), true, true);
		
		s += "order by next_run_time";

		PreparedStatement ps = null;
		try {

			ps = conn.prepareStatement(s);

			int index = 0;
			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());
			if (request.getAgentId() > -1 && request.getAgentGroupId() <= 0)
				ps.setInt(++index, request.getAgentId());
			if (request.getAgentGroupId() > -1 && request.getAgentId() <= 0)
				ps.setInt(++index, request.getAgentGroupId());
			
			// The returned index is not needed because nothing is bound after the domain
			// parameters.
			RDBMSUtilities.addDomainParameters(index, ps, request.getDomains());

			ResultSet rs = ps.executeQuery();
			List<QueuedJobVO> result = new ArrayList<QueuedJobVO>(25);

			if(rs.next()){
				index =0;
				QueuedJobVO vo;
				String temp;
				int counter =0;
				int m=0;

				do {
					// Rows before the request offset are skipped. Continue still advances the
					// cursor through the while test.
					if(m<request.getOffset()){
						m++;
						continue;
					}

					index = 0;
					vo = new QueuedJobVO();
					vo.setId(rs.getLong(++index));
					vo.setProjectLocation(rs.getString(++index));
					vo.setRunUser(rs.getString(++index));
					temp = rs.getString(++index);
					if(temp!=null)
						temp=EncryptionTool.decryptPassword(temp);
					vo.setPassword(temp);
					vo.setJobQueueId(rs.getInt(++index));
					vo.setJobQueueName(rs.getString(++index));
					vo.setJobQueuePriority(rs.getInt(++index));
					vo.setSubmitTime(rs.getTimestamp(++index));
					vo.setQueuePriority(rs.getInt(++index));
					vo.setRunPriority(rs.getInt(++index));
					vo.setJobType(JobType.parse(rs.getString(++index)));
					vo.setRepeatDefinition(rs.getString(++index));
					vo.setEndTime(rs.getLong(++index));
					vo.setNextRunTime(rs.getLong(++index));
					vo.setJobData(JobDataUtilities.getJobData(rs.getBytes(++index)));
					vo.setOnSuccessEmails(rs.getString(++index));
					temp = rs.getString(++index);
					if(temp==null)
						vo.setOnSuccessAttachJobLog(false);
					else
						vo.setOnSuccessAttachJobLog(RDBMSUtilities.getStringAsBoolean(temp));
					vo.setOnFailureEmails(rs.getString(++index));
					temp = rs.getString(++index);
					if(temp==null)
						vo.setOnFailureAttachJobLog(false);
					else
						vo.setOnFailureAttachJobLog(RDBMSUtilities.getStringAsBoolean(temp));
					// In this select list, system_name sits where getJobs reads the caller ids.
					// The getters must follow this method's own list.
					vo.setSystemName(rs.getString(++index));
					vo.setJobName(rs.getString(++index));					
					vo.setSubmitSource(SubmitSourceType.parse(rs.getString(++index)));
					vo.setSubmitSourceId(rs.getInt(++index));
					vo.setSubmitSourceName(rs.getString(++index));
					vo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
					vo.setAgentId(rs.getInt(++index));
					vo.setAgentGroupId(rs.getInt(++index));
					vo.setEncodedMessageAuthenticationCode(rs.getString(++index));

					result.add(vo);
					counter++;
					// An items-per-page of -1 returns every row after the offset.
					if(counter>=request.getItemsPerPage() && request.getItemsPerPage() !=-1)
						return result;
				} while (rs.next());

			}

			return result;
		} catch (Throwable sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * Counts rows under the same job type, agent/group and domain conditions as getRepeatableJobs,
	 * so the total agrees with the pages that method returns. The result is 0 when no row comes
	 * back.
	 */
	protected static int getRepeatableJobsCount(Connection conn, RepeatableQueuedJobSearchRequest request)
			throws DAOException {

		String s = "select count(*) from " + TABLE_NAME + " where job_type=?";
		if (request.getAgentId() > -1 && request.getAgentGroupId() <= 0)
			s += " and agent_id = ? ";

		if (request.getAgentGroupId() > -1 && request.getAgentId() <= 0)
			s += " and agent_group_id = ? ";

		s +=RDBMSUtilities.getDomainWhereClause(request.getDomains(), true, true);

		PreparedStatement ps = null;
		int result = 0;

		try {

			ps = conn.prepareStatement(s);
			int index = 0;
			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());

			if (request.getAgentId() > -1 && request.getAgentGroupId() <= 0)
				ps.setInt(++index, request.getAgentId());
			if (request.getAgentGroupId() > -1 && request.getAgentId() <= 0)
				ps.setInt(++index, request.getAgentGroupId());
			
			RDBMSUtilities.addDomainParameters(index, ps, request.getDomains());

			ResultSet rs = ps.executeQuery();

			if(rs.next())
				result = rs.getInt(1);
		} catch (Throwable sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(ps);
		}
		return result;
	}

	/**
	 * Binds every column in the order listed. run_user is lowercased by the SQL lower(?), which
	 * the user filters in this class rely on.
	 */
	protected static void insert(Connection conn, QueuedJobVO vo) throws DAOException {
		PreparedStatement ps = null;
		try {

			ps = conn.prepareStatement("insert into " + TABLE_NAME + "(job_id, proj_loc, run_user, user_password, "
					+ "job_queue_id, job_queue_name, job_queue_priority, submit_time, queue_priority, run_priority, "
					+ "job_type, repeat_def, end_time, next_run_time, system_name, caller_job_id, caller_project_id, "
					+ "job_data, success_emails, success_attach_joblog, failure_emails, failure_attach_joblog, job_name,"
					+ " submit_src, submit_src_id, submit_src_name, domain_id, agent_id, agent_group_id, execution_id, mac) "
					+ "values(?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

			int index =0;

			ps.setLong(++index, vo.getId());
			ps.setString(++index, vo.getProjectLocation());
			ps.setString(++index, vo.getRunUser());
			// Only a non-null password is encrypted. A null is bound as a plain null string.
			if(vo.getPassword()!=null)
				ps.setString(++index, EncryptionTool.encryptPassword(vo.getPassword()));
			else
				ps.setString(++index, vo.getPassword());
			ps.setInt(++index, vo.getJobQueueId());
			ps.setString(++index, vo.getJobQueueName());
			ps.setInt(++index, vo.getJobQueuePriority());
			ps.setTimestamp(++index, vo.getSubmitTime());
			ps.setInt(++index, vo.getQueuePriority());
			ps.setInt(++index, vo.getRunPriority());
			// The job type is stored as the string form of its code, which JobType.parse reads
			// back.
			ps.setString(++index, String.valueOf(vo.getJobType().getCode()));
			ps.setString(++index, vo.getRepeatDefinition());
			ps.setLong(++index, vo.getEndTime());
			ps.setLong(++index, vo.getNextRunTime());
			ps.setString(++index, vo.getSystemName());
			ps.setLong(++index, vo.getCallerJobId());
			ps.setInt(++index, vo.getCallerProjectId());
			// A missing job data value is bound as a typed null, using the blob type given by
			// RDBMSDataSource.
			if(vo.getJobData()==null)
				ps.setNull(++index, RDBMSDataSource.getBlobDataType());
			else
				ps.setBytes(++index, JobDataUtilities.getBytes(vo.getJobData()));

			ps.setString(++index, vo.getOnSuccessEmails());

			ps.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isOnSuccessAttachJobLog()));
			
			ps.setString(++index, vo.getOnFailureEmails());
				
			ps.setString(++index, RDBMSUtilities.getBooleanAsString(vo.isOnFailureAttachJobLog()));

			ps.setString(++index, vo.getJobName());	
			// Submit source and domain are dereferenced without checks, so vo must carry both, and
			// also a job type.
			ps.setString(++index, vo.getSubmitSource().getCode());
			ps.setInt(++index, vo.getSubmitSourceId());
			ps.setString(++index, vo.getSubmitSourceName());
			ps.setInt(++index, vo.getDomain().getId());
			ps.setInt(++index, vo.getAgentId());
			ps.setInt(++index, vo.getAgentGroupId());
			ps.setLong(++index, vo.getExecutionId());
			// A missing mac value is bound as a VARCHAR null.
			if(vo.getEncodedMessageAuthenticationCode()!=null)
				ps.setString(++index, vo.getEncodedMessageAuthenticationCode());
			else
				ps.setNull(++index, Types.VARCHAR);
			ps.executeUpdate();
			
		} catch (Throwable sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * Returns the number of rows removed, 0 when no job has that id.
	 */
	protected static int delete(Connection conn, long id) throws DAOException {
		PreparedStatement ps = null;
		try {

			ps = conn.prepareStatement("delete from " + TABLE_NAME + " where job_id=?");

			int index =0;

			ps.setLong(++index, id);

			return ps.executeUpdate();

		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * Removes every row of the queue, repeating jobs included, since there is no job type
	 * condition. The int queue id is bound with setLong.
	 */
	protected static int deleteJobsInQueue(Connection conn, int qId) throws DAOException {
		PreparedStatement ps = null;
		try {

			ps = conn.prepareStatement("delete from " + TABLE_NAME + " where job_queue_id=?");

			int index =0;

			ps.setLong(++index, qId);

			return ps.executeUpdate();

		} catch (SQLException sqle) {
			throw new DAOException(sqle);
		}finally{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * whereSet records whether a where has been written, so the first condition gets "where" and
	 * later ones get "and". When includeRepeatables is true, repeating jobs are left out of the
	 * count. When false, no job type condition is added.
	 */
	protected static int getJobCount(Connection conn,QueuedJobSearchRequest jqsr,boolean includeRepeatables) throws DAOException{
		PreparedStatement ps = null;
		boolean whereSet =false;
		try{
			String sql = "select count(*) from "+TABLE_NAME+" ";

			if(jqsr.getRunUser()!=null){
				sql+="where run_user=? ";
				whereSet = true;
			}

			if(includeRepeatables){
				if(whereSet)
					sql+="and job_type !=? ";
				else{
					sql+="where job_type !=? ";
					whereSet = true;
				}
			}

			if(jqsr.getJobQueueId()!=0){
				if(whereSet)
					sql+="and job_queue_id = ? ";
				else{
					sql+="where job_queue_id = ? ";
					whereSet = true;
				}
			}
			// Unlike the list queries, the agent and group filters here are independent, each
			// added when its id is above -1. Example: agent 0 and group -1 count only rows with
			// agent_id = 0.
			if( jqsr.getAgentId() > -1){
				if(whereSet)
					sql += " and ";
				else{
					sql += " where ";
					whereSet = true;
				}
				sql +="agent_id = ? ";
			}
			if( jqsr.getAgentGroupId() > -1){
				if(whereSet)
					sql += " and ";
				else{
					sql += " where ";
					whereSet = true;
				}
				sql +="agent_group_id = ? ";
			}

			// whereSet is passed on so the domain condition knows whether a where clause already
			// exists.
			sql+= RDBMSUtilities.getDomainWhereClause(jqsr.getDomains(), whereSet, true);

			ps = conn.prepareStatement(sql);

			int index = 0;

			if(jqsr.getRunUser()!=null)
				ps.setString(++index,jqsr.getRunUser().toLowerCase());
			if(includeRepeatables)
				ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());
			if(jqsr.getJobQueueId()!=0)
				ps.setInt(++index, jqsr.getJobQueueId());
			if( jqsr.getAgentId() > -1)
				ps.setInt(++index, jqsr.getAgentId());
			if( jqsr.getAgentGroupId() > -1)
				ps.setInt(++index, jqsr.getAgentGroupId());

			// Parameters are bound in the order the conditions were appended: user, job type,
			// queue, agent, group, domains.
			index = RDBMSUtilities.addDomainParameters(index, ps, jqsr.getDomains());

			ResultSet rs = ps.executeQuery();
			if(rs.next())
				return rs.getInt(1);
			else
				return 0;



		}catch(Throwable sqle){
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * Counts non-repeating jobs with agent_id and agent_group_id both 0, grouped by queue. Queues
	 * with no such jobs are absent from the map rather than mapped to 0.
	 */
	protected static Map<Integer, Integer> getQueuedJobCountByJobQueue(Connection conn) throws DAOException {
		Map<Integer, Integer> result = new HashMap<Integer, Integer>(10);
		PreparedStatement ps = null;

		try {

			ps = conn.prepareStatement("select job_queue_id,count(*) from " + TABLE_NAME + " where job_type !=? "
					+ "and agent_id=? and agent_group_id=? group by job_queue_id");
			int index = 0;
			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());
			ps.setInt(++index, 0);
			ps.setInt(++index, 0);
			ResultSet rs = ps.executeQuery();

			while (rs.next())
				result.put(rs.getInt(1), rs.getInt(2));
		} catch (Exception sqle) {
			throw new DAOException(sqle.getMessage(), sqle);
		} finally {
			RDBMSDataSource.close(ps);
		}
		return result;
	}

	/**
	 * A queueId of 0 or less counts across all queues, and null domains skip the domain condition.
	 * Only jobs with agent 0 and group 0 are counted.
	 */
	protected static int getQueuedJobCount(Connection conn,int queueId,List<DomainVO>domains) throws DAOException{
		PreparedStatement ps = null;
		int result = 0;
		try{

			String s = "select count(*) from " + TABLE_NAME + " where job_type != ?";
			if (domains != null)
				s += RDBMSUtilities.getDomainWhereClause(domains, true, true);
			if (queueId > 0)
				s += " and job_queue_id = ?";
			// The agent and group conditions are appended last, so their two zeros are bound after
			// the optional parameters.
			ps = conn.prepareStatement(s + " and agent_id = ? and agent_group_id = ?");
			int index = 0;
			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());

			if (domains != null)
				index = RDBMSUtilities.addDomainParameters(index, ps, domains);
			if (queueId > 0)
				ps.setInt(++index, queueId);
			ps.setInt(++index, 0);
			ps.setInt(++index, 0);

			ResultSet rs = ps.executeQuery();
			if(rs.next())
				result = rs.getInt(1);

		}catch(Exception sqle){
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally{
			RDBMSDataSource.close(ps);
		}
		return result;
	}

	/**
	 * Counts repeating jobs in one queue that have agent_id and agent_group_id both 0.
	 */
	protected static int getRepeatableJobCount(Connection conn,int queueId) throws DAOException{
		PreparedStatement ps = null;
		int result = 0;

		try{

			ps = conn.prepareStatement("select count(*) from "+TABLE_NAME+ " where job_type = ? and job_queue_id = ? and "
					+ "agent_id = ? and agent_group_id = ?");

			int index = 0;

			ps.setString(++index, JobType.REPEATING_JOB.getCodeAsString());
			ps.setInt(++index,queueId);

			ps.setInt(++index, 0);
			ps.setInt(++index, 0);

			ResultSet rs = ps.executeQuery();
			if(rs.next())
				result = rs.getInt(1);

		}catch(Exception sqle){
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally{
			RDBMSDataSource.close(ps);
		}
		return result;
	}

	/**
	 * Sets system_name for one job and returns the affected row count, 0 when the id is absent.
	 */
	protected static int updateSystem(Connection conn,long jobId,String name)throws DAOException{
		PreparedStatement ps = null;
		try{

			ps = conn.prepareStatement("update "+TABLE_NAME+" set system_name=? where job_id=?");

			int index=0;

			ps.setString(++index, name);
			ps.setLong(++index, jobId);

			return ps.executeUpdate();

		}catch(Throwable sqle){
			throw new DAOException(sqle.getMessage(),sqle);
		}
		finally{
			RDBMSDataSource.close(ps);
		}
	}

	/**
	 * Loads one job by id with the same column mapping as getJobs. When no row matches, a
	 * NoDataFoundException is thrown. A DAOException is rethrown unchanged. Any other throwable,
	 * the not-found one included unless it is itself a DAOException, is wrapped with its message.
	 */
	public static QueuedJobVO getQueuedJob(Connection conn,long jobId) throws DAOException{
		PreparedStatement ps = null;
		try{

			ps = conn.prepareStatement("select job_id, proj_loc, run_user, user_password, job_queue_id, job_queue_name, job_queue_priority, "
					+ "submit_time, queue_priority, run_priority, job_type, repeat_def, end_time, next_run_time, job_data, success_emails, "
					+ "success_attach_joblog, failure_emails, failure_attach_joblog, caller_job_id, caller_project_id, job_name, submit_src, "
					+ "submit_src_id, submit_src_name, domain_id, agent_id, agent_group_id, execution_id, mac from " + TABLE_NAME + 
					" where job_id=?");
			ps.setLong(1, jobId);

			ResultSet rs = ps.executeQuery();
			if(!rs.next())
				throw new NoDataFoundException("Queued Job Not found");

			// Column positions follow the select above, so the two must be changed together.
			int index =0;
			QueuedJobVO vo = new QueuedJobVO();
			vo.setId(rs.getLong(++index));
			vo.setProjectLocation(rs.getString(++index));
			vo.setRunUser(rs.getString(++index));
			String temp = rs.getString(++index);
			if(temp!=null)
				temp=EncryptionTool.decryptPassword(temp);
			vo.setPassword(temp);
			vo.setJobQueueId(rs.getInt(++index));
			vo.setJobQueueName(rs.getString(++index));
			vo.setJobQueuePriority(rs.getInt(++index));
			vo.setSubmitTime(rs.getTimestamp(++index));
			vo.setQueuePriority(rs.getInt(++index));
			vo.setRunPriority(rs.getInt(++index));
			vo.setJobType(JobType.parse(rs.getString(++index)));
			vo.setRepeatDefinition(rs.getString(++index));
			vo.setEndTime(rs.getLong(++index));
			vo.setNextRunTime(rs.getLong(++index));
			vo.setJobData(JobDataUtilities.getJobData(rs.getBytes(++index)));
			vo.setOnSuccessEmails(rs.getString(++index));
			temp = rs.getString(++index);
			if(temp==null)
				vo.setOnSuccessAttachJobLog(false);
			else
				vo.setOnSuccessAttachJobLog(RDBMSUtilities.getStringAsBoolean(temp));
			vo.setOnFailureEmails(rs.getString(++index));
			temp = rs.getString(++index);
			if(temp==null)
				vo.setOnFailureAttachJobLog(false);
			else
				vo.setOnFailureAttachJobLog(RDBMSUtilities.getStringAsBoolean(temp));
			vo.setCallerJobId(rs.getLong(++index));
			vo.setCallerProjectId(rs.getInt(++index));
			vo.setJobName(rs.getString(++index));					
			vo.setSubmitSource(SubmitSourceType.parse(rs.getString(++index)));
			vo.setSubmitSourceId(rs.getInt(++index));
			vo.setSubmitSourceName(rs.getString(++index));
			vo.setDomain(DomainWorker.getDomain(rs.getInt(++index)));
			vo.setAgentId(rs.getInt(++index));
			vo.setAgentGroupId(rs.getInt(++index));
			vo.setExecutionId(rs.getLong(++index));
			// The mac column is read as stored, without decoding, and may be null.
			vo.setEncodedMessageAuthenticationCode(rs.getString(++index));

			return vo;
			
		} catch (DAOException e) {
			throw e;
		} catch (Throwable e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
				RDBMSDataSource.close(ps);
		}
	}
}

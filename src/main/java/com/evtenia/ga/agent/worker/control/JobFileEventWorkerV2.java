/*
 * Records a job file transfer event from the second message format. Besides file names, paths and
 * sizes, this format carries the transfer direction and, for both source and destination, the
 * host, resource name, resource user and protocol. Agent, group, domain and run-user details come
 * from the active job, or from the completed job once the active one is gone, and the finished
 * event is logged through the shared event service. Any exception that escapes building, lookup,
 * logging or the success reply is caught in run and answered with status -12 and "Failed".
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.JobFileEventRequestV2;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.event.JobEventType;
import com.evtenia.ga.core.event.ProtocolAuditInfo;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.auditlog.JobFileEventVO;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.service.shared.pool.event.jobfile.JobFileEventService;

import io.netty.channel.Channel;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobFileEventWorkerV2 extends AbstractServerRequestWorker
{
    private static final Logger LOGGER = LoggerFactory.getLogger(JobFileEventWorkerV2.class);
    /**
     * Set once by the constructor. Every field of the event except the agent details is copied
     * from this message.
     */
    private JobFileEventRequestV2 request = null;

    public JobFileEventWorkerV2(Channel channel,JobFileEventRequestV2 request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        try
        {
            // All the steps sit inside one try, so a failing parse, lookup or logEvent produces
            // the Failed reply instead of Success.
            JobFileEventVO event = new JobFileEventVO();
            event.setStartTime(new Timestamp(request.getStartTime()));
            event.setTimeTaken(request.getTimeTaken());
            event.setJobId(request.getJobId());
            event.setEventType(JobEventType.parseCode((short)request.getEventType()));
            event.setTaskInfo(TaskAuditInfo.parse(request.getTaskType()));
            event.setStatus(request.getStatus());
            // The direction is copied unchanged; it is not decoded here.
            event.setTransferDirection(request.getTransferDirection());
            event.setSourceFileName(request.getSourceFileName());
            event.setSourceFilePath(request.getSourceFilePath());
            event.setSourceFileSize(request.getSourceFileSize());
            // Field names differ between the two types: the request's host name fills the server
            // host, and its resource user fills the server user. The destination side maps the
            // same way.
            event.setSourceServerHost(request.getSourceHostName());
            event.setSourceResourceName(request.getSourceResourceName());
            event.setSourceServerUser(request.getSourceResourceUser());
            // Protocol codes are narrowed to short and decoded by ProtocolAuditInfo.parse; the
            // destination code is handled the same way.
            event.setSourceProtocol(ProtocolAuditInfo.parse((short)request.getSourceProtocolCode()));
            event.setDestinationFileName(request.getDestinationFileName());
            event.setDestinationFilePath(request.getDestinationFilePath());
            event.setDestinationFileSize(request.getDestinationFileSize());
            event.setDestinationServerHost(request.getDestinationHostName());
            event.setDestinationResourceName(request.getDestinationResourceName());
            event.setDestinationServerUser(request.getDestinationResourceUser());
            event.setDestinationProtocol(ProtocolAuditInfo.parse((short)request.getDestinationProtocolCode()));

            // This must follow setJobId, because both lookups read the job id from the event.
            getAgentInfo(event);

            // Lookup DAO errors never reach this point, so an event whose agent details could not
            // be found is still logged.
            JobFileEventService.getInstance().logEvent(event);

            // This status 0 reply is sent only when every step above has returned normally.
            sendMessage(new BasicReply(request,(byte)0,"Success"));
        }
        catch(Exception exc)
        {
            // Status -12 carries only the fixed text "Failed"; the exception itself is neither
            // logged nor returned.
            sendMessage(new BasicReply(request,(byte)-12,"Failed"));
        }
    }

    /**
     * Falls back to completed jobs when the active lookup throws NoDataFoundException.
     * DAOException from either lookup is logged and not rethrown, so it never reaches run's catch,
     * and the caller still receives Success.
     */
    private void getAgentInfo(JobFileEventVO event)
    {
        try
        {
            checkActiveJobs(event);
        }
        catch(NoDataFoundException nf)
        {
            // Job is no longer active, look it up among completed jobs
            try
            {
                checkCompletedJobs(event);
            }
            catch(DAOException dae)
            {
                LOGGER.error(dae.getMessage(),dae);
            }
        }
        catch(DAOException dae)
        {
            LOGGER.error(dae.getMessage(),dae);
        }
    }

    /**
     * Copies agent id, group id, domain and run user (as admin user) from the active job, then
     * resolves the names. The ids must be set before getAgentName runs.
     */
    private void checkActiveJobs(JobFileEventVO event) throws DAOException
    {
        ActiveJobVO job = JobAPI.getJobDetails(new SystemSession(),event.getJobId());
        event.setAgentId(job.getAgentId());
        event.setAgentGroupId(job.getAgentGroupId());
        event.setDomain(job.getDomain());
        event.setAdminUser(job.getRunUser());
        getAgentName(event);
    }

    private void checkCompletedJobs(JobFileEventVO event) throws DAOException
    {
        // The completed-job lookup is keyed by a JobVO carrying only the id; the record it returns
        // fills the same fields as the active path.
        JobVO jobVO = new JobVO();
        jobVO.setId(event.getJobId());
        JobVO _job = JobAPI.getDetails(new SystemSession(),jobVO);
        event.setAgentId(_job.getAgentId());
        event.setAgentGroupId(_job.getAgentGroupId());
        event.setDomain(_job.getDomain());
        event.setAdminUser(_job.getRunUser());
        getAgentName(event);
    }

    /**
     * A null agent or group simply leaves its name empty. The group is queried only when the group
     * id is above 0.
     */
    private void getAgentName(JobFileEventVO event)
    {
        AgentVO agent = AgentAPI.getAgent(event.getAgentId(),false);

        if(agent != null)
            event.setAgentName(agent.getName());

        if(event.getAgentGroupId() > 0)
        {
            AgentGroupVO group = AgentGroupAPI.getGroup(event.getAgentGroupId(),false);

            if(group != null)
                event.setAgentGroupName(group.getName());
        }
    }
}

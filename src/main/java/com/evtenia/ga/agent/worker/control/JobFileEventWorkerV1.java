/*
 * Turns one job file event reported over the channel into an audit record and logs it through the
 * shared event service. run copies the request fields into a JobFileEventVO. getAgentInfo then
 * adds the agent, group, domain and run user, trying the active job first and the completed job
 * second; both paths end in getAgentName, which adds display names. Only failures inside the job
 * lookups are caught here, and they are logged rather than rethrown. After logging, the sender
 * receives a status 0 reply.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.JobFileEventRequest;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.event.JobEventType;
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

public class JobFileEventWorkerV1 extends AbstractServerRequestWorker
{
    private static final Logger LOGGER = LoggerFactory.getLogger(JobFileEventWorkerV1.class);
    /**
     * The decoded message this worker serves. It is set once by the constructor, and run reads
     * every field it copies from here.
     */
    private JobFileEventRequest request = null;

    public JobFileEventWorkerV1(Channel channel,JobFileEventRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        // The event is built before the lookups because they read its job id and then write agent
        // fields back into it.
        JobFileEventVO event = new JobFileEventVO();
        // The start time arrives as epoch milliseconds, which is what the Timestamp(long)
        // constructor expects.
        event.setStartTime(new Timestamp(request.getStartTime()));
        event.setTimeTaken(request.getTimeTaken());
        event.setJobId(request.getJobId());
        // The event type is narrowed to short before JobEventType.parseCode decodes it.
        event.setEventType(JobEventType.parseCode((short)request.getEventType()));
        event.setTaskInfo(TaskAuditInfo.parse(request.getTaskType()));
        event.setStatus(request.getStatus());
        event.setSourceFileName(request.getSourceFileName());
        event.setSourceFilePath(request.getSourceFilePath());
        event.setSourceFileSize(request.getSourceFileSize());
        event.setDestinationFileName(request.getDestinationFileName());
        event.setDestinationFilePath(request.getDestinationFilePath());
        event.setDestinationFileSize(request.getDestinationFileSize());

        // This must come after setJobId, since both lookups key on event.getJobId().
        getAgentInfo(event);

        // The event is logged even if both lookups failed; in that case the agent and group fields
        // keep whatever the event held before.
        JobFileEventService.getInstance().logEvent(event);

        sendMessage(new BasicReply(request,(byte)0,"Success"));
    }

    /**
     * A NoDataFoundException from the active lookup means the job has left the active set, so the
     * completed-job lookup fills the same fields instead. A DAOException from either lookup is
     * only logged, so run still logs the event and replies.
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
     * Fetches the running job by id under a system session and copies its agent id, group id,
     * domain and run user into the event. The run user is stored as the admin user. getAgentName
     * is called last because it needs the ids set here.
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
        // JobAPI.getDetails takes a JobVO as its key, so a fresh one carrying only the job id is
        // passed in. The returned record supplies the same four fields as the active path.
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
     * Adds display names to the event; a null agent or group leaves the matching name unset. The
     * agent lookup runs for any id, including 0.
     */
    private void getAgentName(JobFileEventVO event)
    {
        AgentVO agent = AgentAPI.getAgent(event.getAgentId(),false);

        if(agent != null)
            event.setAgentName(agent.getName());

        // The group is looked up only for a positive id, so a group id of 0 or below leaves the
        // group name unset.
        if(event.getAgentGroupId() > 0)
        {
            AgentGroupVO group = AgentGroupAPI.getGroup(event.getAgentGroupId(),false);

            if(group != null)
                event.setAgentGroupName(group.getName());
        }
    }
}

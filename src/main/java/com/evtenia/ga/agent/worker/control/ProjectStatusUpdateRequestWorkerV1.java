/*
 * Applies a job status update sent by an agent and acknowledges it with a BasicReply. Status "A"
 * marks the job active. "S", "C" and "F" mark it completed, and when that succeeds and the request
 * carries a positive monitor id, the agent's monitor is marked finished and notification emails
 * are sent. Notification reads the monitor's details, decodes its action XML, and builds a
 * MonitorJob from the job record only when the outcome has recipients. Every failure inside
 * notification is logged and caught, so it cannot change the status already chosen.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.ProjectStatusUpdateRequest;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.email.mailers.FailedMonitorJobEmail;
import com.evtenia.dpa.email.mailers.SuccessfulMonitorJobEmail;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.monitors.AbstractCallProjectAction;
import com.evtenia.ga.core.monitors.MonitorAPI;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntimeMessages;
import com.evtenia.ga.core.monitors.runtime.MonitorUtilities;
import com.evtenia.ga.data.db.job.JobVO;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.runtime.JobFailedException;
import com.evtenia.ga.projects.runtime.MonitorJob;
import com.evtenia.ga.projects.runtime.RunUserInfo;

import io.netty.channel.Channel;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectStatusUpdateRequestWorkerV1 extends AbstractServerRequestWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectStatusUpdateRequestWorkerV1.class);

    private ProjectStatusUpdateRequest request = null;

    public ProjectStatusUpdateRequestWorkerV1(Channel channel, ProjectStatusUpdateRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        // Starts at 1 so that an unrecognised status code, or an update that returns false, is
        // acknowledged with 1; only a handled update sets 0.
        int status = 1;

        // This is a switch on a String, so a null status from the request would throw
        // NullPointerException here.
        switch (request.getStatus()) {
            case "A":
                if (markJobAsActive())
                    status = 0;
                break;
            case "S":
            case "C":
            case "F":
                if (updateJobAsCompleted()) {
                    status = 0;

                    // check if there is a monitor id and send the project notification email
                    if (request.getMonitorId() > 0) {
                        updateMonitorAsCompleted();
                        sendProjectNotification();
                    }
                }
                break;
            default:
                break;
        }
        sendMessage(new BasicReply(request, (byte) status, "Success"));
    }

    /**
     * Finds the agent through the session registered for this channel's remote address and reports
     * the monitor as finished for that agent.
     */
    private void updateMonitorAsCompleted() {
        AgentSession ses = AgentSessionManager.getInstance().get(getRemoteAddress());
        MonitorAPI.agentMonitorFinished(ses.getAgentId(), request.getMonitorId());
    }

    /**
     * Sends at most one email, chosen by the outcome and by whether the matching address list is
     * non-empty. The decoded action supplies both lists and the attach-log flags.
     */
    private void sendProjectNotification() {
        AbstractCallProjectAction action = null;
        MonitorVO vo = new MonitorVO();

        try {
            vo.setId(request.getMonitorId());
            vo = MonitorAPI.getDetails(new SystemSession(), vo);

            // build the action
            XMLBeanDecoder decoder = new XMLBeanDecoder();
            decoder.setConfig(BeanConfig.getDefaultConfig());
            decoder.setAliasMap(MonitorUtilities.DECODE_ALIAS_MAP);

            // The decoded object is cast to AbstractCallProjectAction; any other type throws
            // ClassCastException, which the Throwable catch below logs.
            action = (AbstractCallProjectAction) decoder.decode(vo.getActionXml());

            // Only "S" (case ignored) counts as success; "C" and "F" both take the failure branch.
            // For example, status "F" with a non-empty failure list sends a FailedMonitorJobEmail.
            boolean wasSuccessful = request.getStatus().equalsIgnoreCase("S");
            boolean haveSuccessEmails = !StringUtilities.isEmpty(action.getOnSuccessEmailListAttribute());
            boolean haveFailedEmails = !StringUtilities.isEmpty(action.getOnFailureEmailListAttribute());

            if (wasSuccessful && haveSuccessEmails) {
                MonitorJob job = buildMonitorJob(action);

                SuccessfulMonitorJobEmail mailer = new SuccessfulMonitorJobEmail(job);
                // When the attach flag is set, the job log file is sent as the only attachment;
                // otherwise the email goes without attachments.
                if (job.isOnSuccessAttachJobLog()) {
                    List<File> atts = new ArrayList<File>();
                    atts.add(job.getJobLogFile());
                    mailer.send(atts);
                } else
                    mailer.send();

                String msg = MessageFormat.format(MonitorRuntimeMessages.getSystemString("info.email.project"),
                        vo.getName());

                LOGGER.info(msg);
            }

            if (!wasSuccessful && haveFailedEmails) {
                MonitorJob job = buildMonitorJob(action);

                FailedMonitorJobEmail mailer = new FailedMonitorJobEmail(job);
                if (job.isOnFailureAttachJobLog()) {
                    List<File> atts = new ArrayList<File>();
                    atts.add(job.getJobLogFile());
                    mailer.send(atts);
                } else
                    mailer.send();

                String msg = MessageFormat.format(MonitorRuntimeMessages.getSystemString("info.email.project"),
                        vo.getName());

                LOGGER.info(msg);
            }

        } catch (Throwable e) {
            // If getDetails threw, vo is still the locally built object with only its id set, so
            // the name used in this message comes from that object.
            String msg = MessageFormat.format(MonitorRuntimeMessages.getSystemString("error.email.project"), vo.getName());

            LOGGER.error(msg, e);
        }
    }

    /**
     * Reads the job record under a system session and combines it with the action's email
     * settings. Both attach-log attributes are parsed with StringUtilities.parseBoolean. The start
     * and end times are converted with getTime, so a job record missing either one throws
     * NullPointerException, which reaches the caller's Throwable catch.
     */
    private MonitorJob buildMonitorJob(AbstractCallProjectAction action) throws DAOException {
        JobVO job = new JobVO();
        job.setId(request.getJobNumber());
        job = JobAPI.getDetails(new SystemSession(), job);

        MonitorJob mj = new MonitorJob(request.getJobNumber());
        mj.setOnSuccessEmails(action.getOnSuccessEmailListAttribute());
        mj.setOnSuccessAttachJobLog(StringUtilities.parseBoolean(action.getOnSuccessAttachJobLogAttribute()));
        mj.setOnFailureEmails(action.getOnFailureEmailListAttribute());
        mj.setOnFailureAttachJobLog(StringUtilities.parseBoolean(action.getOnFailureAttachJobLogAttribute()));

        mj.setSubmitSourceName(job.getSubmitSourceName());
        mj.setJobName(job.getJobName());
        mj.setProjectLocation(new ProjectLocation(job.getProjectFolder(), job.getProjectName(),
                job.getDomain()));
        mj.setRunUserInfo(new RunUserInfo(job.getRunUser()));
        mj.setStartTime(job.getStartTime().getTime());
        mj.setEndTime(job.getEndTime().getTime());
        mj.setJobLogFile(new File(job.getLogLocation()));
        // A JobFailedException is attached only when the request carries a non-empty exception
        // message; otherwise the MonitorJob has no exception set.
        if (!StringUtilities.isEmpty(request.getExceptionMessage())) {
            mj.setException(new JobFailedException(request.getJobNumber(), request.getExceptionMessage()));
        }

        return mj;
    }

    /**
     * Returns true only when the active-state update completes without a DAOException; a failure
     * is logged and gives false.
     */
    private boolean markJobAsActive() {
        boolean status = false;

        try {
            JobAPI.updateJobAsActive(request.getJobNumber(), request.getUpdateTime(), request.getProjectId());

            status = true;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return status;
    }

    /**
     * Passes the repeat, email and run-password settings to the completion update. The completed
     * flag it returns is used only for the dispatcher notice on interactive jobs. The method
     * returns true after a successful update or a NoDataFoundException, and false after any other
     * DAOException.
     */
    private boolean updateJobAsCompleted() {
        boolean status = false;
        boolean completed = false;

        try {
            completed = JobAPI.updateJobAsCompleted(request.getJobNumber(), request.getUpdateTime(),
                    request.getStatus(), request.getRepeatDefinition(), request.getRepeatEndTime(),
                    request.getOnSuccessEmails(), request.isOnSuccessAttachJobLog(),
                    request.getOnFailureEmails(), request.isOnFailureAttachJobLog(), request.getRunPassword());

            // if interactive project notify that the vault status changed
            if (request.isInteractive())
                SystemWorkerDispatcher.jobVaultStatusChanged(request.getJobNumber(), request.getStatus(),
                        completed, request.getExceptionMessage());

            // Reached only when the update, and the dispatcher call for interactive jobs, returned
            // without throwing.
            status = true;
        } catch (NoDataFoundException e) {
            LOGGER.error(e.getMessage(), e);

            // a missing job record is still reported as handled
            status = true;
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return status;
    }
}

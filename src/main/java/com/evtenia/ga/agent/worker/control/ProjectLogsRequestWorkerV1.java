/*
 * Writes a batch of log messages from an agent into the named job's log file. The job lookup
 * matches the single-message worker: the active job first, then the job record when
 * NoDataFoundException is thrown. The logger is opened once, each LogProperties entry in the
 * request's list becomes a LogMessage written in list order, and the logger is closed once. A
 * BasicReply follows, with status 0 after writing or 1 when a DAO lookup failed and nothing was
 * written.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.LogProperties;
import com.evtenia.agent.common.messages.ProjectLogMessagesRequest;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.logging.JobExceptionLogger;
import com.evtenia.dpa.logging.LogMessage;
import com.evtenia.dpa.logging.MessageType;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.JobVO;

import io.netty.channel.Channel;

import java.io.File;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectLogsRequestWorkerV1 extends AbstractServerRequestWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectLogsRequestWorkerV1.class);

    private ProjectLogMessagesRequest request = null;

    public ProjectLogsRequestWorkerV1(Channel channel, ProjectLogMessagesRequest request) {
        super(channel);
        this.request = request;
    }

    @Override
    public void run() {
        String logFileLocation = "";
        int exceptionCount = 0;
        int status = 0;

        try {
            ActiveJobVO avo = JobAPI.getJobDetails(null, request.getJobNumber());
            logFileLocation = avo.getLogLocation();
            exceptionCount = avo.getExceptionCount();
        } catch (NoDataFoundException e) {
            JobVO vo = new JobVO();
            vo.setId(request.getJobNumber());
            try {
                vo = JobAPI.getDetails(null, vo);
                logFileLocation = vo.getLogLocation();
                exceptionCount = vo.getExceptionCount();
            } catch (DAOException e2) {
                LOGGER.error(e2.getMessage(), e2);

                status = 1;
            }
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);

            // A DAO failure on the active-job lookup skips the fallback and the write entirely,
            // leaving status at 1 for the reply.
            status = 1;
        }
        if (status != 1) {
            File logFile = new File(logFileLocation);
            JobExceptionLogger jobLogger = new JobExceptionLogger(logFile, request.getJobNumber(), true);
            // The stored exception count is set before open, so it is in place for every message
            // written in the loop.
            jobLogger.setExceptionLogNumber(exceptionCount);
            jobLogger.setFormatter(LogManagerSettings.getInstance().getJobLogFormatter());

            // open the stream
            jobLogger.open();
            // log each message
            for (Iterator itr = request.getLogPropertiesList().iterator(); itr.hasNext(); ) {
                // The raw Iterator yields Object, so each element is cast; an element that is not
                // a LogProperties would throw ClassCastException.
                LogProperties props = (LogProperties) itr.next();
                jobLogger.log(new LogMessage(MessageType.valueOf(props.getLogType()), props.getMessage(),
                        props.getEventTime(), props.getStackTrace()));
            }
            // close the stream
            jobLogger.close();
        }

        // send an acknowledge reply.
        sendMessage(new BasicReply(request, (byte) status, "Success"));
    }
}

/*
 * Sends a monitor notification email for a remote caller and reports the outcome over the channel.
 * The worker is itself the MonitorEmailInfo handed to the mailer, so the mailer's getters read
 * directly from the request: the recipients, the monitor name, start and end times in the current
 * timestamp format, and an exception built from the reported message. The request type picks both
 * the mailer (failed monitor or no files found) and the message key used for the reply text.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.MonitorEmailNotificationRequest;
import com.evtenia.agent.common.messages.util.MessageType;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.email.mailers.AbstractMonitorWorkerEmail;
import com.evtenia.dpa.email.mailers.FailedMonitorEmail;
import com.evtenia.dpa.email.mailers.MonitorNoFilesFoundEmail;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.monitors.MonitorEmailInfo;
import com.evtenia.ga.core.monitors.runtime.MonitorException;
import com.evtenia.ga.core.monitors.runtime.MonitorRuntimeMessages;

import io.netty.channel.Channel;

import java.text.MessageFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorEmailNotificationRequestWorkerV1 extends AbstractServerRequestWorker implements MonitorEmailInfo
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorEmailNotificationRequestWorkerV1.class);
    private MonitorEmailNotificationRequest request = null;
    /**
     * Built in run before the mailer is created, so getException returns it during send.
     */
    private MonitorException _exc = null;

    public MonitorEmailNotificationRequestWorkerV1(Channel channel,MonitorEmailNotificationRequest request)
    {
        super(channel);
        this.request = request;
    }

    @Override
    public void run()
    {
        String resKey = null;
        // This must be set before getEmailWorker, because the mailer can read it through
        // getException.
        _exc = new MonitorException(request.getExceptionMessage());

        // Only the on-error type maps to onFailure; every other type is treated as noFilesFound.
        // For example, an on-error request uses the keys info.email.onFailure or
        // error.email.onFailure.
        if(request.getType() == MessageType.MONITOR_ON_ERROR_NOTIFIACTION_REQUEST)
            resKey = "onFailure";
        else
            resKey = "noFilesFound";

        try
        {
            AbstractMonitorWorkerEmail email = getEmailWorker();
            email.send();
            // MessageFormat puts the monitor name from getName into the looked-up system string.
            String resMessage = MessageFormat.format(MonitorRuntimeMessages.getSystemString("info.email." + resKey),getName());
            LOGGER.info(resMessage);
            sendMessage(new BasicReply(request,(byte)0,resMessage));
        }
        catch(Throwable t)
        {
            String resMessage = MessageFormat.format(MonitorRuntimeMessages.getSystemString("error.email." + resKey),getName());
            LOGGER.error(resMessage, t);
            sendMessage(new BasicReply(request,(byte)1,resMessage));
        }
    }

    /**
     * Uses the same type test as run, so the chosen mailer always matches the reply key.
     */
    private AbstractMonitorWorkerEmail getEmailWorker()
    {
        if(request.getType() == MessageType.MONITOR_ON_ERROR_NOTIFIACTION_REQUEST)
            return new FailedMonitorEmail(this);
        else
            return new MonitorNoFilesFoundEmail(this);
    }

    @Override
    public String getOnFailureEmails()
    {
        // Both recipient getters return the request's single email list; which mailer is chosen
        // decides which getter is used.
        return request.getEmailList();
    }

    @Override
    public String getNoFilesFoundEmails()
    {
        return request.getEmailList();
    }

    @Override
    public String getName()
    {
        return request.getName();
    }

    @Override
    public String getDescription()
    {
        // The request carries no description, so an empty string is returned.
        return "";
    }

    @Override
    public String getFormattedStartTime()
    {
        // The start and end times are epoch milliseconds, formatted with the timestamp format from
        // the current settings.
        return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(request.getStartTime()));
    }

    @Override
    public String getFormattedEndTime()
    {
        return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(request.getEndTime()));
    }

    @Override
    public MonitorException getException()
    {
        return _exc;
    }
}

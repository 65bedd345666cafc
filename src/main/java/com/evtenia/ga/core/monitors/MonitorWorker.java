package com.evtenia.ga.core.monitors;

import com.evtenia.agent.common.messages.MonitorActionFinishedRequest;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentNotificationWorker;
import com.evtenia.ga.core.agent.AgentWorker;
import com.evtenia.ga.data.agent.AgentNotificationVO;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Queues agent notifications in the database instead of contacting the agent directly.
 */
public class MonitorWorker
{
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorWorker.class);

    /**
     * Creates and sends a message to the agent containing a request to notify the monitor
     * that the monitor action has finished running.
     *
     * @param connection The connection to database
     * @param agentId    The id of the agent to notify
     * @param actionId   The id of the action that has finished running
     */
    public static void agentMonitorFinished(Connection connection, int agentId, int actionId)
    {
        AgentNotificationVO notification = new AgentNotificationVO();
        MonitorActionFinishedRequest actionFinishedRequest = new MonitorActionFinishedRequest(actionId);
        // The request is serialised to bytes and stored on the notification; the agent receives it
        // through the notification table.
        byte[] requestBytes = AgentWorker.getRequestMessageBytes(actionFinishedRequest);
        notification.setMessage(requestBytes);
        notification.setAgentId(agentId);
        try
        {
            // A database failure is only logged, so the caller is not told that the agent was
            // never notified.
            AgentNotificationWorker.addNotification(connection, notification);
        }
        catch (DAOException e)
        {
            LOGGER.error("Unable to notify monitor that the action finished: " + e.getMessage(), e);
        }
    }
}

package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.email.mailers.AgentDisconnectedEmail;
import com.evtenia.dpa.email.mailers.AgentReconnectedEmail;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.agent.AgentEventAPI;
import com.evtenia.ga.core.agent.AgentEventType;
import com.evtenia.ga.data.agent.AgentAlertVO;
import com.evtenia.ga.data.agent.AgentLogDAO;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the agent offline alerts. Connect and disconnect events of agents with an offline alert
 * are kept as alert entries (oldest first per agent). An agent that stays disconnected for longer
 * than its offline threshold (seconds) is reported offline once; when such an agent connects
 * again it is reported back online. An agent that comes back within the threshold is never
 * reported. The people told are those of the agent's alert notifications.
 */
public class AgentAlertMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentAlertMonitor.class);

	/**
	 * At startup the entries of a previous run no longer say anything about the agents, which
	 * all have to connect again: they are dropped.
	 */
	public void init()
	{
		try
		{
			// A failure is only logged; startup goes on.
			AgentEventAPI.deleteAgentAlerts();
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}

	public void run()
	{
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			// One "now" for every agent, so all thresholds are measured against the same time.
			long now = System.currentTimeMillis();
			List<AgentAlertVO> offline = new ArrayList<AgentAlertVO>();
			List<AgentAlertVO> online = new ArrayList<AgentAlertVO>();
			List<Long> sent = new ArrayList<Long>();
			List<Long> done = new ArrayList<Long>();

			// Each list holds one agent's entries, oldest first.
			for (List<AgentAlertVO> events : AgentEventAPI.getAgentAlerts())
			{
				AgentAlertVO disconnect = null;
				for (AgentAlertVO event : events)
				{
					if (event.getEventType() == AgentEventType.DISCONNECT)
					{
						// Two disconnects in a row: the earlier one has no connect and is dropped
						// unreported. If it had already been reported offline, no back-online
						// alert follows for it.
						if (disconnect != null)
							done.add(Long.valueOf(disconnect.getEventId()));
						disconnect = event;
						continue;
					}
					// a connect closes the disconnect before it
					if (disconnect != null)
					{
						// A back-online alert goes out only when offline was reported, so a return
						// within the threshold stays silent.
						if (disconnect.isAlertSent())
						{
							// The duration runs from the disconnect to the connect: 10:00 to 10:25
							// gives 1,500,000 ms.
							disconnect.setEventDuration(event.getEventTimeMillis() - disconnect.getEventTimeMillis());
							online.add(disconnect);
						}
						done.add(Long.valueOf(disconnect.getEventId()));
						disconnect = null;
					}
					// A connect entry is always removed once read, even one with no disconnect
					// before it.
					done.add(Long.valueOf(event.getEventId()));
				}

				// The last disconnect is still open. With a threshold of 300 s, a disconnect at
				// 10:00 is reported by the first run at or after 10:05. It is then marked sent,
				// not deleted, so a later connect can send the back-online alert.
				if (disconnect != null && !disconnect.isAlertSent()
					&& now - disconnect.getEventTimeMillis() >= disconnect.getOfflineThreshold() * 1000L)
				{
					disconnect.setEventDuration(now - disconnect.getEventTimeMillis());
					offline.add(disconnect);
					sent.add(Long.valueOf(disconnect.getEventId()));
				}
			}

			// The e-mails go out before the entries are updated. If the update fails, the next run
			// sends them again.
			send(offline, true);
			send(online, false);

			if (!sent.isEmpty() || !done.isEmpty())
			{
				Connection connection = null;
				try
				{
					// One connection for both updates, closed in finally even when an update
					// fails.
					connection = RDBMSDataSource.getConnection();
					if (!sent.isEmpty())
						AgentLogDAO.updateAlertsAsSent(connection, sent);
					if (!done.isEmpty())
						AgentLogDAO.deleteAlerts(connection, done);
				}
				finally
				{
					RDBMSDataSource.closeConnection(connection);
				}
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}

	/**
	 * One e-mail per recipient, listing every agent of the events that person is told about.
	 */
	private static void send(List<AgentAlertVO> events, boolean offline) throws Exception
	{
		if (events.isEmpty())
			return;

		Map<Integer, Integer> agentDomains = new HashMap<Integer, Integer>();
		for (AgentAlertVO event : events)
			agentDomains.put(Integer.valueOf(event.getAgentId()), Integer.valueOf(event.getDomain().getId()));
		Map<Integer, Set<String>> emails = AgentEventAPI.getEmailsForAgents(agentDomains);

		// Sorted, so recipients are mailed in name order.
		Map<String, List<AgentAlertVO>> byRecipient = new TreeMap<String, List<AgentAlertVO>>();
		for (AgentAlertVO event : events)
		{
			Set<String> recipients = emails.get(Integer.valueOf(event.getAgentId()));
			// Agents with no recipients get no e-mail, but their entries are still marked or
			// removed by run.
			if (recipients == null)
				continue;
			for (String recipient : recipients)
				byRecipient.computeIfAbsent(recipient, key -> new ArrayList<AgentAlertVO>()).add(event);
		}

		for (Map.Entry<String, List<AgentAlertVO>> entry : byRecipient.entrySet())
		{
			try
			{
				if (offline)
					new AgentDisconnectedEmail(entry.getKey(), entry.getValue()).send();
				else
					new AgentReconnectedEmail(entry.getKey(), entry.getValue()).send();
			}
			catch (Throwable t)
			{
				// One failed e-mail is logged and the rest are still sent; run still marks the
				// events as sent.
				LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.agentAlertSend"), entry.getKey()), t);
			}
		}
	}
}

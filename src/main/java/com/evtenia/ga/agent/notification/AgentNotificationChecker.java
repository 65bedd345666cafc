/*
 * Delivers stored notifications to each agent connected to this server, running as a Runnable on
 * the notification pool. For each local agent, sendNotifications fetches batches from AgentAPI and
 * checks, before every record, that the agent's session channel is active and that the agent
 * accepts messages. sendNotification then builds a request message from the record, sends it
 * synchronously and deletes the record. A record is deleted after any reply, whether successful or
 * not, but after a send exception only when the message asks for that. Checkers order by uniqueId
 * so that the pool's priority queue runs older checkers first.
 */
package com.evtenia.ga.agent.notification;

import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.InitializeUpgradeRequest;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.server.ConnectedAgent;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentUpgradeStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentNotificationChecker implements Runnable,Comparable<AgentNotificationChecker>
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AgentNotificationChecker.class);
	/**
	 * Batch size for each fetch, so an agent's backlog is read in slices of at most 50 records.
	 */
	private static final int MAX_RECORDS = 50;
	/**
	 * Assigned from a shared counter before the checker is queued; compareTo reads it.
	 */
	public Long uniqueId = 0L;
	
	public AgentNotificationChecker()
	{
	}
	
	public long getUniqueId()
	{
		return uniqueId;
	}
	
	public void setUniqueId(long id)
	{
		uniqueId = id;
	}
	
	@Override
	public void run() 
	{
		try
		{
			// A throwable that escapes sendNotifications ends the whole pass, so the agents after
			// it wait for the next checker.
			for (ConnectedAgent agent:AgentConnectionManager.getInstance().getLocalAgents()) 
			{
				sendNotifications(agent.getAgentId());
		    }
		}
		catch(Throwable t)
		{
			LOGGER.error(t.getMessage(),t);
		}
	}
	
	private void sendNotifications(int id)
	{
		boolean checkForNext = true;
		// IDs tried in this pass; a record whose send failed without deletion comes back in the
		// next fetch, and this set keeps it from being resent.
		Set<Object> attempted = new HashSet<Object>();
		// Fetches batches of up to MAX_RECORDS until a batch comes back empty or holds only
		// notifications already tried in this pass, the session is unusable, or a DAO error
		// occurs; a sent notification is deleted, so the next fetch returns newer ones.
		while(checkForNext)
		{
			try 
			{
				// The second argument is true when the agent is disabled; the same flag is passed
				// to isAvailableForMessages below.
				List list = AgentAPI.getNotifications(id,!AgentConnectionManager.getInstance().getConnectedAgent(id).isEnabled(),MAX_RECORDS);
				boolean progressed = false;
				for(Object obj:list)
				{
					AgentNotificationVO vo = (AgentNotificationVO)obj;
					if(!attempted.add(vo.getId()))
						continue;
					progressed = true;
					// The agent and its session are looked up again for every record, so a
					// disconnect between two sends stops the batch at once.
					ConnectedAgent ia = AgentConnectionManager.getInstance().getConnectedAgent(id);
					AgentSession session = AgentSessionManager.getInstance().get(id);
					if(session==null || 
							session.getConnection()==null ||
							session.getConnection().getChannel()==null ||
							!session.getConnection().getChannel().isActive() || ia==null || !ia.isAvailableForMessages(!ia.isEnabled()))
					{
						checkForNext=false;
						break;
					}
					else
						sendNotification(vo,session);
				}
				// Example: a batch of 3 records that were all tried already leaves progressed
				// false and ends the loop instead of fetching the same three forever.
				if(list.isEmpty() || !progressed)
					checkForNext=false;
			} 
			catch (DAOException e) 
			{
				LOGGER.error("Error retrieving notifications",e);
				checkForNext=false;
			}
		}
	}
	
	private void sendNotification(AgentNotificationVO vo,AgentSession session)
	{
		AbstractRequestMessage message=null;
		try
		{
			// The stored message text is resolved through AgentAPI and copied; if the result is
			// not a request message, the cast fails into the catch below.
			message = (AbstractRequestMessage)AgentAPI.getRequestMessage(vo.getMessage()).copyMessage();
			AbstractReplyMessage reply = SynchronousMessenger.sendMessage(session.getConnection().getChannel(), message);
			// Deletion comes before the reply is checked, so a failed reply is logged but the
			// record is not sent again.
			deleteNotification(vo,message);
			if(!reply.isSuccessful())
			{
				LOGGER.error("Error sending notification: " + vo + "; Error="+reply.getMessage());
			}
			else if(message instanceof InitializeUpgradeRequest)
			{
				// Only a successful reply to an upgrade-initialization request marks the agent as
				// upgrading.
				AgentAPI.updateAgentUpgradeStatus(vo.getAgentId(), AgentUpgradeStatus.UPGRADING);
			}
		}
		catch(Throwable t)
		{
			LOGGER.error("Error sending notification: " + vo,t);
			// message is still null when building it failed, so the record stays and a later
			// checker can try it again.
			if(message!=null && message.deleteOnSendFailure())
			{
				deleteNotification(vo,message);
			}
		}
	}
	
	private void deleteNotification(AgentNotificationVO vo,AbstractRequestMessage message)
	{
		try 
		{
			AgentAPI.deleteNotification(vo.getId());
		} 
		catch (Exception e) 
		{
			StringBuilder sb = new StringBuilder();
			sb.append("Error deleting notification: ");
			sb.append(vo.toString());
			sb.append("Message=").append(message).append("\n");
			LOGGER.error(sb.toString(),e);
		}
	}

	@Override
	public int compareTo(AgentNotificationChecker checker) 
	{
		// Lower ids sort first, so waiting checkers run in the order their ids were assigned.
		return uniqueId.compareTo(checker.uniqueId);
	}
}

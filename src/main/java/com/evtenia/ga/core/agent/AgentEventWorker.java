/*
 * Records a connect or disconnect event for an agent and, when the agent or one of its groups has
 * an active offline alert, queues an alert row for that event. logEvent writes the log entry
 * first, then asks getConsolidatedOfflineThreshold for the threshold, which combines the agent's
 * own threshold with those of its alerting groups. Both steps run on the caller's connection, so
 * they commit or roll back together.
 */
package com.evtenia.ga.core.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentLogDAO;
import com.evtenia.ga.data.agent.AgentLogVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class AgentEventWorker 
{

	public static void logEvent(Connection con, AgentVO vo, AgentEventType eventType) throws DAOException 
	{
		AgentLogVO alog = new AgentLogVO();
		alog.setAgentId(vo.getId());
		alog.setAgentName(vo.getName());
		alog.setDomain(vo.getDomain());
		alog.setEventType(eventType);
		alog.setSystemName(SystemInfo.getName());
		
		// The alert row below uses alog.getEventId(), which is read only after this insert, so the
		// insert must come first.
		AgentLogDAO.insertLog(con, alog);
		
		// A result of -1 means no active offline alert applies, and no alert row is written.
		int consolidatedThreshold = getConsolidatedOfflineThreshold(con, vo);
		if (consolidatedThreshold > -1) {
			AgentLogDAO.insertAgentAlert(con, alog.getEventId(), consolidatedThreshold);
		}
	}
	
	/*
	 * Returns the smallest offline threshold of the agent and its groups that have an active offline alert, or -1 if none
	 */
	private static int getConsolidatedOfflineThreshold(Connection con, AgentVO vo) throws DAOException {
		List<AlertNotificationVO> notifs = AlertNotificationDAO.getConsolidatedNotificationsForAgent(con, vo.getId(), AlertType.AGENT_OFFLINE);
		List<Integer> groupIds = new ArrayList<>(notifs.size());
		boolean hasAgentThresh = false;
		for(AlertNotificationVO n : notifs) {
			// A notification counts as active only if it notifies managers or additional emails.
			if (n.isNotifyManagers() || n.isNotifyAdditionalEmails()) {
				switch(n.getComponentType()) {
				case AGENT:
					hasAgentThresh = true;
					break;
				case AGENT_GROUP:
					groupIds.add(n.getComponentId());
					break;
				default:
					break;
				}			
			}
		}
		int offlineThreshold = -1;
		if (hasAgentThresh) {
			offlineThreshold = vo.getOfflineThreshold();
		}
		
		// Only groups that the agent belongs to and that have an active alert take part. For
		// example, with an agent threshold of 10, alerting group A at 5 and non-alerting group B
		// at 2, the result is 5.
		for (AgentGroupVO agg : vo.getGroups()) {
			if (groupIds.contains(agg.getId())) {
				if (offlineThreshold == -1) {
					offlineThreshold = agg.getOfflineThreshold();
				}
				else {
					offlineThreshold = Math.min(offlineThreshold, agg.getOfflineThreshold());
				}
			}
		}
		
		return offlineThreshold;
	}

}

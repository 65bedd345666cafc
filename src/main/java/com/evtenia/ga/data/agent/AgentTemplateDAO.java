/*
 * Public entry point for agent template persistence: most methods pass the caller's connection
 * straight to AgentTemplateDAOImpl, while the two lookups also attach related data. find loads the
 * template row, then its groups, then any stored offline-alert notification; getTemplate attaches
 * groups only when asked to. These methods neither open, commit nor close the connection, so
 * transaction boundaries belong to the caller.
 */
package com.evtenia.ga.data.agent;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.data.db.alert.AlertType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.List;
import java.util.Optional;

public class AgentTemplateDAO {
	public static Optional<AgentTemplateVO> find(Connection aConnection, int aDomainId, String aName) throws DAOException {
		Optional<AgentTemplateVO> opt = AgentTemplateDAOImpl.find(aConnection, aDomainId, aName);
		if (opt.isPresent()) {
			opt.get().setGroups(AgentGroupDAOImpl.getGroupsForAgentTemplate(aConnection, opt.get().getId()));
			
			// The alert is looked up by template id together with the AGENT_TEMPLATE component
			// code and the AGENT_OFFLINE alert code; when none is stored, the template keeps the
			// default notification its constructor created.
			Optional<AlertNotificationVO> alertOpt = AlertNotificationDAO.findNotification(
				aConnection, opt.get().getId(), AlertComponentType.AGENT_TEMPLATE.getCode(), AlertType.AGENT_OFFLINE.getCode());
			if (alertOpt.isPresent()) {
				opt.get().setOfflineAlert(alertOpt.get());
			}
		}
		
		return opt;
	}
	
	public static void insertTemplate(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		AgentTemplateDAOImpl.insertTemplate(aConnection, aVO);
	}
	
	/**
	 * Every link row uses aVO.getId(), so call this after insertTemplate has assigned the id, and
	 * only once the VO's group list is set.
	 */
	public static void insertTemplateGroups(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		AgentTemplateDAOImpl.insertTemplateGroups(aConnection, aVO);
	}
	
	public static void updateTemplate(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		AgentTemplateDAOImpl.updateTemplate(aConnection, aVO);
	}
	
	public static void deleteTemplate(Connection aConnection, AgentTemplateVO aVO) throws DAOException {
		AgentTemplateDAOImpl.deleteTemplate(aConnection, aVO);
	}
	
	public static void deleteTemplateGroups(Connection aConnection, int aTemplateId) throws DAOException {
		AgentTemplateDAOImpl.deleteTemplateGroups(aConnection, aTemplateId);
	}
	
	public static void deleteGroupFromTemplates(Connection aConnection, int aGroupId) throws DAOException {
		AgentTemplateDAOImpl.deleteGroupFromTemplates(aConnection, aGroupId);
	}
	
	public static List<AgentTemplateVO> getTemplates(Connection aConnection, List<DomainVO> aDomains) throws DAOException {
		return AgentTemplateDAOImpl.getTemplates(aConnection, aDomains);
	}
	
	/**
	 * Returns null when no row has this id; groups are fetched only when requested and the
	 * template was found, otherwise getGroups stays null.
	 */
	public static AgentTemplateVO getTemplate(Connection aConnection, int aId, boolean aFetchGroups) throws DAOException {
		AgentTemplateVO vo = AgentTemplateDAOImpl.getTemplate(aConnection, aId);
		if (aFetchGroups && vo != null)
			vo.setGroups(AgentGroupDAOImpl.getGroupsForAgentTemplate(aConnection, aId));
		
		return vo;
	}
	
	public static int getTemplateCount(Connection aConnection) throws DAOException {
		return AgentTemplateDAOImpl.getTemplateCount(aConnection);
	}
	
	/**
	 * An id of zero or less checks every template in the domain; a positive id leaves that
	 * template out, so a template being saved does not clash with its own name.
	 */
	public static boolean isNameUnique(Connection aConnection, String aName, int aDomainId, int aId) throws DAOException {
		return AgentTemplateDAOImpl.isNameUnique(aConnection, aName, aDomainId, aId);
	}
}

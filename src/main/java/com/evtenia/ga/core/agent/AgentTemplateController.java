package com.evtenia.ga.core.agent;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.agent.AgentUtilities;
import com.evtenia.ga.data.agent.AgentGroupPermissionDAO;
import com.evtenia.ga.data.agent.AgentTemplateDAO;
import com.evtenia.ga.data.agent.AgentTemplateVO;
import com.evtenia.ga.data.agent.AgentUserPermissionDAO;
import com.evtenia.ga.data.db.alert.AlertComponentType;
import com.evtenia.ga.data.db.alert.AlertNotificationDAO;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Agent templates (the settings new agents registering with the template get): storing them with
 * their agent groups and offline alert, and reading them.
 */
final class AgentTemplateController {

	private static final Logger LOGGER = LoggerFactory.getLogger(AgentTemplateController.class);

	private AgentTemplateController() {
	}

	/**
	 * Inserts a new template (id 0, with the default group permissions) or updates one, with its
	 * groups and offline alert, in one transaction.
	 * 
	 * @throws BasicValidationException for an invalid or (in its domain) duplicate name, or an
	 *         invalid alert
	 */
	static void saveTemplate(UserSession session, AgentTemplateVO vo) throws Exception {
		// Checked before a connection is opened, so invalid input touches nothing.
		if (!AgentUtilities.isValidName(vo.getName())) {
			throw new BasicValidationException(MessageFormat.format(
					AgentMessages.getUIString("error.agentNameInvalid", session.getLocale()), vo.getName()));
		}
		AgentWorker.validateAlert(session, vo.getOfflineAlert());
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// The template's own id is passed so that an update may keep its current name.
			if (!AgentTemplateDAO.isNameUnique(con, vo.getName(), vo.getDomain().getId(), vo.getId())) {
				throw new BasicValidationException(MessageFormat.format(getUIString("error.agentTemplateNameExists",
						"An agent template named {0} already exists in the domain.", session), vo.getName()));
			}
			vo.setModifiedOn(new Timestamp(System.currentTimeMillis()));
			vo.setModifiedBy(session.getUserName());
			if (vo.getId() == 0) {
				vo.setCreatedBy(session.getUserName());
				// Same timestamp as modified, so a new template shows created equal to modified.
				vo.setCreatedOn(vo.getModifiedOn());
				AgentTemplateDAO.insertTemplate(con, vo);
				// Default permissions only for a new template; an existing one keeps its
				// permissions.
				AgentPermissionWorker.insertDefaultGroupPermissions(con, vo.getId());
			} else {
				AgentTemplateDAO.updateTemplate(con, vo);
				// Groups are replaced as a whole: deleted here, then the given ones inserted; a
				// null or empty list leaves none.
				AgentTemplateDAO.deleteTemplateGroups(con, vo.getId());
			}
			if (vo.getGroups() != null && !vo.getGroups().isEmpty()) {
				AgentTemplateDAO.insertTemplateGroups(con, vo);
			}
			// Without an alert the stored alert is left unchanged.
			if (vo.getOfflineAlert() != null) {
				AlertNotificationDAO.updateNotification(con, vo.getOfflineAlert(), vo.getId());
			}
			RDBMSDataSource.commit(con);
		} catch (Exception e) {
			// Validation failures inside the transaction are rolled back and logged too, then
			// rethrown as they are.
			RDBMSDataSource.rollback(con);
			LOGGER.error(e.getMessage(), e);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Falls back to the given text when the key is missing from the messages.
	 */
	private static String getUIString(String key, String fallback, UserSession session) {
		try {
			return AgentMessages.getUIString(key, session.getLocale());
		} catch (MissingResourceException e) {
			return fallback;
		}
	}

	/**
	 * Deletes the template with its groups, permissions and alerts.
	 */
	static void deleteTemplate(AgentTemplateVO vo) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// Dependent rows first and the template row last, all in one transaction.
			AgentTemplateDAO.deleteTemplateGroups(con, vo.getId());
			// The permissions are removed by the template's id.
			AgentUserPermissionDAO.deletePermissionsByAgent(con, vo.getId());
			AgentGroupPermissionDAO.deletePermissionsByAgent(con, vo.getId());
			AlertNotificationDAO.deleteNotifications(con, vo.getId(), AlertComponentType.AGENT_TEMPLATE);
			AgentTemplateDAO.deleteTemplate(con, vo);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * The templates of the domains.
	 */
	static List<AgentTemplateVO> getTemplates(List<DomainVO> domains) throws DAOException {
		Connection con = null;
		try {
			// Reads only, so there is nothing to commit.
			con = RDBMSDataSource.getConnection();
			return AgentTemplateDAO.getTemplates(con, domains);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * One template; deep also loads its groups and offline alert.
	 */
	static AgentTemplateVO getTemplate(int templateId, boolean deep) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			AgentTemplateVO vo = AgentTemplateDAO.getTemplate(con, templateId, deep);
			// The groups come from the DAO call with deep; only the alert is loaded here, into vo
			// through its setter.
			if (deep) {
				AgentWorker.loadAlert(con, templateId, AlertComponentType.AGENT_TEMPLATE,
						com.evtenia.ga.data.db.alert.AlertType.AGENT_OFFLINE, vo::setOfflineAlert);
			}
			return vo;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}

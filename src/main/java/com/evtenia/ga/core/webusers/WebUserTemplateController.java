package com.evtenia.ga.core.webusers;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogWebUserTemplateWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.webusertemplate.WebUserTemplateExtensionDAO;

import java.sql.Connection;
import java.util.List;

/**
 * Web user templates: reading them (with their groups, IP filters, home folder and extended
 * attributes as asked) and storing them, each change with its admin log entry, in one transaction.
 */
final class WebUserTemplateController {

	private WebUserTemplateController() {
	}

	/**
	 * The template's own settings and home folder.
	 */
	static WebUserTemplateVO getDetails(WebUserTemplateVO template) throws DAOException {
		return getDetails(template, false, false);
	}

	/**
	 * @param retrieveMetadata also load the extended attributes
	 * @param needed also load the groups and IP filter entries
	 */
	static WebUserTemplateVO getDetails(WebUserTemplateVO template, boolean retrieveMetadata, boolean needed) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return getDetails(con, template, retrieveMetadata, needed);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * The template of that name, with its groups, IP filters, home folder and extended attributes.
	 */
	static WebUserTemplateVO find(String name) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection();
			return com.evtenia.ga.data.db.webusertemplate.WebUserTemplateDAO.findWebUserTemplate(con, name);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Stores a new template, its groups, IP filters, home folder and extended attributes; returns
	 * its id.
	 */
	static int insert(UserSession user, WebUserTemplateVO template) throws DAOException {
		Connection con = null;
		try {
			// The false argument turns off autocommit, so the template, its extension and its log
			// entry commit or roll back together.
			con = RDBMSDataSource.getConnection(false);
			template.setCreatedBy(user.getUserName());
			template.setModifiedBy(user.getUserName());
			int id = getDAO().insert(con, template);
			// The new id goes on the template before the extension and log steps, which need it.
			template.setTemplateId(id);
			if (template.getExtension() != null) {
				WebUserTemplateExtensionDAO.insert(con, id, template.getExtension());
			}
			log(con, AdminActionType.ADD, template, null, user);
			RDBMSDataSource.commit(con);
			return id;
		} catch (DAOException e) {
			// Rolled back before rethrowing, so no part of the template stays stored.
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Stores the changed settings, groups, IP filters and extended attributes of a template (its
	 * home folder is not changed here).
	 */
	static void update(UserSession user, WebUserTemplateVO template) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// Read on the same connection before the update, with groups, IP filters and extended
			// attributes, so the log can list what changed.
			WebUserTemplateVO previous = getDetails(con, template, true, true);
			template.setModifiedBy(user.getUserName());
			getDAO().update(con, template);
			// A template without an extension leaves its stored extended attributes as they are.
			if (template.getExtension() != null) {
				WebUserTemplateExtensionDAO.update(con, template.getTemplateId(), template.getExtension());
			}
			log(con, AdminActionType.UPDATE, template, previous, user);
			RDBMSDataSource.commit(con);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * Deletes a template with its home folder and extended attributes; returns the number of
	 * templates deleted.
	 */
	static int delete(UserSession user, WebUserTemplateVO template) throws DAOException {
		Connection con = null;
		try {
			con = RDBMSDataSource.getConnection(false);
			// Read before deleting, so the log entry still has the template's details.
			WebUserTemplateVO previous = getDetails(con, template, false, false);
			// The extended attributes are deleted before the template row, both in this
			// transaction.
			WebUserTemplateExtensionDAO.delete(con, template.getTemplateId());
			int count = getDAO().delete(con, template.getTemplateId());
			log(con, AdminActionType.DELETE, previous, null, user);
			RDBMSDataSource.commit(con);
			return count;
		} catch (DAOException e) {
			RDBMSDataSource.rollback(con);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	private static WebUserTemplateVO getDetails(Connection con, WebUserTemplateVO template, boolean retrieveMetadata, boolean needed)
			throws DAOException {
		// needed sets both the groups and the IP filter flags of the DAO call. Extended attributes
		// load only when retrieveMetadata is true.
		WebUserTemplateVO details = getDAO().getDetails(con, template, needed, needed);
		if (retrieveMetadata) {
			details.setExtension(WebUserTemplateExtensionDAO.getDetails(con, details.getTemplateId()));
		}
		return details;
	}

	private static void log(Connection con, AdminActionType type, WebUserTemplateVO template, WebUserTemplateVO previous,
			UserSession user) throws AdminLogException {
		try {
			List<DifferenceResult> changes = null;
			// Differences are computed only for an update that has a previous state. Add and
			// delete log a null change list.
			if (previous != null && type == AdminActionType.UPDATE) {
				changes = Comparator.compareWebUserTemplates(previous, template);
			}
			new AdminLogWebUserTemplateWorker(type, template, user).logEvent(con, changes, user.getLocale());
		} catch (DAOException | EncodingException e) {
			// DAO and encoding errors are both rethrown as AdminLogException, with the cause kept.
			throw new AdminLogException(e.getMessage(), e);
		}
	}

	private static WebUserTemplateDAO getDAO() {
		return RDBMSDAOFactory.getInstance().getWebUserTemplateDAO();
	}
}

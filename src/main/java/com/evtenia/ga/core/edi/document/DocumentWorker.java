package com.evtenia.ga.core.edi.document;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogDocumentWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.edi.document.DocumentDAO;
import com.evtenia.ga.data.db.edi.document.DocumentVO;

import java.sql.Connection;
import java.util.List;

/**
 * Document changes on a caller's connection (inside the caller's transaction), each with its admin
 * log entry.
 */
public final class DocumentWorker {

	private DocumentWorker() {
	}

	/**
	 * Deletes the document row and logs the deletion.
	 */
	public static void deleteDocument(Connection connection, DocumentVO document, UserSession session) throws DAOException {
		// The row goes first and the log entry after, on the same connection. If logging fails,
		// the caller's rollback restores the row.
		DocumentDAO.delete(connection, document.getId());
		log(connection, AdminActionType.DELETE, session, document.getId(), new EDIDocument(document), null);
	}

	/**
	 * Inserts a new document (id 0) or updates an existing one, and logs the change with the
	 * field differences of an update. Returns the document id.
	 */
	static int saveDocument(Connection connection, EDIDocument document, EDIDocument original, UserSession session)
			throws DAOException {
		DocumentVO vo = document.toVO();
		// modifiedBy is always the current user. createdBy is set only on insert; an update keeps
		// what the document holds.
		vo.setModifiedBy(session.getUserName());
		int id;
		if (vo.getId() <= 0) {
			vo.setCreatedBy(session.getUserName());
			// Logged after the insert so the entry carries the new id.
			id = DocumentDAO.insert(connection, vo);
			log(connection, AdminActionType.ADD, session, id, document, null);
		} else {
			DocumentDAO.updateDocument(connection, vo);
			id = vo.getId();
			log(connection, AdminActionType.UPDATE, session, id, document, original);
		}
		return id;
	}

	private static void log(Connection connection, AdminActionType type, UserSession session, int id, EDIDocument document,
			EDIDocument original) throws AdminLogException {
		List<DifferenceResult> changes = null;
		// Only an update with its original gets field differences. Adds and deletes log none.
		if (original != null && type == AdminActionType.UPDATE) {
			changes = Comparator.compareDocuments(document, original);
		}
		AdminLogDocumentWorker worker = new AdminLogDocumentWorker(document, session, type, id);
		try {
			worker.logEvent(connection, changes, session.getLocale());
		} catch (AdminLogException e) {
			throw e;
		} catch (DAOException e) {
			throw new AdminLogException(e.getMessage(), e);
		}
	}
}

/*
 * Thin pass-throughs to ComponentContactDAO for callers that already hold a Connection, so contact
 * inserts, deletes and reads can take part in a larger transaction. None of these methods commits,
 * rolls back or closes the connection; all of that is left to the caller.
 */
package com.evtenia.ga.core.contact;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.contact.ComponentContactDAO;
import com.evtenia.ga.data.db.contact.ComponentContactVO;

import java.sql.Connection;
import java.util.List;

public class ComponentContactWorker {

	public static int insertContact(Connection dbConnection, ComponentContactVO componentContactVO) throws DAOException {
		return ComponentContactDAO.insertContact(dbConnection, componentContactVO);
	}

	public static void deleteContacts(Connection dbConnection, int componentId, ComponentType componentType) throws DAOException {
		ComponentContactDAO.deleteContacts(dbConnection, componentId, componentType);
	}

	public static List<ComponentContactVO> getContacts(Connection dbConnection, int componentId, ComponentType componentType) throws DAOException {
		return ComponentContactDAO.getContacts(dbConnection, componentId, componentType);
	}

}

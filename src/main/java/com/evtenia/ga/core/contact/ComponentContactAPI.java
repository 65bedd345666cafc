/*
 * Static entry points for adding, changing, removing and reading the contacts attached to a
 * component, keyed by component id and ComponentType. Each method hands straight to
 * ComponentContactController, which opens and closes its own connection for every call.
 */
package com.evtenia.ga.core.contact;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.contact.ComponentContactVO;

import java.util.List;

public class ComponentContactAPI {

	/**
	 * Returns whatever contact id the controller's insert yields, only after its commit succeeded.
	 */
	public static int insertContact(ComponentContactVO componentContactVO) throws DAOException {
		return ComponentContactController.insertContact(componentContactVO);
	}

	public static void updateContact(ComponentContactVO componentContactVO) throws DAOException {
		ComponentContactController.updateContact(componentContactVO);
	}

	public static void deleteContacts(int componentId, ComponentType componentType) throws DAOException {
		ComponentContactController.deleteContacts(componentId, componentType);
	}

	public static List<ComponentContactVO> getContacts(int componentId, ComponentType componentType) throws DAOException {
		return ComponentContactController.getContacts(componentId, componentType);
	}

}

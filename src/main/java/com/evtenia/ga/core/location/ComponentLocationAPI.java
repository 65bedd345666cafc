/*
 * Public entry point for component location records, keyed by component id and type. Each call
 * goes to ComponentLocationController, which opens and closes its own connection, so callers pass
 * no connection here.
 */
package com.evtenia.ga.core.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.location.ComponentLocationVO;

public class ComponentLocationAPI {

	public static void insertLocation(ComponentLocationVO pLocationVO) throws DAOException {
		ComponentLocationController.insertLocation(pLocationVO);
	}

	public static void updateLocation(ComponentLocationVO pLocationVO) throws DAOException {
		ComponentLocationController.updateLocation(pLocationVO);
	}

	/**
	 * The id and type together identify the location row to remove.
	 */
	public static void deleteLocation(int pComponentId, ComponentType pComponentType) throws DAOException {
		ComponentLocationController.deleteLocation(pComponentId, pComponentType);
	}

	public static ComponentLocationVO getDetails(int pComponentId, ComponentType pComponentType) throws DAOException {
		return ComponentLocationController.getDetails(pComponentId, pComponentType);
	}
}

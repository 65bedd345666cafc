/*
 * Passes component location operations straight to ComponentLocationDAO on a connection the caller
 * provides. Unlike ComponentLocationController, nothing here commits, rolls back or closes, so a
 * caller can group these calls with other work in one transaction it controls.
 */
package com.evtenia.ga.core.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.location.ComponentLocationDAO;
import com.evtenia.ga.data.db.location.ComponentLocationVO;

import java.sql.Connection;

public class ComponentLocationWorker {
	
	public static void insertLocation(Connection pConnection, ComponentLocationVO pLocationVO) throws DAOException {
		ComponentLocationDAO.insertLocation(pConnection, pLocationVO);
	}

	public static void updateLocation(Connection pConnection, ComponentLocationVO pLocationVO) throws DAOException {
		ComponentLocationDAO.updateLocation(pConnection, pLocationVO);
	}

	public static void deleteLocation(Connection pConnection, int pComponentId, ComponentType pComponentType) throws DAOException {
		ComponentLocationDAO.deleteLocation(pConnection, pComponentId, pComponentType);
	}

	/**
	 * Reads through the caller's connection, so the result can include changes not yet committed
	 * in that transaction.
	 */
	public static ComponentLocationVO getDetails(Connection pConnection, int pComponentId, ComponentType pComponentType) throws DAOException {
		return ComponentLocationDAO.getDetails(pConnection, pComponentId, pComponentType);
	}
}

/*
 * Public entry point for component locations: each static method passes the caller's connection
 * and arguments unchanged to ComponentLocationDAOImpl. A location is keyed by the pair of
 * component id and component type. The caller owns the connection and any transaction around these
 * calls.
 */
package com.evtenia.ga.data.db.location;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.sql.Connection;

public class ComponentLocationDAO {

	public static void insertLocation(Connection con,ComponentLocationVO compLocation) throws DAOException {
		ComponentLocationDAOImpl.insertLocation(con,compLocation);
	}
	
	public static void updateLocation(Connection con,ComponentLocationVO compLocation) throws DAOException {
		ComponentLocationDAOImpl.updateLocation(con,compLocation);
	}
	
	public static void deleteLocation(Connection con,int componentId,ComponentType type) throws DAOException {
		ComponentLocationDAOImpl.deleteLocation(con, componentId, type);
	}
	
	/**
	 * Returns null when no row matches both the id and the type.
	 */
	public static ComponentLocationVO getDetails(Connection con,int componentId,ComponentType type) throws DAOException {
		return ComponentLocationDAOImpl.getDetails(con, componentId, type);
	}
}

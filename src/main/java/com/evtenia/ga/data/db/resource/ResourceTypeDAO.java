package com.evtenia.ga.data.db.resource;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * 
 * Statische Klasse der {@link ResourceTypeDAOImpl}
 *
 */
public class ResourceTypeDAO {
	
	/**
	 * Gibt die Liste mit den Ressourcen Typen zurück
	 * 
	 * @param con Connection
	 * @param agentOnly Only Agents
	 * @return Liste der {@link ResourceTypeVO}
	 * @throws DAOException
	 */
	public static List<ResourceTypeVO> getResourceTypes(Connection con, boolean agentOnly) throws DAOException {
		// This only delegates, so callers depend on this class and not on the implementation,
		// whose methods are protected.
		return ResourceTypeDAOImpl.getResourceTypes(con, agentOnly);
	}
	
	/**
	 * Gibt die Details eines ResourceTypeVO zurück
	 * 
	 * @param con Connection
	 * @param type {@link ResourceTypeVO}
	 * @return {@link ResourceTypeVO}
	 * @throws DAOException
	 */
	public static ResourceTypeVO getDetails(Connection con, ResourceTypeVO type) throws DAOException {
		// Throws NoDataFoundException when no row has the code of the given type.
		return ResourceTypeDAOImpl.getDetails(con, type);
	}
	
}

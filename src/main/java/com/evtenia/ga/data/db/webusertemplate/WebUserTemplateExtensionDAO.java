/*
 * Reads, inserts, updates and deletes the extension attributes of a web user template by
 * delegating to WebUserExtensionDAOImpl with a fixed entity type, while ExtendedAttributeMapper
 * converts between the attribute map that class handles and a WebUserTemplateExtensionVO in both
 * directions.
 */
package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.extension.ExtendedAttributeMapper;
import com.evtenia.ga.data.db.extension.WebUserExtensionDAOImpl;

import java.sql.Connection;
import java.util.Map;

public class WebUserTemplateExtensionDAO {
	
	/**
	 * Passed on every call, so all four operations address the same entity type for a given
	 * userEntityID.
	 */
	private static final String ENTITY_TYPE = "web.user.template";
	
	private static final ExtendedAttributeMapper<WebUserTemplateExtensionVO> mapper = new ExtendedAttributeMapper<>(WebUserTemplateExtensionVO.class);
	
	public static WebUserTemplateExtensionVO getDetails(Connection c, int userEntityID) throws DAOException {
		Map<String, Object> map = WebUserExtensionDAOImpl.getDetails(c, userEntityID, ENTITY_TYPE);
		try {
			// The map read for the id is turned into a new value object by the shared mapper;
			// reflective creation failures are caught below.
			return mapper.loadExtendedAttributeVO(map);
		} catch (InstantiationException | IllegalAccessException e) {
			// Checked instantiation errors are rewrapped so callers only see DAOException.
			throw new DAOException("Error instantiating entity.", e);
		}
	}

	public static void insert(Connection c, int userEntityID, WebUserTemplateExtensionVO vo) throws DAOException {
		// Insert and update send the same map built from the value object; they differ only in the
		// WebUserExtensionDAOImpl method they call.
		WebUserExtensionDAOImpl.insert(c, userEntityID, ENTITY_TYPE, mapper.loadAttributeMap(vo));
	}

	public static void update(Connection c, int userEntityID, WebUserTemplateExtensionVO vo) throws DAOException {
		WebUserExtensionDAOImpl.update(c, userEntityID, ENTITY_TYPE, mapper.loadAttributeMap(vo));
	}

	public static int delete(Connection c, int userEntityID) throws DAOException {
		// Returns the count exactly as WebUserExtensionDAOImpl.delete reports it.
		return WebUserExtensionDAOImpl.delete(c, userEntityID, ENTITY_TYPE);
	}

}

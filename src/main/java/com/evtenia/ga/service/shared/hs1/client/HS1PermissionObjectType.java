package com.evtenia.ga.service.shared.hs1.client;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each ID names the HS1 permission object category for roles, groups and domains.
 */
public enum HS1PermissionObjectType {
	ROLE("gamftRoles"), GROUP("gamftGroups"), DOMAIN("gamftDomains");
	private String id = null;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HS1PermissionObjectType.class);
	/**
	 * Maps the HS1 object ID string to its type; lookup is exact and case-sensitive.
	 */
	private static final Map<String, HS1PermissionObjectType> idMap = new HashMap<String, HS1PermissionObjectType>(values().length);
	static {
		try
		{
			Stream.of(values()).forEach(type -> {
				idMap.put(type.getId(), type);
			});
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/*************************************************************
	 * Create a permission object type
	 * 
	 * @param id the ID
	 */
	private HS1PermissionObjectType(String id) { this.id = id; }
	
	/*************************************************************
	 * Get the ID
	 * 
	 * @return the ID
	 */
	public String getId() { return id; }

	/*************************************************************
	 * Parse object ID
	 * 
	 * @param oid the object ID
	 * @return the parsed enum
	 */
	public static HS1PermissionObjectType parse(String oid)
	{
		// Unknown IDs throw instead of being skipped, so callers reading assertions must handle
		// IllegalArgumentException.
		HS1PermissionObjectType type = idMap.get(oid);
		if (type == null)
			throw new IllegalArgumentException("Invalid HS1PermissionObjectType ID: "+oid);
		return type;
	}
}

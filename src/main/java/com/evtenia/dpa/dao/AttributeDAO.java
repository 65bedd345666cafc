package com.evtenia.dpa.dao;

import java.util.List;

/**
 * Reads the attributes of events.
 */
public interface AttributeDAO
{
	/**
	 * The attributes of the event type, in display order.
	 */
	public List<AttributeVO> getAttributes(int eventTypeId) throws DAOException;

	/**
	 * The attributes of the event type that conditions can test: those whose data type has at
	 * least one expression.
	 */
	public List<AttributeVO> getAttributesForConditions(int eventTypeId) throws DAOException;

	/**
	 * The attribute with the given id.
	 *
	 * @throws DAOException when there is none
	 */
	public AttributeVO getAttribute(int attributeId) throws DAOException;
}

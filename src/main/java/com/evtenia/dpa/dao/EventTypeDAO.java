/*
 * Reads event types, either all or enabled only, or one by id.
 */
package com.evtenia.dpa.dao;

import java.util.List;

public interface EventTypeDAO
{
	public List<EventTypeVO> getEventTypes(boolean enabledOnly) throws DAOException;
	public EventTypeVO getEventType(int eventTypeId) throws DAOException;
}

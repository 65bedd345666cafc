/*
 * Stores trigger detail log entries and reads the entries for one event id and trigger id pair,
 * with or without a Connection supplied by the caller.
 */
package com.evtenia.dpa.dao;

import java.sql.Connection;
import java.util.List;

public interface TriggerDetailLogDAO
{
    public void insert( final TriggerDetailLogVO vo ) throws DAOException;
    
    public List<TriggerDetailLogVO> getDetails( final long eventId, final int triggerId ) throws DAOException;
    
    public List<TriggerDetailLogVO> getDetails(final Connection conn, final long eventId, final int triggerId) throws DAOException;
}

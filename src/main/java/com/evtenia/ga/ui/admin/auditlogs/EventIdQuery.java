/*
 * Supplies an event_id condition with one placeholder and binds the user's text to it as a long,
 * after SystemAPI.unFormatEventId converts it.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.CustomFilterQuery;
import com.evtenia.ga.core.system.SystemAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Class allowing the user to search audit logs by eventId. 
 */
public class EventIdQuery extends CustomFilterQuery {
    
    public EventIdQuery() {
        overrideParameters = true;
    }
    
    public String getQuery(Connection connection, Object value) {                 
        return "event_id = ?";
    }
    
    /**
     * Pre-increments i so the value goes into the next parameter slot and returns that slot: i = 3
     * binds index 4 and returns 4. A value that isn't a String fails the cast.
     */
    public int setParameters(int i, PreparedStatement statement, 
            Object value) throws SQLException {
        statement.setLong(++i, SystemAPI.unFormatEventId((String)value));        
        return i;
    }    
}

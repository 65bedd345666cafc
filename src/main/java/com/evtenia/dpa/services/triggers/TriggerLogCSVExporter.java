/*
 * CSV exporter for trigger log query results that replaces stored numeric codes with readable
 * labels.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.services.EventType;
import com.evtenia.dpa.services.ServiceUtilities;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class TriggerLogCSVExporter extends TriggerCSVExporter
{
    public TriggerLogCSVExporter()
    {
        super();
    }

    @Override
    public String getData(ResultSet resultSet, ResultSetMetaData resultSetMetaData, int pColIndex) throws SQLException
    {
        String data = super.getData(resultSet, resultSetMetaData, pColIndex);
        
        // Columns are matched by name, ignoring case. The event type column must hold an integer
        // and the service column a short, because null or other text makes the parse throw
        // NumberFormatException.
        if(TriggerLogConstants.COLUMN_EVENT_TYPE.equalsIgnoreCase(resultSetMetaData.getColumnName(pColIndex)))
        {
            EventType eventType = EventType.parse(Integer.parseInt(data));
            
            data = eventType.getLabel();
        }
        else if(TriggerLogConstants.COLUMN_SERVICE.equalsIgnoreCase(resultSetMetaData.getColumnName(pColIndex)))
        {
            data = ServiceUtilities.getServiceLabel(Short.parseShort(data));
        }
        
        return data;
    }
}

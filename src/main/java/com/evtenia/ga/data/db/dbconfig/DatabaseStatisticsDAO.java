/*
 * Public entry point for per-table row counts that delegates to the protected implementation
 * method.
 */
package com.evtenia.ga.data.db.dbconfig;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class DatabaseStatisticsDAO 
{
    public static List<DatabaseStatisticsVO> getStatistics(Connection c) throws DAOException 
    {
        return DatabaseStatisticsDAOImpl.getStatistics(c);
    }
}

/*
 * Reports row counts for the tables whose names match the metadata pattern DPA_%, and falls back
 * to dpa_% when nothing matches. It builds a single UNION query that selects each table's name and
 * count(*), runs it, and turns every result row into a DatabaseStatisticsVO.
 */
package com.evtenia.ga.data.db.dbconfig;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DatabaseStatisticsDAOImpl 
{
protected static List<DatabaseStatisticsVO> getStatistics(Connection c) throws DAOException 
{
    Statement stmt1 = null;
    final String [] types = new String[] { "TABLE" };
    try {
        DatabaseMetaData dmd = c.getMetaData();
        stmt1 = c.createStatement();
        String sql = "";
        ResultSet rs = null;
        // Metadata name matching can be case-sensitive, so the lowercase pattern is tried only
        // after the uppercase one finds nothing; if both find nothing, NoDataFoundException is
        // raised.
        rs = dmd.getTables(null, null, "DPA_%", types);
        if (!rs.next()) {
            rs = dmd.getTables(null, null, "dpa_%", types);
            if (!rs.next()) {
               throw new NoDataFoundException("No Data found");
            }
        }
        int i = 0;
        // A do-while is used because the first row was already consumed by the rs.next() check.
        // For tables A and B this builds: select 'A', count(*) from A UNION select 'B', count(*)
        // from B.
        do {
            if (i > 0) { 
                sql += " UNION ";
            }
            String table = rs.getString(3);
            sql += "select '" + table + "', count(*) from " + table;
            i++;
        } while (rs.next());
        rs = stmt1.executeQuery(sql);
        if(!rs.next()) {
            throw new NoDataFoundException("No Data found");
        }

        // i, the number of tables found, sets the starting size of the list.
        List<DatabaseStatisticsVO> lst = new ArrayList<DatabaseStatisticsVO>(i);
        do {
            DatabaseStatisticsVO vo = new DatabaseStatisticsVO();
            vo.setTableName(rs.getString(1));
            vo.setRowCount(rs.getInt(2));
            lst.add(vo);
        } while (rs.next());

        return lst;
    }
    catch (Throwable t) {
        throw new DAOException(t);
    } 
    finally {
        RDBMSDataSource.closeStatement(stmt1);
    }
}
}

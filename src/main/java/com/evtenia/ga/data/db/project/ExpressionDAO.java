/*
 * Static entry point that forwards both expression lookups, with the caller's connection, straight
 * to ExpressionDAOImpl and returns its result unchanged.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

public class ExpressionDAO
{
    public static List<ExpressionVO> getExpressions(Connection conn, String dbms) throws DAOException
    {
        return ExpressionDAOImpl.getExpressions(conn, dbms);
    }

    public static ExpressionVO getExpression(Connection conn, int id) throws DAOException
    {
        return ExpressionDAOImpl.getExpression(conn, id);
    }
}

/*
 * Reads expressions from the database into ExpressionVO objects: getExpressions lists those linked
 * to a type name through dpa_type_exp_map, and getExpression loads one by id. Both read id, name
 * and description by position, pass the description through RDBMSUtilities.getSpaceAsEmptyString,
 * wrap any Throwable in DAOException and close the statement in finally, leaving the connection
 * open for the caller.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ExpressionDAOImpl
{
    public ExpressionDAOImpl()
    {
    }

    protected static List<ExpressionVO> getExpressions(Connection conn,
                                                String dbms)
        throws DAOException
    {
        PreparedStatement ps = null;
        StringBuilder query = null;
        // Running 1-based JDBC position, shared by parameter binding and column reads.
        int index = 0;

        try
        {
            query = new StringBuilder("select e.exp_id, e.exp_name, e.exp_desc from ");
            query.append("dpa_expression e, dpa_type_exp_map m where e.exp_id = m.exp_id ");
            // Only the type name is bound; the rest of the query is fixed text.
            query.append("and m.type_name=?");

            ps = conn.prepareStatement(query.toString());
            ps.setString(++index, dbms);

            ResultSet rs = ps.executeQuery();
            // No matching rows gives an empty list, not null.
            List<ExpressionVO> expressions = new ArrayList<ExpressionVO>();

            while (rs.next())
            {
                // Reset for each row so the three reads hit columns 1, 2 and 3 in select order.
                index = 0;

                ExpressionVO expression = new ExpressionVO();
                expression.setId(rs.getInt(++index));
                expression.setName(rs.getString(++index));
                expression.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));

                expressions.add(expression);
            }

            return expressions;
        }
        catch (Throwable exc)
        {
            throw new DAOException(exc);
        }
        finally
        {
            // Under JDBC, closing the statement also closes its result set; this runs on both
            // success and failure.
            RDBMSDataSource.closeStatement(ps);
        }
    }

    protected static ExpressionVO getExpression(Connection conn, int id) throws DAOException
    {
        PreparedStatement ps = null;
        StringBuilder query = null;
        int index = 0;

        try
        {
            query = new StringBuilder("select exp_id, exp_name, exp_desc from dpa_expression where exp_id = ?");
            ps = conn.prepareStatement(query.toString());
            ps.setInt(++index, id);

            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                index = 0;

                ExpressionVO expression = new ExpressionVO();
                expression.setId(rs.getInt(++index));
                expression.setName(rs.getString(++index));
                expression.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++index)));

                return expression;
            }
            else
            {
                // Thrown inside the try, so the catch below wraps it and callers receive a
                // DAOException whose cause is this NoDataFoundException.
                throw new NoDataFoundException("No Data Found");
            }
        }
        catch (Throwable exc)
        {
            throw new DAOException(exc);
        }
        finally
        {
            RDBMSDataSource.closeStatement(ps);
        }
    }
}

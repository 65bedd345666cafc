package com.evtenia.ga.core.project;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.project.ExpressionDAO;
import com.evtenia.ga.data.db.project.ExpressionVO;

import java.sql.Connection;
import java.util.List;

/** Retrieves expressions from the database. */
public class ExpressionController
{

	/**
	 * Return the expressions stored in the database.
	 *
	 * @param sess - the UserSession object
	 * @param filter the filter used to exclude returned results
	 *
	 * @return List -- view of expressions
	 *
	 * @throws DAOException -- Problem getting the expressions
	 */
	protected static List<ExpressionVO> getExpressions(UserSession sess, String filter)
			throws DAOException
	{
		// Starts null so the finally block can pass it on even when getConnection throws;
		// closeConnection is then given null.
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();

			// The connection is closed in finally whether the DAO returns or throws, so one is
			// never held past this call. The session argument is not used.
			return ExpressionDAO.getExpressions(conn, filter);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

	/**
	 * Get a specific expression given the expression id.
	 *
	 * @param sess - the UserSession object
	 * @param exprId - the expression ID
	 * @return ExpressionVO - the expression
	 * @throws DAOException - error getting the expression
	 */
	protected static ExpressionVO getExpression(UserSession sess, int exprId)
			throws DAOException
	{
		Connection conn = null;

		try
		{
			conn = RDBMSDataSource.getConnection();
			// As above, the connection is always released; sess plays no part in the lookup.
			return ExpressionDAO.getExpression(conn, exprId);
		}
		finally
		{
			RDBMSDataSource.closeConnection(conn);
		}
	}

}

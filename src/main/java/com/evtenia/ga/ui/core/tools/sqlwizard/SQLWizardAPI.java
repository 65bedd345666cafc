package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.PermissionNotAllowedException;

import java.sql.Connection;
import java.util.List;

/**
 * API through which the wizard can request the needed information to build SQL
 * statements.
 */
public class SQLWizardAPI
{

	/**
	 * Obtains a connection to use.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @return The connection to use.
	 * @throws DAOException
	 *             Thrown if the requested connection cannot be obtained.
	 */
	public static Connection getConnection(
			SQLWizardConnectionInfo connectionInfo)
					throws DAOException, PermissionNotAllowedException
	{
		// The connection comes from the controller, and its ownership and closing are decided
		// there.
		return (SQLWizardController.getConnection(connectionInfo));
	}

	/**
	 * Tests the database connection.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @return The result of the connection test.
	 * @throws PermissionNotAllowedException
	 */
	public static boolean testConnection(SQLWizardConnectionInfo connectionInfo)
			throws PermissionNotAllowedException
	{
		return (SQLWizardController.testConnection(connectionInfo));
	}

	/**
	 * Closes the connection referenced by the given connection information.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 */
	public static void closeConnection(
			SQLWizardConnectionInfo connectionInfo)
					throws PermissionNotAllowedException
	{
		// Closes the connection tied to this connection info, through the controller.
		SQLWizardController.closeConnection(connectionInfo);
	}

	/**
	 * Retrieves information about the database and stuffs it into a java bean.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @return A DatabaseInformation java bean.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static DatabaseInformation getDatabaseInformation(
			SQLWizardConnectionInfo connectionInfo)
					throws DAOException, PermissionNotAllowedException
	{
		return (SQLWizardController.getDatabaseInformation(connectionInfo));
	}

	/**
	 * Retrieves the schemas for the connection.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @return The schemas for the connection.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static List<Schema> getSchemas(SQLWizardConnectionInfo connectionInfo)
			throws DAOException, PermissionNotAllowedException
	{
		return (SQLWizardController.getSchemas(connectionInfo));
	}

	/**
	 * Retrieves the Table list for given schemas.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @param schemas
	 *            The list of schemas.
	 * @param dbInfo
	 *            A java bean of database information.
	 * @return The list of tables for the given schemas.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static List<Table> getTables(
			SQLWizardConnectionInfo connectionInfo, List<Schema> schemas,
			DatabaseInformation dbInfo)
					throws DAOException, PermissionNotAllowedException
	{
		return (SQLWizardController.getTables(connectionInfo, schemas, dbInfo));
	}

	/**
	 * Retrieves a list of all the columns for the given tables.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @param tables
	 *            The list of tables.
	 * @param dbInfo
	 *            A java bean of database information.
	 * @return The list of columns.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static List<Column> getColumns(
			SQLWizardConnectionInfo connectionInfo, List<Table> tables,
			DatabaseInformation dbInfo)
					throws DAOException, PermissionNotAllowedException
	{
		return (SQLWizardController.getColumns(connectionInfo, tables, dbInfo));
	}

	/**
	 * Builds a select statement based on the information provided by the user
	 * through the UI wizard.
	 * 
	 * @param tablesInSQL
	 *            The tables the user selected.
	 * @param columnsInSQL
	 *            Results of getColumns() for the tables the user selected.
	 * @param selectedColumns
	 *            The columns the user selected for the SQL statement.
	 * @param whereList
	 *            The where clause from the user.
	 * @param joinsList
	 *            The join clause from the user.
	 * @param orderByList
	 *            The order by clause from the user.
	 * @param isDistinctVal
	 *            Whether or not the user checked distinct.
	 * @param isAllColumns
	 *            Whether or not the user checked select *.
	 * @param dbInfo
	 *            A java bean of database information (things like quotes, word
	 *            for schema, etc.)
	 * @param rowLimit
	 *            The number of rows limit the user specified.
	 * @return The select statement.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static String getStatement(List<Table> tablesInSQL,
			List<Column> columnsInSQL, List<Column> selectedColumns,
			List<Where> whereList, List<Join> joinsList,
			List<OrderBy> orderByList, boolean isDistinctVal,
			boolean isAllColumns, DatabaseInformation dbInfo, int rowLimit,
			boolean aliasColumnToTable) throws DAOException
	{
		// aliasColumnToTable is passed through untouched; its effect on the statement is decided
		// by the controller.
		return (SQLWizardController.getStatement(tablesInSQL, columnsInSQL,
				selectedColumns, whereList, joinsList, orderByList,
				isDistinctVal, isAllColumns, dbInfo, rowLimit,
				aliasColumnToTable));
	}

	/**
	 * Builds an insert statement based on the information provided by the user
	 * through the UI wizard.
	 * 
	 * @param tablesInSQL
	 *            The tables the user selected.
	 * @param columnsInSQL
	 *            Results of getColumns() for the tables the user selected.
	 * @param isAllColumns
	 *            Whether or not the user checked select *.
	 * @param isParamValue
	 *            Whether or not to show question marks instead of literal
	 *            values.
	 * @param dbInfo
	 *            A java bean of database information (things like quotes, word
	 *            for schema, etc.)
	 * @return The insert statement.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static String getInsertStatement(List<Table> tablesInSQL,
			List<Column> columnsInSQL, boolean isAllColumns,
			boolean isParamValue, DatabaseInformation dbInfo,
			boolean aliasColumnToTable) throws DAOException
	{
		// With isParamValue set, question marks are emitted in place of column values.
		return (SQLWizardController.getInsertStatement(tablesInSQL,
				columnsInSQL, isAllColumns, isParamValue, dbInfo,
				aliasColumnToTable));
	}

	/**
	 * Builds an update statement based on the information provided by the user
	 * through the UI wizard.
	 * 
	 * @param tablesInSQL
	 *            The tables the user selected.
	 * @param columnsInSQL
	 *            Results of getColumns() for the tables the user selected.
	 * @param whereList
	 *            The where clause from the user.
	 * @param selectedSetColumns
	 *            The columns the user selected for the SQL statement.
	 * @param isAllColumns
	 *            Whether or not the user checked select *.
	 * @param isParamValue
	 *            Whether or not to show question marks instead of literal
	 *            values.
	 * @param dbInfo
	 *            A java bean of database information (things like quotes, word
	 *            for schema, etc.)
	 * @return The update statement for this object.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static String getUpdateStatement(List<Table> tablesInSQL,
			List<Column> columnsInSQL, List<Where> whereList,
			List<Column> selectedSetColumns, boolean isAllColumns,
			boolean isParamValue, DatabaseInformation dbInfo,
			boolean aliasColumnToTable) throws DAOException
	{
		return (SQLWizardController.getUpdateStatement(tablesInSQL,
				columnsInSQL, whereList, selectedSetColumns, isAllColumns,
				isParamValue, dbInfo, aliasColumnToTable));
	}

	/**
	 * Builds an delete statement based on the information provided by the user
	 * through the UI wizard.
	 * 
	 * @param tablesInSQL
	 *            The tables the user selected.
	 * @param whereList
	 *            The where clause from the user.
	 * @param wherePreListColumns
	 *            Results of getColumns() for the tables the user selected.
	 * @param isParamValue
	 *            Whether or not to show question marks instead of literal
	 *            values.
	 * @param dbInfo
	 *            A java bean of database information (things like quotes, word
	 *            for schema, etc.)
	 * @return The delete statement.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static String getDeleteStatement(List<Table> tablesInSQL,
			List<Where> whereList, List<Column> wherePreListColumns,
			boolean isOperatorEQ, boolean isParamValue,
			DatabaseInformation dbInfo, boolean aliasColumnToTable)
					throws DAOException
	{
		// isOperatorEQ is passed straight to the controller along with the where clauses.
		return (SQLWizardController.getDeleteStatement(tablesInSQL, whereList,
				wherePreListColumns, isOperatorEQ, isParamValue, dbInfo,
				aliasColumnToTable));
	}

	/**
	 * Executes the given SQL statement and returns the results as a List.
	 * 
	 * @param connectionInfo
	 *            The connection information.
	 * @param sql
	 *            The SQL statement to execute.
	 * @return A List of the results of the statement execution.
	 * @throws DAOException
	 *             Thrown upon exception.
	 */
	public static List<Results> getTestResults(SQLWizardConnectionInfo connectionInfo, String sql)
			throws DAOException, PermissionNotAllowedException
	{
		// The SQL is run as given; the statement text is not checked here.
		return (SQLWizardController.getTestResults(connectionInfo, sql));
	}

}

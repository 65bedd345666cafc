/*
 * Backs a SQL wizard with plain JDBC: it opens one connection per wizard session and caches it in
 * ExpiringEntryManager under an id stored back into the SQLWizardConnectionInfo, then reuses that
 * id on later calls. Metadata methods use that connection to fill model objects: product details,
 * identifier quotes, table types and function lists go into DatabaseInformation, followed by
 * schemas, tables and columns. getDatabaseInformation has to run before getTables and getColumns,
 * because they read its separator, table types and quote strings. The statement builders turn the
 * user's chosen tables, columns, joins, conditions and orderings into SELECT, INSERT, UPDATE or
 * DELETE text, optionally wrapping keywords in HTML spans. getTestResults runs a query on the
 * cached connection and returns at most 50 rows with HTML-escaped values.
 */
package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.DriverManagerPlus;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.PermissionNotAllowedException;
import com.evtenia.ga.core.conmanager.ExpiringEntryManager;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.resources.DatabaseResource;
import com.evtenia.ga.ui.admin.tools.sqlwizard.SQLWizardMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLWizardController {

	/**
	 * Lifetime given to each cached connection entry: 2 * 60 * 1000 = 120000 ms.
	 */
	private static final long DEFAULT_TIMEOUT = 2 * 60 * 1000; //2 minutos

	private static final Logger LOGGER = LoggerFactory.getLogger(SQLWizardController.class);

	/**
	 * JDBC type codes that isDataTypeNumeric accepts, so literal WHERE values compared against
	 * these columns are written without quotes; BOOLEAN is counted here as well.
	 */
	private static int[] NUMERIC_DATA_TYPES = new int[] {
			Types.BIGINT,
			Types.BOOLEAN,
			Types.DECIMAL,
			Types.DOUBLE,
			Types.FLOAT,
			Types.INTEGER,
			Types.NUMERIC,
			Types.REAL,
			Types.SMALLINT,
			Types.TINYINT
	};

	/**
	 * Creates and registers a connection when scci holds no live one, so callers can assume a
	 * connection exists afterwards unless creation throws.
	 */
	protected static Connection getConnection(SQLWizardConnectionInfo scci) throws DAOException, PermissionNotAllowedException {
		return  getConnection(scci, true);
	}

	/**
	 * A DAOException is logged and reported as false, while a PermissionNotAllowedException from
	 * the resource check still reaches the caller. A successful test leaves the connection open
	 * and cached for later calls.
	 */
	protected static boolean testConnection(SQLWizardConnectionInfo scci) throws PermissionNotAllowedException {
		try{

			Connection conn = getConnection(scci);
			return (conn != null);

		}catch(DAOException e){
			LOGGER.error(e.getMessage(),e);
		}

		return false;
	}

	/**
	 * Passes create=false, so a wizard with no cached connection opens nothing just to close it.
	 */
	protected static void closeConnection(SQLWizardConnectionInfo scci) throws PermissionNotAllowedException {
		try{

			Connection conn = getConnection(scci, false);
			if ((conn != null) && !conn.isClosed()) conn.close();
			conn = null;

		}catch(SQLException e){
			LOGGER.error(e.getMessage(),e);

		}catch(DAOException e){
			LOGGER.error(e.getMessage(),e);
		}

		// Runs whether or not closing failed, so the next getConnection(scci, true) creates a
		// fresh connection instead of looking up the closed one.
		scci.setConnectionId(0);
	}

	protected static DatabaseInformation getDatabaseInformation(SQLWizardConnectionInfo scci)
			throws DAOException, PermissionNotAllowedException {
		// May open and register the connection, because getDatabaseMetaData always asks
		// getConnection to create one.
		DatabaseMetaData dbmd = getDatabaseMetaData(scci);

		DatabaseInformation di = null;
		try {
			di = new DatabaseInformation();
			// The separator is fixed to "." rather than read from the metadata; Table and Column
			// receive it to build qualified names.
			di.setSeparator(".");
			di.setSchemaTerm(dbmd.getSchemaTerm());
			// Sets the left and right quote strings that getTableNameFormat and
			// getColumnNameFormat use whenever quoting is requested.
			loadQuoteStrings(di, dbmd);
			di.setDbVersion(dbmd.getDatabaseProductVersion());
			di.setDbName(dbmd.getDatabaseProductName());

			ResultSet rs = dbmd.getTableTypes();
			List<TableType> types = new ArrayList<TableType>();
			// Each reported table type becomes a TableType, and only TABLE starts checked
			// (case-insensitive). getTables uses the checked set as its type filter when no schema
			// list is given.
			for (;rs.next();){
				String ttName = rs.getString("TABLE_TYPE");
				TableType tt = new TableType(ttName);

				if (ttName.equalsIgnoreCase("TABLE")) tt.setChecked(true);
				types.add(tt);
			}

			di.setTableTypes(types);

			// loadFunctions handles its own SQLException, so a driver that cannot list functions
			// still yields a DatabaseInformation, with an empty function list.
			loadFunctions(di, dbmd);

		}catch(SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}

		return di;
	}

	/**
	 * Reads the TABLE_SCHEM column of every schema row. A database without schemas gives an empty
	 * list, which getTables treats as "no schema filter".
	 */
	protected static List<Schema> getSchemas(SQLWizardConnectionInfo scci)
			throws DAOException, PermissionNotAllowedException {
		List<Schema> result = new ArrayList<Schema>(1);
		try {

			DatabaseMetaData dbmd = getDatabaseMetaData(scci);

			ResultSet rs = dbmd.getSchemas();

			for(;rs.next();) {
				Schema s = new Schema(rs.getString("TABLE_SCHEM"));
				result.add(s);
			}

			rs.close();

		}catch(SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}

		return result;
	}

	/**
	 * Has two paths. With schemas, it makes one metadata query per schema, passing null for
	 * catalog, name pattern and types, so every table type is listed and each Table keeps its
	 * schema. Without schemas, it lists tables filtered by the checked types, but only when the
	 * database reports no schemas at all.
	 */
	protected static List<Table> getTables(SQLWizardConnectionInfo scci, List<Schema> schemas, DatabaseInformation di)
			throws DAOException, PermissionNotAllowedException {
		List<Table> result = new ArrayList<Table>();
		String separator = di.getSeparator();
		List<TableType> types = di.getTableTypes();

		try {
			DatabaseMetaData dbmd = getDatabaseMetaData(scci);

			String[] tableTypes = getCheckedTableTypesArray(types);

			if (!CollectionsUtilities.isEmpty(schemas)){

				for (Iterator<Schema> i = schemas.iterator(); i.hasNext();){
					Schema s = i.next();

					// The types argument is null here, so the checked table types do not narrow
					// the per-schema listing.
					ResultSet rs = dbmd.getTables(null, s.getName(), null,null);

					for(;rs.next();){

						Table t = new Table(
								rs.getString("TABLE_NAME"),
								rs.getString("REMARKS"),
								rs.getString("TABLE_TYPE"),
								s,
								separator);

						t.setSchema(s);
						result.add(t);
					}

					rs.close();
				}

			}else{
				ResultSet rs = dbmd.getSchemas();
				// This probe only tests whether any schema exists. When one does, the branch adds
				// nothing and the method returns an empty list.
				if (!rs.next()){
					ResultSet tablesRs = dbmd.getTables(null, null, null, tableTypes);

					for(;tablesRs.next();){
						Table t = new Table(
								tablesRs.getString("TABLE_NAME"),
								tablesRs.getString("REMARKS"),
								tablesRs.getString("TABLE_TYPE"),
								null,
								separator);

						result.add(t);
					}

					tablesRs.close();
				}

				rs.close();
			}
		}catch(SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}

		return result;
	}

	/**
	 * A null or empty table list returns an empty list without touching the connection. Otherwise
	 * columns are read table by table in metadata order, and positions restart at 1 for each
	 * table.
	 */
	protected static List<Column> getColumns(SQLWizardConnectionInfo scci, List<Table> tables, DatabaseInformation di)
			throws DAOException, PermissionNotAllowedException {

		List<Column> result = new ArrayList<Column>();
		String separator = di.getSeparator();

		try {
			if (!CollectionsUtilities.isEmpty(tables)) {

				DatabaseMetaData dbmd = getDatabaseMetaData(scci);

				String productName = dbmd.getDatabaseProductName();
				// An exact match on the product name turns on the PostgreSQL default-value cleanup
				// below.
				boolean isPBGSQL = "PostgreSQL".equals(productName);

				for (Iterator<Table> i = tables.iterator(); i.hasNext();) {
					Table t = i.next();

					ResultSet rs = null;
					// Tables without a schema are looked up by name alone, so same-named tables in
					// several schemas would all contribute columns.
					if (t.getSchema() != null) rs = dbmd.getColumns(null,t.getSchemaName(),t.getName(),null);
					else rs = dbmd.getColumns(null,null,t.getName(),null);

					int position = 0;
					for(;rs.next();) {
						String name = rs.getString("COLUMN_NAME");
						String remarks = rs.getString("REMARKS");
						String defaultValue = rs.getString("COLUMN_DEF");

						if (isPBGSQL){
							if (!StringUtilities.isEmpty(defaultValue)){
								// PostgreSQL reports defaults with a cast suffix, e.g.
								// 'abc'::character varying. Cutting at the index of "'::" plus one
								// keeps the closing quote, giving 'abc'. Defaults without that
								// sequence are kept unchanged.
								int loc = defaultValue.indexOf("\'::");
								if (loc > -1) defaultValue = defaultValue.substring(0,loc+1);
							}
						}

						// Maps the JDBC nullability constants onto the wizard's own 0/1/2 codes;
						// any other value keeps the initial 2 (unknown).
						int iNull = rs.getInt("NULLABLE");
						// 0 = no nulls, 1 = nullable, 2 = unknown
						int nullable = 2;
						switch(iNull){
						case DatabaseMetaData.columnNullable:
							nullable = 1;
							break;

						case DatabaseMetaData.columnNoNulls:
							nullable = 0;
							break;

						case DatabaseMetaData.columnNullableUnknown:
							nullable = 2;
							break;
						}

						DataType dataType = new DataType(
								rs.getString("TYPE_NAME"),
								rs.getInt("DATA_TYPE"),
								rs.getInt("COLUMN_SIZE"),
								rs.getInt("DECIMAL_DIGITS")
								);

						Column c = new Column(
								name,
								remarks,
								dataType,
								nullable,
								t,
								separator,
								++position,
								defaultValue
								);

						result.add(c);

					}

					rs.close();
				}
			}

		}catch(SQLException e) {
			throw new DAOException(e.getMessage(),e);
		}

		return result;
	}

	/**
	 * Returns "" when tables is null or empty. Otherwise it builds SELECT list, FROM with joins
	 * first and then the remaining tables, WHERE, and ORDER BY. Any exception, including a
	 * NumberFormatException from a condition's value type, is rethrown as DAOException. mode only
	 * affects the SELECT list, because joins, conditions and orderings format names with
	 * verify=false, which forces mode 0.
	 */
	protected static String getStatement(
			List<Table> tables,
			List<Column> sColumns,
			List<Column> wColumns,
			List<Where> wheres,
			List<Join> joins,
			List<OrderBy> orders,
			boolean quoted,
			boolean qualified,
			DatabaseInformation di,
			int mode,
			boolean formated)
					throws DAOException {
		int count = 0;
		String result = "";
		try {
			if (tables != null && !tables.isEmpty()) {

				if (formated) result += formatKeyWord("SELECT", formated);
				else result += "SELECT ";

				if ((sColumns != null) && !sColumns.isEmpty()) {
					// Every name except the last is followed by ", ". For example, columns a, b, c
					// give "a, b, c ", and with no columns the list is "* ".
					count = 1;
					int size = sColumns.size();

					for (Iterator<Column> i = sColumns.iterator(); i.hasNext();) {
						Column c = i.next();
						String name = getColumnNameFormat(c, true, quoted, qualified, di, mode);

						if (count < size) result += name + ", ";
						else result += name + " ";

						count++;
					}
				} else result += "* ";

				if (formated) result += formatKeyWord("FROM", formated);
				else result += "FROM ";

				// getJoinString fills this set as a side effect; the tables it collects are left
				// out of the plain FROM list below.
				Set<Table> joinedTables = new HashSet<Table>();
				if ((joins != null) && !joins.isEmpty()) result += getJoinString(formated,joins, wColumns, tables, quoted, qualified, di, mode, joinedTables);

				count = 1;
				int total = 0;
				// total counts only the tables still to be listed, so the last unjoined one gets
				// no trailing comma. For example, 4 tables with 2 joined gives total 2, producing
				// "C, D ".
				if ((joinedTables != null) && (joinedTables.size() > 0)) total = tables.size()-joinedTables.size();
				else total = tables.size();

				for (Iterator<Table> i = tables.iterator(); i.hasNext();) {
					Table t = i.next();
					String tName = getTableNameFormat(t, quoted, di);

					//si se esta uniendo no se agrega la tabla al resultado
					if ((joinedTables != null) && joinedTables.contains(t)) continue;

					if (count < total) result += tName + ", ";
					else result += tName + " ";

					count++;
				}

				if ((wheres != null) && !wheres.isEmpty()) {
					result += getWhereString(formated,wheres, wColumns, quoted, qualified, di, mode);
				}

				if ((orders != null) && !orders.isEmpty()) {
					result += getOrderByString(formated,orders, wColumns, quoted, qualified, di, mode);
				}

			}
		} catch (Exception e) {
			throw new DAOException(e);
		}

		return result;
	}

	/**
	 * Uses only the first table, and its name is never quoted; the quoted flag applies to the
	 * column names. Values come from getFormatedValue in the same column order, so the two
	 * parenthesised lists line up. With no columns the text is "INSERT INTO t () VALUES  () ".
	 */
	protected static String getInsertStatement(
			List<Table> tables,
			List<Column> iColumns,
			boolean quoted,
			boolean qualified,
			DatabaseInformation di,
			boolean formated)
					throws DAOException {
		int count = 0;
		String result = "";

		try {
			if (tables != null && !tables.isEmpty()) {

				if (formated) result += formatKeyWord("INSERT INTO", formated);
				else result += "INSERT INTO ";

				Table t = tables.get(0);
				String tName = getTableNameFormat(t, false, di);

				result += tName + " (";

				if ((iColumns != null) && !iColumns.isEmpty()) {
					count = 1;
					int size = iColumns.size();

					for (Iterator<Column> i = iColumns.iterator(); i.hasNext();) {
						Column c = i.next();
						String name = getColumnNameFormat(c, true, quoted, qualified, di, 0);

						if (count < size) result += name + ", ";
						else result += name + " ";

						count++;
					}
				}

				result += ") ";
				if (formated) result += formatKeyWord("VALUES", formated);
				else result += "VALUES ";

				result += " (";

				if ((iColumns != null) && !iColumns.isEmpty()) {
					count = 1;
					int size = iColumns.size();

					for (Iterator<Column> i = iColumns.iterator(); i.hasNext();) {
						Column c = i.next();
						String value = c.getFormatedValue();

						if (count < size) result += value + ", ";
						else result += value + " ";

						count++;
					}
				}

				result +=") ";
			}

		} catch (Exception e) {
			throw new DAOException(e);
		}

		return result;
	}

	/**
	 * Writes "name = value" pairs for the first table only. The WHERE part is built with quoted
	 * and qualified forced to false and mode 0, so conditions always use bare column names
	 * whatever the flags say.
	 */
	protected static String getUpdateStatement(
			List<Table> tables,
			List<Column> uColumns,
			List<Where> wheres,
			List<Column> wColumns,
			boolean quoted,
			boolean qualified,
			DatabaseInformation di,
			boolean formated)
					throws DAOException {

		int count = 0;
		String result = "";

		try {
			if (tables != null && !tables.isEmpty()) {

				if (formated) result += formatKeyWord("UPDATE", formated);
				else result += "UPDATE ";

				Table t = tables.get(0);
				String tName = getTableNameFormat(t, false, di);

				result += tName;
				// The leading space separates the table name from SET in both branches, because
				// the table name is appended without a trailing space.
				if (formated) result += formatKeyWord(" SET", formated);
				else result += " SET ";

				if ((uColumns != null) && !uColumns.isEmpty()) {
					count = 1;
					int size = uColumns.size();

					for (Iterator<Column> i = uColumns.iterator(); i.hasNext();) {
						Column c = i.next();
						String name = getColumnNameFormat(c, true, quoted, qualified, di, 0);
						String update = name + " = " + c.getFormatedValue();

						if (count < size) result += update + ", ";
						else  result += update + " ";

						count++;
					}
				}

				if ((wheres != null) && ! wheres.isEmpty()) {
					result += getWhereString(formated,wheres, wColumns, false, false, di, 0);
				}
			}


		} catch (Exception e) {
			throw new DAOException(e);
		}

		return result;
	}

	/**
	 * Targets only the first table, unquoted; the conditions follow the caller's quoted and
	 * qualified flags. An empty or null condition list produces a DELETE with no WHERE clause.
	 */
	protected static String getDeleteStatement(
			List<Table> tables,
			List<Where> wheres,
			List<Column> wColumns,
			boolean quoted,
			boolean qualified,
			DatabaseInformation di,
			boolean formated)
					throws DAOException {

		String result = "";

		try {
			if (tables != null && !tables.isEmpty()) {

				if (formated) result += formatKeyWord("DELETE FROM", formated);
				else result += "DELETE FROM ";

				Table t = tables.get(0);
				String tName = getTableNameFormat(t, false, di);

				result += tName + " ";

				if ((wheres != null) && !wheres.isEmpty()) {
					result += getWhereString(formated,wheres, wColumns, quoted, qualified, di, 0);
				}

			}


		} catch (Exception e) {
			throw new DAOException(e);
		}

		return result;
	}

	/**
	 * Runs the query on the cached connection, creating it if needed. Each row becomes a Results
	 * of Result pairs holding the column label and the HTML-escaped string value, ready to be
	 * placed in a page.
	 */
	protected static List<Results> getTestResults(SQLWizardConnectionInfo scci, String sql) throws DAOException, PermissionNotAllowedException {
		List<Results> result = new ArrayList<Results>();

		Connection conn = getConnection(scci);
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();

			// Limits the fetch to 50 rows so that a broad query does not pull a whole table into
			// the page.
			stmt.setMaxRows(50);

			rs = stmt.executeQuery(sql);

			ResultSetMetaData md = rs.getMetaData();
			int numCols = md.getColumnCount();

			while(rs.next()) {
				List<Result> fields = new ArrayList<Result>();

				for (int i=1; i <= numCols; i++){
					String colName = md.getColumnName(i);
					Result r = new Result(
							colName,
							StringUtilities.escapeHTMLEntities(rs.getString(i)));

					fields.add(r);
				}

				result.add(new Results(fields));
			}

		} catch (SQLException e) {
			throw new DAOException(e.getMessage(),e);

		}finally{
			// Under JDBC, closing the statement also closes its result set. The connection itself
			// stays open in the cache for the next call.
			RDBMSDataSource.closeStatement(stmt);
		}

		return result;
	}

	/**
	 * Copies the names of the checked types in list order; if none is checked, the array is empty.
	 */
	private static String[] getCheckedTableTypesArray(List<TableType> types) {
		List<TableType> checked = new ArrayList<TableType>();
		for (Iterator<TableType> i = types.iterator(); i.hasNext();){
			TableType t = i.next();
			if (t.isChecked()) checked.add(t);
		}

		String[] result = new String[checked.size()];
		for (int i=0; i < checked.size(); i++) result[i] = checked.get(i).getName();

		return result;
	}

	/**
	 * Always passes create=true, so any metadata request may open and register a new connection.
	 */
	private static DatabaseMetaData getDatabaseMetaData(SQLWizardConnectionInfo scci)
			throws DAOException, PermissionNotAllowedException {

		Connection conn = getConnection(scci, true);

		DatabaseMetaData dbmd = null;
		try{
			dbmd = conn.getMetaData();

		}catch(SQLException e){
			throw new DAOException(e.getMessage(),e);
		}

		return dbmd;
	}

	/**
	 * When quoting is on, the table's full name is wrapped with the database's identifier quotes;
	 * otherwise the plain full name is used.
	 */
	private static String getTableNameFormat(Table t, boolean quoted, DatabaseInformation di){
		String result = null;
		if (quoted) result = t.getQuotedFullName(di.getLtQuote(), di.getRtQuote());
		else result = t.getFullName();

		return result;
	}

	/**
	 * For each valid join it looks up both column names in cols, and a missing one is logged and
	 * that join skipped. The first emitted join writes both tables, e.g. "A INNER JOIN B ON A.x =
	 * B.y ". A later join C.z = B.y, where C is not yet joined, adds "INNER JOIN C ON C.z = B.y ",
	 * so each later join names only its new table.
	 */
	private static String getJoinString(boolean formated, List<Join> joins, List<Column> cols, List<Table> tables, boolean quoted, boolean qualified, DatabaseInformation di, int mode, Set<Table> joinedTables) {
		String result = "";
		int count = 0;

		for (Iterator<Join> i = joins.iterator(); i.hasNext();) {
			Join j = i.next();

			if (j.isValid()) {
				String lParen = j.getLeftParen();
				String rParen = j.getRightParen();
				String col1 = j.getColumn1();
				String col2 = j.getColumn2();
				String oper = j.getOperator();
				String joinType = j.getType();

				Column c1 = getColumnByName(col1, cols);
				Column c2 = getColumnByName(col2, cols);

				if (c1 == null) {
					String message = MessageFormat.format(
							SQLWizardMessages.getSystemString("error.ColNotFound"),
							new Object[] {col1});

					LOGGER.error(message);
					continue;
				}

				if (c2 == null) {
					String message = MessageFormat.format(
							SQLWizardMessages.getSystemString("error.ColNotFound"),
							new Object[] {col2});

					LOGGER.error(message);
					continue;
				}

				Table t1 = c1.getTable();
				Table t2 = c2.getTable();

				String t1Name = getTableNameFormat(t1, quoted, di);
				String t2Name = getTableNameFormat(t2, quoted, di);

				String c1Name = getColumnNameFormat(c1, false, quoted, qualified, di, mode);
				String c2Name = getColumnNameFormat(c2, false, quoted, qualified, di, mode);

				// Because the caller passes an empty set and count rises only on emitted joins,
				// the first emitted join always takes this branch. Later joins name t1 when it is
				// new; otherwise they name t2.
				if (!joinedTables.contains(t1)) {
					if (count == 0) result += t1Name + " ";
					if (formated) result += formatKeyWord(joinType, formated);
					else result += joinType;

					result += " " + (count == 0 ? t2Name : t1Name);
				} else {
					if (count == 0) result += t2Name + " ";
					if (formated) result += formatKeyWord(joinType, formated);
					else result += joinType;

					result += " " + t2Name;
				}

				joinedTables.add(t1);
				joinedTables.add(t2);

				result += " ";
				if (formated) result +=formatKeyWord("ON", formated);
				else result +="ON";

				// Parentheses from the join are placed around the comparison as given, which lets
				// the user group conditions.
				result += " " + lParen + c1Name + " " + oper + " " + c2Name + rParen + " ";
				count++;
			}
		}
		// Adds ", " when some tables are not part of any join, so getStatement can list them after
		// it. For example, with 3 tables of which 2 are joined: "A INNER JOIN B ON ... , C ".
		if ((joinedTables.size()>0) && (tables.size()>joinedTables.size())) result += ", ";

		return result;
	}

	/**
	 * quoted and qualified choose between quoted or plain names and full or bare names. mode 0
	 * gives the plain name, 1 the description name and 2 the custom name, and any other value
	 * falls back to plain. verify=false forces mode 0.
	 */
	private static String getColumnNameFormat(Column c, boolean verify, boolean quoted, boolean qualified, DatabaseInformation di, int mode) {
		String result = null;
		String lq = di.getLtQuote();
		String rq = di.getRtQuote();

		if (quoted) {
			if (qualified) {
				if (!verify) {
					mode = 0;
				}
				switch (mode) {
				case 0:
					result = c.getQuotedFullName(lq,rq);
					break;
				case 1:
					result = c.getQuotedDescriptionFullName(lq,rq);
					break;
				case 2:
					result = c.getQuotedCustomFullName(lq,rq);
					break;
				default:
					result = c.getQuotedFullName(lq,rq);
				}

			} else {
				if (!verify) {
					mode = 0;
				}
				switch (mode) {
				case 0:
					result = c.getQuotedName(lq,rq);
					break;
				case 1:
					result = c.getQuotedDescriptionName(lq,rq);
					break;
				case 2:
					result = c.getQuotedCustomName(lq,rq);
					break;
				default:
					result = c.getQuotedName(lq,rq);
				}
			}
		} else {
			if (qualified) {
				if (!verify) {
					mode = 0;
				}
				switch (mode) {
				case 0:
					result = c.getFullName();
					break;
				case 1:
					result = c.getDescriptionFullName();
					break;
				case 2:
					result = c.getCustomFullName();
					break;
				default:
					result = c.getFullName();
				}
			} else {
				if (!verify) {
					mode = 0;
				}
				switch (mode) {
				case 0:
					result = c.getName();
					break;
				case 1:
					result = c.getDescriptionName();
					break;
				case 2:
					result = c.getCustomName();
					break;
				default:
					result = c.getName();
				}
			}
		}

		return result;
	}

	/**
	 * WHERE is written once, before the first valid condition, and invalid conditions are skipped.
	 * A value type of 1 means the value names another column, which is looked up and formatted
	 * like a column. Integer.parseInt throws on a non-numeric value type, and the public builders
	 * turn that into DAOException.
	 */
	private static String getWhereString(boolean formated, List<Where> where, List<Column> wColumns, boolean quoted, boolean qualified, DatabaseInformation di, int mode) {
		boolean applyWhere = false;

		String result = "";
		for (Iterator<Where> i = where.iterator(); i.hasNext();) {
			Where w = i.next();

			if (w.isValid()) {
				if (!applyWhere) {
					if (formated) result += formatKeyWord("WHERE", formated);
					else result += "WHERE ";
					applyWhere = true;
				}
				String lParen = w.getLeftParen();
				String rParen = w.getRightParen();
				String col1 = w.getColumn();
				String oper = w.getOperator();
				String col2 = w.getValue();
				String conj = w.getConjunction();
				String valueType = w.getValueType();
				Column c1 = null;
				Column c2 = null;
				if (Integer.parseInt(valueType) == 1) {
					c2 = getColumnByName(col2, wColumns);
					if (c2 == null) {
						String message = MessageFormat.format(
								SQLWizardMessages.getSystemString("error.ColNotFound"),
								new Object[] {col2});

						LOGGER.error(message);
						continue;
					}

					col2 = getColumnNameFormat(c2, false, quoted, qualified, di, mode);
				}

				c1 = getColumnByName(col1, wColumns);
				if (c1 == null) {
					String message = MessageFormat.format(
							SQLWizardMessages.getSystemString("error.ColNotFound"),
							new Object[] {col1});

					LOGGER.error(message);
					continue;
				}

				String c1Name = getColumnNameFormat(c1, false, quoted, qualified, di, mode);

				if (!StringUtilities.isEmpty(lParen)) result += lParen;
				// CONTAINS and NOT CONTAINS become LIKE patterns with single quotes doubled. For
				// example, O'Brien gives "LIKE '%O''Brien%' ". formatKeyWord supplies the space
				// after LIKE in both modes.
				if (oper.equals("CONTAINS")) {
					result += c1Name + " " + formatKeyWord("LIKE", formated) + "'%" + col2.replace("'", "''") + "%' ";
				} else if (oper.equals("NOT CONTAINS")) {
					result += c1Name + " " + formatKeyWord("NOT LIKE", formated) + "'%" + col2.replace("'", "''") + "%' ";
				} else {
					result += c1Name + " " + oper + " ";

					// IS NULL and IS NOT NULL take no operand, and a null value also leaves the
					// operand out.
					if (!oper.equals("IS NULL") && !oper.equals("IS NOT NULL") && (col2 != null)) {

						// A literal (value type 0) compared with a non-numeric column is quoted
						// with its quotes doubled, e.g. name = 'abc'. Numeric columns, column
						// references and other value types are written as given, e.g. id = 5.
						if ((Integer.parseInt(valueType) == 0) &&
								!isDataTypeNumeric(c1.getDataType())) result += "'" + col2.replace("'", "''") + "'";
						else result += col2;
					}
				}

				if (!StringUtilities.isEmpty(rParen)) result += rParen;

				// The conjunction, such as AND, follows its own condition and links it to the next
				// one.
				if (!StringUtilities.isEmpty(conj)) result += " " + conj;

				result += " ";
			}
		}

		return result;
	}

	/**
	 * ORDER BY is written once, and ", " goes before every valid item after the first. ASCENDING
	 * and DESCENDING (any case) become ASC and DESC, and other values pass through. For example, a
	 * ascending and b descending give "ORDER BY a ASC , b DESC ".
	 */
	private static String getOrderByString(boolean formated, List<OrderBy> orderBy, List<Column> wColumns, boolean quoted, boolean qualified, DatabaseInformation di, int mode) {
		boolean applyOrderBy = false;
		String result = "";
		int count = 1;

		for (Iterator<OrderBy> i = orderBy.iterator(); i.hasNext();) {
			OrderBy o = i.next();

			if (o.isValid()) {
				if (!applyOrderBy) {
					if (formated) result += formatKeyWord("ORDER BY", formated);
					else result += "ORDER BY ";
					applyOrderBy = true;
				}

				if (count>1) result += ", ";

				String colName = o.getColumn();
				Column c = getColumnByName(colName, wColumns);
				if (c == null) {
					String message = MessageFormat.format(
							SQLWizardMessages.getSystemString("error.ColNotFound"),
							new Object[] {colName});

					LOGGER.error(message);
					continue;
				}

				String name = getColumnNameFormat(c, false, quoted, qualified, di, mode);
				String order = o.getOrder();
				if (order.equalsIgnoreCase("ASCENDING")) order = "ASC";
				else if (order.equalsIgnoreCase("DESCENDING")) order = "DESC";

				result += name + " ";
				if (formated) result += formatKeyWord(order, formated);
				else result += order;

				result += " ";

				count++;
			}
		}

		return result;
	}

	/**
	 * Calls equals with the name string on each column in order and returns the first match, or
	 * null when none matches; callers log and skip on null.
	 */
	private static Column getColumnByName(String name, List<Column> wColumns) {
		for (Iterator<Column> i = wColumns.iterator(); i.hasNext();) {
			Column c = i.next();

			if (c.equals(name)) return c;
		}
		return null;
	}

	/**
	 * Always adds a trailing space. In formatted mode the keyword is wrapped in a span with class
	 * KeyWord so the page can highlight it.
	 */
	private static String formatKeyWord(String  s, boolean formated){
		if (formated) {
			return "<span class=\"KeyWord\">" + s + "</span> ";
		}

		return s + " ";
	}

	/**
	 * Linear scan over the ten codes in NUMERIC_DATA_TYPES.
	 */
	private static boolean isDataTypeNumeric(int type) {
		for (int i=0; i < NUMERIC_DATA_TYPES.length; i++){
			if (type == NUMERIC_DATA_TYPES[i]) return true;
		}

		return false;
	}

	/**
	 * loadResource enforces the use permission before any driver is loaded. The password is
	 * decrypted only when the resource marks it as encrypted. SQL, driver-class and decryption
	 * failures all surface as DAOException.
	 */
	private static Connection createConnection(String resName, UserSession session, int[] didList, int agentId, int agentGroupId)
			throws DAOException, PermissionNotAllowedException {

		Connection result = null;

		try {
			DatabaseResource dr = loadResource(resName, session, didList, agentId, agentGroupId, session.getLocale());
			String driver = dr.getDriver();

			String url = dr.getUrl();
			String user = dr.getUser();

			boolean decrypt = (new Boolean(dr.getPasswordIsEncrypted())).booleanValue();
			String pass = null;
			if (decrypt) pass = EncryptionTool.decryptPassword(dr.getPassword());
			else pass = dr.getPassword();

			result = DriverManagerPlus.getConnection(driver, url, user, pass);

		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);

		} catch (ClassNotFoundException e) {
			throw new DAOException(e.getMessage(), e);

		} catch (CryptoException e) {
			throw new DAOException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Fetches the "database" resource visible to the session, domains and agent, then casts its
	 * object to DatabaseResource. The error message for a denied check is localized with the given
	 * locale.
	 */
	private static DatabaseResource loadResource(String resourceName, UserSession session, int[] didList,
			int agentId, int agentGroupId, Locale l)
					throws DAOException, PermissionNotAllowedException {
		DatabaseResource result = null;

		ResourceVO rvo = ResourceAPI.getDetails(session, "database", resourceName, didList, agentId, agentGroupId);
		result = (DatabaseResource) rvo.getResourceObject();

		AuthorizationContext ac = new AuthorizationContext(session.getUserId());
		if (!AuthorizationAPI.isResourceActionAllowed(IAMAction.RESOURCES_USE, ac, rvo)){
			String error = MessageFormat.format(
							SQLWizardMessages.getUIString("error.unauthorizedToResource", l),
							new Object[] {resourceName});
			throw new PermissionNotAllowedException(error);
		}

		return result;
	}

	/**
	 * An id of 0 means no connection has been registered. When the id is set but the manager no
	 * longer holds the entry, a new connection is created only if create is true, and the new id
	 * replaces the old one in scci. With create false and nothing found, the result is null.
	 */
	private static Connection getConnection(SQLWizardConnectionInfo scci, boolean create)
			throws DAOException, PermissionNotAllowedException{
		long cId = scci.getConnectionId();
		Connection conn = null;
		if (cId == 0) {
			if (create) {
				conn = createConnection(
						scci.getResourceName(),
						scci.getUserSession(),
						scci.getDomainIds(),
						scci.getAgentId(),
						scci.getAgentGroupId());

				ManagedConnection entry = new ManagedConnection(conn);
				cId = ExpiringEntryManager.getInstance().addEntry(entry, DEFAULT_TIMEOUT);
				scci.setConnectionId(cId);
			}
		} else {
			ManagedConnection mc = (ManagedConnection)ExpiringEntryManager.getInstance().getManagedEntry(cId);
			if (mc != null) conn = mc.getConnection();
			else {
				if (create) {
					conn = createConnection(
							scci.getResourceName(),
							scci.getUserSession(),
							scci.getDomainIds(),
							scci.getAgentId(),
							scci.getAgentGroupId());

					ManagedConnection entry = new ManagedConnection(conn);
					cId = ExpiringEntryManager.getInstance().addEntry(entry, DEFAULT_TIMEOUT);

					scci.setConnectionId(cId);
				}
			}
		}

		return conn;
	}

	/**
	 * Splits the four comma-separated metadata lists into NamedLists in label order, e.g.
	 * "ABS,ACOS" becomes ABS and ACOS under NUMERIC FUNCTIONS. A failure while reading them leaves
	 * an empty function list.
	 */
	private static void loadFunctions(DatabaseInformation di, DatabaseMetaData dbmd) {
		List<NamedList<String>> functions = new ArrayList<NamedList<String>>();
		String[] vf = new String[4];
		String[] labels = new String[] {"NUMERIC FUNCTIONS", "STRING FUNCTIONS", "SYSTEM FUNCTIONS", "DATE/TIME FUNCTIONS"};
		try{

			vf[0] = dbmd.getNumericFunctions();
			vf[1] = dbmd.getStringFunctions();
			vf[2] = dbmd.getSystemFunctions();
			vf[3] = dbmd.getTimeDateFunctions();

		}catch(SQLException e){
			di.setFunctions(functions);
			return;
		}

		int count = 0;
		for (String s : vf) {
			// split takes a regular expression, so the comma is passed through escapeForRegex
			// before splitting.
			String[] funcArray = s.split(StringUtilities.escapeForRegex(","));

			NamedList<String> nc = new NamedList<String>(labels[count]);

			for (String c : funcArray) nc.add(c);

			count++;
			functions.add(nc);
		}

		di.setFunctions(functions);
	}

	/**
	 * A null quote string gives empty quotes on both sides, and one of length 0 or 1 is used for
	 * both sides. An even length is split into halves, e.g. "[]" gives "[" and "]", while an odd
	 * length above 1 gives empty quotes. JDBC reports a single space when quoting is unsupported,
	 * so both sides become a space.
	 */
	private static void loadQuoteStrings(DatabaseInformation di,DatabaseMetaData dbmd) throws DAOException {
		try {

			String quote = dbmd.getIdentifierQuoteString();

			if (quote != null){
				if (quote.length() <= 1){
					di.setLtQuote(quote);
					di.setRtQuote(quote);

				}else{
					if ((quote.length()%2) == 0){
						int size = quote.length()/2;
						di.setLtQuote(quote.substring(0,size));
						di.setRtQuote(quote.substring(size,quote.length()));

					}else{
						di.setLtQuote("");
						di.setRtQuote("");
					}
				}

			}else{
				di.setLtQuote("");
				di.setRtQuote("");
			}

		}catch(SQLException e){
			throw new DAOException(e.getMessage(),e);
		}
	}
}

/*
 * Reads and writes rows of the dpa_login_method table through JDBC on a caller-supplied
 * Connection, converting each row to and from a LoginMethodVO. Every method is a static helper
 * that builds or prepares one SQL statement, binds parameters with a running index, runs it, and
 * closes the statement through RDBMSDataSource.closeStatement in a finally block, leaving the
 * connection open for the caller. The four row readers share one thirteen-column select list and
 * map it with the same index sequence, so the column list and the getter order must change
 * together. The type and user type are stored as the enums' codes and flags as strings via
 * RDBMSUtilities. Name lookups and sorting use the method_name_lc column, which insert and update
 * keep equal to lower(name).
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class LoginMethodDAOImpl {

    /**
     * Returns login methods ordered by editable flag and then lowercase name. Hidden rows are
     * included only when getHiddenLoginMethods is true, and the rows can be limited to the given
     * user types. An empty result raises NoDataFoundException instead of returning an empty list.
     */
    protected static List<LoginMethodVO> getLoginMethods(Connection conn,
	    boolean getHiddenLoginMethods, List<LoginMethodUserType> userTypes)
	    throws DAOException {

	int index = 0;
	PreparedStatement stmt = null;
	ResultSet rset = null;

	try {
	    String query = "select method_id, method_name, method_desc, method_type, user_type, editable, "
		    + "created_by, created_on, modified_by, modified_on, visible, last_sync_on, " + "next_sync_on "
		    + "from dpa_login_method ";

	    // Records whether a WHERE clause has already been opened, so the user-type filter is
	    // joined with AND instead of starting a second WHERE.
	    boolean where = false;
	    if (!getHiddenLoginMethods) {
		query += "where visible='1' ";
		where = true;
	    }
	    // Filtering by user type is skipped when every type is requested
	    if (userTypes != null && userTypes.size() > 0
		    && userTypes.size() != LoginMethodUserType.values().length) {

		if (!where) {
		    query += "where ";
		} else {
		    query += "and ";
		}
		// Adds one comma-separated placeholder per entry; two types produce "user_type in (?,?)".
		query += "user_type in (";
		for (int i = 0; i < userTypes.size(); i++) {
		    if (i != 0) {
			query += ",";
		    }
		    query += "?";
		}
		query += ")";
	    }

	    // Sorting on the lowercase name column places names that differ only in case next to each
	    // other.
	    query += "order by editable, method_name_lc";

	    stmt = conn.prepareStatement(query);
	    index = 0;
	    // This test must stay identical to the one that built the placeholders, or the number of
	    // bound values would not match the number of question marks.
	    if (userTypes != null && userTypes.size() > 0
		    && userTypes.size() != LoginMethodUserType.values().length) {
		for (LoginMethodUserType userType : userTypes) {
		    index++;
		    // Binds each type's code in list order; for [ADMIN, WEB], index 1 gets "A" and index 2
		    // gets "W".
		    stmt.setString(index, userType.getCode());
		}

	    }
	    rset = stmt.executeQuery();
	    // The first next() both detects an empty result and positions the cursor on the first row,
	    // which is why the loop below is a do-while.
	    if (!rset.next()) {
		throw new NoDataFoundException("No Record(s) Found");
	    }
	    List<LoginMethodVO> list = new ArrayList<LoginMethodVO>(25);
	    do {
		// The index is reset for each row; each ++index reads the next select column, so the
		// setter order must mirror the select list.
		index = 0;
		LoginMethodVO loginMethodVO = new LoginMethodVO();
		loginMethodVO.setMethodId(rset.getInt(++index));
		loginMethodVO.setName(rset.getString(++index));
		loginMethodVO.setDescription(rset.getString(++index));
		// An unrecognised method_type yields a null type rather than an error.
		loginMethodVO.setType(LoginMethodType.parse(rset
			.getString(++index)));
		// LoginMethodUserType.parse throws IllegalArgumentException for an unknown code, and that
		// exception is not an SQLException, so it leaves this method unwrapped.
		loginMethodVO.setUserType(LoginMethodUserType.parse(rset
			.getString(++index)));
		loginMethodVO.setEditable(RDBMSUtilities
			.getStringAsBoolean(rset.getString(++index)));
		loginMethodVO.setCreatedBy(rset.getString(++index));
		loginMethodVO.setCreatedOn(rset.getTimestamp(++index));
		loginMethodVO.setModifiedBy(rset.getString(++index));
		loginMethodVO.setModifiedOn(rset.getTimestamp(++index));
		loginMethodVO.setVisible(RDBMSUtilities
			.getStringAsBoolean(rset.getString(++index)));
		loginMethodVO.setLastSyncOn(rset.getTimestamp(++index));
		loginMethodVO.setNextSyncOn(rset.getTimestamp(++index));
		list.add(loginMethodVO);
	    } while (rset.next());
	    return list;
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    // Only the statement is closed here; the Connection remains the caller's to manage.
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Reads the single row whose method_id is 100, using a plain Statement because there is
     * nothing to bind, and maps it with the shared column order. A missing row raises
     * NoDataFoundException.
     */
    protected static LoginMethodVO getAnonymousLoginMethod(Connection conn)
	    throws DAOException {
	Statement stmt = null;
	ResultSet rset = null;

	try {
	    stmt = conn.createStatement();
	    String query = "select method_id, method_name, method_desc, method_type, user_type, editable, "
		    + "created_by, created_on, modified_by, modified_on, visible, last_sync_on, next_sync_on "
		    + "from dpa_login_method where method_id=100";
	    rset = stmt.executeQuery(query);
	    if (!rset.next()) {
		throw new NoDataFoundException("No Record(s) Found");
	    }
	    int index = 0;
	    LoginMethodVO loginMethodVO = new LoginMethodVO();
	    loginMethodVO.setMethodId(rset.getInt(++index));
	    loginMethodVO.setName(rset.getString(++index));
	    loginMethodVO.setDescription(rset.getString(++index));
	    loginMethodVO.setType(LoginMethodType.parse(rset.getString(++index)));
	    loginMethodVO.setUserType(LoginMethodUserType.parse(rset
		    .getString(++index)));
	    loginMethodVO.setEditable(RDBMSUtilities.getStringAsBoolean(rset
		    .getString(++index)));
	    loginMethodVO.setCreatedBy(rset.getString(++index));
	    loginMethodVO.setCreatedOn(rset.getTimestamp(++index));
	    loginMethodVO.setModifiedBy(rset.getString(++index));
	    loginMethodVO.setModifiedOn(rset.getTimestamp(++index));
	    loginMethodVO.setVisible(RDBMSUtilities.getStringAsBoolean(rset
		    .getString(++index)));
	    loginMethodVO.setLastSyncOn(rset.getTimestamp(++index));
	    loginMethodVO.setNextSyncOn(rset.getTimestamp(++index));
	    return loginMethodVO;
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Inserts a new row and returns its id, which is also written into loginMethodVO. The VO's
     * type and user type must be non-null, because their codes are read.
     */
    protected static int insert(Connection conn, LoginMethodVO loginMethodVO)
	    throws DAOException {

	int index = 0;
	PreparedStatement stmt = null;

	try {
	    stmt = conn
		    .prepareStatement("insert into dpa_login_method("
			    + "method_id, "
			    + "method_name, method_name_lc, method_desc, method_type, user_type, "
			    + "editable, created_by, created_on, modified_by, modified_on, "
			    + "visible, last_sync_on, next_sync_on) "
			    + "values(?, ?, lower(?), ?, ?, ?, ?, lower(?), current_timestamp, lower(?), current_timestamp, ?, ?, ?)");

	    // The id comes from RDBMSDataSource's sequence for this table, so it is known before the
	    // insert runs and can be bound as the first parameter.
	    int id = RDBMSDataSource.getNextIntForSequence("dpa_login_method");
	    stmt.setInt(++index, id);
	    stmt.setString(++index, loginMethodVO.getName());
	    // The name is bound a second time for method_name_lc, which the SQL lowercases. created_by
	    // and modified_by are lowercased the same way, and both timestamps come from the
	    // database's current_timestamp.
	    stmt.setString(++index, loginMethodVO.getName());
	    stmt.setString(++index, loginMethodVO.getDescription());
	    stmt.setString(++index, loginMethodVO.getType().getCode());
	    stmt.setString(++index, loginMethodVO.getUserType().getCode());
	    stmt.setString(++index, RDBMSUtilities.getBooleanAsString(loginMethodVO.isEditable()));
	    stmt.setString(++index, loginMethodVO.getCreatedBy());
	    stmt.setString(++index, loginMethodVO.getModifiedBy());
	    stmt.setString(++index, RDBMSUtilities.getBooleanAsString(loginMethodVO.isVisible()));
	    stmt.setTimestamp(++index, loginMethodVO.getLastSyncOn());
	    stmt.setTimestamp(++index, loginMethodVO.getNextSyncOn());
	    stmt.executeUpdate();
	    // The id is set only after executeUpdate returns, so a failed insert leaves the VO's id
	    // unchanged.
	    loginMethodVO.setMethodId(id);
	    return id;
	} catch (SQLException ex) {
	    // Failures that RDBMSDataSource.isDataIntegrityException classifies as integrity errors
	    // surface as DataIntegrityException; all other failures become DAOException.
	    if (RDBMSDataSource.isDataIntegrityException(ex))
		throw new DataIntegrityException(ex);
	    else
		throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Loads one login method by id using the shared column mapping; an unknown id raises
     * NoDataFoundException.
     */
    protected static LoginMethodVO getDetails(Connection conn, int loginMethodId)
	    throws DAOException {

	int index = 0;
	PreparedStatement stmt = null;
	ResultSet rset = null;

	try {
	    stmt = conn.prepareStatement("select method_id, method_name, method_desc, method_type, user_type, editable, "
		    + "created_by, created_on, modified_by, modified_on, visible, last_sync_on, "
		    + "next_sync_on "
		    + "from dpa_login_method where method_id=?");
	    stmt.setInt(1, loginMethodId);
	    rset = stmt.executeQuery();
	    if (!rset.next()) {
		throw new NoDataFoundException("No Record(s) Found");
	    }
	    LoginMethodVO loginMethodVO = new LoginMethodVO();
	    loginMethodVO.setMethodId(rset.getInt(++index));
	    loginMethodVO.setName(rset.getString(++index));
	    loginMethodVO.setDescription(rset.getString(++index));
	    loginMethodVO.setType( LoginMethodType.parse(rset.getString(++index)));
	    loginMethodVO.setUserType(LoginMethodUserType.parse(rset
		    .getString(++index)));
	    loginMethodVO.setEditable(RDBMSUtilities.getStringAsBoolean(rset
		    .getString(++index)));
	    loginMethodVO.setCreatedBy(rset.getString(++index));
	    loginMethodVO.setCreatedOn(rset.getTimestamp(++index));
	    loginMethodVO.setModifiedBy(rset.getString(++index));
	    loginMethodVO.setModifiedOn(rset.getTimestamp(++index));
	    loginMethodVO.setVisible(RDBMSUtilities.getStringAsBoolean(rset
		    .getString(++index)));
	    loginMethodVO.setLastSyncOn(rset.getTimestamp(++index));
	    loginMethodVO.setNextSyncOn(rset.getTimestamp(++index));
	    return loginMethodVO;
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Finds a method id by name regardless of case, by comparing the stored lowercase name with
     * lower(?). For example, "Radius" and "RADIUS" both match a row saved as "Radius". If several
     * rows match, the first row returned is used.
     */
    protected static int getLoginMethodId(Connection conn, String loginMethodName)
	    throws DAOException {

	PreparedStatement stmt = null;
	ResultSet rset = null;

	try {
	    stmt = conn.prepareStatement("select method_id from dpa_login_method "
		    + "where method_name_lc=lower(?)");
	    stmt.setString(1, loginMethodName);
	    rset = stmt.executeQuery();
	    if (!rset.next()) {
		throw new NoDataFoundException("No Record(s) Found");
	    }
	    return rset.getInt(1);
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Rewrites an existing row identified by getMethodId(), setting modified_on from the database
     * clock. The editable, created_by and created_on columns are not touched, so they keep their
     * inserted values.
     */
    protected static void update(Connection conn, LoginMethodVO loginMethodVO)
	    throws DAOException {

	int index = 0;
	PreparedStatement stmt = null;

	try {
	    stmt = conn
		    .prepareStatement("update dpa_login_method set "
			    + "method_name=?, method_name_lc=lower(?), method_desc=?, method_type=?, user_type=?, "
			    + "modified_by=lower(?), modified_on=current_timestamp, "
			    + "last_sync_on=?, next_sync_on=?, "
			    + "visible=? where method_id=?");

	    stmt.setString(++index, loginMethodVO.getName());
	    stmt.setString(++index, loginMethodVO.getName());
	    stmt.setString(++index, loginMethodVO.getDescription());
	    stmt.setString(++index, loginMethodVO.getType().getCode());
	    stmt.setString(++index, loginMethodVO.getUserType().getCode());
	    stmt.setString(++index, loginMethodVO.getModifiedBy());
	    stmt.setTimestamp(++index, loginMethodVO.getLastSyncOn());
	    stmt.setTimestamp(++index, loginMethodVO.getNextSyncOn());
	    stmt.setString(++index, RDBMSUtilities.getBooleanAsString(loginMethodVO.isVisible()));
	    stmt.setInt(++index, loginMethodVO.getMethodId());
	    // Zero affected rows means no row has that id.
	    if (stmt.executeUpdate() < 1) {
		throw new NoDataFoundException("Specified row does not exist");
	    }
	} catch (SQLException ex) {
	    if (RDBMSDataSource.isDataIntegrityException(ex))
		throw new DataIntegrityException(ex);
	    else
		throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Sets only last_sync_on for one row. The handler catches Throwable, so the
     * NoDataFoundException raised for a missing row reaches the caller wrapped in a DAOException.
     */
    protected static void updateLastSyncDate(Connection conn, int loginMethodID,
	    Timestamp lastSyncOn) throws DAOException {

	int index = 0;
	PreparedStatement stmt = null;

	try {

	    stmt = conn
		    .prepareStatement("update dpa_login_method set "
			    + "last_sync_on=? " + "where method_id=?");

	    stmt.setTimestamp(++index, lastSyncOn);
	    stmt.setInt(++index, loginMethodID);
	    if (stmt.executeUpdate() < 1) {
		throw new NoDataFoundException("Specified row does not exist");
	    }
	} catch (Throwable throwable) {
	    throw new DAOException(throwable);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Same as updateLastSyncDate, but for next_sync_on; a missing row likewise reaches the caller
     * wrapped in a DAOException.
     */
    protected static void updateNextSyncDate(Connection conn, int loginMethodID,
	    Timestamp nextSynOn) throws DAOException {

	int index = 0;
	PreparedStatement stmt = null;

	try {

	    stmt = conn.prepareStatement("update dpa_login_method set "
		    + "next_sync_on=? " + "where method_id=?");

	    stmt.setTimestamp(++index, nextSynOn);
	    stmt.setInt(++index, loginMethodID);
	    if (stmt.executeUpdate() < 1) {
		throw new NoDataFoundException("Specified row does not exist");
	    }
	} catch (Throwable throwable) {
	    throw new DAOException(throwable);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Deletes each id with one reused prepared statement and returns the total number of rows
     * removed. Ids with no row add 0: for ids {5, 9} where only 5 exists, the result is 1. An
     * empty array runs no delete and returns 0.
     */
    protected static int delete(Connection conn, int[] ids) throws DAOException {

	PreparedStatement stmt = null;

	try {
	    stmt = conn
		    .prepareStatement("delete from dpa_login_method where method_id=?");
	    int n = 0;
	    for (int id : ids) {
		stmt.setInt(1, id);
		n += stmt.executeUpdate();
	    }
	    return n;
	} catch (Throwable throwable) {
	    // Any failure, including a for-each over a null ids array, is wrapped with its message in
	    // a DAOException.
	    throw new DAOException(throwable.getMessage(), throwable);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }

    /**
     * Returns methods of the given type, optionally limited to one user type, sorted like
     * getLoginMethods; unlike that method, an empty result yields an empty list. loginMethodType
     * must be non-null because its code is always bound, while a null loginMethodUserType means
     * any user type.
     */
    protected static List<LoginMethodVO> getLoginMethodsByType(Connection conn,
	    LoginMethodUserType loginMethodUserType, LoginMethodType loginMethodType)
	    throws DAOException {
	int index = 0;
	PreparedStatement stmt = null;
	ResultSet rset;
	List<LoginMethodVO> groupList = new ArrayList<LoginMethodVO>(25);
	try {
	    String query = "select method_id, method_name, method_desc, method_type, user_type, "
		    + "editable, created_by, created_on, modified_by, modified_on, "
		    + "visible, last_sync_on, next_sync_on "
		    + "from dpa_login_method where method_type=? ";

	    if (loginMethodUserType != null) {
		query += "and user_type = ? ";
	    }

	    query += "order by editable, method_name_lc";

	    stmt = conn.prepareStatement(query);
	    // Binding order follows the placeholders: the type first, then the user type only when its
	    // clause was added.
	    stmt.setString(++index, loginMethodType.getCode());
	    if (loginMethodUserType != null) {
		stmt.setString(++index, loginMethodUserType.getCode());
	    }

	    rset = stmt.executeQuery();
	    if (rset.next()) {
		do {
		    index = 0;
		    LoginMethodVO loginMethodVO = new LoginMethodVO();
		    loginMethodVO.setMethodId(rset.getInt(++index));
		    loginMethodVO.setName(rset.getString(++index));
		    loginMethodVO.setDescription(rset.getString(++index));
		    loginMethodVO.setType(LoginMethodType.parse(rset.getString(++index)));
		    loginMethodVO.setUserType(LoginMethodUserType.parse(rset
			    .getString(++index)));
		    loginMethodVO.setEditable(RDBMSUtilities
			    .getStringAsBoolean(rset.getString(++index)));
		    loginMethodVO.setCreatedBy(rset.getString(++index));
		    loginMethodVO
			    .setCreatedOn(rset.getTimestamp(++index));
		    loginMethodVO.setModifiedBy(rset.getString(++index));
		    loginMethodVO.setModifiedOn(rset
			    .getTimestamp(++index));
		    loginMethodVO.setVisible(RDBMSUtilities
			    .getStringAsBoolean(rset.getString(++index)));
		    loginMethodVO.setLastSyncOn(rset.getTimestamp(++index));
		    loginMethodVO.setNextSyncOn(rset.getTimestamp(++index));
		    groupList.add(loginMethodVO);
		} while (rset.next());
	    }
	    return groupList;
	} catch (SQLException ex) {
	    throw new DAOException(ex);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
    }
    
    /**
     * Returns the ids of rows whose method_type equals the given raw code string, or an empty list
     * when none match; every failure is wrapped in a DAOException.
     */
    protected static List<Integer> getLoginMethodIdsByType(Connection conn, String loginMethodType)
	    throws DAOException {

	PreparedStatement stmt = null;
	ResultSet rset = null;
	List<Integer> ids = new ArrayList<Integer>(10);

	try {
	    int i = 0;
	    stmt = conn.prepareStatement("select method_id from dpa_login_method "
		    + "where method_type = ?");
	    if (loginMethodType != null) {
		stmt.setString(++i, loginMethodType);
	    }

	    rset = stmt.executeQuery();
	    while (rset.next()) {
		ids.add(rset.getInt(1));
	    }
	} catch (Throwable t) {
	    throw new DAOException(t.getMessage(), t);
	} finally {
	    RDBMSDataSource.closeStatement(stmt);
	}
	return ids;
    }  
    
}

/*
 * Static JDBC helpers that read and write administration roles in dpa_role and their links to
 * users, groups and templates in dpa_user_role, dpa_group_role and dpa_template_role. Each method
 * runs one statement on the caller's Connection and maps result rows into new RoleVO, UserVO or
 * GroupVO objects. It hands the statement to RDBMSDataSource for cleanup in a finally block and
 * rethrows the failures it catches as DAOException. No method commits or closes the connection, so
 * transactions belong to the caller. Role types 0 and 1 are listed by getRoles, types above 1 by
 * the user and group object-role queries, and the object lookups filter on a type code plus
 * object_id.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.role.AdminRoleType;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RoleDAOImpl {

	/** Returns all administration roles. */
	protected static List<RoleVO> getAllRoles(Connection conn) throws DAOException {
		// Reads every role with no role_type filter, so both the types getRoles returns and the
		// object-bound ones come back, sorted by name.
		Statement stmt = null;
		ResultSet rset = null;

		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery("select role_id, role_name, role_desc, iam_policy, role_type from dpa_role order by role_name");
			List<RoleVO> roleVOList = new ArrayList<>(5);
			while (rset.next())
			{
				// ndx restarts at 0 for each row and is pre-incremented before every read, so the
				// getter order must follow the select list: id=1, name=2, description=3, policy=4,
				// type=5. Adding a column means changing both in step.
				int ndx = 0;
				RoleVO roleVO = new RoleVO();
				roleVO.setId(rset.getInt(++ndx));
				roleVO.setName(rset.getString(++ndx));
				roleVO.setDescription(rset.getString(++ndx));
				// iam_policy is read as raw bytes and decoded as UTF-8, the same encoding
				// updateRole and insertRole use when writing it.
				roleVO.setPolicy(new String(rset.getBytes(++ndx), StandardCharsets.UTF_8));
				// role_type holds a numeric code; AdminRoleType.parse turns it back into the enum
				// whose getCode value insertRole stored.
				roleVO.setRoleType(AdminRoleType.parse(rset.getInt(++ndx)));
				roleVOList.add(roleVO);
			}
			return roleVOList;
		}
		catch (Exception ex)
		{
			// Any exception while querying, decoding or parsing a row is rethrown as DAOException
			// with the original message and cause, and the partly built list is dropped.
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			// Only the statement is handed to cleanup; the result set is not closed separately
			// here.
			RDBMSDataSource.close(stmt);
		}
	}
	
	/**
	 * Returns the ids of object-bound roles (role_type above 1) linked directly to the user; only
	 * the id of each RoleVO is filled.
	 */
	protected static List<RoleVO> getUserObjectRoles(Connection conn, int userId) throws DAOException {
		PreparedStatement ps = null;
		ResultSet rs = null;

        try {
        	// Though written as a left join, the role_type filter drops any dpa_user_role row with
        	// no matching dpa_role, because its role_type would be null and null > 1 is not true.
        	// An unknown userId gives an empty list.
        	ps = conn.prepareStatement("select a.role_id from dpa_user_role a left join dpa_role b on a.role_id = b.role_id where role_type > 1 and user_id = ?");
	        ps.setInt(1, userId);
	        rs = ps.executeQuery();
	        List<RoleVO> roles = new ArrayList<>();
	        while (rs.next())
	        {
	        	RoleVO role = new RoleVO();
	        	role.setId(rs.getInt(1));
	        	roles.add(role);
	        }
	        return roles;
        }
        catch(Throwable t)
        {
        	throw new DAOException(t.getMessage(), t);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(ps);
        }
	}

	/**
	 * Group counterpart of getUserObjectRoles: ids of roles with type above 1 linked to the group,
	 * id only.
	 */
	protected static List<RoleVO> getGroupObjectRoles(Connection conn, int groupId) throws DAOException {
		PreparedStatement ps = null;
		ResultSet rs = null;

        try {
        	// As in the user query, the role_type condition also drops link rows whose role is
        	// missing from dpa_role.
        	ps = conn.prepareStatement("select a.role_id from dpa_group_role a left join dpa_role b on a.role_id = b.role_id where role_type > 1 and group_id = ?");
	        ps.setInt(1, groupId);
	        rs = ps.executeQuery();
	        List<RoleVO> roles = new ArrayList<>();
	        while (rs.next())
	        {
	        	RoleVO role = new RoleVO();
	        	role.setId(rs.getInt(1));
	        	roles.add(role);
	        }
	        return roles;
        }
        catch(Throwable t)
        {
        	throw new DAOException(t.getMessage(), t);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(ps);
        }
	}
	/**
	 * role_type in (0, 1) selects the types that the object-role queries exclude with role_type >
	 * 1; the row mapping below must stay in step with getAllRoles.
	 */
	protected static List<RoleVO> getRoles(Connection conn) throws DAOException {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select role_id, role_name, role_desc, iam_policy, role_type from dpa_role where role_type in (0, 1) order by role_name");
			List<RoleVO> roleVOList = new ArrayList<>(5);

			while (rs.next())
			{
				int ndx = 0;
				RoleVO roleVO = new RoleVO();
				roleVO.setId(rs.getInt(++ndx));
				roleVO.setName(rs.getString(++ndx));
				roleVO.setDescription(rs.getString(++ndx));
				roleVO.setPolicy(new String(rs.getBytes(++ndx), StandardCharsets.UTF_8));
				roleVO.setRoleType(AdminRoleType.parse(rs.getInt(++ndx)));
				roleVOList.add(roleVO);
			}
			return roleVOList;
		}
		catch (Exception ex)
		{
			throw new DAOException(ex.getMessage(), ex);
		}
		finally
		{
			RDBMSDataSource.close(stmt);
		}
	}

	/**
	 * Loads one role by id, including object_id, which the list queries do not read.
	 */
	protected static RoleVO getDetails(Connection conn, int roleId) throws DAOException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			ps = conn.prepareStatement("select role_id, role_name, role_desc, iam_policy, role_type, object_id from dpa_role where role_id=?");
			ps.setInt(1, roleId);
			rs = ps.executeQuery();

			// role_id is matched by equality and only the first row is read; no row means the role
			// does not exist.
			if (rs.next())
			{
				RoleVO roleVO = new RoleVO();
				int ndx = 0;
				roleVO.setId(rs.getInt(++ndx));
				roleVO.setName(rs.getString(++ndx));
				roleVO.setDescription(rs.getString(++ndx));
				// The charset is named by a string here, so this form can throw
				// UnsupportedEncodingException, which the Throwable catch below wraps.
				roleVO.setPolicy(new String(rs.getBytes(++ndx), "UTF-8"));
				roleVO.setRoleType(AdminRoleType.parse(rs.getInt(++ndx)));
				roleVO.setObjectId(rs.getInt(++ndx));
				return roleVO;
			}
			else
				throw new NoDataFoundException("No data found");
		}
		catch (Throwable t)
		{
			// Because this catch takes Throwable, the NoDataFoundException thrown above is wrapped
			// too, so callers see a DAOException whose cause is the not-found exception.
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Lists users linked to the role through dpa_user_role; only roleVO's id is read, so roleVO
	 * must be non-null with its id set.
	 */
	protected static List<UserVO> getUsers(Connection conn,RoleVO roleVO) throws DAOException {
		PreparedStatement ps = null;
		ResultSet rs = null;

        try{
        	// The inner join on user_id skips link rows whose user has no row in dpa_user.
        	ps = conn.prepareStatement("select a.user_id, b.user_name, b.user_desc from dpa_user_role a, dpa_user b where a.role_id=? and a.user_id=b.user_id");
	        ps.setInt(1,roleVO.getId());
	        rs = ps.executeQuery();
	        List<UserVO> users = new ArrayList<>(10);
	        while (rs.next())
	        {
	        	UserVO uvo = new UserVO();
	        	uvo.setId(rs.getInt(1));
	        	uvo.setName(rs.getString(2));
	        	uvo.setDescription(rs.getString(3));
	        	users.add(uvo);    	
	        }
	        return users;
        }
        catch(Throwable t)
        {
        	throw new DAOException(t.getMessage(),t);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(ps);
        }
	}
	
	/**
	 * Lists groups linked to the role through dpa_group_role, filling id, name and description;
	 * roleVO must be non-null.
	 */
	protected static List<GroupVO> getGroups(Connection conn,RoleVO roleVO) throws DAOException {
		PreparedStatement ps = null;
		ResultSet rs = null;

        try{
        	ps = conn.prepareStatement("select a.group_id, b.group_name, b.group_desc from dpa_group_role a, dpa_group b where a.role_id=? and a.group_id=b.group_id");
	        ps.setInt(1,roleVO.getId());
	        rs = ps.executeQuery();
	        List<GroupVO> groups = new ArrayList<>(10);
	        while (rs.next())
	        {
	        	GroupVO gvo = new GroupVO();
	        	gvo.setId(rs.getInt(1));
	        	gvo.setName(rs.getString(2));
	        	gvo.setDescription(rs.getString(3));
	        	groups.add(gvo);    	
	        }
	        return groups;
        }
        catch(Throwable t)
        {
        	throw new DAOException(t.getMessage(),t);
        }
        finally
        {
        	RDBMSDataSource.closeStatement(ps);
        }
	}

	/**
	 * Removes every dpa_template_role link of the role; the update count is ignored, so a role
	 * with no templates is not an error.
	 */
	protected static void deleteRoleTemplates(Connection conn, RoleVO roleVO) throws DAOException {
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement("delete from dpa_template_role where role_id=?");
			ps.setInt(1, roleVO.getId());
			ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Rewrites name, description, policy and modified_by and stamps modified_on with the database
	 * clock; role_type, object_id and the created columns keep their values. An id with no row
	 * updates nothing and raises no error.
	 */
	protected static void updateRole(Connection conn, RoleVO roleVO) throws DAOException {
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement("update dpa_role set role_name = ?, role_desc = ?, iam_policy = ?, modified_by = ?, modified_on = current_timestamp where role_id = ?");
			int ndx = 0;
			ps.setString(++ndx, roleVO.getName());
			ps.setString(++ndx, roleVO.getDescription());
			// getPolicy() must be non-null; it is stored as UTF-8 bytes, the encoding the readers
			// decode with.
			ps.setBytes(++ndx, roleVO.getPolicy().getBytes("UTF-8"));
			ps.setString(++ndx, roleVO.getModifiedBy());
			ps.setInt(++ndx, roleVO.getId());
			ps.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * The caller supplies role_id, since none is generated here; created_on and modified_on both
	 * get current_timestamp, so a new role starts with equal timestamps.
	 */
	protected static void insertRole(Connection conn, RoleVO roleVO) throws DAOException {
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement("insert into dpa_role (role_id, role_name, role_desc, created_by, created_on, modified_by, modified_on, iam_policy, role_type, object_id) values(?, ?, ?, ?, current_timestamp, ?, current_timestamp, ?, ?, ?)");
			int ndx = 0;
			ps.setInt(++ndx, roleVO.getId());
			ps.setString(++ndx, roleVO.getName());
			ps.setString(++ndx, roleVO.getDescription());
			ps.setString(++ndx, roleVO.getCreatedBy());
			ps.setString(++ndx, roleVO.getModifiedBy());
			ps.setBytes(++ndx, roleVO.getPolicy().getBytes("UTF-8"));
			// getRoleType() must be non-null; its numeric code is what getAllRoles and getDetails
			// later parse back.
			ps.setInt(++ndx, roleVO.getRoleType().getCode());
			ps.setInt(++ndx, roleVO.getObjectId());
			ps.executeUpdate();
		}
		catch (Throwable t)
		{
			throw new DAOException(t);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Case-insensitive lookup by name that fills only id, name and description; policy, type and
	 * object id stay unset.
	 */
	protected static RoleVO findRole(Connection conn, String roleName)
			throws DAOException {
		PreparedStatement ps = null;
		ResultSet rset = null;

		try {
			ps = conn.prepareStatement("select role_id, role_name, role_desc from dpa_role where lower(role_name)=lower(?)");
			// A null roleName throws NullPointerException here, before the query runs, and the
			// SQLException-only catch does not wrap it.
			ps.setString(1, roleName.toLowerCase());
			rset = ps.executeQuery();
			// If several names differ only in case, the row the database returns first is used,
			// since the query has no order by.
			if (rset.next())
			{
				RoleVO roleVO = new RoleVO();
				roleVO.setId(rset.getInt(1));
				roleVO.setName(rset.getString(2));
				roleVO.setDescription(rset.getString(3));
				return roleVO;
			}
			else
				throw new NoDataFoundException("Role " + roleName + " not found");
		}
		catch (SQLException ex)
		{
			// Only SQLException is caught here, whereas getDetails catches Throwable and so also
			// wraps its own not-found exception.
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}


	/**
	 * Deletes only the dpa_role row; template links are removed by deleteRoleTemplates, and rows
	 * in dpa_user_role and dpa_group_role are not touched here.
	 */
	protected static void deleteRole(Connection conn, RoleVO vo)
			throws DAOException {
		PreparedStatement ps = null;

		try {
			ps = conn.prepareStatement("delete from dpa_role where role_id = ?");
			ps.setInt(1, vo.getId());
			ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Finds the role of the given type bound to objectId that the user holds through
	 * dpa_user_role; links held through a group are covered by getObjectRoleIdForGroup.
	 */
	protected static int getObjectRoleIdForUser(Connection conn, AdminRoleType roleType, int objectId, int userId)
			throws DAOException {
		PreparedStatement ps = null;
		ResultSet rset = null;

		try {
			ps = conn.prepareStatement("select dpa_role.role_id from dpa_role dpa_role join dpa_user_role dpa_user_role on dpa_role.role_id = dpa_user_role.role_id where role_type = ? and object_id = ? and user_id = ?");
			ps.setInt(1, roleType.getCode());
			ps.setInt(2, objectId);
			ps.setInt(3, userId);
			rset = ps.executeQuery();
			// Returns the first matching role_id and throws NoDataFoundException when none match,
			// rather than returning a sentinel; roleType must be non-null.
			if (rset.next())
				return rset.getInt(1);
			else
				throw new NoDataFoundException();
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}

	/**
	 * Group counterpart of getObjectRoleIdForUser, with the same first-row and not-found
	 * behaviour.
	 */
	protected static int getObjectRoleIdForGroup(Connection conn, AdminRoleType roleType, int objectId, int groupId)
			throws DAOException {
		PreparedStatement ps = null;
		ResultSet rset = null;

		try {
			ps = conn.prepareStatement("select dpa_role.role_id from dpa_role dpa_role join dpa_group_role dpa_group_role on dpa_role.role_id = dpa_group_role.role_id where role_type = ? and object_id = ? and group_id = ?");
			ps.setInt(1, roleType.getCode());
			ps.setInt(2, objectId);
			ps.setInt(3, groupId);
			rset = ps.executeQuery();
			if (rset.next())
				return rset.getInt(1);
			else
				throw new NoDataFoundException();
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
	
	/**
	 * Unlike the two lookups above, this ignores who holds the role and returns an empty list
	 * rather than throwing when no role matches.
	 */
	protected static List<RoleVO> getAllRolesForObject(Connection conn, AdminRoleType roleType, int objectId)
			throws DAOException {
		PreparedStatement ps = null;
		ResultSet rset = null;

		try {
			ps = conn.prepareStatement("select role_id from dpa_role dpa_role where role_type = ? and object_id = ?");
			ps.setInt(1, roleType.getCode());
			ps.setInt(2, objectId);
			rset = ps.executeQuery();
			List<RoleVO> roles = new ArrayList<>();
			while (rset.next())
			{
				RoleVO role = new RoleVO();
	        	role.setId(rset.getInt(1));
	        	roles.add(role);
			}
			return roles;
		}
		catch (SQLException ex)
		{
			throw new DAOException(ex);
		}
		finally
		{
			RDBMSDataSource.closeStatement(ps);
		}
	}
}

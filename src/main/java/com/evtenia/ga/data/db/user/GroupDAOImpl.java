/*
 * Reads and writes group rows in dpa_group, along with each group's links to users, roles and
 * domains, using plain JDBC. Every method takes a Connection from the caller, closes only its own
 * statement, and never commits or closes the connection, so transaction scope belongs to the
 * caller. SQL failures are wrapped in DAOException. insert and update instead raise
 * DataIntegrityException when the data source classifies the error as an integrity violation.
 * Group rows are mapped by reading columns in select-list order. The link tables are maintained by
 * delete/insert pairs that take the group id from GroupVO, so the group must already have its id
 * when they run.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class GroupDAOImpl {
	public static final int ALL_ADMIN_USER_ID = 101;
	public static final String ALL_ADMIN_USER_NAME = "All Admin Users";

	/**
	 * The query is built from two flags. With objectGroups false, only rows with sys_group '0' are
	 * kept. With includeLoginMethods false, only rows with login_method_id -1 are kept, and that
	 * condition is joined with "where" or "and" depending on whether the first one was added. For
	 * example, false/false yields "where sys_group='0' and login_method_id = -1". The method never
	 * returns an empty list.
	 */
	protected static List<GroupVO> getGroups(Connection conn, boolean objectGroups, boolean includeLoginMethods) throws DAOException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			String sql = "select group_id, group_name, group_desc, sys_group, created_by, created_on, modified_by, modified_on, login_method_id, ldap_group_dn"
					+ " from dpa_group";
			boolean whereAdded = false;
			if (!objectGroups) {
				sql += " where ";
				whereAdded = true;
				sql += "sys_group='0'";
			}
			if(!includeLoginMethods) {
				if(!whereAdded) {
					sql=sql+ " where ";
					whereAdded = true;
				} else {
					sql = sql+" and ";
				}
				sql=sql + "login_method_id = -1";
			}
			sql += " order by sys_group desc, group_name_lc";
			ResultSet rs = stmt.executeQuery(sql);
			// Fetching the first row before the loop is what turns an empty result into
			// NoDataFoundException. The do-while then consumes that already-fetched row before
			// advancing.
			if (!rs.next())
				throw new NoDataFoundException("No Data found");
			List<GroupVO> groups = new ArrayList<>(10);
			do {
				// Columns are read by index through the pos counter, so the setter order must
				// match the select list exactly. A new column has to be added at the same place in
				// both.
				int pos = 0;
				GroupVO group = new GroupVO();
				group.setId(rs.getInt(++pos));
				group.setName(rs.getString(++pos));
				group.setDescription(rs.getString(++pos));
				group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
				group.setCreatedBy(rs.getString(++pos));
				group.setCreatedOn(rs.getTimestamp(++pos));
				group.setModifiedBy(rs.getString(++pos));
				group.setModifiedOn(rs.getTimestamp(++pos));
				group.setLoginMethodID(rs.getInt(++pos));
				group.setLdapGroupDN(rs.getString(++pos));
				groups.add(group);
			} while (rs.next());
			return groups;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns the total number of rows in dpa_group, or 0 if the result set yields no row.
	 */
	protected static int getGroupCount(Connection conn) throws DAOException {
		PreparedStatement stmt = null;
		int count = 0;
		try {
			stmt = conn.prepareStatement("select count(*) from dpa_group");
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				count = rs.getInt(1);
			return count;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Loads every column of one group by its id. An unknown id raises NoDataFoundException rather
	 * than returning null.
	 */
	protected static GroupVO getDetails(Connection conn, int groupId) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(
					"select group_id, group_name, group_desc, sys_group, created_by, created_on, modified_by, modified_on, login_method_id, ldap_group_dn from dpa_group where group_id=?");
			stmt.setInt(1, groupId);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("No record(s) found");
			int pos = 0;
			GroupVO group = new GroupVO();
			group.setId(rs.getInt(++pos));
			group.setName(rs.getString(++pos));
			group.setDescription(rs.getString(++pos));
			group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
			group.setCreatedBy(rs.getString(++pos));
			group.setCreatedOn(rs.getTimestamp(++pos));
			group.setModifiedBy(rs.getString(++pos));
			group.setModifiedOn(rs.getTimestamp(++pos));
			group.setLoginMethodID(rs.getInt(++pos));
			group.setLdapGroupDN(rs.getString(++pos));
			return group;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Matches without regard to case by comparing the stored group_name_lc with the lowercased
	 * argument. This relies on insert and update keeping group_name_lc equal to lower(group_name).
	 * If several rows matched, only the first is returned.
	 */
	protected static GroupVO findGroup(Connection conn, String groupName) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(
					"select group_id, group_name, group_desc, sys_group, created_by, created_on, modified_by, modified_on, login_method_id, ldap_group_dn from dpa_group where group_name_lc=lower(?)");
			stmt.setString(1, groupName);
			ResultSet rs = stmt.executeQuery();
			if (!rs.next())
				throw new NoDataFoundException("No record(s) found");
			int pos = 0;
			GroupVO group = new GroupVO();
			group.setId(rs.getInt(++pos));
			group.setName(rs.getString(++pos));
			group.setDescription(rs.getString(++pos));
			group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
			group.setCreatedBy(rs.getString(++pos));
			group.setCreatedOn(rs.getTimestamp(++pos));
			group.setModifiedBy(rs.getString(++pos));
			group.setModifiedOn(rs.getTimestamp(++pos));
			group.setLoginMethodID(rs.getInt(++pos));
			group.setLdapGroupDN(rs.getString(++pos));
			return group;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Prefix search: a filter of "Adm" becomes the pattern "adm%" against group_name_lc. Matching
	 * therefore ignores case, while the returned names keep their stored case. Any '%' or '_' in
	 * the filter acts as a LIKE wildcard. A null filter fails on toLowerCase, and no match gives
	 * an empty list.
	 */
	protected static List<String> searchGroupNames(Connection conn, String filter) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("select group_name from dpa_group where group_name_lc like ?");
			stmt.setString(1, filter.toLowerCase() + "%");
			ResultSet rs = stmt.executeQuery();
			List<String> names = new ArrayList<>();
			while (rs.next()) {
				int pos = 0;
				String name = "";
				name = rs.getString(++pos);
				names.add(name);
			}
			return names;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Draws the new id from the "dpa_group" sequence before executing. The name is bound twice:
	 * once as given, and once through lower(?) as group_name_lc. created_by and modified_by are
	 * lowercased, and the database supplies both timestamps.
	 */
	protected static int insert(Connection conn, GroupVO groupVO) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(
					"insert into dpa_group(group_id, group_name, group_name_lc, group_desc, sys_group, created_by, created_on, modified_by, modified_on, login_method_id, ldap_group_dn)"
							+ " values(?, ?, lower(?), ?, ?, lower(?), current_timestamp, lower(?), current_timestamp, ?, ?)");
			int pos = 0;
			int id = RDBMSDataSource.getNextIntForSequence("dpa_group");
			stmt.setInt(++pos, id);
			stmt.setString(++pos, groupVO.getName());
			stmt.setString(++pos, groupVO.getName());
			stmt.setString(++pos, groupVO.getDescription());
			stmt.setString(++pos, RDBMSUtilities.getBooleanAsString(groupVO.isSystemGroup()));
			stmt.setString(++pos, groupVO.getCreatedBy());
			stmt.setString(++pos, groupVO.getModifiedBy());
			stmt.setInt(++pos, groupVO.getLoginMethodID());
			stmt.setString(++pos, groupVO.getLdapGroupDN());
			stmt.executeUpdate();
			// The id is written back into groupVO only after the row is stored. The link-insert
			// methods read group.getId(), so they must run after this call.
			groupVO.setId(id);
			return id;
		} catch (SQLException e) {
			// Integrity violations are reported as DataIntegrityException so callers can tell them
			// apart from other SQL failures, which become DAOException.
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Rewrites name, lowercase name, description, modifier, login method and LDAP DN for
	 * group.getId(). sys_group and the created fields keep their stored values, and modified_on is
	 * taken from the database clock.
	 */
	protected static void update(Connection conn, GroupVO group) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(
					"update dpa_group set group_name=?, group_name_lc=lower(?), group_desc=?, modified_by=lower(?), modified_on=current_timestamp, login_method_id=?, ldap_group_dn=?  where group_id=?");
			int pos = 0;
			stmt.setString(++pos, group.getName());
			stmt.setString(++pos, group.getName());
			stmt.setString(++pos, group.getDescription());
			stmt.setString(++pos, group.getModifiedBy());
			stmt.setInt(++pos,group.getLoginMethodID());
			stmt.setString(++pos, group.getLdapGroupDN());
			stmt.setInt(++pos, group.getId());
			int result = stmt.executeUpdate();
			// Zero affected rows means no group has that id, and this is reported as
			// NoDataFoundException.
			if (result < 1)
				throw new NoDataFoundException("Specified row does not exist");
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Deletes each id with one reused statement and sums the affected rows. An empty array returns
	 * 0, and an id that is absent or repeated adds 0. Only dpa_group is touched here; the user,
	 * role and domain links have their own delete methods.
	 */
	protected static int delete(Connection conn, int items[]) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("delete from dpa_group where group_id=?");
			int count = 0;
			for (int item : items) {
				stmt.setInt(1, item);
				count += stmt.executeUpdate();
			}
			return count;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Joins membership rows to dpa_user to fill each member's id, name and description, sorted by
	 * lowercase user name. A group with no members, or an unknown id, yields an empty list rather
	 * than an exception.
	 */
	protected static List<UserVO> getUsers(Connection conn, int groupId) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(
					"select a.user_id, b.user_name, b.user_desc from dpa_user_group a, dpa_user b where a.group_id=? and a.user_id=b.user_id order by b.user_name_lc");
			stmt.setInt(1, groupId);
			ResultSet rs = stmt.executeQuery();
			List<UserVO> users = new ArrayList<>(10);
			while (rs.next()) {
				UserVO user = new UserVO();
				user.setId(rs.getInt(1));
				user.setName(rs.getString(2));
				user.setDescription(rs.getString(3));
				users.add(user);
			}
			return users;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * With allRoles false, only roles whose role_type is 0 or 1 are returned. The trailing space
	 * in each fragment keeps the appended "and" and "order by" clauses separated.
	 */
	protected static List<RoleVO> getRoles(Connection conn, int groupId, boolean allRoles) throws DAOException {
		PreparedStatement stmt = null;
		try {
			String sql = "select a.role_id, b.role_name, b.role_desc from dpa_group_role a, dpa_role b where a.group_id=? and a.role_id=b.role_id ";
			if (!allRoles) {
				sql += "and role_type in (0, 1) ";
			}
			sql += "order by b.role_name";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, groupId);
			ResultSet rs = stmt.executeQuery();
			List<RoleVO> roles = new ArrayList<>(10);
			while (rs.next()) {
				RoleVO role = new RoleVO();
				role.setId(rs.getInt(1));
				role.setName(rs.getString(2));
				role.setDescription(rs.getString(3));
				roles.add(role);
			}
			return roles;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	protected static void deleteGroupUsers(Connection conn, int groupId) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("delete from dpa_user_group where group_id=?");
			stmt.setInt(1, groupId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * The subquery lists roles whose type is outside (0, 1). This statement therefore removes the
	 * group's links to type 0 and 1 roles, and to role ids absent from dpa_role, while links to
	 * other role types survive. Paired with insertGroupRoles, it replaces the same subset that
	 * getRoles returns when allRoles is false.
	 */
	protected static void deleteGroupRoles(Connection conn, int groupId) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement(
					"delete from dpa_group_role where group_id=? and role_id not in (select role_id from dpa_role where role_type not in (0, 1))");
			stmt.setInt(1, groupId);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Adds one dpa_user_group row per user in group.getUsers(), keyed by group.getId(). An empty
	 * list inserts nothing. Calling deleteGroupUsers first replaces the membership; otherwise the
	 * new rows are added to the existing ones. If a row fails partway, the earlier rows stay
	 * unless the caller rolls back.
	 */
	protected static void insertGroupUsers(Connection conn, GroupVO group) throws DAOException {
		List<UserVO> users = group.getUsers();
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("insert into dpa_user_group(user_id, group_id) values(?, ?)");
			for (UserVO user : users) {
				stmt.setInt(1, user.getId());
				stmt.setInt(2, group.getId());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Works the same way for roles. Note that this table's column order is (group_id, role_id),
	 * the reverse of dpa_user_group, and the bind positions follow it.
	 */
	protected static void insertGroupRoles(Connection conn, GroupVO group) throws DAOException {
		List<RoleVO> roles = group.getRoles();
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("insert into dpa_group_role(group_id, role_id) values(?, ?)");
			for (RoleVO role : roles) {
				stmt.setInt(1, group.getId());
				stmt.setInt(2, role.getId());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Removes every domain link of the group, as the counterpart to insertGroupDomains.
	 */
	protected static void deleteGroupDomains(Connection conn, int group_id) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("delete from dpa_group_domain where group_id=?");
			int pos = 0;
			stmt.setInt(++pos, group_id);
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Inserts one dpa_group_domain row per domain of groupVO. pos is reset on each pass so both
	 * parameters are rebound for every row.
	 */
	protected static void insertGroupDomains(Connection conn, GroupVO groupVO) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("insert into dpa_group_domain(domain_id, group_id) values(?, ?)");
			int group_id = groupVO.getId();
			for (DomainVO domain : groupVO.getDomains()) {
				int pos = 0;
				stmt.setInt(++pos, domain.getId());
				stmt.setInt(++pos, group_id);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Returns groups linked to the domain with only id, name and description set; the other
	 * GroupVO fields keep their defaults. No links gives an empty list.
	 */
	protected static List<GroupVO> getGroupsByDomain(Connection conn, int domainId) throws DAOException {
		PreparedStatement stmt = null;
		String sql = null;
		try {
			sql = "select dpa_group.group_id, dpa_group.group_name, dpa_group.group_desc from dpa_group where dpa_group.group_id in(select domains.group_id from dpa_group_domain domains where domains.domain_id=?)";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, domainId);
			ResultSet rs = stmt.executeQuery();
			List<GroupVO> groups = new ArrayList<>();
			while (rs.next()) {
				int pos = 0;
				GroupVO group = new GroupVO();
				group.setId(rs.getInt(++pos));
				group.setName(rs.getString(++pos));
				group.setDescription(rs.getString(++pos));
				groups.add(group);
			}
			return groups;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * The where clause and its parameters both come from RDBMSUtilities, using the same domains
	 * list. The placeholders the clause contains must be exactly the ones addDomainParameters
	 * binds, starting after position count, which is 0. The alias given to the subquery table is
	 * passed in so the generated conditions can refer to it. Only id and name are set on each
	 * group.
	 */
	protected static List<GroupVO> getGroupsByDomains(Connection conn, List<DomainVO> domains) throws DAOException {
		PreparedStatement stmt = null;
		try {
			String sql = null;
			String alias = "domains";
			sql = "select dpa_group.group_id, dpa_group.group_name from dpa_group where dpa_group.group_id in(select "
					+ alias + ".group_id from dpa_group_domain " + alias + " ";
			boolean isNumeric = true;
			boolean isOR = false;
			sql += RDBMSUtilities.getDomainWhereClause(domains, isOR, isNumeric, alias);
			// Closes the "in(" subquery opened in the first fragment.
			sql += ")";
			stmt = conn.prepareStatement(sql);
			int count = 0;
			RDBMSUtilities.addDomainParameters(count, stmt, domains);
			ResultSet rs = stmt.executeQuery();
			List<GroupVO> groups = new ArrayList<>();
			GroupVO groupVO = null;
			while (rs.next()) {
				int pos = 0;
				groupVO = new GroupVO();
				groupVO.setId(rs.getInt(++pos));
				groupVO.setName(rs.getString(++pos));
				groups.add(groupVO);
			}
			return groups;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Unlike getGroupsByDomain, an empty result raises NoDataFoundException. Each group carries
	 * id, name, description, login method and LDAP DN, but not the system flag or the audit
	 * fields.
	 */
	protected static List<GroupVO> getGroupsByLoginMethod(Connection conn, int loginMethodId) throws DAOException {
		PreparedStatement stmt = null;
		String sql = null;
		try {
			sql = "select group_id, group_name, group_desc,login_method_id, ldap_group_dn from dpa_group where login_method_id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1,loginMethodId);
			ResultSet rs = stmt.executeQuery();
			List<GroupVO> groups = new ArrayList<>();
			if (!rs.next())
				throw new NoDataFoundException("No record(s) found");
			do {
				int pos = 0;
				GroupVO group = new GroupVO();
				group.setId(rs.getInt(++pos));
				group.setName(rs.getString(++pos));
				group.setDescription(rs.getString(++pos));
				group.setLoginMethodID(rs.getInt(++pos));
				group.setLdapGroupDN(rs.getString(++pos));
				groups.add(group);
			} while (rs.next());
			return groups;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Removes all group links of one domain, as the domain-side counterpart of deleteGroupDomains.
	 * The wrapped DAOException carries the SQL message.
	 */
	protected static void deleteDomainGroups(Connection conn, DomainVO domain) throws DAOException {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("delete from dpa_group_domain where domain_id=?");
			stmt.setInt(1, domain.getId());
			stmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		} finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Applies the same filter as getGroups(conn, false, false) but returns an empty list instead
	 * of throwing when nothing matches. Try-with-resources closes the statement. Because sys_group
	 * is fixed to '0', the ordering is in effect by lowercase name only.
	 */
	protected static List<GroupVO> getConfigurableGroups(Connection conn) throws DAOException {
		String sql = "select group_id, group_name, group_desc, sys_group, created_by, created_on, modified_by, modified_on, login_method_id, ldap_group_dn"
				+ " from dpa_group where sys_group='0' and login_method_id = -1 order by sys_group desc, group_name_lc";

		try (Statement stmt = conn.createStatement()) {
			ResultSet rs = stmt.executeQuery(sql);
			List<GroupVO> groups = new ArrayList<>();
			while (rs.next()) {
				int pos = 0;
				GroupVO group = new GroupVO();
				group.setId(rs.getInt(++pos));
				group.setName(rs.getString(++pos));
				group.setDescription(rs.getString(++pos));
				group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
				group.setCreatedBy(rs.getString(++pos));
				group.setCreatedOn(rs.getTimestamp(++pos));
				group.setModifiedBy(rs.getString(++pos));
				group.setModifiedOn(rs.getTimestamp(++pos));
				group.setLoginMethodID(rs.getInt(++pos));
				group.setLdapGroupDN(rs.getString(++pos));
				groups.add(group);
			}
			return groups;
		} catch (SQLException e) {
			throw new DAOException(e.getMessage(), e);
		}

	}

}

package com.evtenia.ga.data.db.role;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.iam.unmarshal.ArrayAdapterFactory;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adds and deletes admin roles with their user and group links, and builds the object roles that
 * give one user or group permissions on one object (a project folder, a resource, an agent or an
 * agent group). An object role holds one policy statement that allows the permission's actions on
 * the object's IAM object strings. Every method works on the caller's connection and never commits.
 */
public class RoleWorker {

	/**
	 * Gson instances are thread-safe, so one shared instance writes and reads every policy. Using
	 * it for both keeps the policy JSON in one form.
	 */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new ArrayAdapterFactory()).create();

	/**
	 * Inserts a new role with the next role id; its users and groups are linked by the caller.
	 */
	public static void addRole(Connection conn, UserSession session, RoleVO vo) throws DAOException {
		// The id is set on vo before the insert so callers can link users and groups through
		// vo.getId() afterwards.
		vo.setId(RDBMSDataSource.getNextIntForSequence("dpa_role"));
		// On insert the session user is both the creator and the last modifier.
		vo.setCreatedBy(session.getUserName());
		vo.setModifiedBy(session.getUserName());
		RoleDAO.insertRole(conn, vo);
	}

	/**
	 * Deletes the role with its user and group links; the template links of a role that is not
	 * an object role go too, since only those roles can be in templates.
	 */
	public static void deleteRole(Connection conn, RoleVO role, boolean objectRole) throws DAOException {
		// The user, group and template links go before the role row, so no link is left pointing
		// at a deleted role.
		UserRoleDAO.deleteRoleUsers(conn, role);
		GroupRoleDAO.deleteRoleGroups(conn, role);
		if (!objectRole) {
			RoleDAO.deleteRoleTemplates(conn, role);
		}
		RoleDAO.deleteRole(conn, role);
	}

	/**
	 * Gives the user the agent permission on an agent (agent true) or an agent group.
	 */
	public static void createAgentRoleForUser(Connection conn, AgentPermission permission, int id, boolean agent, UserSession session)
			throws DAOException {
		// The user's earlier role on the same object goes first, so granting again replaces that
		// role rather than adding a second one.
		deleteObjectRoleForUser(conn, agent ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP, id, permission.getId());
		RoleVO role = createAgentRole(conn, permission, id, agent, session, "user");
		linkUser(conn, role, permission.getId());
	}

	/**
	 * Gives the group the agent permission on an agent (agent true) or an agent group.
	 */
	public static void createAgentRoleForGroup(Connection conn, AgentPermission permission, int id, boolean agent, UserSession session)
			throws DAOException {
		deleteObjectRoleForGroup(conn, agent ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP, id, permission.getId());
		RoleVO role = createAgentRole(conn, permission, id, agent, session, "group");
		// Groups are linked by id directly; users go through linkUser, which needs a UserVO list
		// on the role.
		GroupRoleDAO.insertRoleGroup(conn, role.getId(), permission.getId());
	}

	/**
	 * Gives the user the permission on an object of the whole system, such as a resource, named by
	 * its object string.
	 */
	public static void createObjectRoleForUser(Connection conn, Permission permission, int objectId, AdminRoleType type,
			UserSession session, String objectString) throws DAOException {
		deleteObjectRoleForUser(conn, type, objectId, permission.getId());
		// Domains ["*"] make the statement apply in every domain. The role is named
		// objectString:user:id, so user 7 gets "<objectString>:user:7".
		RoleVO role = insertObjectRole(conn, permission.getActionList(), Collections.singletonList(objectString),
				Collections.singletonList("*"), objectId, type, session, objectString + ":user:" + permission.getId());
		linkUser(conn, role, permission.getId());
	}

	/**
	 * Gives the group the permission on an object of the whole system, such as a resource, named
	 * by its object string.
	 */
	public static void createObjectRoleForGroup(Connection conn, Permission permission, int objectId, AdminRoleType type,
			UserSession session, String objectString) throws DAOException {
		deleteObjectRoleForGroup(conn, type, objectId, permission.getId());
		RoleVO role = insertObjectRole(conn, permission.getActionList(), Collections.singletonList(objectString),
				Collections.singletonList("*"), objectId, type, session, objectString + ":group:" + permission.getId());
		GroupRoleDAO.insertRoleGroup(conn, role.getId(), permission.getId());
	}

	/**
	 * Gives the user the permission, within the domain, on an object and on what it holds: a
	 * project folder (roleName) and its projects (roleRef).
	 */
	public static void createDomainObjectRoleForUser(Connection conn, Permission permission, int objectId, AdminRoleType type,
			DomainVO domain, UserSession session, String roleName, String roleRef) throws DAOException {
		deleteObjectRoleForUser(conn, type, objectId, permission.getId());
		// The statement names the folder and its projects and is limited to the one domain: domain
		// 3 gives domains ["3"].
		RoleVO role = insertObjectRole(conn, permission.getActionList(), objectStrings(roleName, roleRef),
				Collections.singletonList(String.valueOf(domain.getId())), objectId, type, session, roleName + ":user:" + permission.getId());
		linkUser(conn, role, permission.getId());
	}

	/**
	 * Gives the group the permission, within the domain, on an object and on what it holds: a
	 * project folder (roleName) and its projects (roleRef).
	 */
	public static void createDomainObjectRoleForGroup(Connection conn, Permission permission, int objectId, AdminRoleType type,
			DomainVO domain, UserSession session, String roleName, String roleRef) throws DAOException {
		deleteObjectRoleForGroup(conn, type, objectId, permission.getId());
		RoleVO role = insertObjectRole(conn, permission.getActionList(), objectStrings(roleName, roleRef),
				Collections.singletonList(String.valueOf(domain.getId())), objectId, type, session, roleName + ":group:" + permission.getId());
		GroupRoleDAO.insertRoleGroup(conn, role.getId(), permission.getId());
	}

	/**
	 * Gives a new project folder the permissions its parent folder grants through object roles: the
	 * same users and groups get the same actions on the new folder and its projects. A domain's root
	 * folder (its own parent) inherits nothing.
	 */
	public static void inheritProjectPermissions(Connection conn, CategoryVO category, UserSession session) throws DAOException {
		// Nothing is inherited when the parent id is 0 or below, or when the folder is its own
		// parent, as a domain root is.
		if (category.getParent() <= 0 || category.getParent() == category.getId()) {
			return;
		}
		String roleName = AuthorizationWorker.buildProjectCategoryRoleString(category);
		String roleRef = AuthorizationWorker.buildProjectRoleString(category);
		// Call this only for a newly made folder: nothing is deleted first, so each call inserts
		// another role per user and group.
		for (RoleVO parentRole : RoleDAO.getAllRolesForObject(conn, AdminRoleType.PROJECT, category.getParent())) {
			RoleVO parent = RoleDAO.getDetails(conn, parentRole.getId(), true);
			List<String> actions = new ArrayList<>();
			// The actions of every statement in the parent's policy are merged into the one
			// statement of each new role. The parent's objects and domains are not copied; the new
			// folder's strings and domain are used instead.
			IAMPolicy policy = GSON.fromJson(new StringReader(parent.getPolicy()), IAMPolicy.class);
			for (IAMPolicy.Statement statement : policy.getStatements()) {
				actions.addAll(statement.getActions());
			}
			// A parent role with several users yields one role per user, each named
			// roleName:user:<user id>.
			for (UserVO user : parent.getUsers()) {
				RoleVO role = insertObjectRole(conn, actions, objectStrings(roleName, roleRef),
						Collections.singletonList(String.valueOf(category.getDomainId())), category.getId(),
						AdminRoleType.PROJECT, session, roleName + ":user:" + user.getId());
				linkUser(conn, role, user.getId());
			}
			for (GroupVO group : parent.getGroups()) {
				RoleVO role = insertObjectRole(conn, actions, objectStrings(roleName, roleRef),
						Collections.singletonList(String.valueOf(category.getDomainId())), category.getId(),
						AdminRoleType.PROJECT, session, roleName + ":group:" + group.getId());
				GroupRoleDAO.insertRoleGroup(conn, role.getId(), group.getId());
			}
		}
	}

	/**
	 * An agent role allows the permission's actions on the agent's (or agent group's) objects in
	 * every domain.
	 */
	private static RoleVO createAgentRole(Connection conn, AgentPermission permission, int id, boolean agent, UserSession session,
			String principal) throws DAOException {
		// The prefix names both the objects and the role. Prefix P, principal "user" and
		// permission id 5 give the role name "Puser:5".
		String prefix = AuthorizationWorker.getAgentPrefix(agent, id);
		return insertObjectRole(conn, permission.getActionList(), permission.getObjectList(prefix), Collections.singletonList("*"),
				id, agent ? AdminRoleType.AGENT : AdminRoleType.AGENT_GROUP, session, prefix + principal + ":" + permission.getId());
	}

	private static List<String> objectStrings(String roleName, String roleRef) {
		// The folder comes first, then its projects.
		List<String> objects = new ArrayList<>(2);
		objects.add(roleName);
		objects.add(roleRef);
		return objects;
	}

	private static RoleVO insertObjectRole(Connection conn, List<String> actions, List<String> objects, List<String> domains,
			int objectId, AdminRoleType type, UserSession session, String name) throws DAOException {
		IAMPolicy.Statement statement = new IAMPolicy.Statement();
		// The lists are copied, so the statement neither shares nor changes the lists passed in,
		// including the immutable singleton lists.
		statement.setActions(new ArrayList<>(actions));
		statement.setObjects(new ArrayList<>(objects));
		statement.setDomains(new ArrayList<>(domains));
		IAMPolicy policy = new IAMPolicy();
		policy.setStatements(Collections.singletonList(statement));
		RoleVO role = new RoleVO();
		role.setName(name);
		// The description is the same string as the name.
		role.setDescription(name);
		role.setRoleType(type);
		role.setObjectId(objectId);
		role.setPolicy(GSON.toJson(policy));
		// addRole sets the role's id, which callers then use to link users or groups.
		addRole(conn, session, role);
		return role;
	}

	private static void linkUser(Connection conn, RoleVO role, int userId) throws DAOException {
		UserVO user = new UserVO();
		user.setId(userId);
		// Sets the role's users to this one user, so insertRoleUsers adds exactly one link.
		role.setUsers(Collections.singletonList(user));
		UserRoleDAO.insertRoleUsers(conn, role);
	}

	/**
	 * Deletes the user's own role on the object, if it has one: the role made for it next replaces it.
	 */
	private static void deleteObjectRoleForUser(Connection conn, AdminRoleType type, int objectId, int userId) throws DAOException {
		try {
			// A NoDataFoundException from either lookup means there is nothing to replace; other
			// DAOExceptions reach the caller. Passing objectRole true leaves template links alone.
			deleteRole(conn, RoleDAO.getDetails(conn, RoleDAO.getObjectRoleIdForUser(conn, type, objectId, userId), false), true);
		} catch (NoDataFoundException e) {
			// no role of its own on the object yet
		}
	}

	/**
	 * Deletes the group's own role on the object, if it has one: the role made for it next replaces it.
	 */
	private static void deleteObjectRoleForGroup(Connection conn, AdminRoleType type, int objectId, int groupId) throws DAOException {
		try {
			deleteRole(conn, RoleDAO.getDetails(conn, RoleDAO.getObjectRoleIdForGroup(conn, type, objectId, groupId), false), true);
		} catch (NoDataFoundException e) {
			// no role of its own on the object yet
		}
	}
}

/*
 * Decides whether a user may perform an IAM action by scanning the policy statements of each role
 * the user holds, with roles read from RoleCache and policies from PolicyCache. Each check builds
 * a colon-separated object string whose prefix depends on the context (the MFT prefix, or a prefix
 * for one agent or agent group). It then tests that string against each statement's object
 * patterns through ObjectValidator, and the action against the statement's action list with its
 * wildcards. A matching deny overrides allows. When an agent in agent mode gets no grant, several
 * checks load the agent from the database and retry under each of its groups.
 */
package com.evtenia.dpa.iam.security;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.service.AuthorizationException;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

public class AuthorizationWorker {

	private static final String MFT_PREFIX = "gon:mft::";

	private static String getMFTPrefix() {
		return MFT_PREFIX;
	}

	/**
	 * In agent mode the prefix names the agent or group from the context id; otherwise every
	 * object string starts with the MFT prefix.
	 */
	protected static String getPrefix(AuthorizationContext context) {
		if (context.isAgentMode()) {
			return getAgentPrefix(context.isAgent(), context.getId());
		}
		return getMFTPrefix();
	}

	/**
	 * Example: agent 3 gives "gon:agent:3:", group 3 gives "gon:agentGroup:3:"; segment 1 is the
	 * kind and segment 2 the id, which the group fallbacks below overwrite.
	 */
	public static String getAgentPrefix(boolean isAgent, int id) {
		if (isAgent) {
			return "gon:agent:" + id + ":";
		} else {
			return "gon:agentGroup:" + id + ":";
		}
	}

	/**
	 * Throws the localized unauthorized error unless every agent passes; an empty agent list
	 * passes.
	 */
	public static void verifyAgentActionAllowed(UserSession session, IAMAction action, AuthorizationContext context,
	AgentVO... agents) throws AuthorizationException {
		if (!isAgentActionAllowed(action, context, agents)) {
			throwNotAuthorizedException(session.getLocale());
		}
	}

	private static void throwNotAuthorizedException(Locale locale) throws AuthorizationException {
		String msg = CommonAdminMessages.getUIString("error.unauthorized", locale);
		throw new AuthorizationException(msg);
	}

	/**
	 * Each agent is checked against its own domain, and the first failure ends the loop with
	 * false.
	 */
	public static boolean isAgentActionAllowed(IAMAction action, AuthorizationContext context, AgentVO... agents) {
		for (AgentVO vo : agents) {
			String objectString = buildObjectString(context, IAMObject.AGENTS, vo.getId());
			if (!domainObjectActionValidation(action, vo.getDomain(), context, objectString)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Leaves an empty segment between the object and the id, so MFT id 7 gives "gon:mft::" +
	 * object + "::7", split into gon, mft, empty, object, empty, 7.
	 */
	public static String buildObjectString(AuthorizationContext context, IAMObject object, int id) {
		return getPrefix(context) + object + ":" + ":" + id;
	}

	public static String buildKeyVaultString(AuthorizationContext context, IAMObject object, KeyVaultVO vo) {
		return getPrefix(context) + object + ":" + ":" + vo.getId();
	}

	/**
	 * Keeps only the text before the first colon of the action, so the string names the object as
	 * a whole rather than a single instance.
	 */
	public static String buildObjectStringForAction(AuthorizationContext context, IAMAction action) {
		String s = action.toString().split(":")[0];
		return getPrefix(context) + s;
	}

	/**
	 * Always uses the MFT prefix, whatever the context, unlike buildObjectString.
	 */
	public static String buildResourceRoleString(ResourceVO vo) {
		return MFT_PREFIX + IAMObject.RESOURCES.toString() + ":" + ":" + vo.getId();
	}

	protected static String buildProjectString(AuthorizationContext context, ProjectVO vo) {
		return getPrefix(context) + IAMObject.PROJECTS + ":" + vo.getCategoryId() + ":" + vo.getId();
	}

	public static String buildProjectCategoryRoleString(CategoryVO vo) {
		return MFT_PREFIX + IAMObject.PROJECTCATEGORIES.toString() + ":" + ":" + vo.getId();
	}

	/**
	 * The category id takes the middle segment and "*" the instance segment, so the pattern covers
	 * every project in that category.
	 */
	public static String buildProjectRoleString(CategoryVO vo) {
		return MFT_PREFIX + IAMObject.PROJECTS.toString() + ":" + vo.getId() + ":" + "*";
	}

	public static boolean isActionAllowed(IAMAction action, AuthorizationContext context) {
		return isActionAllowed(action, context, false, null);
	}

	public static void verifyActionAllowed(IAMAction action, AuthorizationContext context, boolean specificDomain,
	DomainVO vo, Locale locale) throws AuthorizationException {
		if (!isActionAllowed(action, context, specificDomain, vo)) {
			throwNotAuthorizedException(locale);
		}
	}

	/**
	 * Collects keys of the form action:domainId, or action:* for objects not tied to a domain,
	 * into allow and deny sets. It then removes denied keys from the allowed ones and returns true
	 * if any key remains. vo is only read when specificDomain is true. Example: an allow on
	 * domains 1 and 2 plus a deny on domain 2 leaves action:1, so the result is true.
	 */
	public static boolean isActionAllowed(IAMAction action, AuthorizationContext context, boolean specificDomain,
	DomainVO vo) {
		Set<String> effectiveAllowedActions = new HashSet<String>();
		Set<String> effectiveDeniedActions = new HashSet<String>();

		String objectString = buildObjectStringForAction(context, action);
		// wildcard over every action of the object, e.g. "resources:*"
		String allActionString = action.toString().split(":")[0] + ":" + "*";

		IAMObject object = IAMObject.parse(objectString);
		Iterator iter = getRolesForUser(context.getUserId()).iterator();
		while (iter.hasNext()) {
			int roleId = (Integer) iter.next();
			IAMPolicy policy = getRole(roleId);
			if (policy == null) {
				continue;
			}

			for (IAMPolicy.Statement statement : policy.getStatements()) {
				// A statement counts unless the object is domain-bound and a specific domain is
				// asked for, in which case its domain list must hold that domain's id or "*".
				if (!object.isDomainObject() || !specificDomain || (CollectionsUtilities.isNotEmpty(statement.getDomains()) && (statement.getDomains().contains(String.valueOf(vo.getId()))
				|| statement.getDomains().contains("*")))) {
					if (statement.getObjects().stream().anyMatch(new ObjectValidator(objectString)) && (statement
							.getActions().contains("*") || statement.getActions().contains(allActionString)
					|| statement.getActions().contains(action.toString()))) {
						if (statement.getEffect().equalsIgnoreCase("allow")) {
							if (object.isDomainObject()) {
								if (!specificDomain) {
									if (statement.getDomains().contains("*")) {
										// A "*" domain list is expanded to one key per domain
										// known to DomainWorker, so that it can cancel, or be
										// cancelled by, per-domain keys from other statements.
										effectiveAllowedActions.addAll(DomainWorker.getDomains().stream().map((domainVO) -> {
											return domainVO.getId();
										}).map((id) -> {
											return action.toString() + ":" + String.valueOf(id);
										}).collect(Collectors.toSet()));
									} else {
										Iterator iter2 = statement.getDomains().iterator();

										while (iter2.hasNext()) {
											String domainId = (String) iter2.next();
											effectiveAllowedActions.add(action.toString() + ":" + domainId);
										}
									}
								} else {
									effectiveAllowedActions.add(action.toString() + ":" + vo.getId());
								}
							} else {
								effectiveAllowedActions.add(action.toString() + ":" + "*");
							}
						} else if (statement.getEffect().equalsIgnoreCase("deny")) {
							if (object.isDomainObject()) {
								if (!specificDomain) {
									if (statement.getDomains().contains("*")) {
										effectiveDeniedActions.addAll(DomainWorker.getDomains().stream().map((domainVO) -> {
											return domainVO.getId();
										}).map((id) -> {
											return action.toString() + ":" + String.valueOf(id);
										}).collect(Collectors.toSet()));
									} else {
										Iterator iter2 = statement.getDomains().iterator();

										while (iter2.hasNext()) {
											String domainId = (String) iter2.next();
											effectiveDeniedActions.add(action.toString() + ":" + domainId);
										}
									}
								} else {
									effectiveDeniedActions.add(action.toString() + ":" + vo.getId());
								}
							} else {
								effectiveDeniedActions.add(action.toString() + ":" + "*");
							}
						}
					}
				}
			}
		}

		// Deny wins per key: with a domain-free object, both effects produce action:*, so any
		// matching deny empties the allowed set.
		if (CollectionsUtilities.isNotEmpty(effectiveDeniedActions)) {
			effectiveAllowedActions.removeIf((allowedString) -> {
				return effectiveDeniedActions.contains(allowedString);
			});
		}

		// A group result is consulted only when the agent's own grants leave nothing allowed, so a
		// group cannot override a deny that emptied the set.
		boolean flag = effectiveAllowedActions.size() > 0;
		if (!flag && context.isAgentMode() && context.isAgent()) {
			// an agent inherits the permissions granted to its groups
			return isActionAllowedOnAgentGroup(action, context, specificDomain, vo);
		} else {
			return flag;
		}
	}

	/**
	 * Loads the agent with its groups on a short-lived connection that is always closed. A DAO
	 * failure returns false. The loop returns true for the first group that passes the same check
	 * and false when the groups run out.
	 */
	protected static boolean isActionAllowedOnAgentGroup(IAMAction action, AuthorizationContext context,
	boolean specificDomain, DomainVO vo) {
		Connection conn = null;
		Object agent = null;

		AgentVO agentVO;
		try {
			conn = RDBMSDataSource.getConnection();
			agentVO = AgentDAO.getAgent(conn, context.getId(), true);
		} catch (DAOException e) {
			return false;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		Iterator iter = agentVO.getGroups().iterator();

		AgentGroupVO vo2;
		do {
			if (!iter.hasNext()) {
				return false;
			}

			vo2 = (AgentGroupVO) iter.next();
		} while (!isActionAllowed(action, new AuthorizationContext(context.getUserId(), false, vo2.getId()),
		specificDomain, vo));

		return true;
	}

	/**
	 * Unlike the other checks, this has no agent-group fallback. A statement counts only if it
	 * covers the resource's domain, matches the object, and lists a resource action that is an
	 * object action or the manage-permissions action. Any counting deny returns false at once,
	 * even after an earlier allow.
	 */
	public static boolean isResourceAccessAllowed(ResourceVO vo, AuthorizationContext context) throws DAOException {
		String objectString = buildObjectString(context, IAMObject.RESOURCES, vo.getId());
		boolean flag = false;

		Iterator iter = getRolesForUser(context.getUserId()).iterator();

		while (iter.hasNext()) {
			int roleId = (Integer) iter.next();
			IAMPolicy policy = getRole(roleId);
			if (policy == null) {
				continue;
			}

			for (IAMPolicy.Statement statement : policy.getStatements()) {
				if (CollectionsUtilities.isNotEmpty(statement.getDomains())
						&& (statement.getDomains().contains(String.valueOf(vo.getDomain().getId()))
						|| statement.getDomains().contains("*"))
						&& statement.getObjects().stream().anyMatch(new ObjectValidator(objectString))
						&& statement.getActions().stream().filter((a) -> {
							return a.contains(IAMObject.RESOURCES.toString());
						}).map(IAMAction::parse).anyMatch((ia) -> {
							return ia.isObjectAction() || ia.equals(IAMAction.RESOURCES_MANAGE_PERMISSIONS);
						})) {
					if (statement.getEffect().equalsIgnoreCase("allow")) {
						flag = true;
						continue;
					}

					if (statement.getEffect().equalsIgnoreCase("deny")) {
						return false;
					}
				}
			}
		}

		return flag;
	}

	/**
	 * Statements are skipped unless their actions contain "*", the action's wildcard or the action
	 * itself. Among those whose objects match, a deny returns false immediately and an allow only
	 * sets the flag. Effects other than allow and deny are ignored. The labelled loop moves to the
	 * next role when a policy's statements run out.
	 */
	public static boolean objectActionValidation(IAMAction action, AuthorizationContext context, String objectString) {
		boolean allowed = false;
		Iterator iter = getRolesForUser(context.getUserId()).iterator();

		roles: while (true) {
			IAMPolicy policy;
			do {
				if (!iter.hasNext()) {
					// Reached only after all roles are scanned with no deny, so the group fallback
					// runs only when nothing allowed the action.
					if (!allowed && context.isAgentMode() && context.isAgent()) {
						return isObjectActionAllowedOnAgentGroup(action, context, objectString);
					}

					return allowed;
				}

				int id = (Integer) iter.next();
				policy = getRole(id);
			} while (policy == null);

			Iterator iterator = policy.getStatements().iterator();

			while (true) {
				IAMPolicy.Statement statement;
				do {
					if (!iterator.hasNext()) {
						continue roles;
					}

					statement = (IAMPolicy.Statement) iterator.next();
				} while (!statement.getActions().contains("*") && !statement.getActions()
						.contains(getAllActionString(action)) && !statement.getActions().contains(action.toString()));

				if (statement.getObjects().stream().anyMatch(new ObjectValidator(objectString))) {
					if (statement.getEffect().equalsIgnoreCase("deny")) {
						return false;
					}

					if (statement.getEffect().equalsIgnoreCase("allow")) {
						allowed = true;
					}
				}
			}
		}
	}

	/**
	 * Rewrites the agent prefix of the object string into a group prefix: segment 1 becomes
	 * agentGroup and segment 2 each group's id. For example "gon:agent:3:..." is retried as
	 * "gon:agentGroup:8:..." for group 8.
	 */
	protected static boolean isObjectActionAllowedOnAgentGroup(IAMAction action, AuthorizationContext context,
	String objectString) {
		Connection conn = null;
		String[] objectSegments = objectString.split(":");
		objectSegments[1] = "agentGroup";
		Object agent = null;

		AgentVO agentVO;
		try {
			conn = RDBMSDataSource.getConnection();
			agentVO = AgentDAO.getAgent(conn, context.getId(), true);
		} catch (DAOException e) {
			return false;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		Iterator iter = agentVO.getGroups().iterator();

		AgentGroupVO vo;
		do {
			if (!iter.hasNext()) {
				return false;
			}

			vo = (AgentGroupVO) iter.next();
			objectSegments[2] = String.valueOf(vo.getId());
		} while (!objectActionValidation(action,
				new AuthorizationContext(context.getUserId(), false, vo.getId()), String.join(":", objectSegments)));

		return true;
	}

	/**
	 * Every key vault must pass; an empty array returns true.
	 */
	public static boolean isKeyVaultsActionAllowed(IAMAction action, AuthorizationContext context, KeyVaultVO... vos) {
		int count = vos.length;

		for (int i = 0; i < count; ++i) {
			KeyVaultVO vo = vos[i];
			if (!objectActionValidation(action, context, buildKeyVaultString(context, IAMObject.KEYVAULTS, vo))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * A statement counts if it covers the category's domain, matches the category object, and has
	 * an object action on project categories or projects. A deny returns false at once; an allow
	 * falls through to the agent-group fallback only if no allow was found.
	 */
	public static boolean isCategoryAccessAllowed(CategoryVO vo, AuthorizationContext context) {
		boolean flag = false;
		String objectString = buildObjectString(context, IAMObject.PROJECTCATEGORIES, vo.getId());
		Iterator iter = getRolesForUser(context.getUserId()).iterator();

		while (iter.hasNext()) {
			int roleId = (Integer) iter.next();
			IAMPolicy policy = getRole(roleId);
			if (policy == null) {
				continue;
			}

			for (IAMPolicy.Statement statement : policy.getStatements()) {
				if (CollectionsUtilities.isNotEmpty(statement.getDomains())
						&& (statement.getDomains().contains(String.valueOf(vo.getDomainId()))
						|| statement.getDomains().contains("*"))
						&& statement.getObjects().stream().anyMatch(new ObjectValidator(objectString))
						&& statement.getActions().stream().filter((a) -> {
							return a.startsWith(IAMObject.PROJECTCATEGORIES.toString()) || a
									.startsWith(IAMObject.PROJECTS.toString());
						}).map(IAMAction::parse).anyMatch((ia) -> {
							return ia.isObjectAction();
						})) {
					if (statement.getEffect().equalsIgnoreCase("allow")) {
						flag = true;
						continue;
					}

					if (statement.getEffect().equalsIgnoreCase("deny")) {
						return false;
					}
				}
			}
		}

		if (!flag && context.isAgentMode() && context.isAgent()) {
			return isCategoryAccessAllowedOnAgentGroup(vo, context);
		}

		return flag;
	}

	protected static boolean isCategoryAccessAllowedOnAgentGroup(CategoryVO vo, AuthorizationContext context) {
		Connection conn = null;
		Object agent = null;

		AgentVO agentVO;
		try {
			conn = RDBMSDataSource.getConnection();
			agentVO = AgentDAO.getAgent(conn, context.getId(), true);
		} catch (DAOException e) {
			return false;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		Iterator iter = agentVO.getGroups().iterator();

		AgentGroupVO vo2;
		do {
			if (!iter.hasNext()) {
				return false;
			}

			vo2 = (AgentGroupVO) iter.next();
		} while (!isCategoryAccessAllowed(vo, new AuthorizationContext(context.getUserId(), false, vo2.getId())));

		return true;
	}

	/**
	 * Works like objectActionValidation, but first drops statements whose domain list is empty or
	 * names neither this domain's id nor "*".
	 */
	public static boolean domainObjectActionValidation(IAMAction action, DomainVO vo, AuthorizationContext context,
	String objectString) {
		boolean allowed = false;
		Iterator iter = getRolesForUser(context.getUserId()).iterator();

		roles: while (true) {
			IAMPolicy policy;
			do {
				if (!iter.hasNext()) {
					if (!allowed && context.isAgentMode() && context.isAgent()) {
						return isDomainObjectActionAllowedOnAgentGroup(context, action, objectString);
					}

					return allowed;
				}

				int id = (Integer) iter.next();
				policy = getRole(id);
			} while (policy == null);

			Iterator iterator = policy.getStatements().iterator();

			while (true) {
				IAMPolicy.Statement statement;
				do {
					do {
						do {
							if (!iterator.hasNext()) {
								continue roles;
							}

							statement = (IAMPolicy.Statement) iterator.next();
						} while (!CollectionsUtilities.isNotEmpty(statement.getDomains()));
					} while (!statement.getDomains().contains(String.valueOf(vo.getId())) && !statement.getDomains()
							.contains("*"));
				} while (!statement.getActions().contains("*") && !statement.getActions()
						.contains(getAllActionString(action)) && !statement.getActions().contains(action.toString()));

				if (statement.getObjects().stream().anyMatch(new ObjectValidator(objectString))) {
					if (statement.getEffect().equalsIgnoreCase("deny")) {
						return false;
					}

					if (statement.getEffect().equalsIgnoreCase("allow")) {
						allowed = true;
					}
				}
			}
		}
	}

	/**
	 * Each group is checked against the group's own domain rather than the domain of the original
	 * object, with the object string rewritten to that group's prefix.
	 */
	protected static boolean isDomainObjectActionAllowedOnAgentGroup(AuthorizationContext context, IAMAction action,
	String objectString) {
		Connection conn = null;
		String[] objectSegments = objectString.split(":");
		objectSegments[1] = "agentGroup";
		Object agent = null;

		AgentVO agentVO;
		try {
			conn = RDBMSDataSource.getConnection();
			agentVO = AgentDAO.getAgent(conn, context.getId(), true);
		} catch (DAOException e) {
			return false;
		} finally {
			RDBMSDataSource.closeConnection(conn);
		}

		Iterator iter = agentVO.getGroups().iterator();

		AgentGroupVO vo;
		AuthorizationContext tempContext;
		do {
			if (!iter.hasNext()) {
				return false;
			}

			vo = (AgentGroupVO) iter.next();
			objectSegments[2] = String.valueOf(vo.getId());
			tempContext = new AuthorizationContext(context.getUserId(), false, vo.getId());
		} while (!domainObjectActionValidation(action, vo.getDomain(), tempContext,
		String.join(":", objectSegments)));

		return true;
	}

	public static IAMPolicy getRole(int roleId) {
		return PolicyCache.getInstance().getPolicy(roleId);
	}

	protected static Set<Integer> getRolesForUser(int userId) {
		return RoleCache.getInstance().getRoles(userId);
	}

	/**
	 * Replaces the part after the last colon with "*", so an action text a:b:c gives a:b:*.
	 */
	protected static String getAllActionString(IAMAction action) {
		return action.toString().substring(0, action.toString().lastIndexOf(":") + 1) + "*";
	}
}

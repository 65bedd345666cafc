/*
 * Manages project categories: creating them one at a time or along a slash-separated path,
 * updating and deleting them with their variables, and saving or clearing the user and group
 * project permissions on them, optionally down the whole subtree. Each public-facing static method
 * opens its own connection from RDBMSDataSource, and write methods run their steps on one
 * connection that is committed on success and rolled back on DAOException. Each change is written
 * to the admin log on that same connection, so log entries commit or roll back with the data.
 * After the connection closes, SystemWorkerDispatcher is asked to refresh the category-variable
 * and policy caches and to update the project cache for the affected categories.
 */
package com.evtenia.ga.core.category;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.system.messages.UpdateProjectCacheMessage;
import com.evtenia.ga.core.adminlog.AdminLogCategoryPermissionsWorker;
import com.evtenia.ga.core.adminlog.AdminLogCategoryWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.category.CategoryDAO;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.category.CategoryVariableVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.role.GroupRoleDAO;
import com.evtenia.ga.data.db.role.ProjectPermission;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.role.UserRoleDAO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.agent.AgentConsoleSession;
import com.evtenia.ga.ui.core.comparator.StringValueComparator;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless holder of static operations; every method takes what it needs as arguments and shares
 * no fields, so calls can be made in any order.
 */
public class CategoryController {
    /**
     * Opens a short-lived connection for a single read of the direct children of the given
     * category and always closes it, even when the DAO throws.
     */
    protected static List<CategoryVO> getChildren(CategoryVO vCategory) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return getChildren(cn, vCategory);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Connection-sharing variant, used inside delete and the permission code so the child lookup
     * runs in the caller's transaction.
     */
    private static List<CategoryVO> getChildren(Connection cn, CategoryVO vCategory) throws DAOException {
        return CategoryDAO.getChildren(cn, vCategory);
    }

    /**
     * Resolves a category by its path text within the given domain; the lookup itself is done by
     * CategoryWorker.getCategoryFromPath.
     */
    protected static CategoryVO getDetails(String tPath, int nDomainId) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryWorker.getCategoryFromPath(cn, tPath, nDomainId);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * The session argument is not consulted; the path is built by CategoryWorker from the category
     * passed in.
     */
    protected static String getAbsolutePath(UserSession session, CategoryVO vCategory) throws DAOException {
        Connection cn = null;
        CategoryVO vC = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryWorker.getAbsolutePath(cn, vCategory);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Loads the category by id first and then builds its path, both on the same connection.
     */
    protected static String getAbsolutePath(UserSession session, int nCategoryId) throws DAOException {
        Connection cn = null;
        CategoryVO vC = null;
        try {
            cn = RDBMSDataSource.getConnection();
            vC = CategoryWorker.getCategory(cn, nCategoryId);
            return CategoryWorker.getAbsolutePath(cn, vC);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    protected static CategoryVO getDetails(int nCategoryId) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryWorker.getCategory(cn, nCategoryId);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Inserts one category, its inherited project permissions and its variables, and writes an ADD
     * admin log entry, all in one transaction. Returns the new id from the DAO, which is also set
     * on vCategory.
     */
    protected static int insert(UserSession session, CategoryVO vCategory) throws DAOException {
        Connection cn = null;
        int nRt = 0;
        UpdateProjectCacheMessage msg = null;
        try {
            // The connection is opened with false here and then committed or rolled back
            // explicitly, so the insert, the inherited roles, the variables and the log entry
            // succeed or fail together.
            cn = RDBMSDataSource.getConnection(false);
            nRt = insert(cn, vCategory, session);
            insertAdminLogCategoryEntry(cn, AdminActionType.ADD, vCategory, null, session);
            RDBMSDataSource.commit(cn);
            // The cache message is built only after commit, so the project cache is told about the
            // new category only when the insert actually succeeded.
            msg = new UpdateProjectCacheMessage(vCategory, true, false);
        } catch (DAOException ex) {
            RDBMSDataSource.rollback(cn);
            throw ex;
        } finally {
            RDBMSDataSource.closeConnection(cn);
            // The category-variable cache is refreshed from finally, so this also runs after a
            // rollback; the project-cache update is guarded by msg and so only follows a commit.
            SystemWorkerDispatcher.refreshCache(CacheType.CATEGORY_VARIABLES);
            if (msg != null)
                SystemWorkerDispatcher.updateProjectCache(msg);
        }
        // Reached only when no exception escaped, so the policy cache is refreshed only for
        // successful inserts.
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        return nRt;
    }

    /**
     * Writes one category admin log entry on the caller's connection. session must not be null
     * because its locale is read here.
     */
    private static void insertAdminLogCategoryEntry(Connection cn, AdminActionType type, CategoryVO cat, CategoryVO oldCategory, UserSession session) throws DAOException {
        List<DifferenceResult> changes = null;
        // A field-by-field diff is computed only for UPDATE with a previous category; ADD and
        // DELETE log with a null change list.
        if (oldCategory != null && type == AdminActionType.UPDATE)
            changes = Comparator.compareCategories(cat, oldCategory);
        new AdminLogCategoryWorker(type, cat, session).logEvent(cn, changes, session.getLocale());
    }

    /**
     * Order matters: the id returned by the DAO must be set on the VO before permissions are
     * inherited and variables inserted, because insertVariables writes rows keyed by
     * vCategory.getId().
     */
    private static int insert(Connection cn, CategoryVO vCategory, UserSession session) throws DAOException {
        int nRt = CategoryDAO.insert(cn, vCategory);
        vCategory.setId(nRt);
        RoleWorker.inheritProjectPermissions(cn, vCategory, session);
        insertVariables(cn, vCategory);
        return nRt;
    }

    /**
     * Walks a slash-separated path from the root, reusing each existing segment and creating the
     * missing ones as children of the previous segment. Returns the id of the deepest category, or
     * 0 when creation is not authorized. Example: for "/a/b" where "a" exists with id 7 under the
     * root and "b" does not, nId becomes 7, "b" is created under 7, and its new id is returned.
     */
    protected static int insert(UserSession session, String tPath, UserVO vUser, DomainVO vDomain, AuthorizationContext ctx, AgentConsoleSession agentSession) throws DAOException {
        boolean bLog = false;
        Connection cn = null;
        List<CategoryVO> lNew = null;
        boolean bException = false;
        boolean bAgentSession = agentSession != null;
        // split drops trailing empty strings and the loop below starts at index 1, so the first
        // element is never looked up; for "/a/b" that element is the empty string before the
        // leading slash.
        String[] aPath = tPath.split("/");
        lNew = new ArrayList<CategoryVO>(aPath.length);
        int nId = 0;
        try {
            cn = RDBMSDataSource.getConnection(false);
            String tUser = vUser.getName();
            // An agent console session starts the walk at the agent's own root category; otherwise
            // the domain's root is used.
            if (bAgentSession)
                nId = agentSession.getRootCategory().getId();
            else
                nId = vDomain.getRootCategory();
            boolean bOk = false;
            if (aPath.length > 1) {
                // Each pass narrows nId to the current segment's id, so the next lookup or insert
                // happens beneath it.
                for (int n = 1; n < aPath.length; n++) {
                    CategoryVO vC = CategoryWorker.getCategory(cn, aPath[n], nId);
                    if (vC != null) {
                        nId = vC.getId();
                    } else {
                        // Authorization is checked only at the first missing segment, against the
                        // parent id at that point, and once it passes it is not repeated for
                        // deeper new segments. The caller needs both the create right on that
                        // parent object and the manage right in the domain.
                        if (!bOk) {
                            bOk = AuthorizationWorker.domainObjectActionValidation(IAMAction.PROJECTCATEGORIES_CREATE,
                                    vDomain, ctx, AuthorizationWorker.buildObjectString(ctx, IAMObject.PROJECTCATEGORIES, nId))
                                    && AuthorizationWorker.isActionAllowed(IAMAction.PROJECTCATEGORIES_MANAGE, ctx, true, vDomain);
                        }
                        // bOk stays true after the first success, so this return can only happen
                        // before any insert in this call. Because it returns from inside try, the
                        // code after the finally block, including the policy refresh, does not
                        // run.
                        if (!bOk) {
                            return 0;
                        }
                        vC = new CategoryVO();
                        vC.setName(aPath[n]);
                        vC.setParent(nId);
                        vC.setCreatedBy(tUser);
                        vC.setModifiedBy(tUser);
                        vC.setDomain(vDomain);
                        if (agentSession != null) {
                            vC.setAgentId(agentSession.getAgentId());
                            vC.setAgentGroupId(agentSession.getAgentGroupId());
                        }
                        // Uses the transactional insert, so each new segment gets inherited
                        // permissions and variables; its id becomes the parent for the next
                        // segment.
                        nId = insert(cn, vC, session);
                        lNew.add(vC);
                        bLog = true;
                    }
                }
            }
            RDBMSDataSource.commit(cn);
        } catch (DAOException ex) {
            RDBMSDataSource.rollback(cn);
            bException = true;
            throw ex;
        } finally {
            RDBMSDataSource.closeConnection(cn);
            // Cache messages are sent only when at least one category was created and nothing
            // failed; when every segment already existed, only the policy refresh below runs.
            if (!bException && bLog) {
                SystemWorkerDispatcher.refreshCache(CacheType.CATEGORY_VARIABLES);
                for (CategoryVO v : lNew)
                    SystemWorkerDispatcher.updateProjectCache(new UpdateProjectCacheMessage(v, true, false));
            }
        }
        // Runs for both the created and the all-existing case; it is skipped only by an exception
        // or by the unauthorized return.
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        return nId;
    }
    
    /**
     * Standalone transaction that adds the variables carried by vCategory to the category with its
     * current id; nothing is deleted first.
     */
    protected static void insertVariables(UserSession session, CategoryVO vCategory) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection(false);
            insertVariables(cn, vCategory);
            RDBMSDataSource.commit(cn);
        } catch (DAOException ex) {
            RDBMSDataSource.rollback(cn);
            throw ex;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * Does nothing when the variable list is null or empty; otherwise inserts one row per
     * variable, in list order, for vCategory.getId().
     */
    private static void insertVariables(Connection cn, CategoryVO vCategory) throws DAOException {
        if (vCategory.getVariables() == null || vCategory.getVariables().size() == 0)
            return;
        for (CategoryVariableVO vCategoryVar : vCategory.getVariables()) {
            CategoryDAO.insertVariable(cn, vCategory.getId(), vCategoryVar);
        }
    }

    /**
     * Deletes a leaf category and every project role attached to it, logs a DELETE entry, and
     * returns the DAO's result. A category with children is refused.
     */
    protected static int delete(UserSession session, CategoryVO vCategory) throws DAOException {
        int nRt = 0;
        Connection cn = null;
        UpdateProjectCacheMessage msg = null;
        try {
            cn = RDBMSDataSource.getConnection(false);
            List<CategoryVO> children = getChildren(cn, vCategory);
            // Thrown before any row is touched, so a category with children is left unchanged.
            if (children.size() > 0)
                throw new DataIntegrityException();
            nRt = CategoryDAO.delete(cn, vCategory);
            // Roles are collected and removed after the category row is deleted, all on the same
            // connection, so the whole delete commits or rolls back as one.
            List<RoleVO> list = RoleDAO.getAllRolesForObject(cn, AdminRoleType.PROJECT, vCategory.getId());
            for (RoleVO r : list)
                RoleWorker.deleteRole(cn, r, true);
            insertAdminLogCategoryEntry(cn, AdminActionType.DELETE, vCategory, null, session);
            RDBMSDataSource.commit(cn);
            // The flags are the reverse of insert's (false, true), which is how the project cache
            // is told this category went away.
            msg = new UpdateProjectCacheMessage(vCategory, false, true);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
            SystemWorkerDispatcher.refreshCache(CacheType.CATEGORY_VARIABLES);
            if (msg != null)
                SystemWorkerDispatcher.updateProjectCache(msg);
        }
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        return nRt;
    }

    /**
     * Saves a category and replaces its variables, logging an UPDATE diff against the stored
     * state. The stored category and its variables are read first so the log can compare old with
     * new.
     */
    protected static void update(UserSession session, CategoryVO vCategory) throws DAOException {
        Connection cn = null;
        CategoryVO vCurrent = new CategoryVO();
        UpdateProjectCacheMessage msg = null;
        try {
            cn = RDBMSDataSource.getConnection(false);
            vCurrent.setId(vCategory.getId());
            CategoryVO oldCategory = CategoryDAO.getDetails(cn, vCurrent.getId());
            // getVariables opens its own connection, so the old variables come from committed data
            // outside this transaction.
            oldCategory.setVariables(getVariables(session, oldCategory.getId()));
            // A root category keeps its stored row unchanged; only its variables are replaced.
            // Other categories get both the row update and the variable replacement.
            if (!vCategory.isRootCategory()) {
                CategoryDAO.update(cn, vCategory);
                updateVariables(cn, vCategory);
            } else {
                updateVariables(cn, vCategory);
            }
            // Logging is skipped for a null session, since the log entry needs the session's
            // locale and user.
            if (session != null) {
                insertAdminLogCategoryEntry(cn, AdminActionType.UPDATE, vCategory, oldCategory, session);
            }
            RDBMSDataSource.commit(cn);
            msg = new UpdateProjectCacheMessage(vCategory, true, true);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
            SystemWorkerDispatcher.refreshCache(CacheType.CATEGORY_VARIABLES);
        }
        // Unlike insert and delete, the project-cache update runs after finally and no policy
        // refresh follows; msg is non-null only after a commit.
        if (msg != null)
            SystemWorkerDispatcher.updateProjectCache(msg);
    }
    
    /**
     * Replace semantics: all existing variables are deleted, then those on the VO are inserted, so
     * a null or empty list leaves the category with none.
     */
    private static void updateVariables(Connection cn, CategoryVO vCategory) throws DAOException {
        CategoryDAO.deleteVariables(cn, vCategory);
        insertVariables(cn, vCategory);
    }
    
    protected static List<CategoryVariableVO> getVariables(UserSession session, int nCategoryId) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryDAO.getVariables(cn, nCategoryId);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }
    
    protected static List<CategoryVariableVO> getAllVariables(UserSession session) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryDAO.getAllVariables(cn);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    protected static Map<Integer, Integer> getCategoryIdMap() throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryDAO.getCategoryIdMap(cn);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }
    
    /**
     * Finds the root category of an agent (byAgent true) or agent group (byAgent false), creating
     * one named "/" when none exists. Returns null on any DAOException instead of throwing, so
     * callers must check for null.
     */
    protected static CategoryVO getRootCategory(int nAgentId, int nAgentGroupId, boolean byAgent, DomainVO vDomain) throws DAOException {
    	Connection cn = null;
    	try {
    		cn = RDBMSDataSource.getConnection();
    		// Only one of the two ids is used for the lookup, chosen by byAgent; both are stored
    		// on a newly created root.
    		CategoryVO vRt = CategoryDAO.getRootCategory(cn, byAgent, byAgent ? nAgentId : nAgentGroupId);
    		if (vRt == null) {
    			vRt = new CategoryVO();
    			vRt.setName("/");
    			vRt.setDescription("");
    			vRt.setDomain(vDomain);
    			vRt.setAgentId(nAgentId);
    			vRt.setAgentGroupId(nAgentGroupId);
    			vRt.setCreatedBy("system");
    			vRt.setCreatedOn(new Timestamp(System.currentTimeMillis()));
    			vRt.setModifiedBy("system");
    			vRt.setModifiedOn(vRt.getCreatedOn());
    			// Created through a connection from the default getConnection, with no explicit
    			// commit or rollback in this method.
    			int nRootId = CategoryDAO.insertRootCategory(cn, vRt);
    			vRt.setId(nRootId);
    			// The root's parent is set to its own id on the returned object, so code walking
    			// up parents can stop when a category is its own parent.
    			vRt.setParent(nRootId);
    			SystemWorkerDispatcher.refreshCache(CacheType.CATEGORY_VARIABLES);
    		}
    		return vRt;    		
    	} catch(DAOException ex) {
    		return null;
    	} finally {
            RDBMSDataSource.closeConnection(cn);    		
    	}
    }
    
    protected static Map<Integer, CategoryVO> getAllPermissions(UserSession session, List<DomainVO> lDomains, int nAgentId, int nAgentGroupId) throws DAOException {
        Map<Integer, CategoryVO> mRt = new LinkedHashMap<>();
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return CategoryDAO.getAllPermissions(cn, lDomains, nAgentId, nAgentGroupId);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }
    
    /**
     * Lists the per-user project permissions stored as object roles on this category, using a
     * short-lived connection.
     */
    protected static List<ProjectPermission> getUserPermissions(CategoryVO category) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return getUserPermissions(cn, category);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }
    
    protected static List<ProjectPermission> getGroupPermissions(CategoryVO category) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return getGroupPermissions(cn, category);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }

    /**
     * For each project role on the category, loads it with its members and turns it into one
     * permission holding the actions of the role policy's first statement and the role's first
     * user.
     */
    private static List<ProjectPermission> getUserPermissions(Connection cn, CategoryVO category) throws DAOException {
        List<ProjectPermission> permissions = new ArrayList<>();
        List<RoleVO> nRoles = RoleDAO.getAllRolesForObject(cn, AdminRoleType.PROJECT, category.getId());
        
        for(RoleVO r : nRoles) {
            RoleVO role = RoleDAO.getDetails(cn, r.getId(), true);
            // Roles without users are group roles here and are left to getGroupPermissions, so the
            // two lists split roles by membership.
            if(CollectionsUtilities.isEmpty(role.getUsers())) { continue; }
                
            IAMPolicy oPol = AuthorizationWorker.getRole(role.getId());
            // Only the first user and first statement are read, so a role yields at most one
            // permission.
            permissions.add(new ProjectPermission(oPol.getStatements().get(0).getActions(), role.getUsers().get(0)));
        }
        
        return permissions;
    }
    
    private static List<ProjectPermission> getGroupPermissions(Connection cn, CategoryVO category) throws DAOException {
        List<ProjectPermission> permissions = new ArrayList<>();
        List<RoleVO> nRoles = RoleDAO.getAllRolesForObject(cn, AdminRoleType.PROJECT, category.getId());

        for(RoleVO r : nRoles) {
            RoleVO role = RoleDAO.getDetails(cn, r.getId(), true);
            if(CollectionsUtilities.isEmpty(role.getGroups())) { continue; }
                
            IAMPolicy oPol = AuthorizationWorker.getRole(role.getId());
            permissions.add(new ProjectPermission(oPol.getStatements().get(0).getActions(), role.getGroups().get(0)));
        }
        
        return permissions;
    }
    
    /**
     * Users of the category's domain that can still be given a project role on this category; the
     * choice is made by UserRoleDAO.
     */
    protected static List<UserVO> getAvailableUsers(CategoryVO category) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return UserRoleDAO.getAvailableUsers(cn, category.getId(), category.getDomain().getId(),AdminRoleType.PROJECT);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }
    
    protected static List<GroupVO> getAvailableGroups(CategoryVO category) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection();
            return GroupRoleDAO.getAvailableGroups(cn, category.getId(), category.getDomain().getId(), AdminRoleType.PROJECT);
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
    }
    
    /**
     * Applies user and group permission changes, and optionally the same changes down the subtree,
     * in one transaction, then refreshes the policy cache only on success.
     */
    protected static void savePermissions(UserSession session, CategoryVO vCategory, List<ProjectPermission> userPermissions, 
            List<ProjectPermission> groupPermissions, boolean applyRecursively, boolean updatePartial) throws DAOException {
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection(false);
            insertPermission(cn, session, vCategory, userPermissions, groupPermissions, applyRecursively, updatePartial);
            RDBMSDataSource.commit(cn);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(cn);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        }
        
        // Skipped when an exception propagates, so the policy cache is refreshed only after a
        // commit.
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
    }
    
    /**
     * Creates or removes per-user and per-group object roles on one category, logs the changes,
     * and, when applyRecursively is set, reconciles each child's existing roles and recurses. An
     * entry with an empty action list means remove; any other entry creates or updates its role.
     * All work uses the caller's connection.
     */
    private static void insertPermission(Connection cn, UserSession session, CategoryVO vCategory, List<ProjectPermission> userPermissions, 
            List<ProjectPermission> groupPermissions, boolean applyRecursively, boolean updatePartial) throws DAOException {
        List<ProjectPermission> currentUser = new ArrayList<>();
        List<ProjectPermission> currentGroup = new ArrayList<>();
        
        // Only when updatePartial is set is the current state read just for the side that arrived
        // non-empty. That state is later handed to logCategoryPermissions only when that same list
        // is non-empty, so a partial update logs each changed side against its current list.
        if(updatePartial) {
            if(!userPermissions.isEmpty()) { currentUser = getUserPermissions(cn, vCategory); }
            if(!groupPermissions.isEmpty()) { currentGroup = getGroupPermissions(cn, vCategory); }
        } else {
            currentUser = getUserPermissions(cn, vCategory);
            currentGroup = getGroupPermissions(cn, vCategory);
        }
        
        // Both role strings come from the category and are reused for every create call below, for
        // users and groups alike.
        String roleName = AuthorizationWorker.buildProjectCategoryRoleString(vCategory);        
        String roleRef = AuthorizationWorker.buildProjectRoleString(vCategory);        
        
        for(ProjectPermission pUser : userPermissions) {
            // Empty actions remove the user's object role on this category; when the permission
            // was only inherited there is no role here and the not-found case is ignored.
            if(CollectionsUtilities.isEmpty(pUser.getActionList())) {
                try {
                    int nObjectRole = RoleDAO.getObjectRoleIdForUser(cn, AdminRoleType.PROJECT, vCategory.getId(), pUser.getId());
                    RoleVO objectRole = RoleDAO.getDetails(cn, nObjectRole, false);
                    RoleWorker.deleteRole(cn, objectRole, true);
                } catch (NoDataFoundException e) {
                    //It is an exception from db, because it is an object role, 
                    //and we could have case that we try to remove a permission 
                    //for user that has no objectRole for that category 
                    //(the permission came from parent category).
                }
            } else
                RoleWorker.createDomainObjectRoleForUser(cn, pUser, vCategory.getId(), AdminRoleType.PROJECT, 
                        vCategory.getDomain(), session, roleName, roleRef);
        }
        
        // Same create-or-remove rule as the user loop, keyed by group id.
        for(ProjectPermission pGroup : groupPermissions) {
            if(CollectionsUtilities.isEmpty(pGroup.getActionList())) {
                try {
                    int nObjectRole = RoleDAO.getObjectRoleIdForGroup(cn, AdminRoleType.PROJECT, vCategory.getId(), pGroup.getId());
                    RoleVO objectRole = RoleDAO.getDetails(cn, nObjectRole, false);
                    RoleWorker.deleteRole(cn, objectRole, true);
                } catch (NoDataFoundException e) {
                    //It is an exception from db, because it is an object role, 
                    //and we could have case that we try to remove a permission 
                    //for group that has no objectRole for that category 
                    //(the permission came from parent category).
                }                
            } else
                RoleWorker.createDomainObjectRoleForGroup(cn, pGroup, vCategory.getId(), AdminRoleType.PROJECT, 
                    vCategory.getDomain(), session, roleName, roleRef);
        }       
        
        // add admin log entry
        if (CollectionsUtilities.isNotEmpty(userPermissions))
            logCategoryPermissions(session, vCategory, userPermissions, currentUser, cn, false);
        // Only a non-empty incoming list is logged, so in a partial update only the side that was
        // sent produces log entries.
        if (CollectionsUtilities.isNotEmpty(groupPermissions))
            logCategoryPermissions(session, vCategory, groupPermissions, currentGroup, cn, true);
        
        // Each child is reconciled and then recursed into with applyRecursively true, so the walk
        // covers the whole subtree depth-first, parents before children.
        if (applyRecursively) {
            List<CategoryVO> categoryChildren = CategoryDAO.getChildren(cn, vCategory);
            for (CategoryVO child : categoryChildren) {
                List<ProjectPermission> existingUserPermissions = getUserPermissions(cn, child);
                List<ProjectPermission> existingGroupPermissions = getGroupPermissions(cn, child);
                
                /** in the case of full update and no user permission, we need to clear existing
                  * user permissions for the child category, even if they are not inherited
                  * Same check applies to group permissions
                */
                if(updatePartial || !userPermissions.isEmpty()) {
                    
                    // Full update with users sent, or any partial update: remove the child's user
                    // roles chosen by the helper. In a partial update these are the users being
                    // changed, which the recursive call then recreates or leaves removed; in a
                    // full update they are users not in the new list.
                    List<ProjectPermission> scheduledUserPermissionsToRemove = 
                            getPermissionsToRemoveHelper(userPermissions, existingUserPermissions, updatePartial);
                    
                    for (ProjectPermission p : scheduledUserPermissionsToRemove) {
                    	int nObjectRole = RoleDAO.getObjectRoleIdForUser(cn, AdminRoleType.PROJECT, child.getId(), p.getId());
                    	RoleVO objectRole = RoleDAO.getDetails(cn, nObjectRole, false);
                    	RoleWorker.deleteRole(cn, objectRole, true); 
                    }
                    // add admin log entry
                    if (CollectionsUtilities.isNotEmpty(scheduledUserPermissionsToRemove))
                        logEmptyCategoryPermissions(session, child, null, scheduledUserPermissionsToRemove, cn, false);
                    
                } else if(!existingUserPermissions.isEmpty()) {
                    // Full update with no user permissions sent: every user role on the child is
                    // cleared, identified as a role with no groups, even ones not inherited.
                    List<RoleVO> nRoles = RoleDAO.getAllRolesForObject(cn, AdminRoleType.PROJECT, child.getId());
                    for(RoleVO r : nRoles) {
                        RoleVO role = RoleDAO.getDetails(cn, r.getId(), true);
                        // getGroups must not be null here; the group-side branch below applies the
                        // opposite test.
                        if(role.getGroups().isEmpty()) {
                        	RoleWorker.deleteRole(cn, role, true); 
                        }
                    }
                    // add admin log entry
                    logEmptyCategoryPermissions(session, child, null, existingUserPermissions, cn, false);
                }
                
                // Same decision for groups; a full update with no groups sent clears every group
                // role on the child.
                if(updatePartial || !groupPermissions.isEmpty()) {
                    
                    List<ProjectPermission> scheduledGroupPermissionsToRemove = 
                            getPermissionsToRemoveHelper(groupPermissions, existingGroupPermissions, updatePartial);
                    
                    for (ProjectPermission p : scheduledGroupPermissionsToRemove) {
                    	int nObjectRole = RoleDAO.getObjectRoleIdForGroup(cn, AdminRoleType.PROJECT, child.getId(), p.getId());
                    	RoleVO objectRole = RoleDAO.getDetails(cn, nObjectRole, false);
                        RoleWorker.deleteRole(cn, objectRole, true); 
                    }
                    // add admin log entry
                    if (CollectionsUtilities.isNotEmpty(scheduledGroupPermissionsToRemove))
                        logEmptyCategoryPermissions(session, child, null, scheduledGroupPermissionsToRemove, cn, true);
                } else if(!existingGroupPermissions.isEmpty()) {                    
                    // Deletes the roles that have groups, the counterpart of the user-side
                    // clearing above.
                    List<RoleVO> nRoles = RoleDAO.getAllRolesForObject(cn, AdminRoleType.PROJECT, child.getId());
                    for(RoleVO r : nRoles) {
                        RoleVO role = RoleDAO.getDetails(cn, r.getId(), true);
                        if(!role.getGroups().isEmpty()) {
                            RoleWorker.deleteRole(cn, role, true); 
                        }
                    }
                    // add admin log entry
                    logEmptyCategoryPermissions(session, child, null, existingGroupPermissions, cn, true);
                }
                // Children receive the same incoming lists, so an empty action list removes the
                // role at every level and non-empty actions create it at every level.
                insertPermission(cn, session, child, userPermissions, groupPermissions, true, updatePartial);
            }
        }
    }
    
    /**
     * Deletes every project role on this category only, not its children, then logs the given
     * lists as removed. The lists are used only for logging and do not limit what gets deleted.
     */
    protected static void clearPermissions(UserSession session, CategoryVO vCategory, List<ProjectPermission> userPermissions, List<ProjectPermission> groupPermissions) throws DAOException { 
        Connection cn = null;
        try {
            cn = RDBMSDataSource.getConnection(false);
            
            // All roles go, user and group alike, inside one transaction that is rolled back if
            // any deletion or log write fails.
            List<RoleVO> nRoles = RoleDAO.getAllRolesForObject(cn, AdminRoleType.PROJECT, vCategory.getId());
            for(RoleVO r : nRoles) {
                RoleWorker.deleteRole(cn, r, true);
            }
            // add admin log entry
            if (CollectionsUtilities.isNotEmpty(userPermissions))
                logEmptyCategoryPermissions(session, vCategory, null, userPermissions, cn, false);
            if (CollectionsUtilities.isNotEmpty(groupPermissions))
                logEmptyCategoryPermissions(session, vCategory, null, groupPermissions, cn, true);
            
            RDBMSDataSource.commit(cn);
        } catch(DAOException ex) {
            RDBMSDataSource.rollback(cn);
            throw ex;
        } finally {
            RDBMSDataSource.closeConnection(cn);
        } 
        
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
    }
    
    // project category Permissions log compare helpers
    protected static void logCategoryPermissions(UserSession session, CategoryVO vCategory, List<ProjectPermission> ppList, List<ProjectPermission> currentPermissions, Connection cn,
            boolean groupConfig) throws DAOException {
        
        // Builds the log diff between a category's current permissions and the incoming ones.
        // Incoming entries whose id already exists are compared as changes; the rest are logged as
        // additions. Note that currentPermissions is sorted in place.
        List<DifferenceResult> differenceList = new ArrayList<DifferenceResult>();
        HashMap<Integer, ProjectPermission> currentPermissionsMap = new HashMap<Integer, ProjectPermission>(ppList.size());
        loadPermissionsMapHelper(currentPermissionsMap, currentPermissions);
        
        // After this call the map holds the current entries with any same-id incoming entry
        // swapped in, and the returned list holds only incoming ids that were not present.
        List<ProjectPermission> newPermissionsList = addPermissionsToSubFolderHelper(currentPermissionsMap, ppList);
        
        // Holds one entry per current id, so after sorting it lines up position by position with
        // currentPermissions.
        List<ProjectPermission> newPermissions = new ArrayList<ProjectPermission>(currentPermissionsMap.values());
        
        // Both lists are sorted with the same comparator so the pairwise compare below matches
        // entries by rank; unchanged entries compare equal and add nothing.
        Collections.sort(currentPermissions, new StringValueComparator());
        Collections.sort(newPermissions, new StringValueComparator()); 
        differenceList = logCategoryPermissionsHelper(differenceList, newPermissions, currentPermissions);
        // Each newly added permission is compared against a blank permission with the same name,
        // so the log shows it appearing.
        differenceList = logCategoryPermissionsHelper(differenceList, newPermissionsList, true);
        
        // log differences
        if (!differenceList.isEmpty())
            new AdminLogCategoryPermissionsWorker(AdminActionType.UPDATE, vCategory, groupConfig, session).logEvent(cn, differenceList,
                    session.getLocale());
    }
    
    /**
     * Example: current ids {1, 2} and incoming {2, 5} leave the map as {1: current, 2: incoming}
     * and return [5].
     */
    private static List<ProjectPermission> addPermissionsToSubFolderHelper(HashMap<Integer, ProjectPermission> currentPermissionsMap, List<ProjectPermission> ppList) {
        List<ProjectPermission> newPermissionsList = new ArrayList<ProjectPermission>(ppList.size());
        for (ProjectPermission p : ppList) {
            if (currentPermissionsMap.containsKey(p.getId())) 
                    currentPermissionsMap.replace(p.getId(), p);
            else
                newPermissionsList.add(p);
        }
        
        return newPermissionsList;
    }
    
    /**
     * Logs currentPermissions as removed, but only when newPermissions is null or empty; every
     * call in this class passes null.
     */
    protected static void logEmptyCategoryPermissions(UserSession session, CategoryVO vCategory, List<ProjectPermission> newPermissions, List<ProjectPermission> currentPermissions, 
            Connection cn, boolean groupConfig) throws DAOException {
        
        List<DifferenceResult> differenceList = new ArrayList<DifferenceResult>();

        // With non-empty newPermissions nothing is added, so no log entry is written.
        if (CollectionsUtilities.isEmpty(newPermissions)) 
            differenceList = logCategoryPermissionsHelper(differenceList, currentPermissions, false);
        
        // log differences
        if (!differenceList.isEmpty())
         new AdminLogCategoryPermissionsWorker(AdminActionType.UPDATE, vCategory, groupConfig, session).logEvent(cn, differenceList,
                 session.getLocale());
    }
    
    /**
     * Compares each permission against a blank one that carries only the same name. With
     * deletedRight false the blank is the new side, which logs a removal; with true the permission
     * is the new side, which logs an addition.
     */
    private static List<DifferenceResult> logCategoryPermissionsHelper(List<DifferenceResult> differenceList, List<ProjectPermission> permissionsList, boolean deletedRight) {

        // One blank object is reused; its name is reset on each pass so every diff carries the
        // right permission name.
        ProjectPermission ppEmpty = new ProjectPermission();        
        for (int i = 0; i < permissionsList.size(); i++) {
            
            List<DifferenceResult> tmpList;
            ppEmpty.setName(permissionsList.get(i).getName());
            
            // Argument order follows the (new, current) convention used by the other helper and by
            // logCategoryPermissions.
            if (!deletedRight) 
                tmpList = Comparator.compareCategoryPermissions(ppEmpty, permissionsList.get(i));
             else
                 tmpList = Comparator.compareCategoryPermissions(permissionsList.get(i), ppEmpty);
            
            differenceList.addAll(tmpList);
        }
        
        return differenceList;
    }
    
    /**
     * Compares entries at equal positions and adds diffs only for pairs that are not equal; it
     * depends on both lists being sorted the same way by the caller.
     */
    private static List<DifferenceResult> logCategoryPermissionsHelper(List<DifferenceResult> differenceList, List<ProjectPermission> newPermissions, List<ProjectPermission> currentPermissions) {
        
        for (int i = 0; i < newPermissions.size(); i++) {
            List<DifferenceResult> tmpList = new ArrayList<DifferenceResult>();
            // Reads currentPermissions at the same index, so currentPermissions must have at least
            // as many entries as newPermissions.
            if (!newPermissions.get(i).equals(currentPermissions.get(i))) 
                tmpList = Comparator.compareCategoryPermissions(newPermissions.get(i), currentPermissions.get(i));    
            
            differenceList.addAll(tmpList);
        }
        
        return differenceList;
    }
    
    /**
     * Keys each permission by id; when the list has a duplicate id, the later entry replaces the
     * earlier one.
     */
    private static void loadPermissionsMapHelper(HashMap<Integer, ProjectPermission> currentPermissionsMap, List<ProjectPermission> nPermissions) {
        for (ProjectPermission p : nPermissions) 
            currentPermissionsMap.put(p.getId(), p);
    }
    
    /**
     * Picks which of a child's existing permissions to delete. Partial update: those whose id is
     * in the new list, so they can be recreated from it. Full update: those whose id is not in the
     * new list. Example: new {1, 2}, existing {2, 3} gives [2] when partial and [3] when full.
     */
    private static List<ProjectPermission> getPermissionsToRemoveHelper(List<ProjectPermission> newPermissions, 
            List<ProjectPermission> existingPermissions, boolean updatePartial) {
        HashMap<Integer, ProjectPermission> newPermissionsMap = new HashMap<Integer, ProjectPermission>(newPermissions.size());
        loadPermissionsMapHelper(newPermissionsMap, newPermissions);
        
        List<ProjectPermission> scheduledPermissionsToRemoveList = new ArrayList<ProjectPermission>(newPermissions.size());
        for (ProjectPermission p : existingPermissions) {
            // The continue stops a partial-mode match from being checked against the full-mode
            // rule below.
            if (updatePartial && newPermissionsMap.containsKey(p.getId())) {
                     scheduledPermissionsToRemoveList.add(p);
                     continue;
            }
            // Reached in partial mode only for ids not in the new list, and the test is false
            // then, so those existing permissions are kept.
            if(!updatePartial && !newPermissionsMap.containsKey(p.getId())) {
                scheduledPermissionsToRemoveList.add(p);
            }
        }
        
        return scheduledPermissionsToRemoveList;
    }
    
}

/*
 * Wraps the user DAO layer for administrative user management. Most methods borrow a connection
 * from RDBMSDataSource, hand the work to UserDAO, UsernameDAO and related DAOs or workers, and
 * close the connection in a finally block. Readers use the default connection. Writers open one
 * with getConnection(false), commit only after all their statements succeed and roll back on
 * failure, so each add, update or delete lands as one unit. Writes that touch roles, groups or
 * domains refresh the role cache only after the commit returns. Duplicate alias, fingerprint and
 * user name errors are rethrown as the same exception type, with a message localized for the
 * caller's session.
 */
package com.evtenia.ga.core.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogAdminUserWorker;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.dashboard.DashboardWorker;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.dashboard.DashboardDAO;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.user.CertificateFingerprintDataIntegrityException;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserDAO;
import com.evtenia.ga.data.db.user.UserNameDataIntegrityException;
import com.evtenia.ga.data.db.user.UserPasswordHistoryDAO;
import com.evtenia.ga.data.db.user.UserPasswordHistoryVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateDAO;
import com.evtenia.ga.data.db.user.template.TemplateVO;
import com.evtenia.ga.data.db.username.AuthenticationAliasIntegrityException;
import com.evtenia.ga.data.db.username.UsernameDAO;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class UserController {

    /**
     * Passes true for the same flag that the next overload exposes as enabledOnly. The session
     * argument is not consulted.
     */
    protected static List<UserVO> getUsers(UserSession credentials) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();

            return UserDAO.getUsers(connection, true);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Same as the overload above, but the caller chooses whether disabled users are included.
     */
    protected static List<UserVO> getUsers(UserSession credentials, boolean enabledOnly) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUsers(connection, enabledOnly);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Pages through the users of one login method. The start and end row indexes go straight to
     * the DAO, which defines their bounds.
     */
    protected static List<UserVO> getUsersByLoginMethod(UserSession credentials, int loginMethodId,
            int startRowIndex, int endRowIndex) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUsersByLoginMethod(connection, loginMethodId, startRowIndex, endRowIndex);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static List<UserVO> getUsersByLoginMethod(UserSession credentials, int loginMethodId,
            boolean includeSysLoginMethod, boolean emailRequired) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUsersByLoginMethod(connection, loginMethodId, includeSysLoginMethod, emailRequired);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Only the id of the passed user is used. Everything else is reloaded through the private
     * getDetails, which adds roles, groups and domains when includeChildren is true and always
     * resolves the authentication alias.
     */
    protected static UserVO getDetails(UserSession credentials, UserVO user, boolean includeChildren) throws DAOException {
        Connection connection = null;
        UserVO details = new UserVO();

        try {
            connection = RDBMSDataSource.getConnection();
            details = getDetails(connection, user.getId(), includeChildren);


        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        return details;
    }

    protected static Set<String> getAuthorizedRoles(UserVO user) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();

            return UserWorker.getAuthorizedRoles(connection, user);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static String getPasswordHashByUserName(String userName) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getPasswordHashByUserName(connection, userName);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Loads the user by name and always attaches consolidated roles and domains, then picks an
     * authentication alias. When the user has more than one admin username, names equal to the
     * primary name (ignoring case) are dropped and the first one left becomes the alias. For
     * example, names ["jdoe", "JD01"] with primary "jdoe" give alias "JD01". With a single name,
     * the alias stays as loaded.
     */
    protected static UserVO findUserForLogin(UserSession credentials, String userName) throws DAOException {
        Connection connection = null;
        UserVO details = new UserVO();

        try {
            connection = RDBMSDataSource.getConnection();

            UserVO user = UserDAO.findUserForLogin(connection, userName);
            user.setRoles(UserDAO.getConsolidatedRoles(connection, user, true));
            user.setDomains(DomainWorker.getConsolidatedDomainsForUser(connection, user.getId()));

            List<String> userNames = UsernameDAO.getAdminUsernames(connection, user.getId());
            String primaryName = user.getName();
            if(userNames.size() > 1) {
                userNames.removeIf(userNameAlias -> userNameAlias.equalsIgnoreCase(primaryName));
                user.setAuthenticationAlias(userNames.get(0));
            }

            return user;


        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Resolves the alias the same way as findUserForLogin, but attaches roles and domains only
     * when their flags ask for them.
     */
    protected static UserVO findUser(UserSession credentials, String userName, boolean includeRoles, boolean includeDomains) throws DAOException {
        Connection connection = null;
        UserVO details = new UserVO();

        try {
            connection = RDBMSDataSource.getConnection();
            UserVO user = UserDAO.findUser(connection, userName);
            if(includeRoles)
                user.setRoles(UserDAO.getConsolidatedRoles(connection, user, true));
            if(includeDomains)
                user.setDomains(DomainWorker.getConsolidatedDomainsForUser(connection, user.getId()));

            List<String> userNames = UsernameDAO.getAdminUsernames(connection, user.getId());
            String primaryName = user.getName();
            if(userNames.size() > 1) {
                userNames.removeIf(userNameAlias -> userNameAlias.equalsIgnoreCase(primaryName));
                user.setAuthenticationAlias(userNames.get(0));
            }

            return user;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Looks the user up by name together with a password hash, so the DAO matches both. Domains
     * are never attached here; roles are attached only when includeRoles is true.
     */
    protected static UserVO findUser(UserSession credentials, String userName, String passwordHash, boolean includeRoles) throws DAOException {
        Connection connection = null;
        UserVO details = new UserVO();

        try {
            connection = RDBMSDataSource.getConnection();

            UserVO user = UserDAO.findUser(connection, userName, passwordHash);
            if(includeRoles)
                user.setRoles(UserDAO.getConsolidatedRoles(connection, user, true));


            List<String> userNames = UsernameDAO.getAdminUsernames(connection, user.getId());
            String primaryName = user.getName();
            if(userNames.size() > 1) {
                userNames.removeIf(userNameAlias -> userNameAlias.equalsIgnoreCase(primaryName));
                user.setAuthenticationAlias(userNames.get(0));
            }

            return user;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Resolves a user from a certificate fingerprint, then attaches consolidated roles, domains
     * and the alias exactly as findUserForLogin does.
     */
    protected static UserVO findUserByFingerprint(String fingerPrint) throws DAOException {
        Connection connection = null;
        UserVO details = new UserVO();

        try {
            connection = RDBMSDataSource.getConnection();

            UserVO user = UserDAO.findUserByFingerprint(connection, fingerPrint);
            user.setRoles(UserDAO.getConsolidatedRoles(connection, user, true));
            user.setDomains(DomainWorker.getConsolidatedDomainsForUser(connection, user.getId()));

            List<String> userNames = UsernameDAO.getAdminUsernames(connection, user.getId());
            String primaryName = user.getName();
            if(userNames.size() > 1) {
                userNames.removeIf(userNameAlias -> userNameAlias.equalsIgnoreCase(primaryName));
                user.setAuthenticationAlias(userNames.get(0));
            }

            return user;

        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * The search string is passed unchanged, so any matching rule lives in
     * UserDAO.searchUserNames.
     */
    protected static List<String> searchUserNames(String searchString) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.searchUserNames(connection, searchString);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Runs in its own transaction: it commits after the DAO call, or rolls back and rethrows if
     * the DAO fails.
     */
    protected static void updateLastLoginDate(UserSession credentials,UserVO user) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.updateLastLoginDate(connection, user);
            RDBMSDataSource.commit(connection);
        } catch(DAOException de) {
            RDBMSDataSource.rollback(connection);
            throw de;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Builds and inserts a user from an already loaded template in one transaction. Any failure is
     * rolled back and passed to handleException, which always throws. The role cache refresh and
     * the return are therefore reached only after a successful commit.
     */
    protected static UserVO addUserFromTemplate(UserSession credentials, String userName, String email, String aliasName, TemplateVO template, boolean useLoginMethod, int methodId) throws Exception {
        UserVO user = new UserVO();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);

            user = addUserFromTemplate(connection, credentials, userName, email, aliasName, template, useLoginMethod, methodId);
            RDBMSDataSource.commit(connection);

        } catch (Exception e) {
            RDBMSDataSource.rollback(connection);
            handleException(e, credentials, user);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);

        return user;
    }

    /**
     * Same as the template overload, but first loads the template by id inside the same
     * transaction, so a failed template lookup is rolled back with everything else.
     */
    protected static UserVO addUser(UserSession credentials, String userName, String email, String aliasName, int templateId, boolean useLoginMethod, int methodId) throws Exception {
        UserVO user = new UserVO();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            TemplateVO template = TemplateDAO.getDetails(connection, templateId);
            user = addUserFromTemplate(connection, credentials, userName, email, aliasName, template, useLoginMethod, methodId);

            RDBMSDataSource.commit(connection);

        } catch (Exception e) {
            RDBMSDataSource.rollback(connection);
            handleException(e, credentials, user);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }


        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);

        return user;
    }

    /**
     * Copies home directory, permissions, roles, domains, groups, two-factor type and auth type
     * from the template onto a new enabled user. It then writes the user row and its child rows on
     * the caller's connection without committing. The caller owns the transaction and must commit,
     * or roll back if any insert here throws.
     */
    private static UserVO addUserFromTemplate(Connection connection, UserSession credentials, String userName, String email, String alias, TemplateVO template, boolean useLoginMethod, int methodId) throws Exception {
        UserVO user = new UserVO();
        int userId = 0;
        user.setEnabled(true);
        user.setName(userName);
        user.setAuthenticationAlias(alias);
        user.setDescription("");
        user.setEmail(email);
        user.setHomeDirectory(template.getHomeDirectory());
        user.setFilePermissions(template.getFilePermissions());
        user.setRestrictedToHomeDir(template.isRestrictedToHomeDir());
        user.setRoles(template.getRoles());
        user.setDomains(template.getDomains());
        user.setGroups(template.getGroups());
        // An explicit login method takes precedence over the template's. Only the template path
        // can generate a password, and only when the template's login method is internal.
        if (useLoginMethod) {
            user.setLoginMethod(methodId);
        } else {
            user.setLoginMethod(template.getLoginMethod());
            if (template.isLoginMethodInternal()) {
                // internal user so use the default policy
                String pwd = PasswordGenerator.generatePassword(AdminSecuritySettings.getInstance().getPasswordPolicy());
                // The generated password is stored only as a hash made with the system algorithm
                // and provider. The plain value is neither kept nor returned.
                user.setPassword(PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(pwd));
                user.setPasswordHashAlgorithm(SystemInfo.getPasswordHashAlgorithm());
            }
        }
        user.setTwoFactorAuthType(template.getTwoFactorAuthType());
        user.setCreatedBy(credentials.getUserName());
        user.setModifiedBy(credentials.getUserName());
        // The algorithm is set again here for every user, including those without a generated
        // password, so the stored algorithm always matches the system setting.
        user.setPasswordHashAlgorithm(SystemInfo.getPasswordHashAlgorithm());
        user.setAuthType(template.getAuthType());
        // The insert returns the new user id, which every child insert below needs. The id is
        // copied onto the user object only at the end.
        userId = UserDAO.insert(connection, user);
        UserDAO.insertUserRoles(connection, userId, user.getRoles());
        UserDAO.insertUserGroups(connection, userId, user.getGroups());
        // Group id 101 is linked to every user created from a template, in addition to the
        // template's own groups.
        UserDAO.insertUserGroup(connection, userId, 101);
        UserDAO.insertUserDomains(connection, userId, user.getDomains());
        // A fingerprint row is written only when the template's auth type requires a certificate.
        if (user.getAuthType().isCertificateRequired())
            UserDAO.insertFingerprint(connection, userId, user.getFingerprint());

        UsernameDAO.insertAdminAliases(connection, userId, user);

        UserWorker.createUserHome(user, DPASettings.getCurrentSettings().getSystemLogLocale());

        // Passes null as the previous user, because an add has no earlier state to compare
        // against.
        UserWorker.insertAdminLogUserEntry(connection, AdminActionType.ADD, userId, user, null, credentials);

        // create secretKey
        UserDAO.insertUserKey(connection, userId, UserWorker.createSecretKey());

        user.setId(userId);

        return user;
    }

    /**
     * Maps the three duplicate-data exceptions to new instances of the same type, with a message
     * localized for the acting session. The alias and name messages fill their placeholder from
     * the passed user. Any other exception is rethrown unchanged, so this method never returns
     * normally.
     */
    private static void handleException(Exception e, UserSession credientials, UserVO user) throws Exception {
        if (e instanceof AuthenticationAliasIntegrityException) {
            String duplicateAliasMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateAuthenticationAlias", credientials.getLocale()),
                    user.getAuthenticationAlias());
            throw new AuthenticationAliasIntegrityException(duplicateAliasMessage, e);
        } else if (e instanceof CertificateFingerprintDataIntegrityException) {
            String localeString = UserSystemMessages.getBundleString("error.duplicateFingerprint", credientials.getLocale());
            throw new CertificateFingerprintDataIntegrityException(localeString, e);
        } else if (e instanceof UserNameDataIntegrityException) {
            String duplicateAliasMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateUsername", credientials.getLocale()),
                    user.getName());
            throw new UserNameDataIntegrityException(duplicateAliasMessage, e);
        } else {
            throw e;
        }
    }

    /**
     * Inserts a fully built user in one transaction, after first deciding which password value and
     * hash algorithm to store.
     */
    protected static void addUser(UserSession credentials, UserVO user) throws Exception {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            int id = 0;

            // hash the raw password unless it is already hashed
            String localEncryptedPassword = null;
            PasswordHashAlgorithm hashAlgo = user.getPasswordHashAlgorithm();
            // There are three cases. A password flagged as encrypted is stored as is, with its
            // algorithm. An empty password stores no password, with algorithm NOT_SPECIFIED. A raw
            // password whose algorithm is null or NOT_SPECIFIED is hashed with the system
            // algorithm; one whose algorithm is already set is kept as given. For example,
            // "secret" with a null algorithm becomes the system hash of "secret" tagged with the
            // system algorithm.
            if (user.isPasswordIsEncrypted())
                // good to go
                localEncryptedPassword = user.getPassword();
            else {
                if (StringUtilities.isEmpty(user.getPassword()))
                    // no password
                    hashAlgo = PasswordHashAlgorithm.NOT_SPECIFIED;
                else {
                    if (user.getPasswordHashAlgorithm() == null || user.getPasswordHashAlgorithm().equals(PasswordHashAlgorithm.NOT_SPECIFIED)) {
                        localEncryptedPassword = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(user.getPassword());
                        hashAlgo = SystemInfo.getPasswordHashAlgorithm();
                    } else {
                        // good to go
                        localEncryptedPassword = user.getPassword();
                    }
                }
            }

            // Both fields are overwritten on the caller's object. Afterwards it holds the stored
            // value, or null when no password was given.
            user.setPassword(localEncryptedPassword);
            user.setPasswordHashAlgorithm(hashAlgo);

            id = UserDAO.insert(connection, user);

            // insert the groups
            if (user.getGroups() != null) {
                for (GroupVO group : user.getGroups())
                    UserDAO.insertUserGroup(connection, id, group.getId());
            }

            UserDAO.insertUserRoles(connection, id, user.getRoles());
            UserDAO.insertUserDomains(connection, id, user.getDomains());
            if (user.getAuthType().isCertificateRequired())
                UserDAO.insertFingerprint(connection, id, user.getFingerprint());

            UsernameDAO.insertAdminAliases(connection, id, user);

            UserWorker.createUserHome(user, DPASettings.getCurrentSettings().getSystemLogLocale());
            UserWorker.insertAdminLogUserEntry(connection, AdminActionType.ADD, id, user, null, credentials);

            // create secretKey
            UserDAO.insertUserKey(connection, id, UserWorker.createSecretKey());

            RDBMSDataSource.commit(connection);

            // The id is copied onto the user only after a successful commit, so a failed add
            // leaves it unchanged.
            user.setId(id);
        } catch (AuthenticationAliasIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateAliasMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateAuthenticationAlias", credentials.getLocale()),
                    user.getAuthenticationAlias());
            throw new AuthenticationAliasIntegrityException(duplicateAliasMessage, e);
        } catch (CertificateFingerprintDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateFingerPrintMessage = UserSystemMessages.getBundleString("error.duplicateFingerprint", credentials.getLocale());
            throw new CertificateFingerprintDataIntegrityException(duplicateFingerPrintMessage, e);
        } catch (UserNameDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateUserNameMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateUsername", credentials.getLocale()),
                            user.getName());
            throw new UserNameDataIntegrityException(duplicateUserNameMessage, e);
        } catch (Exception e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
    }


    /**
     * Inserts a user with its roles, groups, group 101, domains, aliases and optional fingerprint
     * in one transaction, and returns the new id. This method does no password hashing of its own;
     * the password on the user is written to the history as given.
     */
    protected static int insert(UserSession credentials,UserVO user) throws DAOException {
        Connection connection = null;
        int id = 0;
        try {
            connection = RDBMSDataSource.getConnection(false);
            id = UserDAO.insert(connection, user);
            UserDAO.insertUserRoles(connection, id, user.getRoles());
            UserDAO.insertUserGroups(connection, id, user.getGroups());
            UserDAO.insertUserGroup(connection, id, 101);
            UserDAO.insertUserDomains(connection, id, user.getDomains());

            UsernameDAO.insertAdminAliases(connection, id, user);

            if (user.getAuthType().isCertificateRequired())
                UserDAO.insertFingerprint(connection, id, user.getFingerprint());

            // keep track of the password history
            if (user.getPassword() != null) {
                UserPasswordHistoryDAO.insert(connection, id, user.getPassword(), user.getPasswordHashAlgorithm());

            }

            UserWorker.insertAdminLogUserEntry(connection, AdminActionType.ADD, id, user, null, credentials);

            // create secretKey
            UserDAO.insertUserKey(connection, id, UserWorker.createSecretKey());

            RDBMSDataSource.commit(connection);
            user.setId(id);
        } catch (AuthenticationAliasIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateAliasMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateAuthenticationAlias", credentials.getLocale()), user.getAuthenticationAlias());
            throw new AuthenticationAliasIntegrityException(duplicateAliasMessage, e);
        } catch (CertificateFingerprintDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateFingerPrintMessage = UserSystemMessages.getBundleString("error.duplicateFingerprint", credentials.getLocale());
            throw new CertificateFingerprintDataIntegrityException(duplicateFingerPrintMessage, e);
        } catch (UserNameDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateUserNameMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateUsername", credentials.getLocale()),
                    user.getName());
            throw new UserNameDataIntegrityException(duplicateUserNameMessage, e);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);

        // Every failure throws, so a returned value is always an id from a committed insert.
        return id;
    }


    /**
     * Deletes a user in one transaction after two guards: the acting user cannot delete itself,
     * and a user whose details report isAdmin is refused. Roles owned by this user, the user row,
     * private dashboards and admin usernames are then removed. The returned count is what
     * UserDAO.delete reports.
     */
    protected static int delete(UserSession credentials,int k) throws DAOException, BasicValidationException {
        int records = 0;
        Connection connection = null;
        try {
            // The self-delete check runs before any connection is opened, so no transaction is
            // started for it.
            if (k == credentials.getUserId()) { throw new BasicValidationException(UserSystemMessages.getBundleString("delete.error.userIsSelf", credentials.getLocale())); }

            connection = RDBMSDataSource.getConnection(false);

            // Details are loaded with children before anything is deleted. They feed both the
            // admin check and the admin log entry written after the rows are gone.
            UserVO user = getDetails(connection, k, true);
            // Make sure Admin user is not deleted
            if (user.isAdmin()) throw new BasicValidationException(UserSystemMessages.getBundleString("delete.error.adminUserDelete", credentials.getLocale()));

            // delete the roles tied to this user only
            List<RoleVO> roles = RoleDAO.getUserObjectRoles(connection, k);
            // Roles owned by this user are removed before the user row itself.
            for (RoleVO role : roles)
                RoleWorker.deleteRole(connection,role, false);

            records = UserDAO.delete(connection, new int[] { k });

            // Delete any dashboards for this user which are private
            List<DashboardVO> userDashboards = DashboardDAO.getDashboards(connection, k);
            // Shared dashboards are kept. Each private one is reloaded by id and deleted through
            // DashboardWorker.
            for(DashboardVO userDashboard : userDashboards){
                if(! userDashboard.isShared()) {
                    DashboardWorker.deleteDashboard(connection,DashboardDAO.getDashboard(connection,userDashboard.getDashboardId()));
                }
            }

            // delete the admin usernames of this user
            UsernameDAO.deleteAdminUsernames(connection, k);

            UserWorker.insertAdminLogUserEntry(connection, AdminActionType.DELETE, k, user, null, credentials);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);

        return records;
    }

    /**
     * Rewrites a user in one transaction by replacing each child set. Fingerprint, roles, groups,
     * domains and admin usernames are deleted and reinserted from the passed user, so anything
     * missing from it is removed from storage.
     */
    protected static void update(UserSession credentials,UserVO user, boolean changePassword) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            // The stored state is read before the update so the admin log entry can compare old
            // and new values.
            UserVO originalUser = getDetails(connection, user.getId(), true);
            UserDAO.update(connection, user, changePassword);

            // The fingerprint is always deleted, and reinserted only for auth types that require a
            // certificate, so switching away from certificates clears it.
            UserDAO.deleteFingerprint(connection, user.getId());
            if (user.getAuthType().isCertificateRequired())
                UserDAO.insertFingerprint(connection, user.getId(), user.getFingerprint());

            UserDAO.deleteUserRoles(connection, user.getId());
            UserDAO.insertUserRoles(connection, user.getId(), user.getRoles());

            UserDAO.deleteUserGroups(connection, user.getId());
            // A group tied to a login method is kept only when that method matches the user's; a
            // group with method 0 or less is always kept. For example, with a user method of 0 and
            // a default admin method of 3, a group bound to method 5 is dropped and one bound to 3
            // is kept.
            int loginMethodId = getLoginMethodID(user);
            if (user.getGroups() != null)
            for (GroupVO group : user.getGroups()) {
                boolean insertGroup = true;
                if (group.getLoginMethodID() > 0) {
                    // if the group is assigned to a login method but is not the users
                    // than do not insert the group into the group relationship
                    if (group.getLoginMethodID() != loginMethodId)
                        insertGroup = false;
                }
                if (insertGroup)
                    UserDAO.insertUserGroup(connection, user.getId(), group.getId());
            }

            // add this group automatically, it should always be on
            UserDAO.insertUserGroup(connection, user.getId(), 101);

            UserDAO.deleteUserDomains(connection, user.getId());
            UserDAO.insertUserDomains(connection, user.getId(), user.getDomains());

            // update the user_names assigned to this user
            UsernameDAO.deleteAdminUsernames(connection, user.getId());

            UsernameDAO.insertAdminAliases(connection, user.getId(), user);

            // History gets a row only when the password was changed and the auth type is not
            // CERTIFICATE.
            if (changePassword && user.getAuthType() != AdminUserAuthType.CERTIFICATE) {
                // keep track of the password history
                UserPasswordHistoryDAO.insert(connection, user.getId(), user.getPassword(), user.getPasswordHashAlgorithm());
            }

            UserWorker.insertAdminLogUserEntry(connection, AdminActionType.UPDATE, user.getId(), user, originalUser, credentials);

            RDBMSDataSource.commit(connection);
        } catch (AuthenticationAliasIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateAliasMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateAuthenticationAlias", credentials.getLocale()),
                    user.getAuthenticationAlias());
            throw new AuthenticationAliasIntegrityException(duplicateAliasMessage, e);
        } catch (CertificateFingerprintDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateFingerPrintMessage = UserSystemMessages.getBundleString("error.duplicateFingerprint", credentials.getLocale());
            throw new CertificateFingerprintDataIntegrityException(duplicateFingerPrintMessage, e);
        } catch (UserNameDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateUserNameMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateUsername", credentials.getLocale()),
                    user.getName());
            throw new UserNameDataIntegrityException(duplicateUserNameMessage, e);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
    }

    /**
     * A login method of 0 means none is set, so the default admin login method from LoginSettings
     * is used instead.
     */
    private static int getLoginMethodID(UserVO user) throws DAOException {
        int methodID = user.getLoginMethod();
        if (methodID == 0)
            methodID = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId();
        return methodID;
    }

    /**
     * Stores the new password with the given algorithm, appends it to the history and logs the
     * change, all committed together. A DAO failure rolls all three back and is rethrown.
     */
    protected static void changePassword(UserSession credentials,UserVO user, String newPW, PasswordHashAlgorithm algorithm) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.changePassword(connection, user, newPW, algorithm);

            // keep track of the password history
            UserPasswordHistoryDAO.insert(connection, user.getId(), newPW, algorithm);

            insertAdminLogUserPasswordChange(connection, user,credentials);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Unlike the overload above, a DAOException is rolled back and reported as false rather than
     * thrown. The history row uses the algorithm already on the user, and the return value is the
     * DAO's result after commit.
     */
    protected static boolean changePassword(UserVO user, String newPW,UserSession credentials) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            boolean result = UserDAO.changePassword(connection, user, newPW);
            UserPasswordHistoryDAO.insert(connection, user.getId(), newPW, user.getPasswordHashAlgorithm());

            insertAdminLogUserPasswordChange(connection, user,credentials);
            RDBMSDataSource.commit(connection);
            return result;
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            return false;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Same transaction shape as changePassword, but the admin log entry is written only when a
     * session is given. A null credentials value resets without logging.
     */
    protected static void resetPassword(UserSession credentials,UserVO user, String newPW, PasswordHashAlgorithm algorithm) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.resetPassword(connection, user, newPW, algorithm);

            // keep track of the password history
            UserPasswordHistoryDAO.insert(connection, user.getId(), newPW, algorithm);

            if (credentials != null)
                insertAdminLogUserCredentialsReset(connection, user,credentials);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Disables one user, passing the acting user's name to the DAO, and commits. No cache refresh
     * follows.
     */
    protected static void disableUser(UserSession credentials,int k) throws Exception {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.disableUser(connection, k, credentials.getUserName());

            RDBMSDataSource.commit(connection);

        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Disables the users of one domain in one transaction and returns the count the DAO reports.
     */
    protected static int disableUsers(UserSession credentials,int domainId) throws Exception {
        int results = 0;
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            results = UserDAO.disableUsers(connection, domainId, credentials.getUserName());

            RDBMSDataSource.commit(connection);

        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        return results;
    }

    /**
     * Records the acting user's name with the change. The overload below updates the email without
     * it.
     */
    protected static void updateEmail(UserSession credentials,int k, String email) throws Exception {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.updateEmail(connection, k, email, credentials.getUserName());

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static void updateEmail(int k, String email) throws Exception {

        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.updateEmail(connection, k, email);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Unlike the other writers here, this opens the default connection and neither commits nor
     * rolls back itself.
     */
    protected static void updateMobilePhone(int userId, String mobileFullPhone, String country) throws Exception {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            UserDAO.updateMobilePhone(connection, userId, mobileFullPhone, country);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * The role cache is refreshed only after the commit succeeds, since a thrown error skips the
     * refresh.
     */
    protected static void addGroupToUser(UserSession credentials,int userID, int groupID) throws Exception {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.addGroupToUser(connection, userID, groupID);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
    }

    /**
     * Unlinks a group with the same commit-then-refresh order as addGroupToUser.
     */
    protected static void removeGroupFromUser(UserSession credentials,int uId, int gId) throws Exception {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.removeGroupFromUser(connection, uId, gId);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // refresh the cache
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);
    }

    /**
     * Overwrites the stored hash and algorithm for user k in its own transaction, with no history
     * row and no admin log entry.
     */
    protected static void updatePasswordHash(UserSession credentials,int k, String passwordHash, PasswordHashAlgorithm algorithm) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.updatePasswordHash(connection, k, passwordHash, algorithm);
            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Passes false to the DAO, while the find methods pass true for the same flag.
     */
    protected static List<RoleVO> getConsolidatedRoles(UserSession credentials,UserVO user) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getConsolidatedRoles(connection, user, false);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static String getUserPeferencesXML(UserSession credentials,UserVO user) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUserPeferencesXML(connection, user);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Tries an update first. When no row changes (rc below 1), the XML is inserted as UTF-8 bytes
     * instead, so the method acts as an upsert within one transaction.
     */
    protected static void updateUserPreferencesXML(UserSession credentials,int uid, String xml) throws DAOException {
        Connection connection = null;
        int rc = 0;
        try {
            connection = RDBMSDataSource.getConnection(false);
            rc = UserDAO.updateUserPreferencesXML(connection, uid, xml);

            // The bytes are built before the row check, so an encoding failure also rolls back an
            // update that already ran.
            byte contentAsByteArray[] = xml.getBytes("UTF-8");
            if (rc < 1)
                UserDAO.insertUserPreferencesXML(connection, uid, contentAsByteArray);

            RDBMSDataSource.commit(connection);
        } catch (DAOException e) {
            RDBMSDataSource.rollback(connection);
            throw e;
        } catch (UnsupportedEncodingException ue) {
            RDBMSDataSource.rollback(connection);
            throw new DAOException(ue);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static List<UserVO> getNotifiableManagers(UserSession credentials, int domainId, int userId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getNotifiableManagers(connection, domainId, userId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Turns a day count into a cutoff timestamp. With 30 days, the cutoff is now minus 30 calendar
     * days, and the DAO returns user names judged against it.
     */
    protected static List<String> getDormantUsers(int dormantUserDays) throws DAOException {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -dormantUserDays);
        Timestamp timestamp = new java.sql.Timestamp(calendar.getTimeInMillis());

        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getDormantUsers(connection, timestamp);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static List<String> getUsersByRole(int roleId) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUsersByRole(connection, roleId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static List<UserVO> getUsersByDomain(int domainId) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUsersByDomain(connection, domainId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static List<UserVO> getConsolidatedUsersByDomain(int domainId) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getConsolidatedUsersByDomain(connection, domainId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static List<UserVO> getUsersByDomains(List<DomainVO> domains) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getUsersByDomains(connection, domains);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static Timestamp getPasswordChangedOn(int userId) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getPasswordChangedOn(connection, userId);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }
    /**
     * Writes the password-expiry notice marker in its own transaction, rolling back and rethrowing
     * on failure.
     */
    protected static void updatePwdExpSentOn(UserVO userVO) throws DAOException{
        Connection connection = null;
        try{
            connection = RDBMSDataSource.getConnection(false);
            UserDAO.updatePwdExpSentOn(connection, userVO);
            RDBMSDataSource.commit(connection);
        }catch (DAOException d){
            RDBMSDataSource.rollback(connection);
            throw d;
        }finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * maxHistNum is passed to the DAO, which bounds how many history entries come back.
     */
    protected static List<UserPasswordHistoryVO> getPasswordHistory(int uId, int maxHistNum) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();
            return UserPasswordHistoryDAO.getPasswords(connection, uId, maxHistNum);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Shared loader for getDetails, delete and update. It reads the user row on the caller's
     * connection and, when includeChildren is true, adds roles, groups and domains. It always
     * resolves the authentication alias the same way as findUserForLogin.
     */
    private static UserVO getDetails(Connection connection, int id, boolean includeChildren) throws DAOException {
        UserVO user = new UserVO();
        user = UserDAO.getDetails(connection, id);

        if (includeChildren){
            // Uses getRoles with false and getDomainsForUser, not the consolidated lookups that
            // the find methods use.
            user.setRoles(UserDAO.getRoles(connection, user, false));
            user.setGroups(UserDAO.getGroups(connection, user));
            user.setDomains(DomainWorker.getDomainsForUser(connection, id));
        }
        // Load in the authentication Alias
        List<String> userNames = UsernameDAO.getAdminUsernames(connection, user.getId());
        String primaryName = user.getName();
        if(userNames.size() > 1) {
            userNames.removeIf(userNameAlias -> userNameAlias.equalsIgnoreCase(primaryName));
            user.setAuthenticationAlias(userNames.get(0));
        }
        return user;
    }

    /**
     * Writes a password-reset admin log entry on the caller's connection, so it commits or rolls
     * back together with the reset.
     */
    private static void insertAdminLogUserCredentialsReset(Connection connection, UserVO user,UserSession credentials) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List statusParams = Comparator.adminUserPasswordReset();
        AdminLogAdminUserWorker worker = new AdminLogAdminUserWorker(actionType, user.getId(), user,credentials);
        worker.logEvent(connection, statusParams, credentials.getLocale());
    }

    /**
     * Writes a password-change admin log entry on the caller's connection, so it shares the
     * transaction of the change.
     */
    private static void insertAdminLogUserPasswordChange(Connection connection, UserVO user, UserSession credentials) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List statusParams = Comparator.adminUserPasswordChange();
        AdminLogAdminUserWorker worker = new AdminLogAdminUserWorker(actionType, user.getId(), user, credentials);
        worker.logEvent(connection, statusParams, credentials.getLocale());
    }

    /**
     * Uses the logEvent overload that takes an extra false flag, unlike the two helpers above.
     */
    private static void insertAdminLogUserTwoFactorTOTPSecretRemoved(Connection connection, UserVO user, UserSession credentials) throws DAOException {
        AdminActionType actionType = AdminActionType.UPDATE;
        List statusParams = Comparator.userTOTPSecretRemoved();
        AdminLogAdminUserWorker worker = new AdminLogAdminUserWorker(actionType, user.getId(), user, credentials);
        worker.logEvent(connection , statusParams, false, credentials.getLocale());
    }

    /**
     * Opens the default connection with no explicit commit, unlike removeUserTwoFactorTOTPSecret,
     * which runs in its own transaction.
     */
    protected static void updateUserTwoFactorTOTPSecret(UserVO user) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();
            UserDAO.updateUserTwoFactorTOTPSecret(connection, user);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Used to remove an admin user's TOTP Secret.
     * @param credentials	session of the acting user, may be null to skip the admin log entry
     * @param user	UserVO object representing the user whose TOTP secret should be reset
     */
    protected static void removeUserTwoFactorTOTPSecret(UserSession credentials, UserVO user) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection(false);
            // set the encrypted TOTP secret to null and update the row.
            user.setEncryptedTOTPSecret(null);
            UserDAO.updateUserTwoFactorTOTPSecret(connection, user);

            // A null session clears the secret without writing an admin log entry.
            if (credentials != null)
                insertAdminLogUserTwoFactorTOTPSecretRemoved(connection, user,credentials);

            RDBMSDataSource.commit(connection);
        } catch (DAOException daoe) {
            RDBMSDataSource.rollback(connection);
            throw daoe;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Builds a credential response from the stored user row. It flags the password as expired when
     * the policy's expiration interval, in days, is positive and has passed since the last change.
     * An interval of 0 or less never flags expiry.
     */
    protected static UserCredentialResponse getUserCredentials(String username) throws DAOException {
        Connection connection = null;
        UserCredentialResponse  response = null;
        try{
            connection = RDBMSDataSource.getConnection(false);
            UserVO userVO = UserDAO.getUserCredentials(connection, username);
            response = new UserCredentialResponse();
            response.setUserId(userVO.getId());
            response.setUserName(userVO.getName());
            response.setHashedPassword(userVO.getPassword());
            response.setPasswordHashAlgorithm(userVO.getPasswordHashAlgorithm());
            int passwordExpInterval = SettingsAPI.getAdminSecuritySettings().getPasswordPolicy().getPasswordExpirationInterval();
            if(passwordExpInterval>0) {
                // For an interval of 90 days, 90 × 86,400,000 = 7,776,000,000 ms is added to the
                // change time. The long cast keeps this product from overflowing int.
                long passwordExpiresOn = userVO.getPasswordChangedOn().getTime() + (long) passwordExpInterval * 24 * 60 * 60 * 1000;
                long currentTime = System.currentTimeMillis();
                if(passwordExpiresOn<currentTime)
                    // flag the expired password
                    response.setPasswordExpired(true);
            }
        }finally {
            RDBMSDataSource.closeConnection(connection);
        }
        return response;
    }

    protected static List<UserVO> getNonTwoFactorAuthUsers(List<String> userNames) throws DAOException {
        List<UserVO> nonTwoFactorUsers = new ArrayList<>();
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return UserDAO.getNonTwoFactorAuthUsers(connection, userNames);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Hashes the password with the system algorithm before opening a connection, builds a default
     * user and creates it in one transaction. A duplicate name is rethrown with a localized
     * message naming the requested user name.
     */
    public static void createInitialUser(String username, String password, UserSession credentials) throws Exception{
        String hashedPassword = PasswordHashFactory.getPasswordHash(SystemInfo.getPasswordHashAlgorithm(), SystemInfo.getProviderName()).hash(password);
        UserVO user = UserWorker.getDefaultUser(credentials, username, hashedPassword, SystemInfo.getPasswordHashAlgorithm());
        Connection connection = null;
        try{
            connection = RDBMSDataSource.getConnection(false);
            UserWorker.createInitialUser(connection, credentials, user);
            RDBMSDataSource.commit(connection);
        } catch (UserNameDataIntegrityException e) {
            RDBMSDataSource.rollback(connection);
            String duplicateUserNameMessage = MessageFormat.format(
                    UserSystemMessages.getBundleString("error.duplicateUsername", credentials.getLocale()),
                    username);
            throw new UserNameDataIntegrityException(duplicateUserNameMessage, e);
        } catch (Exception e){
            RDBMSDataSource.rollback(connection);
            throw e;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        // Refresh the settings and roles.
        SystemWorkerDispatcher.refreshCache(CacheType.GLOBAL_SETTINGS);
        // Both cache refreshes run only after a successful commit, since every failure path throws
        // before reaching them.
        SystemWorkerDispatcher.refreshCache(CacheType.ROLE_CACHE);

    }

    /**
     * One-time setup step guarded by the setting systemUserSecretKeysCreated. When that setting is
     * empty, the method returns with nothing written. Otherwise it creates secret keys for user
     * ids 101 and 102, deletes the setting and commits, so the next call returns early.
     */
    protected static void createSystemUserSecretKeysOnInitialSetup() throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection(false);
            // Returning here still runs the finally block, so the connection is closed.
            if(StringUtilities.isEmpty(SettingDAO.getSetting(connection, "systemUserSecretKeysCreated"))) {
                // the setting is gone once the keys have been created
                return;
            }

            // insert the secret keys for the system users
            UserDAO.insertUserKey(connection, 101, UserWorker.createSecretKey());

            // The setting is deleted in the same transaction as the key inserts. A failure
            // therefore leaves the setting in place, and a later call tries again.
            UserDAO.insertUserKey(connection, 102, UserWorker.createSecretKey());

            // delete the setting
            SettingDAO.delete(connection, "systemUserSecretKeysCreated");

            RDBMSDataSource.commit(connection);
        }  catch (Exception e){
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }
}

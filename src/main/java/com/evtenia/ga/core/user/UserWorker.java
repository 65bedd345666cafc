package com.evtenia.ga.core.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.util.AdminRoleType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.HomeDirectory;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.adminlog.AdminLogAdminUserWorker;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.setting.SettingDAO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserDAO;
import com.evtenia.ga.data.db.user.UserPasswordHistoryDAO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.username.UsernameDAO;

import java.io.File;
import java.security.SecureRandom;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * A work class for the admin users.
 */
public class UserWorker
{
    private final static String SECRET_KEY_ALGORITHM ="HmacSHA256";
    private final static int DEFAULT_DOMAIN = 1;
    private final static int DEFAULT_FILE_PERMISSIONS = 3;

    /**
     * Returns the list of authorized roles for the admin user
     * based on the roles assigned to the admin user
     * and the domain they are assigned to.
     * @param conn
     * @param user
     */
    public static Set<String> getAuthorizedRoles(Connection conn, UserVO user)
            throws DAOException
    {

        // A null role list yields an empty set without querying domains.
        List<RoleVO> roles = user.getRoles();
        if (roles == null) {
            return new HashSet<>();
        }

        Set<String> returned = new HashSet<>(roles.size());
        List domains = DomainWorker.getConsolidatedDomainsForUser(conn, user.getId());
        for (RoleVO vo : roles) {
            // Roles count only when the user has at least one consolidated domain, except product
            // administrator, security officer and key manager, which are granted even with no
            // domain.
            if (domains.size() > 0 || vo.getId() == AdminRoleType.PRODUCT_ADMINISTRATOR.getId() ||
                    vo.getId() == AdminRoleType.SECURITY_OFFICER.getId() ||
                    vo.getId() == AdminRoleType.KEY_MANAGER.getId()) {
                returned.add(vo.getName());
            }
        }

        return returned;
    }


    /**
     * Initialize (create) user home directories on disk.
     *
     * @param user
     * @param locale
     */
    public static void createUserHome(UserVO user, Locale locale) throws Exception
    {
        // the default home directory always
        File f = new File(FileManagerUtilities.getDefaultHomeDirectory(user));
        // An existing directory is accepted as is; failure is reported only when it is absent and
        // mkdirs fails.
        if (!f.exists() && !f.mkdirs()) {
            String msg = MessageFormat.format(getBundleString("adduser.error.cannotCreateDefaultHome", locale), f.getPath());
            throw new Exception(msg);
        }

        // home directory if specified
        if (HomeDirectory.isOther(user.getHomeDirectory())) {
            f = new File(FileManagerUtilities.getHomeDirectory(user));
            if (!f.exists() && !f.mkdirs()) {
                String msg = MessageFormat.format(getBundleString("adduser.error.cannotCreateHome", locale), f.getPath());
                throw new Exception(msg);
            }
        }
    }


    /**
     * Get all non-system admin users who have the given role and can manage the given domain.
     *
     * @param conn
     * @param roleId
     * @param domainId
     * @return String (comma separated)
     * @throws DAOException
     */
    public static String getNotifiableManagers(Connection conn, int roleId, int domainId)
            throws DAOException
    {
        // Emails are joined with ", " and blank emails are skipped, so two managers with mail give
        // "a@x, b@y".
        StringBuilder notifiableManagers = new StringBuilder();

        // NoDataFoundException means no matching managers and leaves the result empty rather than
        // failing.
        try {
            List<UserVO> managers = UserDAO.getNotifiableManagers(conn, roleId, domainId);
            for (UserVO manager : managers) {
                if (!StringUtilities.isEmpty(manager.getEmail())) {
                    if (notifiableManagers.length() > 0) {
                        notifiableManagers.append(", ");
                    }
                    notifiableManagers.append(manager.getEmail());
                }
            }
        } catch (NoDataFoundException ex) {
            //OK
        }

        return notifiableManagers.toString();
    }

    /**
     * Get all non-system admin users who have the given role and can manage the given domain.
     *
     * @param conn
     * @param adminRoleType
     * @param domainId
     * @return List<String>
     * @throws DAOException
     */
    public static List<String> getNotifiableManagers(Connection conn, AdminRoleType adminRoleType, int domainId) throws DAOException
    {
        // Same selection as the string form, but returned as a list, with blank emails left out.
        List<String> notifiableManagerEmails = new ArrayList<>();

        // No matching managers gives an empty list, never null.
        try {
            List<UserVO> managers = UserDAO.getNotifiableManagers(conn, adminRoleType.getId(), domainId);
            for (UserVO manager : managers) {
                if (!StringUtilities.isEmpty(manager.getEmail())) {
                    notifiableManagerEmails.add(manager.getEmail());
                }
            }
        } catch (NoDataFoundException ex) {
            //OK
        }

        return notifiableManagerEmails;
    }

    /**
     * Returns a default admin user object.
     *
     * @param session
     * @param userName
     * @param password This password must be ALREADY ENCRYPTED.
     * @param algorithm
     * @return
     */
    public static UserVO getDefaultUser(UserSession session, String userName, String password, PasswordHashAlgorithm algorithm)
    {
        UserVO user = new UserVO();
        user.setName(userName);
        user.setLoginMethod(0);
        user.setPassword(password);
        user.setPasswordHashAlgorithm(algorithm);
        // The password is stored as given and flagged as already encrypted, so it is not hashed
        // again.
        user.setPasswordIsEncrypted(true);
        user.setEnabled(true);
        user.setRestrictedToHomeDir(false);
        user.setHomeDirectory(HomeDirectory.DEFAULT);
        user.setCreatedBy(session.getUserName());
        user.setModifiedBy(session.getUserName());
        // New users get the default file permissions and only the default domain.
        user.setFilePermissions(UserWorker.DEFAULT_FILE_PERMISSIONS);
        DomainVO domain = new DomainVO();
        domain.setId(UserWorker.DEFAULT_DOMAIN);
        user.setDomains(new ArrayList(Arrays.asList(domain)));
        return user;
    }

    /**
     * Creates the initial admin user with all roles, its home directory and its secret key.
     *
     * @param conn
     * @param session
     * @param user
     * @throws Exception
     */
    public static void createInitialUser(Connection conn, UserSession session, UserVO user) throws Exception
    {
        // Roles, group, domains, aliases and history all key on the id returned by this insert, so
        // it must run first.
        int id = UserDAO.insert(conn, user);
        // The initial user receives every role defined in the database.
        UserDAO.insertUserRoles(conn, id, RoleDAO.getRoles(conn));
        UserDAO.insertUserGroup(conn, id, 101);
        UserDAO.insertUserDomains(conn, id, user.getDomains());
        UsernameDAO.insertAdminAliases(conn, id, user);
        // Password history is recorded only when a password is set.
        if (user.getPassword() != null) {
            UserPasswordHistoryDAO.insert(conn, id, user.getPassword(), user.getPasswordHashAlgorithm());
        }
        // A home directory that cannot be created throws after the database rows are written;
        // those rows stay unless the caller's connection rolls them back.
        UserWorker.createUserHome(user, session.getLocale());
        insertAdminLogUserEntry(conn, AdminActionType.ADD, id, user, null, session);
        //mark the admin user as created
        SettingVO setting = new SettingVO();
        // This setting marks that the initial admin user now exists.
        setting.setName("admin.user.created");
        setting.setValue("true");
        SettingDAO.update(conn, new ArrayList(Arrays.asList(setting)));

        //generate secret key
        String secretKey =createSecretKey();
        UserDAO.insertUserKey(conn, id, secretKey);
    }

    /**
     * Creates new Secret Key
     *
     * @return
     * @throws DAOException
     */
    protected static String createSecretKey() throws DAOException
    {
        String secretKeyEncrypted = null;
        try {
            // The HMAC key comes from the configured provider and is seeded from a SecureRandom.
            KeyGenerator kgen = KeyGenerator.getInstance(SECRET_KEY_ALGORITHM, SystemInfo.getProviderName());
            kgen.init(new SecureRandom());
            SecretKey secrectKey = kgen.generateKey();
            // Only the AES-encrypted form of the key bytes is returned; any failure is wrapped as
            // a DAOException.
            secretKeyEncrypted = AESEncryptor.getInstance().encryptBytes(secrectKey.getEncoded());
        } catch (Exception ex) {
            throw new DAOException(ex);
        }

        return secretKeyEncrypted;
    }

    /**
     * Inserts a new entry into the Admin Log.
     *
     * @param conn
     * @param actionType
     * @param entityID
     * @param newUser
     * @throws DAOException
     */
    protected static void insertAdminLogUserEntry(Connection conn, AdminActionType actionType, int entityID, UserVO newUser, UserVO oldUser, UserSession session) throws DAOException
    {
        try {
            List delta = null;

            // A change delta is computed only for updates with a prior user; other actions log no
            // delta.
            if (oldUser != null && actionType == AdminActionType.UPDATE) {
                delta = Comparator.compareAdminUsers(newUser, oldUser);
            }
            AdminLogAdminUserWorker logger = new AdminLogAdminUserWorker(actionType, entityID, newUser, session);
            logger.logEvent(conn, delta, session.getLocale());

        } catch (EncodingException ex) {
            throw new AdminLogException(ex);
        }
    }

    private static String getBundleString(String key, Locale locale)
    {
        // Messages come from the admin security bundle for the given locale.
        ResourceBundle res = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.AdminUserMessages", locale);
        return res.getString(key);
    }

}

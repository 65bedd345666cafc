/*
 * Authenticates administrators and web users against an LDAP directory for one configured login
 * method, and keeps their stored group memberships and profile fields in line with the directory.
 * Each login flow follows the same steps. It first opens or reuses the shared trusted connection
 * and looks the user up on it. It then checks the password on a separate per-call connection.
 * Finally it updates the local user from the directory's groups. The two create flows do the same
 * lookup and password check, then build a new local user and sync its groups. Directory lookups
 * and group reads always go through the shared trusted connection.
 */
package com.evtenia.dpa.ldap;

import com.evtenia.dpa.Message;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.UnexpectedLoginException;
import com.evtenia.dpa.security.WebClientLoginContext;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPServerLoginMethodImpl extends AbstractLDAPServerImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(LDAPServerLoginMethodImpl.class);
    /**
     * Supplies the method's name for log messages and its method id, which selects the groups
     * mapped to this login method.
     */
    private LoginMethodVO loginMethodVO = null;
    /**
     * Shared by every call on this instance. It is opened lazily by validateTrustedConnection,
     * reused for user lookups and group reads, and closed only by destroy.
     */
    private LDAPConnection trustedConnection = null;

    /**
     * vo must be non-null, because its login method settings are handed to the superclass before
     * anything else runs.
     */
    public LDAPServerLoginMethodImpl(LoginMethodVO vo){
        super(vo.getLoginMethodSetting());
        this.loginMethodVO = vo;
    }

    public boolean isAutoCreateUserAllowed(){
        return settings.isAutoCreateUserAllowed();
    }

    public boolean isSyncEnabled(){
        return settings.isFullSyncEnabled();
    }

    public int getSyncInterval(){
        return settings.getFullSyncInterval();
    }

    /**
     * The order matters here: find the user, reload details, enforce groups, check the password,
     * then optionally sync. With group enforcement on, a user with no mapped group is disabled
     * even if the password is wrong.
     */
    public void loginUser(String username, String password, UserVO vo) throws LoginException{
        LDAPConnection c = null;
        try {
            validateTrustedConnection();
            LDAPUser user = null;
            try{
                user = findUser(trustedConnection, username);
            }
            catch(LDAPNoUserFoundException e) {
                // A failure to disable is only logged, so the caller still gets a
                // FailedLoginException for the missing user.
                try{UserAPI.disableUser(new SystemSession(), vo.getId());}catch(Exception ee){LOGGER.error("Error disabling user", ee);}
                LOGGER.info(MessageFormat.format(getBundleString("info.userDisabled"), loginMethodVO.getName(), username));
                throw new FailedLoginException(e.getMessage(), e);
            }
            catch(Exception e) {
                throw new UnexpectedLoginException(e);
            }
            //get user details
            vo = UserAPI.getDetails(new SystemSession(), vo, true);
            boolean synced = false;
            if(settings.isEnforceUserGroups()){
                int groups = syncGroups(trustedConnection, vo, user);
                // Zero means none of the user's directory groups matches a group mapped to this
                // method; syncGroups has already removed the user's other directory-mapped groups
                // by this point.
                if(groups == 0) {
                    try{UserAPI.disableUser(new SystemSession(), vo.getId());}catch(Exception e){LOGGER.error("Error disabling user", e);}
                    LOGGER.info(MessageFormat.format(getBundleString("info.userDisabled"), loginMethodVO.getName(), username));
                    throw new FailedLoginException(getBundleString("error.nogroup"));
                }
                synced = true;
            }
            // The password check uses a fresh connection from getConnection, so the trusted
            // connection is left for lookups.
            c = getUserConnection();
            try {
                loginUser(c, user, password);
            }
            catch(LDAPException e) {
                throw generateFailedLoginException(e);
            }
            catch(Exception e) {
                throw new FailedLoginException(e.getMessage(), e);
            }
            if(settings.isSyncUserDuringLogin()){
                // Groups are synced again only if enforcement did not already do it. Email is
                // updated only when it is mapped and differs from the stored value, including when
                // the stored value is null.
                if(!synced)syncGroups(trustedConnection, vo, user);
                if(user.isEmailMapped() && (vo.getEmail() == null || !vo.getEmail().equals(user.getEmail())))
                    UserAPI.updateEmail(new SystemSession(), vo.getId(), user.getEmail());
                LOGGER.info(MessageFormat.format(getBundleString("info.userSynced"), loginMethodVO.getName(), user.getUsername()));
            }
        }
        catch(FailedLoginException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedLoginException(e);
        }
        finally {
            // Only the per-call user connection is closed here; the trusted connection stays open
            // for later logins.
            if(c != null && c.isConnected())
                c.close();
        }
    }

    /**
     * Same flow as the administrator login, for web users. Disabling here goes through WebUserAPI,
     * which records a reason text.
     */
    public void loginWebUser(String username, String password, WebUserVO vo) throws LoginException{
        LDAPConnection c = null;
        WebUserDAO wdao = RDBMSDAOFactory.getInstance().getWebUserDAO();
        try {
            validateTrustedConnection();
            // a directory user who is not a web user yet (the login method's test): the directory
            // checks the password, and there is no stored user to sync
            if(vo == null) {
                try {
                    c = getUserConnection();
                    loginUser(c, findUser(trustedConnection, username), password);
                    return;
                }
                catch(Exception e) {
                    throw new FailedLoginException(e.getMessage(), e);
                }
            }
            LDAPUser user = null;
            try{
                user = findUser(trustedConnection, username);
            }
            catch(LDAPNoUserFoundException e) {
                WebUserAPI.disableUser(new SystemSession(), vo, getBundleString("text.userNotFound"), true);
                LOGGER.info(MessageFormat.format(getBundleString("info.userDisabled"), loginMethodVO.getName(), username));
                throw new FailedLoginException(e.getMessage(), e);
            }
            catch(Exception e) {
                throw new UnexpectedLoginException(e);
            }
            //get user details
            vo = wdao.getDetails(vo, true, true, true, false, -1);
            boolean synced = false;
            if(settings.isEnforceUserGroups()){
                int groups = syncGroups(trustedConnection, vo, user);
                if(groups == 0) {
                    WebUserAPI.disableUser(new SystemSession(), vo, getBundleString("text.userNotInGroup"), true);
                    LOGGER.info(MessageFormat.format(getBundleString("info.userDisabled"), loginMethodVO.getName(), username));
                    throw new FailedLoginException(getBundleString("error.nogroup"));
                }
                synced = true;
            }
            c = getUserConnection();
            try {
                loginUser(c, user, password);
            }
            catch(LDAPException e) {
                throw generateFailedLoginException(e);
            }
            catch(Exception e) {
                throw new FailedLoginException(e.getMessage(), e);
            }
            if(settings.isSyncUserDuringLogin()){
                if(!synced)syncGroups(trustedConnection, vo, user);
                // The stored user is saved at most once, and only if a field changed. For example,
                // if the mapped first name differs and the other fields match, only that field is
                // copied and a single save runs.
                boolean toUpdate = false;
                if(user.isFirstNameMapped() && (vo.getFirstName() == null || !vo.getFirstName().equals(user.getFirstName()))){
                    vo.setFirstName(user.getFirstName());
                    toUpdate = true;
                }
                if(user.isLastNameMapped() && (vo.getLastName() == null || !vo.getLastName().equals(user.getLastName()))) {
                    vo.setLastName(user.getLastName());
                    toUpdate = true;
                }
                if(user.isEmailMapped() && (vo.getEmail() == null || !vo.getEmail().equals(user.getEmail()))){
                    vo.setEmail(user.getEmail());
                    toUpdate = true;
                }
                if(user.isTelephoneMapped() && (vo.getPhone() == null || !vo.getPhone().equals(user.getTelephone()))){
                    vo.setPhone(user.getTelephone());
                    toUpdate = true;
                }
                if(toUpdate){
                    // Marks the save as made by the directory sync rather than by a person.
                    vo.setModifiedBy("*LDAP");
                    WebUserAPI.save(new SystemSession(), vo, false);
                }
                LOGGER.info(MessageFormat.format(getBundleString("info.userSynced"), loginMethodVO.getName(), user.getUsername()));
            }
        }
        catch(FailedLoginException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedLoginException(e);
        }
        finally {
            if(c != null && c.isConnected())
                c.close();
        }
    }

    /**
     * Returns false, not an exception, when the directory has no such user, and returns true after
     * the web user is created. A wrong password or missing group throws FailedLoginException, and
     * nothing is created in that case.
     */
    public boolean loginAndCreateWebUser(WebClientLoginContext ctx) throws LoginException {
        try {
            validateTrustedConnection();
            LDAPUser user = null;
            try{
                user = findUser(trustedConnection, ctx.getUsername());
            }
            catch(LDAPNoUserFoundException e) {
                return false;
            }
            catch(Exception e) {
                throw new FailedLoginException(e.getMessage(), e);
            }
            LDAPConnection c = null;
            try {
                c = getUserConnection();
                loginUser(c, user, ctx.getPassword());
            } catch (Exception e) {
                throw new FailedLoginException(e.getMessage(), e);
            }finally {
                if(c != null && c.isConnected())
                    c.close();
            }
            // Creation is gated on at least one of the user's directory group DNs being equal to
            // the LDAP DN of a web group mapped to this method. For example, if the user's groups
            // are cn=a and cn=b and the mapped DNs are cn=b and cn=c, the match on cn=b passes.
            if(settings.isEnforceUserGroups()){
                WebGroupDAO gdao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
                List<String> existingGroups = getGroups(trustedConnection, user);
                List<WebGroupVO> list = gdao.getGroupsByLoginMethod(loginMethodVO.getMethodId(), true);
                List<String> accessGroups = new ArrayList<String>(list.size());
                for(WebGroupVO group: list)
                    accessGroups.add(group.getLdapGroupDN());
                boolean match = false;
                for(String groupDN: existingGroups) {
                    if(accessGroups.contains(groupDN)){
                        match = true;
                        break;
                    }
                }
                if(!match){
                    throw new FailedLoginException(getBundleString("error.nogroup"));
                }
            }
            // addWebUser also syncs the new user's groups, so it is added to every matching mapped
            // group.
            addWebUser(trustedConnection, user, loginMethodVO.getMethodId());
            LOGGER.info(MessageFormat.format(getBundleString("info.userAdded"), loginMethodVO.getName(), user.getUsername()));
            return true;
        }
        catch(FailedLoginException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedLoginException(e);
        }
    }

    /**
     * Administrator counterpart of loginAndCreateWebUser. It uses UserAPI groups and addUser, and
     * follows the same return and exception rules.
     */
    public boolean loginAndCreateAdminUser(String username, String password) throws LoginException {
        try {
            validateTrustedConnection();
            LDAPUser user = null;
            try{
                user = findUser(trustedConnection, username);
            }
            catch(LDAPNoUserFoundException e) {
                return false;
            }
            catch(Exception e) {
                throw new FailedLoginException(e.getMessage(), e);
            }
            LDAPConnection c = null;
            try {
                c = getUserConnection();
                loginUser(c, user, password);
            } catch (Exception e) {
                throw new FailedLoginException(e.getMessage(), e);
            }finally {
                if(c != null && c.isConnected())
                    c.close();
            }
            if(settings.isEnforceUserGroups()){
                List<String> existingGroups = getGroups(trustedConnection, user);
                List<GroupVO> list = UserAPI.getGroupsByLoginMethod(loginMethodVO.getMethodId());
                List<String> accessGroups = new ArrayList<String>(list.size());
                for(GroupVO group: list)
                    accessGroups.add(group.getLdapGroupDN());
                boolean match = false;
                for(String groupDN: existingGroups) {
                    if(accessGroups.contains(groupDN)){
                        match = true;
                        break;
                    }
                }
                if(!match){
                    throw new FailedLoginException(getBundleString("error.nogroup"));
                }
            }
            addUser(trustedConnection, user, loginMethodVO.getMethodId());
            LOGGER.info(MessageFormat.format(getBundleString("info.userAdded"), loginMethodVO.getName(), user.getUsername()));
            return true;
        }
        catch(FailedLoginException e) {
            throw e;
        }
        catch(Exception e) {
            throw new UnexpectedLoginException(e);
        }
    }

    /**
     * Closes the shared trusted connection. Per-call user connections are closed by the methods
     * that open them.
     */
    public void destroy() {
        if(trustedConnection != null && trustedConnection.isConnected())
            trustedConnection.close();
    }

    // PRIVATE SECTION
    private FailedLoginException generateFailedLoginException(LDAPException e) {
        // A wrong password or username yields a localized message with no cause attached. Any
        // other directory error keeps the server's message and the cause.
        if(e.getResultCode() != null && e.getResultCode().equals(ResultCode.INVALID_CREDENTIALS))
            return new FailedLoginException(getBundleString("error.autherror"));
        return new FailedLoginException(e.getExceptionMessage(), e);
    }

    /**
     * The username policy is checked before anything is created. Any failure is logged and
     * rethrown as UnexpectedLoginException.
     */
    private WebUserVO addWebUser(LDAPConnection trustedConnection, LDAPUser user, int loginMethod) throws UnexpectedLoginException{
        WebUserVO vo = new WebUserVO();
        try {
            WebUserSecuritySettings.getCurrentSettings().getUsernamePolicy().validate(user.getUsername());
            vo = WebUserCreationUtilities.createWebUserFromLDAP(user.getUsername(), user.getFirstName(),
                    user.getLastName(), user.getEmail(), user.getTelephone(), settings.getTemplateId(), loginMethod);
            syncGroups(trustedConnection, vo, user);
            return vo;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new UnexpectedLoginException(e.getMessage(), e);
        }
    }

    /**
     * Brings the web user's directory-mapped groups in line with the directory and returns the
     * number of mapped groups matched. Example: the directory holds cn=a and cn=b, mapped groups
     * are cn=a (id 5) and cn=c (id 7), and the user is in 7 (DN set) and 9 (no DN). The user is
     * added to 5, removed from 7, kept in 9, and 1 is returned.
     */
    private int syncGroups(LDAPConnection c, WebUserVO vo, LDAPUser user) throws Exception{
        WebGroupDAO dao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
        List<String> list = getGroups(c, user);
        List<WebGroupVO> accessGroups = dao.getGroupsByLoginMethod(loginMethodVO.getMethodId());
        Map<String, WebGroupVO> groups = new HashMap<String, WebGroupVO>(accessGroups.size());
        // Two mapped groups with the same DN collapse into one entry, and the one put last wins.
        for(WebGroupVO g: accessGroups)
            groups.put(g.getLdapGroupDN(), g);
        List<Integer> processedGroups = new ArrayList<Integer>(10);
        for(String dn: groups.keySet()) {
            WebGroupVO g = groups.get(dn);
            if(list.contains(dn)){
                processedGroups.add(g.getId());
                boolean found = false;
                for(WebGroupVO vo1: vo.getGroups()){
                    if(vo1.getId() == g.getId()){
                        found = true;
                        break;
                    }
                }
                if(!found){
                    addWebUserToGroup(vo, g);
                }
            }
        }
        // Only groups that carry an LDAP DN are candidates for removal, so groups assigned without
        // a DN are never touched here. The group just added by addWebUserToGroup is in
        // processedGroups and is therefore kept.
        for(WebGroupVO g: vo.getGroups()) {
            if(!StringUtilities.isEmpty(g.getLdapGroupDN()) && !processedGroups.contains(g.getId()))
                dao.removeUserFromGroup(g.getId(), vo.getId());
        }
        return processedGroups.size();
    }

    protected void addWebUserToGroup(WebUserVO webUserVO, WebGroupVO webGroupVO) throws Exception{
        WebGroupDAO dao = RDBMSDAOFactory.getInstance().getWebGroupDAO();
        dao.addUserToGroup(webGroupVO.getId(), webUserVO.getId());
        // Appending to the in-memory list keeps vo consistent with the database for the removal
        // loop below.
        webUserVO.getGroups().add(webGroupVO);
        DefaultUserPrincipal principal = new DefaultUserPrincipal();
        ServiceFile home = WebUserCreationUtilities.resolveHomeDirectory(webUserVO, principal);
        List<Message> completed = new ArrayList<>();
        // Directory paths come from the group's home-directory tree and are created under the
        // user's resolved home.
        List<String> files = new ArrayList<>(getRelativePaths(webGroupVO.getHomeDirectory()));
        WebUserCreationUtilities.createWebUserDirectoriesFromPaths(webUserVO, home, files, principal, completed);
    }

    /**
     * Collects the paths of folder nodes whose path contains variables, recursing through all
     * descendants. A FILE node yields an empty set, including its own path. A folder without
     * variables contributes nothing itself, but its children are still searched.
     */
    protected Set<String> getRelativePaths(VirtualFileVO parent) {
        Set<String> list = new HashSet<>();
        if(parent.getType().equals(VirtualFileVO.VirtualFileType.FILE))
            return list;
        if(parent.getPath() != null && WebUserCreationUtilities.doesPathContainVariables(parent.getPath()))
            list.add(parent.getPath());
        if(parent.getChildren() != null) {
            for(VirtualFileVO child: parent.getChildren()) {
                Set<String> tmp = getRelativePaths(child);
                if(tmp.size() > 0)
                    list.addAll(tmp);
            }
        }
        return list;
    }

    /**
     * Creates the administrator account with the configured template, then syncs its groups. Any
     * failure is logged and becomes UnexpectedLoginException.
     */
    private UserVO addUser(LDAPConnection trustedConnection, LDAPUser user, int loginMethod) throws UnexpectedLoginException{
        UserVO vo = new UserVO();
        try {
            vo = UserAPI.addUser(new SystemSession(), user.getUsername(), user.getEmail(), settings.getTemplateId(), loginMethod);
            syncGroups(trustedConnection, vo, user);
            return vo;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new UnexpectedLoginException(e.getMessage(), e);
        }
    }

    /**
     * Administrator counterpart of the web group sync. It tolerates a null group list on vo.
     */
    private int syncGroups(LDAPConnection c, UserVO vo, LDAPUser user) throws Exception{
        List<String> list = getGroups(c, user);
        List<GroupVO> accessGroups = new ArrayList<>(10);
        // NoDataFoundException is treated as no mapped groups. The result is then 0, and every
        // DN-carrying group is removed from the user.
        try{accessGroups = UserAPI.getGroupsByLoginMethod(loginMethodVO.getMethodId());}catch(NoDataFoundException e){}
        Map<String, GroupVO> groups = new HashMap<String, GroupVO>(accessGroups.size());
        for(GroupVO g: accessGroups)
            groups.put(g.getLdapGroupDN(), g);
        List<Integer> processedGroups = new ArrayList<Integer>(10);
        for(String dn: groups.keySet()) {
            GroupVO g = groups.get(dn);
            if(list.contains(dn)){
                processedGroups.add(g.getId());
                boolean found = false;
                for(GroupVO vo1: vo.getGroups() == null ? new ArrayList<GroupVO>() : vo.getGroups()){
                    if(vo1.getId() == g.getId()){
                        found = true;
                        break;
                    }
                }
                if(!found){
                    UserAPI.addGroupToUser(new SystemSession(), vo.getId(), g.getId());
                }
            }
        }
        if(vo.getGroups() != null) {
            for(GroupVO g: vo.getGroups()) {
                if(!StringUtilities.isEmpty(g.getLdapGroupDN()) && !processedGroups.contains(g.getId()))
                    UserAPI.removeGroupFromUser(new SystemSession(), vo.getId(), g.getId());
            }
        }
        return processedGroups.size();
    }

    /**
     * Synchronized because trustedConnection is shared across concurrent logins. It reconnects
     * only when the connection is absent or has dropped.
     */
    private synchronized void validateTrustedConnection() throws Exception{
        initialize();
        if(trustedConnection == null || !trustedConnection.isConnected()){
            trustedConnection = getTrustedConnection();
        }
    }

    /**
     * Returns a new connection for a single password check. The caller owns it and must close it.
     */
    private LDAPConnection getUserConnection() throws Exception{
        LDAPConnection c = null;
        initialize();
        return getConnection();
    }

    /**
     * Messages are looked up in the system log locale, so log lines and user-facing errors share
     * that language. ResourceBundle.getString throws MissingResourceException when a key is
     * absent.
     */
    public static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.dpa.ldap.LDAPServerLoginMethodMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}

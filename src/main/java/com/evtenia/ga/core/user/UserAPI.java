/*
 * Public entry point for user, role, group and template administration. Every method is static and
 * does exactly what one call into UserController, RoleController, GroupController or
 * TemplateController does, adding no logic beyond fixing some arguments. RoleController and
 * TemplateController keep their members protected, so code outside this package reaches them only
 * through these wrappers. Exceptions from the controllers pass through unchanged.
 */
package com.evtenia.ga.core.user;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserPasswordHistoryVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.user.template.TemplateInfoVO;
import com.evtenia.ga.data.db.user.template.TemplateVO;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public class UserAPI 
{
    /**
     * Both getUsers overloads delegate with the caller's session; the second adds the enabledOnly
     * flag.
     */
    public static List<UserVO> getUsers(UserSession session)throws DAOException
    {
        return UserController.getUsers(session);
    }
    
    public static List<UserVO> getUsers(UserSession session,boolean enabledOnly)throws DAOException
    {
        return UserController.getUsers(session,enabledOnly);
    }     
    
    /**
     * Paged variant: the start and end row indexes go to UserController unchanged, and the range
     * rules are applied there.
     */
    public static List<UserVO> getUsersByLoginMethod(UserSession session,int loginMethodId,
    	int startRowIndex,int endRowIndex)throws DAOException
    {
        return UserController.getUsersByLoginMethod(session,loginMethodId,startRowIndex,endRowIndex);
    } 
    
    public static List<UserVO> getUsersByLoginMethod(UserSession session,int methodId,
    	boolean includeSysLoginMethod)throws DAOException
    {
        // This overload always passes emailRequired as false.
        return UserController.getUsersByLoginMethod(session,methodId,includeSysLoginMethod,false);
    } 
    
    /**
     * Passes all three flags through; the overload above is equivalent to calling this one with
     * emailRequired false.
     */
    public static List<UserVO> getUsersByLoginMethod(UserSession session,int methodId,
        	boolean includeSysLoginMethod,boolean emailRequired)throws DAOException
        {
            return UserController.getUsersByLoginMethod(session,methodId,includeSysLoginMethod,emailRequired);
        } 
    
    /**
     * includeChildren goes through unchanged; what the returned UserVO holds is decided by
     * UserController.getDetails.
     */
    public static UserVO getDetails(UserSession session,UserVO vo,boolean includeChildren)throws DAOException
    {
        return UserController.getDetails(session,vo,includeChildren);
    }
    
    /**
     * Looks up by user name only, with no session argument.
     */
    public static String getPasswordHashByUserName(String name)throws DAOException
    {
        return UserController.getPasswordHashByUserName(name);
    }
    
    /**
     * Takes a session but only a name, unlike the findUser overloads, which add role and domain
     * flags.
     */
    public static UserVO findUserForLogin(UserSession session,String name)throws DAOException
    {
        return UserController.findUserForLogin(session,name);
    }    

    public static UserVO findUser(UserSession session,String name,
    	boolean includeRoles)throws DAOException
    {
        // This overload always passes includeDomains as false.
        return UserController.findUser(session,name,includeRoles,false);
    }
    
    public static UserVO findUser(UserSession session,String name,
        	boolean includeRoles,boolean includeDomains)throws DAOException
        {
            return UserController.findUser(session,name,includeRoles,includeDomains);
        }
    
    /**
     * Differs from the three-argument findUser above by the extra passwordHash string, which
     * UserController receives together with the name.
     */
    public static UserVO findUser(UserSession session,String name,String passwordHash,
    	boolean includeRoles)throws DAOException
    {
        return UserController.findUser(session,name,passwordHash,includeRoles);
    }
    
    /**
     * No session is needed for this lookup or for searchUserNames.
     */
    public static UserVO findUserByFingerprint(String fingerprint)throws DAOException
    {
        return UserController.findUserByFingerprint(fingerprint);
    }
    
    public static List<String> searchUserNames(String userName)throws DAOException
    {
        return UserController.searchUserNames(userName);
    }
    
    
    /**
     * Passes false and -1 as the last two arguments, the same pair addUserFromTemplate uses.
     */
    public static UserVO addUser(UserSession session,String name,String surname,String email,int domainId)throws Exception
    {
        return UserController.addUser(session,name,surname,email,domainId,false,-1);
    }  
    
    /**
     * Passes null as the fourth argument and true with the caller's bitMask, where the overload
     * above passes false and -1.
     */
    public static UserVO addUser(UserSession session,String name,String email,int domainId,int bitMask)throws Exception
    {
        return UserController.addUser(session,name,email,null,domainId,true,bitMask);
    } 
    
    /**
     * Hands a prepared UserVO to UserController; nothing is returned here.
     */
    public static void addUser(UserSession session,UserVO vo)throws Exception
    {
        UserController.addUser(session,vo);
    }
    
    public static void updateLastLoginDate(UserSession session,UserVO vo)throws DAOException
    {
        UserController.updateLastLoginDate(session,vo);
    }    
    
    
    /**
     * disableUser acts on one user id; disableUsers takes a domain id and returns the int the
     * controller reports.
     */
    public static void disableUser(UserSession session,int id)throws Exception
    {
        UserController.disableUser(session,id);
    }   
    
    public static int disableUsers(UserSession session,int domainId)throws Exception
    {
        return UserController.disableUsers(session,domainId);
    } 
    
    /**
     * There are two updateEmail forms: one takes the caller's session and one takes none.
     */
    public static void updateEmail(UserSession session,int id,String eMail) throws Exception {
        UserController.updateEmail(session,id,eMail);
    }

    public static void updateEmail(int id,String eMail) throws Exception {
        UserController.updateEmail(id,eMail);
    }
    
    /**
     * The OTP preference string goes to UserController as given.
     */
    public static void updateMobilePhone(int id, String mobilePhone, String sendOtpByBackgroundProcessPref)throws Exception
    {
        UserController.updateMobilePhone(id, mobilePhone, sendOtpByBackgroundProcessPref);
    }     
    
    public static void addGroupToUser(UserSession session,int groupId,int userId)throws Exception
    {
        UserController.addGroupToUser(session,groupId,userId);
    }    
    
    public static void removeGroupFromUser(UserSession session,int groupId,int userId)throws Exception
    {
        UserController.removeGroupFromUser(session,groupId,userId);
    }  

    /**
     * insert returns the int from UserController.insert; delete can also throw
     * BasicValidationException besides DAOException.
     */
    public static int insert(UserSession session,UserVO vo)throws DAOException
    {
        return UserController.insert(session,vo);     
    }
    
    public static int delete(UserSession session,int id)throws DAOException,BasicValidationException
    {
        return UserController.delete(session,id);
    }
    
    /**
     * The changePassword flag is passed to UserController.update unchanged.
     */
    public static void update(UserSession session,UserVO vo,boolean changePassword)throws DAOException
    {
        UserController.update(session,vo,changePassword);
    }
    
    /**
     * This overload returns nothing and may throw PolicyException; the one below returns a boolean
     * and declares only DAOException.
     */
    public static void changePassword(UserSession session,UserVO checkVo,
        String newPassword,PasswordHashAlgorithm algo)throws DAOException,PolicyException
    {
        UserController.changePassword(session,checkVo,newPassword,algo);
    }
    
    public static boolean changePassword(UserVO vo,String newPassword,UserSession session)throws DAOException
    {
        return UserController.changePassword(vo,newPassword,session);
    }
    
    /**
     * Same argument shape as the first changePassword, but PolicyException is not in its throws
     * clause.
     */
    public static void resetPassword(UserSession session,UserVO vo,
        String newPassword,PasswordHashAlgorithm algo)throws DAOException
    {
        UserController.resetPassword(session,vo,newPassword,algo);
    }
    
    public static void updatePasswordHash(UserSession session,int userId,
        String password,PasswordHashAlgorithm algo)throws DAOException
    {
        UserController.updatePasswordHash(session,userId,password,algo);
    }
    
    /**
     * Returns the role list UserController.getConsolidatedRoles builds for vo.
     */
    public static List<RoleVO> getConsolidatedRoles(UserSession session,UserVO vo) throws DAOException
    {
        return UserController.getConsolidatedRoles(session,vo);
    }
    
    public static String getUserPeferencesXML(UserSession session,UserVO vo)throws DAOException
    {
        return UserController.getUserPeferencesXML(session,vo);
    }
  
    /**
     * The preferences XML is passed per user id as the string given.
     */
    public static void updateUserPreferencesXML(UserSession session,int userId,String xml)throws DAOException
    {
        UserController.updateUserPreferencesXML(session,userId,xml);
    }
    
    public static List<UserVO> getNotifiableManagers(UserSession session,
        int userId,int domainId)throws DAOException
    {
        return UserController.getNotifiableManagers(session,userId,domainId);
    }
 
    /**
     * The role wrappers reach RoleController, which opens and closes its own connection on each
     * call.
     */
    public static List<RoleVO> getRoles(UserSession session)throws DAOException
    {
        return RoleController.getRoles(session);
    }
    
    public static RoleVO getRoleDetails(UserSession session,int id,
    	boolean domainExtended)throws DAOException
    {
        return RoleController.getRoleDetails(session,id,domainExtended);
    }
    
    /**
     * Calls RoleController.saveRole, which inserts when vo's id is 0. A RoleVO with id 0 passed
     * here therefore creates a role, and any other id updates one; both paths end with a
     * policy-cache refresh and an HS1 update.
     */
    public static void  updateRole(UserSession session,RoleVO vo)throws DAOException
    {
        RoleController.saveRole(session,vo);
    }
     
    public static List<GroupVO> getGroups(UserSession session)throws DAOException
    {
        return GroupController.getGroups(session);
    }
    
    /**
     * checkDomainPermissions and domainExtended go to GroupController unchanged.
     */
    public static List<GroupVO> getGroups(UserSession session,boolean checkDomainPermissions,boolean domainExtended)throws DAOException
    {
        return GroupController.getGroups(session,checkDomainPermissions,domainExtended);
    }
    
    /**
     * getAll becomes the third argument of GroupController.getDetails.
     */
    public static GroupVO getGroupDetails(UserSession session,GroupVO vo,
        boolean getAll)throws DAOException
    {
        return GroupController.getDetails(session,vo,getAll);
    } 
    
    public static GroupVO findGroup(String search)throws DAOException
    {
        return GroupController.findGroup(search);
    }  
    
    public static List<String> searchGroupNames(String userName)throws DAOException
    {
        return GroupController.searchGroupNames(userName);
    }
    
    /**
     * insertGroup returns the int GroupController.insert gives; deleteGroup likewise returns
     * GroupController.delete's int.
     */
    public static int insertGroup(UserSession session,GroupVO vo)throws DAOException
    {
        return GroupController.insert(session,vo);

    }
    
    public static void updateGroup(UserSession session,GroupVO vo)throws DAOException
    {
        GroupController.update(session,vo);

    }
    
    public static int deleteGroup(UserSession session,int id)throws DAOException
    {
        return GroupController.delete(session,id);

    }
    
    /**
     * These two lookups return user names as strings; the annotation only silences unchecked
     * warnings within the method.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getDormantUsers(int maxDaysDormancy)throws DAOException
    {
        return UserController.getDormantUsers(maxDaysDormancy);
    }
    
    @SuppressWarnings("unchecked")
    public static List<String> getUsersByRole(int roleId)throws DAOException
    {
        return UserController.getUsersByRole(roleId);
    }      
    
    /**
     * Domain-based lookups take a single domain id, a consolidated form of it, or a list of
     * DomainVOs.
     */
    public static List<UserVO> getUsersByDomain(int domainId)throws DAOException
    {
        return UserController.getUsersByDomain(domainId);
    }
    
    public static List<UserVO> getConsolidatedUsersByDomain(int domainId)throws DAOException
    {
        return UserController.getConsolidatedUsersByDomain(domainId);
    }
    
    public static List<UserVO> getUsersByDomains(List<DomainVO> domains)throws DAOException
    {
        return UserController.getUsersByDomains(domains);
    }
    
    /**
     * Takes a list of user names and returns the UserVOs that
     * UserController.getNonTwoFactorAuthUsers yields.
     */
    public static List<UserVO> getNonTwoFactorAuthUsers(List<String> userNames) throws DAOException {
    	return UserController.getNonTwoFactorAuthUsers(userNames);
    }
    
    /**
     * Password-age helpers: getPasswordChangedOn returns a Timestamp, updatePwdExpSentOn writes
     * through vo, and getPasswordHistory passes maxCount along with the user id.
     */
    public static Timestamp getPasswordChangedOn(int userId)throws DAOException
    {
        return UserController.getPasswordChangedOn(userId);
    }
    
    public static void updatePwdExpSentOn(UserVO vo)throws DAOException
    {
        UserController.updatePwdExpSentOn(vo);
    }
    
    public static List<UserPasswordHistoryVO> getPasswordHistory(int id,int maxCount)throws DAOException
    {
        return UserController.getPasswordHistory(id,maxCount);
    }
    
    /**
     * Returns a Set, so each authorized role name appears at most once.
     */
    public static Set<String> getAuthorizedRoles(UserVO vo) throws DAOException 
    {
        return UserController.getAuthorizedRoles(vo);
    }
    
    /**
     * Group lookups by one domain, several domains or a login method, all without a session.
     */
    public static List<GroupVO> getGroupsByDomain(int domainId)throws DAOException
    {
        return GroupController.getGroupsByDomain(domainId);
    }
    
    public static List<GroupVO> getGroupsByDomains(List<DomainVO> domains)throws DAOException
    {
        return GroupController.getGroupsByDomains(domains);
    }
    
    @SuppressWarnings("unchecked")
    public static List<GroupVO> getGroupsByLoginMethod(int loginMethodId)throws DAOException
    {
        return GroupController.getGroupsByLoginMethod(loginMethodId);
    }
    
    /**
     * The template wrappers reach TemplateController, whose writes log an admin event in the same
     * transaction.
     */
    public static List<TemplateInfoVO> getTemplates(UserSession session)throws DAOException
    {
        return TemplateController.getTemplates(session);
    }
    
    public static List<TemplateInfoVO> getTemplatesByLoginMethod(UserSession session,int loginMethod)throws DAOException
    {
        return TemplateController.getTemplatesByLoginMethod(session,loginMethod);
    }
    
    public static List<TemplateInfoVO> getTemplatesByLoginMethod(UserSession session,int loginMethod,boolean extended)throws DAOException
    {
        return TemplateController.getTemplatesByLoginMethod(session,loginMethod,extended);
    }
    
    public static TemplateVO getTemplate(UserSession session,int templateId)throws DAOException
    {
        return TemplateController.getTemplate(session,templateId);
    }
    
    /**
     * Returns the template id: a new template's id when vo's id is 0, otherwise vo's own id, e.g.
     * 42 for template 42.
     */
    public static int save(UserSession session,TemplateVO vo)throws DAOException
    {
        return TemplateController.save(session,vo);
    }
    
    /**
     * Returns whatever TemplateDAO.delete yields for that single id, through
     * TemplateController.delete.
     */
    public static int deleteTemplate(UserSession session,int id)throws DAOException
    {
        return TemplateController.delete(session, id);
    }
    
    public static List<TemplateInfoVO> getTemplatesByGroup(int id)throws DAOException
    {
        return TemplateController.getTemplatesByGroup(id);
    }
    
    public static List<TemplateInfoVO> getTemplatesByDomain(int id)throws DAOException
    {
        return TemplateController.getTemplatesByDomain(id);
    }
    
    public static List<TemplateInfoVO> getTemplatesByRole(int id)throws DAOException
    {
        return TemplateController.getTemplatesByRole(id);
    }    
    
	/**
	 * Writes the TOTP secret held on vo; the removal method below also takes the session.
	 */
	public static void updateUserTwoFactorTOTPSecret(UserVO vo) throws DAOException
	{
		UserController.updateUserTwoFactorTOTPSecret(vo);
	}
	
	public static void removeUserTwoFactorTOTPSecret(UserSession session,UserVO vo) throws DAOException
	{
		UserController.removeUserTwoFactorTOTPSecret(session,vo);
	}

    /**
     * Returns a UserCredentialResponse built by UserController for the given name.
     */
    public static UserCredentialResponse getUserCredentials(String name)throws DAOException
    {
        return UserController.getUserCredentials(name);
    }   
    
    /**
     * Setup helpers: createInitialUser and createSystemUserSecretKeysOnInitialSetup both delegate
     * to UserController.
     */
    public static void createInitialUser(String superUserName, String email,UserSession session) throws Exception
    {
        UserController.createInitialUser(superUserName,email,session);
    }   
    
    /**
     * Looks a role up by name through RoleController.findRole, with no session.
     */
    public static RoleVO findRole(String roleName)throws DAOException
    {
        return RoleController.findRole(roleName);
    }
 
    public static void createSystemUserSecretKeysOnInitialSetup() throws DAOException 
    {
        UserController.createSystemUserSecretKeysOnInitialSetup();
    }
    
    /**
     * Passes the same trailing false and -1 as the first addUser overload, plus the TemplateVO to
     * build from.
     */
    public static UserVO addUserFromTemplate(UserSession session,String name,String surname,String email,TemplateVO template) throws Exception
    {
        return UserController.addUserFromTemplate(session,name,surname,email,template,false,-1);
    }  
}

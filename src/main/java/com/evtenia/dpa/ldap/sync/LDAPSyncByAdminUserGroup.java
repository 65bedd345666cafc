/*
 * Keeps the members of application groups in step with their LDAP groups. For each group, it reads
 * the member DNs of the linked LDAP group and loads each entry. It then finds or creates the
 * matching local user, copies a changed email and adds the group membership. Finally it removes
 * the membership from every local member not confirmed in that pass. Reading the groups and their
 * LDAP members, and creating users, is delegated to a helper built around this processor. Each
 * group's outcome goes back as an LDAPSyncGroupResult to the base class loop, which merges the
 * results and then disables users.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchResultEntry;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Processor that coordinate LDAP group to user sync.
 */
public class LDAPSyncByAdminUserGroup extends LDAPSyncByGroup<GroupVO>
{
        
    /**
     * Helper object to deal with admin user group mapping
     */
    private LDAPAdminUserSyncHelper syncHelper=null;

    /**
     * Constructor to initialize processor
     * @param loginMethodVO 
     */
    public LDAPSyncByAdminUserGroup(LoginMethodVO loginMethodVO)
    {
        super(loginMethodVO);
        // The helper receives this processor, and it is created only after the superclass
        // constructor has returned.
        this.syncHelper=new LDAPAdminUserSyncHelper(this);
    }

    @Override
    protected Map<String,List<String>> getLDAPGroupUsers(LDAPConnection connection) throws Exception
    {
        // Delegated to the helper, which shares this processor's settings through the reference
        // passed at construction.
        return this.syncHelper.getLDAPGroupUsers(connection);
    }

    @Override
    protected List<GroupVO> getLoginMethodGroups() throws Exception
    {
        // Supplies the groups that the base class loop passes one by one to syncGroup.
        return this.syncHelper.getLoginMethodGroups();
    }

    /**
     * Syncs one group and returns the DNs by outcome. Users confirmed in the group keep or gain
     * the membership, and every other current member loses it.
     */
    protected LDAPSyncGroupResult syncGroup(LDAPConnection connection,GroupVO groupVO) throws Exception
    {
        LDAPSyncGroupResult syncResult=new LDAPSyncGroupResult();

        // Collects the IDs of users confirmed in this group, so the final pass knows which
        // memberships to keep.
        Set<Integer> userIds=new HashSet<Integer>(10);

        Set<String> userDNs=getGroupUsers(connection,groupVO.getLdapGroupDN());
        for(String userDN : userDNs){
            // The flags decide one result category per DN, checked in the order bypassed,
            // conflicted, added, updated.
            boolean ok,added=false,updated=false,conflicted=false,bypassed=false;

            // Counted as processed even when the entry is not found, so the processed total can
            // exceed the sum of the categories.
            syncResult.addProcessedUserDN(userDN);

            // A null entry means the DN no longer resolves. The user is then skipped, stays out of
            // userIds and so loses any membership in the final pass.
            SearchResultEntry searchResultEntry=connection.getEntry(userDN,getUserAttributes());
            if(searchResultEntry!=null){
                LDAPUser ldapUser=mapToLDAPUser(searchResultEntry);

                //verify that the user already exists
                UserVO userVO=null;
                try{
                    // A missing user surfaces as NoDataFoundException, which leads to the add
                    // branch below.
                    userVO=UserAPI.findUser(new SystemSession(),ldapUser.getUsername(),false);
                    logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserFound"),loginMethod.getName(),userVO.getName()),false);

                    // The system user check comes before the enabled check, so a disabled system
                    // user is bypassed silently with no bypass log.
                    if(userVO.isSystemUser()){
                        bypassed=true;
                    } else if(!userVO.isEnabled()){
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserBypassed"),loginMethod.getName(),userVO.getName(),getBundle().getString("info.bypassreason.disabled")),false);
                        bypassed=true;
                    } else if(userVO.getLoginMethod()!=loginMethod.getMethodId()){
                        conflicted=true;
                    }
                } catch(NoDataFoundException ndfe){
                    logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserNotFound"),loginMethod.getName(),ldapUser.getUsername()),false);
                    logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserAddedGroups"),loginMethod.getName(),ldapUser.getUsername()),false);
                    
                    //add the user
                    try{
                        // If creation fails, the user is bypassed. The exception message is used
                        // as a format pattern and filled with the login method name and the
                        // username.
                        userVO=this.syncHelper.addUser(ldapUser);
                        added=true;    
                    } catch(Exception ex){
                        bypassed=true;
                        logItem(MessageFormat.format(ex.getMessage(),loginMethod.getName(),ldapUser.getUsername()),false);    
                    }
                }

                // Only found-and-eligible or newly added users get their email and membership
                // synced.
                if(userVO!=null && !conflicted && !bypassed){
                    // The email and group list read below come from this reloaded object rather
                    // than from the lookup result.
                    userVO=UserAPI.getDetails(new SystemSession(),userVO,true);
                    //presencia de email
                    if(ldapUser.isEmailMapped() && (userVO.getEmail()==null || !userVO.getEmail().equals(ldapUser.getEmail()))){
                        // Runs when the LDAP email is mapped and differs from the local one; a
                        // null local email counts as different. It marks the user as updated.
                        UserAPI.updateEmail(new SystemSession(),userVO.getId(),ldapUser.getEmail());
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdatedEmail"),loginMethod.getName(),ldapUser.getEmail(),ldapUser.getUsername()),false);
                        userVO.setEmail(ldapUser.getEmail());
                        updated=true;
                    }

                    //presencia del grupo en el usuario
                    ok=false;
                    // Linear search by group ID over the user's groups, so the membership is added
                    // only when it is missing.
                    for(GroupVO _groupVO : userVO.getGroups()){
                        if(groupVO.getId()==_groupVO.getId()){
                            ok=true;    
                            break;
                        }
                    }
                    if(!ok){
                        UserAPI.addGroupToUser(new SystemSession(),userVO.getId(),groupVO.getId());
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupAdded"),loginMethod.getName(),userVO.getName(),groupVO.getName()),false);
                    }
                    // Recording the ID here protects this membership from the removal pass below.
                    userIds.add(userVO.getId());
                }
                

                // Bypassed system users are not reported. A null userVO (failed creation) or a
                // non-system user counts as bypassed.
                if(bypassed){
                    if(userVO==null || !userVO.isSystemUser())
                        syncResult.addBypasedUserDN(userDN);
                } else if(conflicted){
                    syncResult.addConflictUserDN(userDN);
                } else if(added){
                    // A new user whose email was also set counts only as added, because added is
                    // checked first.
                    syncResult.addAddedUserDN(userDN);
                } else if(updated){
                    syncResult.addUpdatedUserDN(userDN);
                }
            }
        }

        //obtengo informacion del grupo
        groupVO=UserAPI.getGroupDetails(new SystemSession(),groupVO,true);

        //verify user of group
        for(UserVO userVO : groupVO.getUsers()){
            // Any current member not confirmed in this pass is removed from the group. That covers
            // conflicted, bypassed and unresolved users too.
            if(!userIds.contains(userVO.getId())){
                UserAPI.removeGroupFromUser(new SystemSession(),userVO.getId(),groupVO.getId());
                logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserGroupRemoved"),loginMethod.getName(),userVO.getName(),groupVO.getName()),false);
            }
        }

        // The result holds DNs, not IDs; the caller merges these sets across groups.
        return syncResult;
    }

    protected int disableUsers(int loginMethodId) throws Exception
    {
        // Disables users through UserAPI for the current login method's ID. The returned count
        // becomes the disabled total of the run.
        return UserAPI.disableUsers(new SystemSession(),loginMethod.getMethodId());
    }
}

/*
 * Runs a user-driven LDAP sync. It pages through an LDAP user search 100 entries at a time and
 * hands each user to a subclass for syncing. It tallies each returned outcome and logs it. It
 * gathers the IDs of validated users and of users reported disabled or bypassed, then passes both
 * sets to the subclass's disableUsers and adds its counts to the totals. sync() wraps this with
 * the same start log, timing and summary as the group-driven processor. Here the connection is
 * opened before the login method is validated, so a validation failure still closes it in the
 * finally block.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.dpa.ldap.LDAPUser;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor that coordinate LDAP user to DPA sync.
 */
public abstract class LDAPSyncByUser extends AbstractSyncProcessor implements LDAPSyncProcessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LDAPSyncByUser.class);
        
    /**
     * Constructor to initialize processor
     * @param loginMethodVO 
     */
    public LDAPSyncByUser(LoginMethodVO loginMethodVO)
    {
        super(loginMethodVO);
    }

    /**
     * Main LDAP to user sync process
     * @return LDAPSyncResult with process status:
     * Success: success to locate the configured LDAP and sync all users.
     */
    @Override
    public LDAPSyncResult sync()
    {
        // Stays null if initialize() or the start log throws, so callers can receive null.
        LDAPSyncResult syncResult=null;
        
        try{
            logItem(MessageFormat.format(getBundle().getString("info.syncProcessStarted"),loginMethod.getName(),settings.isEnforceUserGroups()),true);

            // Runs before the timer starts, so it is excluded from the elapsed time.
            initialize();

            Calendar startedTime=Calendar.getInstance();
            syncResult=syncBasedOnUsers();
            // Covers the paged search, the per-user syncs and the disabling step.
            long elapsedMillis=(Calendar.getInstance().getTimeInMillis() - startedTime.getTimeInMillis());
            syncResult.setElapsedTimeMillis(elapsedMillis);

            if(syncResult.isSuccessful()){
                logItem(MessageFormat.format(getBundle().getString("info.syncAdded"),loginMethod.getName(),syncResult.getAddedCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncUpdated"),loginMethod.getName(),syncResult.getUpdatedCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncDisabled"),loginMethod.getName(),syncResult.getDisabledCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncBypassed"),loginMethod.getName(),syncResult.getBypassedCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncConflict"),loginMethod.getName(),syncResult.getUserConflictCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncTotal"),loginMethod.getName(),syncResult.getTotalCount()),true);
                
                // Same split as the group processor. For 59999 ms: 0 min, 59 sec, and 59999 - (0 +
                // 59000) = 999 ms.
                String durationMessage = String.format("%d min, %d sec %d ms", 
                    TimeUnit.MILLISECONDS.toMinutes(elapsedMillis),
                    TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) - 
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)),
                    (elapsedMillis - ( TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis))
                     + TimeUnit.SECONDS.toMillis(TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) 
                     - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)))))
                );
                
                logItem(MessageFormat.format(getBundle().getString("info.syncProcessSuccess"),loginMethod.getName(),durationMessage),true);
            } else {
                logItem(MessageFormat.format(getBundle().getString("info.syncProcessFailure"),loginMethod.getName(),syncResult.getFailureReason()),true);
            }
        } catch(Exception ex){
            // Only logged; the caller sees a null or completed result, never the exception.
            LOGGER.error(ex.getMessage(),ex);
        }

        return syncResult;
    }

    /**
     * Counts are plain integers incremented per returned entry. A user returned twice across pages
     * therefore counts twice, unlike the DN sets of the group-driven sync.
     */
    private LDAPSyncResult syncBasedOnUsers() throws Exception
    {
        LDAPSyncResult syncResult=new LDAPSyncResult();
        
        int addedCount=0;
        int updatedCount=0;
        int disabledCount=0;
        int bypassedCount=0;
        int userConflictCount=0;
        int processedCount=0;
        
        // validatedUserIDs holds users confirmed by this run. disabledUserIDCandidates holds IDs
        // from disabled or bypassed outcomes; both go to disableUsers.
        Set<Integer> validatedUserIDs=new HashSet<Integer>(10);
        Set<Integer> disabledUserIDCandidates=new HashSet<Integer>(10);
        
        LDAPConnection connection=null;
        try{
            //me conecto al LDAP
            connection=getTrustedConnection();

            //valido el método de login
            LoginMethodAPI.validateLDAPLoginMethod(loginMethod);

            // Used only for logging; nothing below depends on the count.
            int loginMethodGroupCount=getLoginMethodGroupCount();
            logItem(MessageFormat.format(getBundle().getString("info.syncAssocGroups"),loginMethod.getName(),loginMethodGroupCount),false);
            
            //obtengo la configuración de búsqueda
            SearchRequest searchRequest=getUsersSearchRequest();
            // A null cookie asks the server for the first page.
            ASN1OctetString pageCookie=null;
            
            // Each pass replaces the request's controls with a paged control of size 100 carrying
            // the previous page's cookie.
            do{
                //adherimos el control de paginado
                searchRequest.setControls(
                    new Control[] { new SimplePagedResultsControl(100, pageCookie) });

                //ejecutamos la búsqueda
                SearchResult searchResult=connection.search(searchRequest);
                // Cleared so the loop ends if the server returns no paging control for this page.
                pageCookie=null;
                
                List<SearchResultEntry> searchResultEntries=searchResult.getSearchEntries();
                // The whole page is mapped before any user is synced, so a mapping failure aborts
                // the run before that page's syncs.
                List<LDAPUser> ldapUsers=new ArrayList<LDAPUser>(searchResult.getEntryCount());

                for(SearchResultEntry searchResultEntry : searchResultEntries){
                    LDAPUser ldapUser=mapToLDAPUser(searchResultEntry);
                    ldapUsers.add(ldapUser);
                }

                for(LDAPUser ldapUser : ldapUsers){
                    logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUser"),loginMethod.getName(),ldapUser.getUsername()),false);

                    // An exception from a single user aborts the whole run and marks it failed;
                    // later pages are not read.
                    LDAPSyncUserResult ldapSyncUserResult=syncLDAPUser(connection,ldapUser);

                    // Only the first true flag in the order added, updated, disabled, bypassed,
                    // conflict decides the count and log for a user.
                    if(ldapSyncUserResult.isAdded()){
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserAdded"),loginMethod.getName(),ldapUser.getUsername()),false);
                        addedCount++;
                    } else if(ldapSyncUserResult.isUpdated()){
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserUpdated"),loginMethod.getName(),ldapUser.getUsername()),false);
                        updatedCount++;
                    } else if(ldapSyncUserResult.isDisabled()){
                        // Users already disabled during their own sync are counted here, and also
                        // passed on as candidates.
                        disabledUserIDCandidates.add(ldapSyncUserResult.getUserID());
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserDisabled"),loginMethod.getName(),ldapUser.getUsername()),false);
                        disabledCount++;
                    } else if(ldapSyncUserResult.isBypassed()){
                        // Every bypassed user becomes a candidate, but system accounts are neither
                        // logged nor counted as bypassed.
                        disabledUserIDCandidates.add(ldapSyncUserResult.getUserID());
                        if(!ldapSyncUserResult.isSystemAccount()){
                            logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserBypassed"),loginMethod.getName(),ldapUser.getUsername(),ldapSyncUserResult.getBypassReason()),false);
                            bypassedCount++;    
                        }
                    } else if(ldapSyncUserResult.isUserConflict()){
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserConflicted"),loginMethod.getName(),ldapUser.getUsername()),false);
                        userConflictCount++;
                    }

                    // Checked apart from the outcome flags. The total count covers validated users
                    // only, not every LDAP entry read.
                    if(ldapSyncUserResult.isValidated()){
                        logItem(MessageFormat.format(getBundle().getString("info.syncLDAPUserValidated"),loginMethod.getName(),ldapUser.getUsername()),false);
                        validatedUserIDs.add(ldapSyncUserResult.getUserID());
                        processedCount++;
                    }
                }

                //verificamos si se retorno la tarjeta de control de paginación
                SimplePagedResultsControl simplePagedResultsControl=SimplePagedResultsControl.get(searchResult);
                // A missing control or an empty cookie ends the loop. For example, cookies A, B
                // and then an empty one mean three pages.
                if(simplePagedResultsControl!=null)
                    pageCookie=simplePagedResultsControl.getCookie();
            } while ((pageCookie != null) && (pageCookie.getValueLength() > 0));

            //verifico los usuarios que potencialmente podrían ser desactivados
            LDAPSyncDisableResult ldapSyncDisableResult=disableUsers(100,validatedUserIDs,disabledUserIDCandidates);
            
            // Adds the users that disableUsers disabled or bypassed to the totals already counted
            // per user.
            disabledCount+=ldapSyncDisableResult.getDisabledUserCount();
            bypassedCount+=ldapSyncDisableResult.getBypassedUserCount();
            
            syncResult.setAddedCount(addedCount);
            syncResult.setUpdatedCount(updatedCount);
            syncResult.setDisabledCount(disabledCount);
            syncResult.setBypassedCount(bypassedCount);
            // The total is the number of validated users, not the number of entries searched.
            syncResult.setTotalCount(processedCount);
            syncResult.setUserConflictCount(userConflictCount);
            syncResult.setSuccessful(true);

            // Returning from inside the try still runs the finally block, so the connection is
            // closed on success.
            return syncResult;
                    
        } catch(Exception ex){
            LOGGER.error(getBundle().getString("info.error"),ex);
            // The counters gathered so far are dropped; the result carries only the failure flag
            // and the message.
            syncResult.setSuccessful(false);
            syncResult.setFailureReason(ex.getMessage());
        } finally{
            // The connection is closed whether the run succeeded or failed, once it is still
            // connected.
            if(connection!=null && connection.isConnected())
                connection.close();
        }

        // Reached only after the catch block, returning the failed result.
        return syncResult;
    }

    /**
     * Gets count of login method associated groups
     * @return Count of login method associated groups
     * @throws Exception 
     */
    protected abstract int getLoginMethodGroupCount() throws Exception;

    /**
     * Disables existing login method users that might be inactive in the LDAP
     * @param maxInactiveUsers Maximum numbers to disable
     * @param activeUserIDs Set of synchronized user IDs
     * @param candidateUserIDs Set of user IDs which may be disabled
     * @return LDAPSyncDisableResult with results
     * @throws Exception 
     */
    protected abstract LDAPSyncDisableResult disableUsers(int maxInactiveUsers,Set<Integer> activeUserIDs,Set<Integer> candidateUserIDs) throws Exception;

    /**
     * Synchronizes a single LDAP user
     * @param connection
     * @param ldapUser
     * @return LDAPSyncUserResult with user processing results
     * @throws Exception 
     */
    protected abstract LDAPSyncUserResult syncLDAPUser(LDAPConnection connection, LDAPUser ldapUser) throws Exception;

}

/*
 * Runs a group-driven LDAP sync as a fixed sequence whose per-group steps come from subclasses.
 * sync() logs the start, initializes, times syncBasedOnGroups and logs a summary or the failure
 * reason. syncBasedOnGroups validates the login method, gets the groups, opens an LDAP connection
 * and calls syncGroup for each group. It merges the returned DN sets and then calls disableUsers
 * once. The type parameter T is whatever object the subclass uses to represent a group.
 */
package com.evtenia.dpa.ldap.sync;

import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.unboundid.ldap.sdk.LDAPConnection;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor that coordinate LDAP group to user sync.
 */
public abstract class LDAPSyncByGroup<T> extends AbstractSyncProcessor implements LDAPSyncProcessor
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LDAPSyncByGroup.class);
        
    /**
     * Constructor to initialize processor
     * @param loginMethodVO 
     */
    public LDAPSyncByGroup(LoginMethodVO loginMethodVO)
    {
        super(loginMethodVO);
    }

    /**
     * Main LDAP to user sync process
     * @return LDAPSyncResult with process status:
     * Success: success to locate the configured LDAP and sync all group users.
     */
    @Override
    public LDAPSyncResult sync()
    {
        // Stays null if anything before syncBasedOnGroups throws, for example initialize(), so
        // callers can receive null.
        LDAPSyncResult syncResult=null;
        
        try{
            logItem(MessageFormat.format(getBundle().getString("info.syncProcessStarted"),loginMethod.getName(),settings.isEnforceUserGroups()),true);

            // Runs before the timer starts, so initialization time is not part of the reported
            // elapsed time.
            initialize();

            Calendar startedTime=Calendar.getInstance();
            syncResult=syncBasedOnGroups();
            // Wall-clock time of syncBasedOnGroups only, in milliseconds.
            long elapsedMillis=(Calendar.getInstance().getTimeInMillis() - startedTime.getTimeInMillis());
            syncResult.setElapsedTimeMillis(elapsedMillis);

            // The per-category counts are logged only on success; a failed result logs just its
            // reason.
            if(syncResult.isSuccessful()){
                logItem(MessageFormat.format(getBundle().getString("info.syncAdded"),loginMethod.getName(),syncResult.getAddedCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncUpdated"),loginMethod.getName(),syncResult.getUpdatedCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncDisabled"),loginMethod.getName(),syncResult.getDisabledCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncBypassed"),loginMethod.getName(),syncResult.getBypassedCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncConflict"),loginMethod.getName(),syncResult.getUserConflictCount()),true);
                logItem(MessageFormat.format(getBundle().getString("info.syncTotal"),loginMethod.getName(),syncResult.getTotalCount()),true);
                
                // Splits the milliseconds into minutes, leftover seconds and leftover
                // milliseconds. For 125450 ms: 2 min, then 125 - 120 = 5 sec, then 125450 -
                // (120000 + 5000) = 450 ms, giving "2 min, 5 sec 450 ms".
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
            // Exceptions here are only logged; the method still returns, possibly with null or
            // with an already completed result.
            LOGGER.error(ex.getMessage(),ex);
        }

        return syncResult;
    }
    
    /**
     * Failures are reported through the result, not thrown: any exception marks it unsuccessful
     * with the exception message as the reason.
     */
    private LDAPSyncResult syncBasedOnGroups() throws Exception
    {
        LDAPSyncResult syncResult=new LDAPSyncResult();

        // Sets of DNs, so a user reported by several groups counts once per category. A DN can
        // still appear in more than one category.
        Set<String> addedUserDNs=new HashSet<String>(10);
        Set<String> updatedUserDNs=new HashSet<String>(10);
        Set<String> bypassedUserDNs=new HashSet<String>(10);
        Set<String> conflictUserDNs=new HashSet<String>(10);
        Set<String> processedUserDNs=new HashSet<String>(10);

        LDAPConnection connection=null;
        try{

            //primero valido el método de login
            LoginMethodAPI.validateLDAPLoginMethod(loginMethod);

            //obtengo grupos relacionados al método de Login
            List<T> loginMethodGroups=getLoginMethodGroups();

            //me conecto al LDAP
            connection=getTrustedConnection();

            // Logs how many groups will be synced for this login method.
            logItem(MessageFormat.format(getBundle().getString("info.syncAssocGroups"),loginMethod.getName(),loginMethodGroups.size()),false);

            // An exception from any group leaves the loop. The remaining groups are skipped,
            // disableUsers is not called and the whole run is marked failed.
            for(T group : loginMethodGroups){
                LDAPSyncGroupResult groupSyncResult=syncGroup(connection,group);

                addedUserDNs.addAll(groupSyncResult.getAddedUserDNs());
                updatedUserDNs.addAll(groupSyncResult.getUpdatedUserDNs());
                bypassedUserDNs.addAll(groupSyncResult.getBypassedUserDNs());
                conflictUserDNs.addAll(groupSyncResult.getConflictUserDNs());
                processedUserDNs.addAll(groupSyncResult.getProcessedUserDNs());
            }

            //ahora desactivo los usuarios del método de login
            int disabledUserCount=disableUsers(loginMethod.getMethodId());

            // Category totals are the sizes of the merged sets, not sums of per-group counts.
            syncResult.setAddedCount(addedUserDNs.size());
            syncResult.setUpdatedCount(updatedUserDNs.size());
            // The disabled count comes only from the subclass's disableUsers, not from the DN
            // sets.
            syncResult.setDisabledCount(disabledUserCount);
            syncResult.setBypassedCount(bypassedUserDNs.size());
            syncResult.setTotalCount(processedUserDNs.size());
            syncResult.setUserConflictCount(conflictUserDNs.size());
            // Reached only when validation, connection, every group and the disabling step have
            // all succeeded.
            syncResult.setSuccessful(true);

        } catch(Exception ex){
            LOGGER.error(getBundle().getString("info.error"),ex);
            // The counts keep the result's defaults, because no setter above ran before the
            // exception.
            syncResult.setSuccessful(false);
            syncResult.setFailureReason(ex.getMessage());
        } finally{
            // Closes the connection on success and failure alike; it stays null if validation or
            // the group lookup threw first.
            if(connection!=null && connection.isConnected())
                connection.close();
        }

        return syncResult;
    }

    /**
     * Returns the number of users disabled; it is called once, after all groups are synced.
     */
    protected abstract int disableUsers(int loginMethodId) throws Exception;
    /**
     * Syncs one group over the shared connection and reports the affected DNs by category.
     */
    protected abstract LDAPSyncGroupResult syncGroup(LDAPConnection connection, T group) throws Exception;
    /**
     * Called before the connection is opened; its size is logged and each element goes to
     * syncGroup.
     */
    protected abstract List<T> getLoginMethodGroups() throws Exception;
}

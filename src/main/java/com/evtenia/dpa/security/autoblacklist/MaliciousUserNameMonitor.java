/*
 * Blacklists a remote address as soon as a single failed login uses a user name that matches any
 * configured wildcard filter, ending the session first and then firing an IP-blacklisted event.
 * afterLogin runs a chain of early exits: the feature is enabled, the event is a LoginFailedEvent,
 * its exception qualifies under shouldMonitor, the name matches, and the address is non-null,
 * non-local and not exempt. A connected non-master cluster node forwards the case to the master
 * through SystemWorkerDispatcher; otherwise processAttack runs here. processAttack also accepts a
 * null event and then works from its plain arguments and the originating node's address. One
 * shared instance is created lazily through a holder class.
 */
package com.evtenia.dpa.security.autoblacklist;

import com.evtenia.commons.WildcardFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.RemoteActiveSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AfterLoginEvent;
import com.evtenia.dpa.services.events.IPAddressBlacklistedEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.AttackMonitorActionType;
import com.evtenia.dpa.system.messages.AttackMonitorType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.security.AutoBlackListMessages;

import java.text.MessageFormat;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaliciousUserNameMonitor extends AbstractAttackMonitor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaliciousUserNameMonitor.class);
    /**
     * Fetched once in the private constructor and reused by every call on the single instance.
     */
    private AutoBlackListSettings settings = null;

    private MaliciousUserNameMonitor() {
        settings = AutoBlackListSettings.getCurrentSettings();
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, and JVM class
     * initialization ensures it is built only once.
     */
    private static class MaliciousUserNameMonitorHolder {
        public static final MaliciousUserNameMonitor INSTANCE = new MaliciousUserNameMonitor();
    }

    public static MaliciousUserNameMonitor getInstance() {
        return MaliciousUserNameMonitorHolder.INSTANCE;
    }


    @Override
    public void afterLogin(AfterLoginEvent event) {
        if (!settings.isMalUserNameMonitorEnabled()) { //check if enabled
            return;
        }

        // Every other AfterLoginEvent, including successful logins, is ignored.
        if (!(event instanceof LoginFailedEvent)) { //check if the event is a failed login event
            return;
        }

        LoginFailedEvent failedLoginEvent = (LoginFailedEvent) event;
        //check if we should monitor this failed event
        if (!shouldMonitor(failedLoginEvent.getLoginException())) {
            return;
        }

        //check if the user name matches one of the filters
        boolean matches = false;
        // A null user name never matches, and an empty filter list never matches either. Otherwise
        // the first filter that accepts the name ends the scan.
        if (failedLoginEvent.getUserName() != null) {
        for (WildcardFilter filter : settings.getMalUserNameFilters()) {
            if (filter.accept(failedLoginEvent.getUserName())) {
                matches = true;
                break;
            }
        }
        }
        if (!matches) {
            return;
        }

        String remoteAddress = failedLoginEvent.getRemoteAddress();
        if (remoteAddress == null || isLocalIP(remoteAddress)) {
            return;
        }

        try {
            // If the exemption lookup throws, the error is only logged and the address is handled
            // as not exempt.
            if (GlobalIPFilter.getInstance().isExempt(remoteAddress)) {
                return;
            }
        } catch (Exception ex) {
            LOGGER.error(AutoBlackListMessages.getSystemString("error.checkExempt"), ex);
        }

        //process the attack. this may happen local or cluster-wide
        if (ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster()) {
            // A connected non-master node only forwards; the master or a standalone node handles
            // the attack itself.
            SystemWorkerDispatcher.sendAttackMonitorMessage(AttackMonitorType.MALICIOUS_USER_NAME,
                    AttackMonitorActionType.INCREMENT,
                    remoteAddress,
                    failedLoginEvent.getRemotePort(),
                    failedLoginEvent.getLocalAddress(),
                    failedLoginEvent.getLocalPort(),
                    failedLoginEvent.getUserName(),
                    failedLoginEvent.getService().getServiceCode(),
                    failedLoginEvent.getService().getLabel(),
                    failedLoginEvent.getStartTimeInMillis(),
                    failedLoginEvent.getCommandCode(),
                    failedLoginEvent.getSessionID());

        } else {
            // The local call passes null as the system address, since the session is on this node
            // and is ended through the event's service.
            processAttack(failedLoginEvent,
                    remoteAddress,
                    failedLoginEvent.getRemotePort(),
                    failedLoginEvent.getLocalAddress(),
                    failedLoginEvent.getLocalPort(),
                    failedLoginEvent.getUserName(),
                    failedLoginEvent.getSessionID(),
                    failedLoginEvent.getService().getServiceCode(),
                    failedLoginEvent.getService().getLabel(),
                    failedLoginEvent.getStartTimeInMillis(),
                    failedLoginEvent.getCommandCode(),
                    null,
                    SystemInfo.getName());
        }

    }

    /**
     * A null exception means the login is not monitored; otherwise the decision is passed on.
     */
    private boolean shouldMonitor(LoginException e) {
        if (e == null) {
            return false;
        }


        if(shouldMonitorFailedLoginException(e) == true) {
            return true;
        }

        return false;
    }

    /**
     * Only FailedLoginException instances qualify, minus those that are also
     * NoAuthorizationException or AccountJustDisabledException. Any other LoginException is
     * ignored.
     */
    private boolean shouldMonitorFailedLoginException(LoginException e) {
        if (e instanceof FailedLoginException) {
            if (e instanceof NoAuthorizationException) {
                return false;
            }

            if(e instanceof AccountJustDisabledException) {
                return false;
            }

            return true;
        }

        return  false;
    }


    public void processAttack(AfterLoginEvent event,
                              String remoteAddress,
                              int remotePort,
                              String localAddress,
                              int localPort,
                              String userName,
                              String sessionId,
                              int serviceCode,
                              String serviceLabel,
                              long startTimeInMillis,
                              int commandCode,
                              Address systemAddress,
                              String serverName) {
           try {

               //terminate the session here
               if(event != null) {// called locally
                   // The session is ended before the ban. If blacklist then throws DAOException,
                   // the session stays ended, but the address is not banned and no log or event
                   // follows.
                   event.getService().killSession(sessionId);
               } else { //called from another system


                   // For a forwarded case, a RemoteActiveSession marked non-local and carrying the
                   // originating node's address describes the session to end, and termination is
                   // requested as "system".
                   RemoteActiveSession session = new RemoteActiveSession();
                   session.setId(sessionId);
                   session.setLocalSystem(false);
                   session.setServiceCode(serviceCode);
                   session.setProtocol(serviceLabel);
                   session.setSystemAddress(systemAddress);

                   SystemWorkerDispatcher.terminateSession("system", session);
               }

               // Defaults to -1, which is permanent, and only BanType.TEMPORARY sets an end time:
               // now + 21,600,000 ms for the fixed 6 h period. The DoS sensitivity levels play no
               // part here.
               long banUntil = -1;
               long banPeriod = 6 * 60 * 60 * 1000;

               //ban the ip address if needed
               if (settings.getMalUserNameMonitorBanType() == BanType.TEMPORARY) {
                   banUntil = System.currentTimeMillis() + banPeriod;
               }

               int type = 85; // 'U'
               // The remark takes the user name as its first format argument, while the log
               // message below takes the address instead.
               String remarks = MessageFormat.format(AutoBlackListMessages.getSystemString("remark.maliciousUserName"), userName);
               this.blacklist(remoteAddress, banUntil, (char) type, remarks);

               //log the event
               String message =  MessageFormat.format(AutoBlackListMessages.getSystemString("info.blacklistUserName"), remoteAddress);
               LOGGER.info(message);

               //fire an event
               if (event != null) //called locally
               {
                   // A non-null event means the login failed on this node, so the event's own
                   // service and session are reused.
                   AbstractService service = (AbstractService) event.getService();
                   service.fireIpAddressBlacklistedEvent(new IPAddressBlacklistedEvent(service,
                           event.getSession(),
                           startTimeInMillis,
                           remarks,
                           (char) type,
                           commandCode,
                           serverName));
               } else { //called from another server
                   try {
                       // With no event, the service is looked up by its code and a WebUserSession
                       // is rebuilt from the forwarded fields, with application ID 0. A failure
                       // here is logged and does not undo the ban or the session termination.
                       AbstractService service = (AbstractService) SystemUtilities.getService(serviceCode);
                       WebUserSession session = new WebUserSession(sessionId,
                               GHTTPSService.getInstance().getTrackingId(sessionId),
                               0, //application ID. ignore.
                               userName,
                               null,
                               localAddress,
                               localPort,
                               remoteAddress,
                               remotePort,
                               null);
                       service.fireIpAddressBlacklistedEvent(new IPAddressBlacklistedEvent(service,
                               session,
                               startTimeInMillis,
                               remarks,
                               (char) type,
                               commandCode,
                               serverName));


                   } catch (Exception ex) {
                       LOGGER.error(ex.getMessage(), ex);
                   }
               }


           } catch (DAOException e) {
               // This catch covers the whole sequence, so a DAOException skips every step after
               // the one that threw.
               LOGGER.error("error.failedBlacklist", e);
           }
    }

}

/*
 * Counts connections per remote address and blacklists an address once its count reaches the
 * connection limit of the configured sensitivity, then fires an IP-blacklisted event. connect adds
 * to the count, and afterLogin subtracts from it for events of severity 'I', so each such login
 * offsets one connection. In a cluster, a connected node that is not the master forwards each
 * increment or decrement through SystemWorkerDispatcher instead of counting, so the counts are
 * kept in the master's monitoredAddresses map. A standalone node or the master calls
 * processConnect and processAfterLogin directly. processConnect also accepts a null event and then
 * rebuilds the session details from its plain arguments.
 */
package com.evtenia.dpa.security.autoblacklist;

import com.evtenia.commons.ExpiringCache;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AfterLoginEvent;
import com.evtenia.dpa.services.events.ConnectEvent;
import com.evtenia.dpa.services.events.IPAddressBlacklistedEvent;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.AttackMonitorActionType;
import com.evtenia.dpa.system.messages.AttackMonitorType;
import com.evtenia.dpa.util.SystemInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DOSAttackMonitor extends AbstractAttackMonitor {
    private static Logger LOGGER = LoggerFactory.getLogger(DOSAttackMonitor.class);
    /**
     * Per-address connection counters. The expiry passed to put is computed once, when the address
     * is first seen. Later increments change the AtomicInteger in place without calling put again,
     * so they do not move the expiry.
     */
    private ExpiringCache<String, AtomicInteger> monitoredAddresses = null;
    private AutoBlackListSettings settings = null;

    public DOSAttackMonitor() {
        // The cache is built with MEDIUM's TTL, but each entry added in processConnect passes its
        // own expiry, based on the sensitivity read at that moment.
        monitoredAddresses = new ExpiringCache<>(50, DOSMSensitivity.MEDIUM.getTtl());
        // Fetched once here, and every later check in this monitor reads this same object.
        settings = AutoBlackListSettings.getCurrentSettings();
    }

    @Override
    public void connect(ConnectEvent event) {

        //check if effective
        if (!settings.isDosmEffective()) {
            return;
        }

        String remoteAddress = event.getRemoteAddress();
        if (remoteAddress == null || isLocalIP(remoteAddress)) {
            return;
        }

        try {
            // If the exemption lookup throws, the error is only logged and the address is treated
            // as not exempt, so counting goes on.
            if (GlobalIPFilter.getInstance().isExempt(event.getRemoteAddress())) {
                return;
            }
        } catch (Exception ex) {
            LOGGER.error("Error checking for exempt ip address", ex);
        }

        //process the attack. this may happen local or cluster-wide
        if (ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster()) {
            SystemWorkerDispatcher.sendAttackMonitorMessage(AttackMonitorType.DENIAL_OF_SERVICE,
                    AttackMonitorActionType.INCREMENT,
                    remoteAddress,
                    event.getRemotePort(),
                    event.getLocalAddress(),
                    event.getLocalPort(),
                    event.getUserName(),
                    event.getService().getServiceCode(),
                    event.getService().getLabel(),
                    event.getStartTimeInMillis(),
                    event.getCommandCode(),
                    event.getSessionID());

        } else {
            processConnect(event,
                    remoteAddress,
                    event.getRemotePort(),
                    event.getLocalAddress(),
                    event.getLocalPort(),
                    event.getUserName(),
                    event.getSessionID(),
                    event.getService().getServiceCode(),
                    event.getService().getLabel(),
                    event.getStartTimeInMillis(),
                    event.getCommandCode(),
                    SystemInfo.getName());
        }
    }

    public void processConnect(ConnectEvent event,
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
                               String serverName) {
        // Sensitivity is read from the settings object on each call, while an existing entry keeps
        // the expiry it was created with.
        DOSMSensitivity dosmSensitivity = settings.getDosmSensitivity();
        int count = 1;
        // The first connection from an address creates the counter at 1, and each later one
        // increments it while the entry is present.
        AtomicInteger connectionCount = monitoredAddresses.get(remoteAddress);
        if (connectionCount == null) {
            connectionCount = new AtomicInteger(count);
            long expires = System.currentTimeMillis() + dosmSensitivity.getTtl();
            monitoredAddresses.put(remoteAddress, connectionCount, expires);
        } else {
            count = connectionCount.incrementAndGet();
        }

        // Worked example with MEDIUM: the limit is 80, so the 80th counted connection triggers the
        // ban. A TEMPORARY ban then ends 10,800,000 ms (3 h) after now, while PERMANENT stores -1.
        if (count >= dosmSensitivity.getMaxConnections()) {

            long banUntil = 0;
            if (settings.getDosmBanType() == BanType.PERMANENT) {
                banUntil = -1;
            } else {
                banUntil = System.currentTimeMillis() + dosmSensitivity.getBanTime();
            }

            //add to black list
            try {
                int type = 68; // 'D'
                // An AtomicInteger's string form is its current value, which gives for example "80
                // connection attempts".
                String remarks = connectionCount + " connection attempts";
                // If blacklist throws DAOException, the entry is not removed and no event fires,
                // so the next connection raises the count past the limit and tries the ban again.
                this.blacklist(remoteAddress, banUntil, (char) type, remarks);
                // After a successful ban the counter is dropped, so if the address connects again
                // later, its count starts over at 1.
                LOGGER.info("IP address {} was blacklisted for possible DoS attack", remoteAddress);
                //remove from monitored addresses
                monitoredAddresses.remove(remoteAddress);

                //fire an event
                if (event != null) //called locally
                {
                    // A non-null event means the connection arrived on this node, so the event's
                    // own service and session are reused.
                    AbstractService service = (AbstractService) event.getService();
                    service.fireIpAddressBlacklistedEvent(new IPAddressBlacklistedEvent(service,
                            event.getSession(),
                            event.getStartTimeInMillis(),
                            remarks,
                            (char) type,
                            event.getCommandCode(),
                            serverName));
                } else { //called from another server
                    try {

                        // With no event, the service is looked up by its code and a WebUserSession
                        // is rebuilt from the forwarded fields, with application ID 0. Any failure
                        // here is logged and does not undo the ban.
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
                e.printStackTrace();
            }


        } else {
            // Below the limit the address stays watched and only a debug line is written.
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Watching IP address {} as a potential DoS attacker. Number of connections are {}",
                        remoteAddress,
                        count);
            }
        }
    }

    @Override
    public void afterLogin(AfterLoginEvent event) {

        //check if effective
        if (!settings.isDosmEffective()) {
            return;
        }

        // Only severity 'I' events lower the count. No local-address or exemption check is made,
        // because processAfterLogin changes only addresses already in the map, so an untracked
        // address has no effect.
        if (event.getSeverity() == 'I') {
            String remoteAddress = event.getRemoteAddress();
            if (remoteAddress == null) {
                return;
            }

            //process the attack. this may happen local or cluster-wide
            if (ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster()) {
                // Forwarded as DECREMENT so the master's counter is the one lowered.
                SystemWorkerDispatcher.sendAttackMonitorMessage(AttackMonitorType.DENIAL_OF_SERVICE,
                        AttackMonitorActionType.DECREMENT,
                        remoteAddress,
                        event.getRemotePort(),
                        event.getLocalAddress(),
                        event.getLocalPort(),
                        event.getUserName(),
                        event.getService().getServiceCode(),
                        event.getService().getLabel(),
                        event.getStartTimeInMillis(),
                        event.getCommandCode(),
                        event.getSessionID());

            } else {
                processAfterLogin(remoteAddress);
            }

        }
    }

    public void processAfterLogin(String remoteAddress) {
        // No lower bound is kept: a counter created at 1 drops to 0 after one qualifying login,
        // and further ones push it below zero, so more connections are then needed to reach the
        // limit.
        AtomicInteger connectionCount = monitoredAddresses.get(remoteAddress);
        if (connectionCount != null) {
            int count = connectionCount.decrementAndGet();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Decrementing the count for IP address {} as a potential DoS attacker. Number of connections are {}",
                        remoteAddress,
                        count);
            }
        }
    }


}

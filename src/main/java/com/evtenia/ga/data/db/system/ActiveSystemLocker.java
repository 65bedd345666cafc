/*
 * Keeps one background thread that, every five seconds, sets the held system's role from cluster
 * state and passes it to SystemAPI.update with a new SystemSession. Call setActiveSystem before
 * execute; stop only sets a flag that the loop checks after each sleep.
 */
package com.evtenia.ga.data.db.system;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.system.SystemAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSystemLocker implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveSystemLocker.class);

    private Thread thread;

    /**
     * Volatile so the loop thread sees the value stop sets from another thread.
     */
    private volatile boolean forceShutdown;

    private ActiveSystemVO activeSystem = null;

    private ActiveSystemLocker() {
        forceShutdown = false;
        thread = null;
    }

    private static class ActiveSystemLockerHolder {

        public static final ActiveSystemLocker INSTANCE = new ActiveSystemLocker();

    }

    public static final ActiveSystemLocker getInstance() {
        return ActiveSystemLockerHolder.INSTANCE;
    }

    public void setActiveSystem(ActiveSystemVO activeSystem) {
        this.activeSystem = activeSystem;
    }

    @Override
    public void run() {
        while (!forceShutdown) {
            try {
                // Catching Throwable means a failed pass, even a null active system, is logged and
                // never ends the loop.
                activeSystem.setRole(determineCurrentRole());
                SystemSession session = new SystemSession();
                SystemAPI.update(session, activeSystem);
            } catch (Throwable t) {
            	LOGGER.error(t.getMessage(), t);
            } finally {
                // An interrupt is only logged; forceShutdown alone ends the loop.
                try { Thread.sleep(5000);} catch (InterruptedException e) {LOGGER.error(e.getMessage(), e);};
            }
        }
    }

    /**
     * Disconnected yields NOT_APPLICABLE; connected yields COORDINATOR if master, else
     * PARTICIPANT.
     */
    private ActiveSystemRole determineCurrentRole() {
        ActiveSystemRole role = null;
        if (!ClusterManager.getInstance().isConnected()) {
            role = ActiveSystemRole.NOT_APPLICABLE;
        } else {
            role = ActiveSystemRole.PARTICIPANT;
            if (ClusterManager.getInstance().isMaster())
                role = ActiveSystemRole.COORDINATOR;
        }
        return role;
    }

    public void execute() {
        forceShutdown = false;
        thread = new Thread(this);
        // Daemon, so this thread never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        forceShutdown = true;
    }

}

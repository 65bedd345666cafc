package com.evtenia.dpa.ldap.sync;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.j2ee.forms.loginmethods.LDAPServerSettings;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class monitoring the synchronization of an LDAP server.
 *
 */
public class LDAPSyncMonitor implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(LDAPSyncMonitor.class);

    private LoginMethodVO loginMethod = null;
    private LDAPServerSettings settings = null;
    private ScheduledFuture<?> scheduledFuture = null;
    private boolean scheduled = false;
    private LDAPSyncResult syncResult = null;
 
    /**
     * Constructor
     *
     * @param bySchedule true if the sync should be run according to schedule settings.
     * @see LDAPServerSettings
     */
    public LDAPSyncMonitor(boolean bySchedule) {
        scheduled=bySchedule;
    }
    
    /**
     * Gets the login method for this monitor.
     */
    public LoginMethodVO getLoginMethod() { return loginMethod; }
    
    /**
     * Sets the login method for this monitor.
     */
    public void setLoginMethod(LoginMethodVO loginMethod) {
        this.loginMethod = loginMethod;
    }

    /**
     * Gets server settings.
     *
     * @return <code>LDAPServerSettings</code>
     */
    public LDAPServerSettings getSettings() { return settings; }

    /**
     * Sets the settings.
     *
     * @param settings <code>LDAPServerSettings</code>
     */
    public void setSettings(LDAPServerSettings settings) {
        this.settings=settings;
    }

    /**
     * Gets the scheduled future if the run is rescheduled.
     *
     * @return <code>ScheduledFuture</code>
     */
    public ScheduledFuture<?> getScheduledFuture() { return scheduledFuture; }

    /**
     * Sets the scheduled future.
     *
     * @param future
     */
    public void setScheduledFuture(ScheduledFuture<?> future) {
        scheduledFuture=future;
    }

    /**
     * Gets if the run has been scheduled.
     *
     * @return <code>boolean</code>
     */
    public boolean isScheduled() { return scheduled; }

    /**
     * Gets the LDAP sync result.
     *
     * @return <code>LDAPSyncResult</code> or null if sync has not run yet.
     */
	public LDAPSyncResult getLDAPSyncResult() { return syncResult; };
	
    /**
     * Executes the LDAP sync.
     */
    @Override
    public void run() {
        try {
    		// Only one LDAP sync runs at a time across all monitors; others block here until it is
    		// released.
    		LDAPSyncLock.getInstance().lock(LDAPSyncLock.LockType.SYNC);
            // The timestamp is taken before the sync starts, so changes made during the run are
            // not treated as older than the last sync date.
            Calendar cal = Calendar.getInstance();
            Timestamp syncon = new Timestamp(cal.getTimeInMillis());
            // A null processor or an exception other than DAOException passes out of run after the
            // lock is released, and the reschedule below is then skipped.
            syncResult = LDAPSyncFactory.getProcessor(loginMethod).sync();
            LoginMethodAPI.updateLastSyncDate(loginMethod, syncon);
            loginMethod.setLastSyncOn(syncon);
        } catch(DAOException ex) {
            LOGGER.error(ex.getMessage(), ex);
        } finally {
        	LDAPSyncLock.getInstance().unlock();
        }
        // Rescheduling happens outside the lock, after it is released, so the next run can be
        // queued without holding up other syncs.
        Scheduler.getInstance().rescheduleLDAPSyncJob(this);
    }

}

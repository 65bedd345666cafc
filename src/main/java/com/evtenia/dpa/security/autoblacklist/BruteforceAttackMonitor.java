/*
 * Counts failed logins and failed password changes per remote address and blacklists the address
 * once the count reaches the configured sensitivity. Each event passes through the effective-flag
 * check, the exception filter and the local and exempt address checks. A non-master cluster node
 * forwards the event to the master, which then calls processAttack with a null event. The master
 * or a standalone node counts in an expiring cache, and at the threshold it ends the session,
 * writes the blacklist entry and fires an IPAddressBlacklistedEvent.
 */
package com.evtenia.dpa.security.autoblacklist;

import com.evtenia.commons.ExpiringCache;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.AccountDisabledException;
import com.evtenia.dpa.security.FailedLoginException;
import com.evtenia.dpa.security.GlobalIPFilter;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.NoAuthorizationException;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.RemoteActiveSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AfterChangePasswordEvent;
import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.dpa.services.events.AfterLoginEvent;
import com.evtenia.dpa.services.events.ChangePasswordFailedEvent;
import com.evtenia.dpa.services.events.IPAddressBlacklistedEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.AttackMonitorActionType;
import com.evtenia.dpa.system.messages.AttackMonitorType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auth.InvalidTokenException;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BruteforceAttackMonitor extends AbstractAttackMonitor {

	private static Logger LOGGER = LoggerFactory.getLogger(BruteforceAttackMonitor.class);
	public static final String MESSAGE_FILE = "com.evtenia.dpa.security.BruteForceAttackMonitorMessages";

	/**
	 * Lazily creates the singleton on the first getInstance call.
	 */
	private static class InstanceHolder{
		static BruteforceAttackMonitor instance = new BruteforceAttackMonitor();
	}

	/**
	 * Failure counters keyed by remote address. The constructor's TTL is the MEDIUM default, but
	 * each entry gets its own expiry in processAttack from the active sensitivity.
	 */
	private ExpiringCache<String, AtomicInteger> monitoredAddresses = null;
	/**
	 * Keeps the singleton settings object, which refresh reloads in place, so changes apply
	 * without rebuilding the monitor.
	 */
	private AutoBlackListSettings settings = null;

	private BruteforceAttackMonitor(){
		super();
		this.monitoredAddresses = new ExpiringCache<String,AtomicInteger>(50,BFMSensitivity.MEDIUM.getTtl());
		this.settings = AutoBlackListSettings.getCurrentSettings();
	}

	public static BruteforceAttackMonitor getInstance(){return InstanceHolder.instance;}

	@Override
	public void afterLogin(AfterLoginEvent e) {
		// Both the master switch and the brute-force switch must be on.
		if(!settings.isBfmEffective())
			return;
		if(!(e instanceof LoginFailedEvent))
			return;
		LoginFailedEvent ee = (LoginFailedEvent)e;
		if(shouldMonitor(ee.getLoginException()))
			processEvent(e);
	}

	@Override
	public void afterChangePassword(AfterChangePasswordEvent e) {
		if(!settings.isBfmEffective())
			return;
		if(!(e instanceof ChangePasswordFailedEvent))
			return;
		ChangePasswordFailedEvent ee = (ChangePasswordFailedEvent)e;
		if(shouldMonitor(ee.getFailedChangePasswordException()))
			processEvent(e);
	}

	/**
	 * Tracciamo i fallimenti di login (esclusi quelli per mancata
	 * autorizzazione), gli account disabilitati e i token non validi..
	 */
	private boolean shouldMonitor(LoginException lEx)
	{
		// A failed event with no exception is not counted.
		if(lEx == null)
			return false;
		if(shouldMonitorFailedLoginException(lEx))
			return true;
		if(lEx instanceof AccountDisabledException)
			return true;
		if(lEx instanceof InvalidTokenException)
			return true;
		return false;
	}
	
	private boolean shouldMonitorFailedLoginException(LoginException lEx)
	{
		if(lEx instanceof FailedLoginException)
		{
			// NoAuthorizationException is a kind of FailedLoginException, yet a user without
			// authorization is not treated as guessing credentials.
			if(lEx instanceof NoAuthorizationException)
				return false;
			else
				return true;
		}
		return false;
	}

	private void processEvent(AfterEvent event)
	{
		String remoteAddress = event.getRemoteAddress();
		if(remoteAddress == null)
			return;
		// Traffic from this host's own addresses is never counted.
		if(AbstractAttackMonitor.isLocalIP(remoteAddress))
			return;

		// If the exemption check fails, the error is logged and the address is counted as if not
		// exempt.
		try{
			if(GlobalIPFilter.getInstance().isExempt(event.getRemoteAddress()))
				return;
		}catch(Exception e) {
			LOGGER.error(getBundleString("error.exempt"),e);
		}
		// Only a connected non-master node forwards, so counting stays on the master or on a
		// standalone node; the local path passes a null system address.
		if(ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster())
		{
			SystemWorkerDispatcher.sendAttackMonitorMessage(AttackMonitorType.BRUTE_FORCE,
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
		}else
		{
			processAttack(event,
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
					(Address)null,
					SystemInfo.getName());
		}
	}

	public void processAttack(AfterEvent event,
			String remoteAddress,
			int remotePort,
			String localAddress,
			int localPort,
			String userName,
			String sessionID,
			int serviceCode,
			String serviceLabel,
			long startTime,
			int commandCode,
			Address systemAddress,
			String systemName)
	{
		BFMSensitivity sensitivity = settings.getBfmSensitivity();
		// The window starts at the first failure and later increments do not extend it. Example
		// with MEDIUM: 15 failures within 180000 ms reach the threshold and trigger a ban of
		// 10800000 ms (three hours).
		AtomicInteger attempts = monitoredAddresses.get(remoteAddress);
		int currentAttempts = 1;
		if(attempts == null)
		{
			attempts = new AtomicInteger(currentAttempts);
			long expires = System.currentTimeMillis()+sensitivity.getTtl();
			monitoredAddresses.put(remoteAddress, attempts,expires);
		}else
			currentAttempts = attempts.incrementAndGet();

		if(currentAttempts >= sensitivity.getLoginAttempts())
		{
			try{
				//terminiamo la sessione remota..
				if(event != null)
					event.getService().killSession(sessionID);
				else
				{
					RemoteActiveSession s = new RemoteActiveSession();
					s.setId(sessionID);
					s.setLocalSystem(false);
					s.setServiceCode(serviceCode);
					s.setProtocol(serviceLabel);
					s.setSystemAddress(systemAddress);
					SystemWorkerDispatcher.terminateSession("system", s);
				}

				// -1 marks a permanent ban; otherwise expiry is now plus the sensitivity's ban
				// time.
				long expires = (settings.getBfmBanType() == BanType.PERMANENT) ? -1 :
					System.currentTimeMillis()+sensitivity.getBanTime();

				int ruleFired = 0x42;
				String reason = currentAttempts+" invalid login attempts";
				blacklist(remoteAddress, expires, (char)ruleFired, reason);
				LOGGER.info(MessageFormat.format(getBundleString("info.block.brute"),remoteAddress));
				// Runs only after blacklist succeeds. On DAOException the counter stays at or
				// above the threshold, so the next failure tries the ban again.
				monitoredAddresses.remove(remoteAddress);
				if(event != null)
				{
					AbstractService ss = (AbstractService)event.getService();
					ss.fireIpAddressBlacklistedEvent(new IPAddressBlacklistedEvent(ss,
							event.getSession(),
							startTime,
							reason,
							(char)ruleFired,
							commandCode,
							systemName));
				}else
				{
					// With no local event, a WebUserSession is rebuilt from the forwarded fields
					// so listeners get the same event shape; any failure here is only logged.
					try{
						AbstractService ss = (AbstractService)SystemUtilities.getService(serviceCode);
				        WebUserSession session = new WebUserSession(sessionID,
				        		GHTTPSService.getInstance().getTrackingId(sessionID),
				        		0,
				        		userName,
				        		null,
				        		localAddress,
				        		localPort,
				        		remoteAddress,
				        		remotePort,
				        		(java.util.Locale)null);
						ss.fireIpAddressBlacklistedEvent(new IPAddressBlacklistedEvent(ss,
								session,
								startTime,
								reason,
								(char)ruleFired,
								commandCode,
								systemName));

					}catch(Exception e) {
						LOGGER.error(e.getMessage(),e);
					}
				}
			}catch(DAOException e) {
				LOGGER.error(getBundleString("error.block.fail"),e);
			}
		}else
		{
			// Below the threshold only a debug line records the address and its current count.
			if(LOGGER.isDebugEnabled())
				LOGGER.debug(MessageFormat.format(getBundleString("debug.brute.watch"),remoteAddress,currentAttempts));
		}
	}

	/**
	 * Looks up the bundle on each call in the system log locale; a missing key makes getString
	 * throw MissingResourceException.
	 */
	public static String getBundleString(String label)
	{
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_FILE, DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(label);
	}
}

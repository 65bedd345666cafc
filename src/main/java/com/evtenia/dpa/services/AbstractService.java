package com.evtenia.dpa.services;

import com.evtenia.dpa.services.events.AS2MDNReceivedFailedEvent;
import com.evtenia.dpa.services.events.AS2MDNReceivedSuccessfulEvent;
import com.evtenia.dpa.services.events.AS2UploadFailedEvent;
import com.evtenia.dpa.services.events.AS2UploadSuccessfulEvent;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.AfterChangePasswordEvent;
import com.evtenia.dpa.services.events.AfterForgotPasswordEvent;
import com.evtenia.dpa.services.events.BeforeCreateFolderEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFileEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFolderEvent;
import com.evtenia.dpa.services.events.BeforeDownloadEvent;
import com.evtenia.dpa.services.events.BeforeLoginEvent;
import com.evtenia.dpa.services.events.BeforeRenameFileEvent;
import com.evtenia.dpa.services.events.BeforeRenameFolderEvent;
import com.evtenia.dpa.services.events.BeforeUploadEvent;
import com.evtenia.dpa.services.events.ChecksumFailedEvent;
import com.evtenia.dpa.services.events.ChecksumSuccessfulEvent;
import com.evtenia.dpa.services.events.ConnectEvent;
import com.evtenia.dpa.services.events.ConnectionRejectedEvent;
import com.evtenia.dpa.services.events.CreateFolderFailedEvent;
import com.evtenia.dpa.services.events.CreateFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFileFailedEvent;
import com.evtenia.dpa.services.events.DeleteFileSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFolderFailedEvent;
import com.evtenia.dpa.services.events.DeleteFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DisconnectEvent;
import com.evtenia.dpa.services.events.DownloadFailedEvent;
import com.evtenia.dpa.services.events.DownloadSuccessfulEvent;
import com.evtenia.dpa.services.events.IPAddressBlacklistedEvent;
import com.evtenia.dpa.services.events.InvitationFailedEvent;
import com.evtenia.dpa.services.events.InvitationSuccessfulEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.dpa.services.events.LogoutEvent;
import com.evtenia.dpa.services.events.MFAInitiatedSuccessfulEvent;
import com.evtenia.dpa.services.events.NotLoggedInEvent;
import com.evtenia.dpa.services.events.RegistrationFailedEvent;
import com.evtenia.dpa.services.events.RegistrationSuccessfulEvent;
import com.evtenia.dpa.services.events.RenameFileFailedEvent;
import com.evtenia.dpa.services.events.RenameFileSuccessfulEvent;
import com.evtenia.dpa.services.events.RenameFolderFailedEvent;
import com.evtenia.dpa.services.events.RenameFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.ShareFailedEvent;
import com.evtenia.dpa.services.events.ShareSuccessfulEvent;
import com.evtenia.dpa.services.events.UploadFailedEvent;
import com.evtenia.dpa.services.events.UploadSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.AttachmentAddFailedEvent;
import com.evtenia.dpa.services.events.packages.AttachmentAddSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.AttachmentDeleteFailedEvent;
import com.evtenia.dpa.services.events.packages.AttachmentDeleteSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.AttachmentDownloadFailedEvent;
import com.evtenia.dpa.services.events.packages.AttachmentDownloadSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.InboxRemovalFailedEvent;
import com.evtenia.dpa.services.events.packages.InboxRemovalSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.PackageCreateFailedEvent;
import com.evtenia.dpa.services.events.packages.PackageCreateSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.PackageDeleteFailedEvent;
import com.evtenia.dpa.services.events.packages.PackageDeleteSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.PackageReadFailedEvent;
import com.evtenia.dpa.services.events.packages.PackageReadSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.PackageRevokeFailedEvent;
import com.evtenia.dpa.services.events.packages.PackageRevokeSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.PackageSubmitFailedEvent;
import com.evtenia.dpa.services.events.packages.PackageSubmitSuccessfulEvent;
import com.evtenia.dpa.services.events.packages.RecipientEmailFailedEvent;
import com.evtenia.dpa.services.events.packages.RecipientEmailSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.CreateFormFailedEvent;
import com.evtenia.dpa.services.events.secureforms.CreateFormSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormFailedEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormFileSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.DeleteFormSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.DownloadFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.DownloadFormFileSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.SubmitFormFailedEvent;
import com.evtenia.dpa.services.events.secureforms.SubmitFormSuccessfulEvent;
import com.evtenia.dpa.services.events.secureforms.UploadFormFileFailedEvent;
import com.evtenia.dpa.services.events.secureforms.UploadFormFileSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ErrorEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PullSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4PushSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ReceiptFailedEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ReceiptSuccessfulEvent;
import com.evtenia.ga.core.auditlog.as4.event.AS4ReceiptWarningEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitReceiveFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitReceiveSuccessfulEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitSendFailedEvent;
import com.evtenia.ga.core.auditlog.pesit.event.PesitSendSuccessfulEvent;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.events.BeforeServiceStartedEvent;
import com.evtenia.dpa.services.events.BeforeServiceStoppedEvent;
import com.evtenia.dpa.services.events.ServiceStartedFailedEvent;
import com.evtenia.dpa.services.events.ServiceStartedSuccessfulEvent;
import com.evtenia.dpa.services.events.ServiceStoppedFailedEvent;
import com.evtenia.dpa.services.events.ServiceStoppedSuccessfulEvent;
import com.evtenia.dpa.services.listeners.AntivirusAuditLogger;
import com.evtenia.dpa.services.listeners.AuditLogger;
import com.evtenia.dpa.services.listeners.ServiceEventListener;
import com.evtenia.dpa.services.listeners.TriggerExecutor;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.ServiceStateConsumer;
import com.evtenia.license.gen2.LicenseException;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.key.KeyStoreFactory;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import java.io.File;
import java.text.MessageFormat;
import java.security.cert.CertificateException;
import java.security.UnrecoverableKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.KeyStoreException;
import java.io.IOException;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import javax.swing.event.EventListenerList;


/**
 * Base of the server's services: their state, start time and listeners, the sessions they hold,
 * and the events they tell their listeners about. A service implements how it starts and stops;
 * starting and stopping here add the state changes, the events and the notices to the state
 * consumers.
 */
public abstract class AbstractService implements Service
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractService.class);

	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Volatile so getStatus and isStopped, which do not lock, see changes made under the lock in
	 * start and stop.
	 */
	protected volatile ServiceStatus status = ServiceStatus.STOPPED;
	/**
	 * When the service last started, in milliseconds; 0 while it is stopped.
	 */
	protected long startTime = 0L;
	protected DOSAttackMonitor dosAttackMonitor = null;

	/**
	 * The listeners (addresses and ports) the service opened when it last started.
	 */
	private volatile List<ListenerInfo> activeListeners = Collections.emptyList();
	/**
	 * Keyed by client id: adding a consumer with an id already present replaces the earlier one.
	 */
	private final Map<String, ServiceStateConsumer> stateConsumers = new ConcurrentHashMap<String, ServiceStateConsumer>();

	/**
	 * Every service's events are written to the audit logs (the antivirus one for scanned files) and
	 * run the triggers defined for them.
	 */
	protected AbstractService()
	{
		// fire calls listeners newest first, so these three run after any a subclass adds. The
		// antivirus logger runs before the trigger executor, and the audit logger runs last.
		addServiceEventListener(AuditLogger.getInstance());
		addServiceEventListener(TriggerExecutor.getInstance());
		addServiceEventListener(AntivirusAuditLogger.getInstance());
	}

	/**
	 * Starts the service's own work; returns the listeners it opened.
	 */
	protected abstract List<ListenerInfo> startService() throws ServiceException, LicenseException;

	protected abstract void stopService() throws ServiceException;

	/**
	 * The sessions the service holds now.
	 */
	protected abstract List<? extends ActiveSession> getServiceSessions();

	/**
	 * Whether remote addresses seen by the service are translated (for connections through the
	 * gateway).
	 */
	public boolean translateRemoteAddress()
	{
		return true;
	}

	@Override
	public synchronized void start() throws ServiceException, LicenseException
	{
		// A started service is left alone and fires no events; any other status goes through a
		// full start.
		if (status == ServiceStatus.STARTED)
			return;
		SystemSession session = new SystemSession();
		// Listeners get the before event while the status is still the old one.
		fire(ServiceEventListener::beforeServiceStarted, new BeforeServiceStartedEvent(this, session));
		status = ServiceStatus.STARTING;
		// Taken before startService, so both outcomes report when the attempt began.
		long time = System.currentTimeMillis();
		try
		{
			List<ListenerInfo> listeners = startService();
			// Copied so later changes to the service's own list do not alter what is reported;
			// null means no listeners.
			activeListeners = listeners == null ? Collections.<ListenerInfo>emptyList() : new ArrayList<ListenerInfo>(listeners);
			// startService may change the status itself; only the STARTING set above is promoted.
			if (status == ServiceStatus.STARTING)
				status = ServiceStatus.STARTED;
			// Kept when already set. Stop and a failed start reset it to 0, so each new start
			// records its own time.
			if (startTime == 0L)
				startTime = time;
		}
		catch (ServiceException | LicenseException | RuntimeException e)
		{
			// A failed start leaves the service fully stopped, with no listeners, before the
			// failure event and the rethrow; state consumers hear nothing.
			status = ServiceStatus.STOPPED;
			startTime = 0L;
			activeListeners = Collections.emptyList();
			fire(ServiceEventListener::afterServiceStarted, new ServiceStartedFailedEvent(this, session, time, e.getMessage()));
			throw e;
		}
		fire(ServiceEventListener::afterServiceStarted, new ServiceStartedSuccessfulEvent(this, session, time, null));
		// Startup notices follow the success event, one per consumer and listener port: two
		// consumers and three ports give six calls.
		for (ServiceStateConsumer consumer : stateConsumers.values())
		{
			for (ListenerInfo listener : activeListeners)
				consumer.notifyStartup(SystemInfo.getName(), getLabel(), listener.getPort());
		}
	}

	@Override
	public synchronized void stop() throws ServiceException
	{
		// Stopping a stopped service fires no events.
		if (status == ServiceStatus.STOPPED)
			return;
		SystemSession session = new SystemSession();
		fire(ServiceEventListener::beforeServiceStopped, new BeforeServiceStoppedEvent(this, session));
		status = ServiceStatus.STOPPING;
		long time = System.currentTimeMillis();
		// Taken before the finally block empties the list, for the shutdown notices below.
		List<ListenerInfo> listeners = activeListeners;
		try
		{
			stopService();
		}
		catch (ServiceException | RuntimeException e)
		{
			// Fired in the catch, before finally runs, so listeners still see STOPPING.
			fire(ServiceEventListener::afterServiceStopped, new ServiceStoppedFailedEvent(this, session, time, e.getMessage()));
			throw e;
		}
		finally
		{
			// Runs even when stopService fails: a failed stop still ends STOPPED, with no start
			// time and no listeners.
			status = ServiceStatus.STOPPED;
			startTime = 0L;
			activeListeners = Collections.emptyList();
		}
		fire(ServiceEventListener::afterServiceStopped, new ServiceStoppedSuccessfulEvent(this, session, time, null));
		// Shutdown notices go out only after a successful stop.
		for (ServiceStateConsumer consumer : stateConsumers.values())
		{
			for (ListenerInfo listener : listeners)
				consumer.notifyShutdown(SystemInfo.getName(), getLabel(), listener.getPort());
		}
	}

	@Override
	public synchronized void restart() throws ServiceException, LicenseException
	{
		// The lock is reentrant, so both calls run under this one; if stop throws, start is not
		// tried.
		stop();
		start();
	}

	@Override
	public ServiceStatus getStatus()
	{
		return status;
	}

	@Override
	public boolean isStopped()
	{
		return status == ServiceStatus.STOPPED;
	}

	@Override
	public long getStartTime()
	{
		return startTime;
	}

	@Override
	public void addServiceEventListener(ServiceEventListener listener)
	{
		// Adding the same listener twice makes it receive every event twice.
		listenerList.add(ServiceEventListener.class, listener);
	}

	@Override
	public void removeServiceEventListener(ServiceEventListener listener)
	{
		// Removes one registration; a listener not in the list is ignored.
		listenerList.remove(ServiceEventListener.class, listener);
	}

	@Override
	public int getActiveSessionCount()
	{
		// Counts through getActiveSessions, so a null session list counts as 0.
		return getActiveSessions().size();
	}

	@Override
	public List<? extends ActiveSession> getActiveSessions()
	{
		List<? extends ActiveSession> sessions = getServiceSessions();
		// A service that returns null is treated as holding no sessions.
		return sessions == null ? Collections.<ActiveSession>emptyList() : sessions;
	}

	/**
	 * Ends the session with the given id; false when the service holds no such session.
	 */
	@Override
	public boolean killSession(String id)
	{
		// Only the first session with the id is killed.
		for (ActiveSession session : getActiveSessions())
		{
			if (session != null && id.equals(session.getId()))
			{
				session.kill();
				return true;
			}
		}
		return false;
	}

	@Override
	public DOSAttackMonitor getDosAttackMonitor()
	{
		return dosAttackMonitor;
	}

	@Override
	public void addServiceStateConsumer(ServiceStateConsumer ssc)
	{
		stateConsumers.put(ssc.getClientId(), ssc);
	}

	@Override
	public void removeStateConsumer(String name)
	{
		stateConsumers.remove(name);
	}

	/**
	 * Whether the service listens on the given address and port; a null or empty host matches any
	 * address.
	 */
	@Override
	public boolean isListenerStarted(String host, Integer port)
	{
		// The list is only ever replaced, never changed, so it is read here without the lock.
		for (ListenerInfo listener : activeListeners)
		{
			// A null port matches any port; e.g. host "" with port 443 is true when any listener
			// uses 443.
			if (port != null && listener.getPort() != port.intValue())
				continue;
			// The host is compared as text, ignoring case, with the listener's address; names are
			// not resolved.
			if (host == null || host.isEmpty() || host.equalsIgnoreCase(listener.getAddress()))
				return true;
		}
		return false;
	}

	/**
	 * Hands the event to every service event listener, the last one added first.
	 */
	protected <E> void fire(BiConsumer<ServiceEventListener, E> callback, E event)
	{
		// The array holds pairs of class and listener: with three listeners it has 6 entries, and
		// the loop visits 4, 2 and 0.
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			// An exception from a listener reaches the caller, and the listeners after it are not
			// called.
			if (listeners[i] == ServiceEventListener.class)
				callback.accept((ServiceEventListener) listeners[i + 1], event);
		}
	}

	public void fireBeforeLoginEvent(BeforeLoginEvent event)
	{
		fire(ServiceEventListener::beforeLogin, event);
	}

	public void fireBeforeUploadEvent(BeforeUploadEvent event)
	{
		fire(ServiceEventListener::beforeUpload, event);
	}

	public void fireBeforeDownloadEvent(BeforeDownloadEvent event)
	{
		fire(ServiceEventListener::beforeDownload, event);
	}

	public void fireBeforeDeleteFileEvent(BeforeDeleteFileEvent event)
	{
		fire(ServiceEventListener::beforeDeleteFile, event);
	}

	public void fireBeforeDeleteFolderEvent(BeforeDeleteFolderEvent event)
	{
		fire(ServiceEventListener::beforeDeleteFolder, event);
	}

	public void fireBeforeRenameFileEvent(BeforeRenameFileEvent event)
	{
		fire(ServiceEventListener::beforeRenameFile, event);
	}

	public void fireBeforeRenameFolderEvent(BeforeRenameFolderEvent event)
	{
		fire(ServiceEventListener::beforeRenameFolder, event);
	}

	public void fireBeforeCreateFolderEvent(BeforeCreateFolderEvent event)
	{
		fire(ServiceEventListener::beforeCreateFolder, event);
	}

	public void fireLoginSuccessfulEvent(LoginSuccessfulEvent event)
	{
		// Success, failure and the start of MFA all go to afterLogin; listeners tell them apart by
		// the event's class. The other after-callbacks here likewise take both outcomes.
		fire(ServiceEventListener::afterLogin, event);
	}

	public void fireLoginFailedEvent(LoginFailedEvent event)
	{
		fire(ServiceEventListener::afterLogin, event);
	}

	public void fireMFAInitiatedSuccessfulEvent(MFAInitiatedSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterLogin, event);
	}

	public void fireLogoutEvent(LogoutEvent event)
	{
		fire(ServiceEventListener::logout, event);
	}

	public void fireConnectEvent(ConnectEvent event)
	{
		fire(ServiceEventListener::connect, event);
	}

	public void fireDisconnectEvent(DisconnectEvent event)
	{
		fire(ServiceEventListener::disconnect, event);
	}

	public void fireConnectionRejectedEvent(ConnectionRejectedEvent event)
	{
		fire(ServiceEventListener::connectionRejected, event);
	}

	public void fireNotLoggedInEvent(NotLoggedInEvent event)
	{
		fire(ServiceEventListener::notLoggedIn, event);
	}

	public void fireAccountDisabledEvent(AccountDisabledEvent event)
	{
		fire(ServiceEventListener::accountDisabled, event);
	}

	public void fireIpAddressBlacklistedEvent(IPAddressBlacklistedEvent event)
	{
		fire(ServiceEventListener::ipAddressBlacklisted, event);
	}

	public void fireUploadSuccessfulEvent(UploadSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterUpload, event);
	}

	public void fireUploadFailedEvent(UploadFailedEvent event)
	{
		fire(ServiceEventListener::afterUpload, event);
	}

	public void fireDownloadSuccessfulEvent(DownloadSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterDownload, event);
	}

	public void fireDownloadFailedEvent(DownloadFailedEvent event)
	{
		fire(ServiceEventListener::afterDownload, event);
	}

	public void fireDeleteFileSuccessfulEvent(DeleteFileSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterDeleteFile, event);
	}

	public void fireDeleteFileFailedEvent(DeleteFileFailedEvent event)
	{
		fire(ServiceEventListener::afterDeleteFile, event);
	}

	public void fireDeleteFolderSuccessfulEvent(DeleteFolderSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterDeleteFolder, event);
	}

	public void fireDeleteFolderFailedEvent(DeleteFolderFailedEvent event)
	{
		fire(ServiceEventListener::afterDeleteFolder, event);
	}

	public void fireRenameFileSuccessfulEvent(RenameFileSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterRenameFile, event);
	}

	public void fireRenameFileFailedEvent(RenameFileFailedEvent event)
	{
		fire(ServiceEventListener::afterRenameFile, event);
	}

	public void fireRenameFolderSuccessfulEvent(RenameFolderSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterRenameFolder, event);
	}

	public void fireRenameFolderFailedEvent(RenameFolderFailedEvent event)
	{
		fire(ServiceEventListener::afterRenameFolder, event);
	}

	public void fireCreateFolderSuccessfulEvent(CreateFolderSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterCreateFolder, event);
	}

	public void fireCreateFolderFailedEvent(CreateFolderFailedEvent event)
	{
		fire(ServiceEventListener::afterCreateFolder, event);
	}

	public void fireChecksumSuccessfulEvent(ChecksumSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterChecksum, event);
	}

	public void fireChecksumFailedEvent(ChecksumFailedEvent event)
	{
		fire(ServiceEventListener::afterChecksum, event);
	}

	public void fireChangePasswordEvent(AfterChangePasswordEvent event)
	{
		fire(ServiceEventListener::afterChangePassword, event);
	}

	public void fireForgotPasswordEvent(AfterForgotPasswordEvent event)
	{
		fire(ServiceEventListener::afterForgotPasswordEvent, event);
	}

	public void fireRegistrationSuccessfulEvent(RegistrationSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterRegistrationEvent, event);
	}

	public void fireRegistrationFailedEvent(RegistrationFailedEvent event)
	{
		fire(ServiceEventListener::afterRegistrationEvent, event);
	}

	public void fireInvitationSuccessfulEvent(InvitationSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterInvitationEvent, event);
	}

	public void fireInvitationFailedEvent(InvitationFailedEvent event)
	{
		fire(ServiceEventListener::afterInvitationEvent, event);
	}

	public void fireInboxRemovalSuccessfulEvent(InboxRemovalSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterInboxRemovalEvent, event);
	}

	public void fireInboxRemovalFailedEvent(InboxRemovalFailedEvent event)
	{
		fire(ServiceEventListener::afterInboxRemovalEvent, event);
	}

	public void fireShareSuccessfulEvent(ShareSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterShareEvent, event);
	}

	public void fireShareFailedEvent(ShareFailedEvent event)
	{
		fire(ServiceEventListener::afterShareEvent, event);
	}

	public void fireAttachmentAddSuccessfulEvent(AttachmentAddSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAttachmentAdd, event);
	}

	public void fireAttachmentAddFailedEvent(AttachmentAddFailedEvent event)
	{
		fire(ServiceEventListener::afterAttachmentAdd, event);
	}

	public void fireAttachmentDownloadSuccessfulEvent(AttachmentDownloadSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAttachmentDownload, event);
	}

	public void fireAttachmentDownloadFailedEvent(AttachmentDownloadFailedEvent event)
	{
		fire(ServiceEventListener::afterAttachmentDownload, event);
	}

	public void fireAttachmentDeleteSuccessfulEvent(AttachmentDeleteSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAttachmentDelete, event);
	}

	public void fireAttachmentDeleteFailedEvent(AttachmentDeleteFailedEvent event)
	{
		fire(ServiceEventListener::afterAttachmentDelete, event);
	}

	public void firePackageCreateSuccessfulEvent(PackageCreateSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPackageCreate, event);
	}

	public void firePackageCreateFailedEvent(PackageCreateFailedEvent event)
	{
		fire(ServiceEventListener::afterPackageCreate, event);
	}

	public void firePackageReadSuccessfulEvent(PackageReadSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPackageRead, event);
	}

	public void firePackageReadFailedEvent(PackageReadFailedEvent event)
	{
		fire(ServiceEventListener::afterPackageRead, event);
	}

	public void firePackageRevokeSuccessfulEvent(PackageRevokeSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPackageRevoke, event);
	}

	public void firePackageRevokeFailedEvent(PackageRevokeFailedEvent event)
	{
		fire(ServiceEventListener::afterPackageRevoke, event);
	}

	public void firePackageDeleteSuccessfulEvent(PackageDeleteSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPackageDelete, event);
	}

	public void firePackageDeleteFailedEvent(PackageDeleteFailedEvent event)
	{
		fire(ServiceEventListener::afterPackageDelete, event);
	}

	public void firePackageSubmitSuccessfulEvent(PackageSubmitSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPackageSubmit, event);
	}

	public void firePackageSubmitFailedEvent(PackageSubmitFailedEvent event)
	{
		fire(ServiceEventListener::afterPackageSubmit, event);
	}

	public void fireRecipientEmailSuccessfulEvent(RecipientEmailSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterRecipientEmail, event);
	}

	public void fireRecipientEmailFailedEvent(RecipientEmailFailedEvent event)
	{
		fire(ServiceEventListener::afterRecipientEmail, event);
	}

	public void fireUploadFormFileSuccessfulEvent(UploadFormFileSuccessfulEvent event)
	{
		// The form events, unlike the others, have a separate callback for each outcome.
		fire(ServiceEventListener::uploadFormFileSuccessful, event);
	}

	public void fireUploadFormFileFailedEvent(UploadFormFileFailedEvent event)
	{
		fire(ServiceEventListener::uploadFormFileFailed, event);
	}

	public void fireDeleteFormFileSuccessfulEvent(DeleteFormFileSuccessfulEvent event)
	{
		fire(ServiceEventListener::deleteFormFileSuccessful, event);
	}

	public void fireDeleteFormFileFailedEvent(DeleteFormFileFailedEvent event)
	{
		fire(ServiceEventListener::deleteFormFileFailed, event);
	}

	public void fireSubmitFormSuccessful(SubmitFormSuccessfulEvent event)
	{
		fire(ServiceEventListener::submitFormSuccessful, event);
	}

	public void fireSubmitFormFailed(SubmitFormFailedEvent event)
	{
		fire(ServiceEventListener::submitFormFailed, event);
	}

	public void fireCreateFormSuccessful(CreateFormSuccessfulEvent event)
	{
		fire(ServiceEventListener::createFormSuccessful, event);
	}

	public void fireCreateFormFailed(CreateFormFailedEvent event)
	{
		fire(ServiceEventListener::createFormFailed, event);
	}

	public void fireDownloadFormFileSuccessful(DownloadFormFileSuccessfulEvent event)
	{
		fire(ServiceEventListener::downloadFormFileSuccessful, event);
	}

	public void fireDownloadFormFileFailed(DownloadFormFileFailedEvent event)
	{
		fire(ServiceEventListener::downloadFormFileFailed, event);
	}

	public void fireDeleteFormSuccessful(DeleteFormSuccessfulEvent event)
	{
		fire(ServiceEventListener::deleteFormSuccessful, event);
	}

	public void fireDeleteFormFailed(DeleteFormFailedEvent event)
	{
		fire(ServiceEventListener::deleteFormFailed, event);
	}

	public void fireAS2MessageReceiveSuccessfulEvent(AS2UploadSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAS2MessageReceive, event);
	}

	public void fireAS2MessageReceiveFailedEvent(AS2UploadFailedEvent event)
	{
		fire(ServiceEventListener::afterAS2MessageReceive, event);
	}

	public void fireAS2MDNReceivedSuccessfulEvent(AS2MDNReceivedSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAS2MDNReceived, event);
	}

	public void fireAS2MDNReceivedFailedEvent(AS2MDNReceivedFailedEvent event)
	{
		fire(ServiceEventListener::afterAS2MDNReceived, event);
	}

	public void fireAS4PushSuccessfulEvent(AS4PushSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAS4Push, event);
	}

	public void fireAS4PushFailedEvent(AS4PushFailedEvent event)
	{
		fire(ServiceEventListener::afterAS4Push, event);
	}

	public void fireAS4PullSuccessfulEvent(AS4PullSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAS4Pull, event);
	}

	public void fireAS4PullFailedEvent(AS4PullFailedEvent event)
	{
		fire(ServiceEventListener::afterAS4Pull, event);
	}

	public void fireAS4ReceiptSuccessfulEvent(AS4ReceiptSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterAS4Receipt, event);
	}

	public void fireAS4ReceiptFailedEvent(AS4ReceiptFailedEvent event)
	{
		fire(ServiceEventListener::afterAS4Receipt, event);
	}

	public void fireAS4ReceiptWarningEvent(AS4ReceiptWarningEvent event)
	{
		// Success, failure and warning all arrive at afterAS4Receipt.
		fire(ServiceEventListener::afterAS4Receipt, event);
	}

	public void fireAS4ErrorEvent(AS4ErrorEvent event)
	{
		fire(ServiceEventListener::afterAS4Error, event);
	}

	public void firePesitSendSuccessfulEvent(PesitSendSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPesitSend, event);
	}

	public void firePesitSendFailedEvent(PesitSendFailedEvent event)
	{
		fire(ServiceEventListener::afterPesitSend, event);
	}

	public void firePesitReceiveSuccessfulEvent(PesitReceiveSuccessfulEvent event)
	{
		fire(ServiceEventListener::afterPesitReceive, event);
	}

	public void firePesitReceiveFailedEvent(PesitReceiveFailedEvent event)
	{
		fire(ServiceEventListener::afterPesitReceive, event);
	}

	/**
	 * Services of web users (file transfer, HTTPS, AS2, ...) answer true; the admin and agent
	 * services override this.
	 */
	@Override
	public boolean isWebUserService()
	{
		return true;
	}

	/**
	 * @return a password kept encrypted in the service configuration, in plain text
	 */
	protected String decrypt(String encrypted) throws CryptoException
	{
		return EncryptionTool.decryptPassword(encrypted);
	}

	/**
	 * @return the key pair of the given name in the system key vault (a listener's server key)
	 * @throws KMSKeyNotFoundException when the vault has no key pair of that name
	 */
	protected CertificateKeyVO getKMSPrivateKey(String keyName) throws DAOException, KMSKeyNotFoundException
	{
		try
		{
			return CertificateKeyAPI.find(KeyVaultAPI.SYSTEM_KEY_VAULT_ID, keyName, KeyVaultKeyType.KEY_PAIR);
		}
		catch (NoDataFoundException e)
		{
			// The vault's NoDataFoundException becomes a KMS exception whose message names the
			// missing key.
			throw new KMSKeyNotFoundException(MessageFormat.format(ServiceConfigMessages.getSystemString("log.error.keyNotFound"), keyName));
		}
	}

	/**
	 * The directory for the key and trust store files the listeners of the services read
	 * (userdata/tmp).
	 */
	protected static File getTempDirectory()
	{
		File dir = GAFileUtilities.resolveFile("userdata" + File.separator + "tmp");
		// Created with any missing parents on first use.
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/**
	 * Deletes the key and trust store files a previous start left, those whose name starts with
	 * the prefix.
	 */
	protected void deleteTempFiles(String prefix)
	{
		File[] files = getTempDirectory().listFiles((dir, name) -> name.startsWith(prefix));
		// listFiles gives null when the directory cannot be read; then nothing is deleted.
		if (files == null)
			return;
		for (File f : files)
		{
			// A file that cannot be deleted is logged, not thrown, so the start goes on.
			if (!f.delete())
				LOGGER.warn(ServiceMessages.getTempFileNotDeletedMessage(f.getAbsolutePath()));
		}
	}

	/**
	 * Writes a key store holding the key pair under the alias "key", protected by the password
	 * (also the key's password), as JKS in RSA FIPS mode and BCFKS otherwise.
	 *
	 * @param name the file name in the temp directory
	 * @param key the key pair (from the key vault)
	 * @param password the key's password; it protects the new store too
	 * @return the file written
	 */
	protected File createTempKMSKeyStore(String name, CertificateKeyVO key, String password) throws KeyStoreException,
		NoSuchAlgorithmException, CertificateException, IOException, CryptoException, UnrecoverableKeyException
	{
		KeyStoreType type = SystemInfo.isRSAFipsMode() ? KeyStoreType.JKS : KeyStoreType.BCFKS;
		KeyStore ks = KeyStoreFactory.getInstance().getKeyStore(type);
		// Loading from null creates an empty store; a key store must be loaded before entries are
		// set.
		ks.load(null, password.toCharArray());
		// The key is opened with its stored password when it has one, otherwise with the given
		// one. Either way, the entry below is protected by the given password.
		PrivateKey privateKey = CertificateKeyUtilities.getPrivateKey(key, key.isPasswordStored() ? key.getPassword() : password);
		Certificate[] chain = CertificateKeyUtilities.getCertificateChain(key);
		ks.setKeyEntry("key", privateKey, password.toCharArray(), chain);
		return store(ks, name, password);
	}

	/**
	 * Writes a BCFKS trust store of every certificate of the key vaults (the certificates client
	 * authentication accepts), protected by the password.
	 *
	 * @param name the file name in the temp directory
	 * @return the file written
	 */
	protected File createTempKMSTrustStore(String name, String password) throws DAOException, KeyStoreException,
		NoSuchAlgorithmException, CertificateException, IOException, CryptoException
	{
		KeyStore ts = CertificateKeyAPI.getTrustStore(password);
		return store(ts, name, password);
	}

	private static File store(KeyStore ks, String name, String password) throws KeyStoreException, NoSuchAlgorithmException,
		CertificateException, IOException
	{
		File file = new File(getTempDirectory(), name);
		try (OutputStream out = new FileOutputStream(file))
		{
			// An existing file of the same name is overwritten.
			ks.store(out, password.toCharArray());
		}
		// Runs after the stream is closed. The file goes at normal exit, and deleteTempFiles
		// clears what an abnormal end leaves.
		file.deleteOnExit();
		return file;
	}
}

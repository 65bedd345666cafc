/*
 * Turns events raised by the SSH server library into the application's own audit events and
 * dispatches each one through the shared GSFTPService. processEvent takes the Connection carried
 * by the event, builds a WebUserSession from that connection's properties and picks a start time.
 * It then switches on the event id to build a success or failure event for connects, disconnects,
 * logins, transfers and folder and file operations. Static helpers resolve the event's path
 * attributes to ServiceFile objects through the file system object stored on the event, and turn
 * its error attribute into a message. Failed logins take a separate path that looks the user up by
 * the connection's user name.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.exception.ExceptionUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.io.IcapUploadException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.AccountJustDisabledException;
import com.evtenia.dpa.security.GenericLoginException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.ConnectEvent;
import com.evtenia.dpa.services.events.CreateFolderFailedEvent;
import com.evtenia.dpa.services.events.CreateFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFileFailedEvent;
import com.evtenia.dpa.services.events.DeleteFileSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFolderFailedEvent;
import com.evtenia.dpa.services.events.DeleteFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DisconnectEvent;
import com.evtenia.dpa.services.events.DownloadFailedEvent;
import com.evtenia.dpa.services.events.DownloadSuccessfulEvent;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.dpa.services.events.RenameFileFailedEvent;
import com.evtenia.dpa.services.events.RenameFileSuccessfulEvent;
import com.evtenia.dpa.services.events.RenameFolderFailedEvent;
import com.evtenia.dpa.services.events.RenameFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.UploadFailedEvent;
import com.evtenia.dpa.services.events.UploadSuccessfulEvent;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.sftp.SFTPFileSystemImpl;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.sshd.Connection;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a library EventListener; it keeps no state per connection and reads everything it
 * needs from the event and its Connection on each call.
 */
public class GSFTPEventListener implements EventListener {
	private static Logger LOGGER = LoggerFactory.getLogger(GSFTPEventListener.class);
	/**
	 * Fetched once in the constructor; every event built here names this service as its source and
	 * is fired through it.
	 */
	private GSFTPService service = null;

	public GSFTPEventListener() {
		super();
		service = GSFTPService.getInstance();
	}

	@Override
	public void processEvent(Event evt) {
		// Events that carry no Connection under the CONNECTION attribute are ignored and fire
		// nothing.
		Object obj = evt.getAttribute("CONNECTION");

		if (!(obj instanceof Connection))
			return;

		Connection con = (Connection) obj;
		try {
			// Never null here, because con has already passed the instanceof check, which rules
			// out null.
			WebUserSession session = getWebUserSession(con);
			// Falls back to the current time when the event carries no usable OP_STARTED value.
			long timeStarted = getStartTime(evt);
			// Stays -1 when the session has no user record, which happens when the connection has
			// no stored webuser property; only the disconnect and download events use it.
			int domainId = -1;
			if (session.getUser() != null)
				domainId = session.getUser().getDomain().getId();

			switch (evt.getId()) {
			case -16777215:
				// User connect
				ConnectEvent cevt = new ConnectEvent(service, session, timeStarted);
				service.fireConnectEvent(cevt);
				break;
			case -16776961:
				// User disconnect
				DisconnectEvent devt = new DisconnectEvent(service, session, domainId, timeStarted);
				service.fireDisconnectEvent(devt);
				break;
			case -16777198:
				// Reset web user login attempts
				WebUserLoginUtilities.saveLastLoginDate(session, new Timestamp(System.currentTimeMillis()));
				WebUserLoginUtilities.resetLoginAttempts(session);

				String description = null;
				// This property is only present for a key login; its value is quoted as the key in
				// the description.
				Object loginFingerpint = con.getProperty("com.evtenia.dpa.services.loginFingerprint");
				if (loginFingerpint != null) {
					// "B" means both password and public key
					if (session.getUser().getGsftpAuthType().equalsIgnoreCase("B"))
						description = "User '" + session.getUserName() + "' logged in with a password and the public key '" + loginFingerpint + "'";
					else
						description = "User '" + session.getUserName() + "' logged in with the public key '" + loginFingerpint + "'";

				}

				// Overrides any fingerprint description when the name typed on the connection
				// differs, ignoring case, from the session's user name; for example, connecting as
				// "ftpalias" for user "jsmith" gives the alias text. With no key and a matching
				// name, description stays null.
				if (!con.getUsername().equalsIgnoreCase(session.getUserName()))
					description = "User '" + session.getUserName() + "' logged in with the Authentication Alias '" + con.getUsername() + "'";

				LoginSuccessfulEvent sle = new LoginSuccessfulEvent(service, session, timeStarted, description);
				service.fireLoginSuccessfulEvent(sle);
				break;
			case -16777199:
				// Failed login
				handleUserAuthFailure(con, evt);
				break;
			// Both ids are handled the same way; the byte count comes from BYTES_TRANSFERED and
			// the cast expects a Long.
			case -16777152:
			case -16777129:
				if (evt.getState()) {
					UploadSuccessfulEvent ule = new UploadSuccessfulEvent(service, session, timeStarted, getFile(evt), null,
							((Long)evt.getAttribute("BYTES_TRANSFERED")).longValue());
					service.fireUploadSuccessfulEvent(ule);
				} else {
					UploadFailedEvent ufe = new UploadFailedEvent(service, session, timeStarted, getFile(evt), getError(evt),
							((Long)evt.getAttribute("BYTES_TRANSFERED")).longValue());
					service.fireUploadFailedEvent(ufe);
				}
				break;
			case -16777151:
			// Both ids are handled the same way. Unlike the upload events, the download events
			// also take domainId.
			case -16777128:
				if (evt.getState()) {
					DownloadSuccessfulEvent dse = new DownloadSuccessfulEvent(service, session, domainId, timeStarted, getFile(evt), null,
							((Long)evt.getAttribute("BYTES_TRANSFERED")).longValue());
					service.fireDownloadSuccessfulEvent(dse);
				} else {
					DownloadFailedEvent dfe = new DownloadFailedEvent(service, session, domainId, timeStarted, getFile(evt), getError(evt),
							((Long)evt.getAttribute("BYTES_TRANSFERED")).longValue());
					service.fireDownloadFailedEvent(dfe);
				}
				break;
			// Events of this id pass their FILE_NAME path to the folder events, with a null
			// message on success.
			case -16777134:
				if (evt.getState()) {
					CreateFolderSuccessfulEvent cfe = new CreateFolderSuccessfulEvent(service, session, timeStarted, null, getFile(evt));
					service.fireCreateFolderSuccessfulEvent(cfe);
				} else {
					CreateFolderFailedEvent cfe = new CreateFolderFailedEvent(service, session, timeStarted, getError(evt), getFile(evt));
					service.fireCreateFolderFailedEvent(cfe);
				}
				break;
			// The folder delete events are given a byte count of 0.
			case -16777133:
				if (evt.getState()) {
					DeleteFolderSuccessfulEvent d_fse = new DeleteFolderSuccessfulEvent(service, session, timeStarted, null, getFile(evt), 0L);
					service.fireDeleteFolderSuccessfulEvent(d_fse);
				} else {
					DeleteFolderFailedEvent d_ffe = new DeleteFolderFailedEvent(service, session, timeStarted, getError(evt), getFile(evt), 0L);
					service.fireDeleteFolderFailedEvent(d_ffe);
				}
				break;
			// On success the folder or file choice is made from the new path. On failure it is
			// made from the original path, so a failure fires nothing when that path is missing or
			// is neither a directory nor a file.
			case -16777132:
				boolean state = evt.getState();
				ServiceFile f = getFile(evt);
				ServiceFile renamedTo = getRenameTo(evt);

				if (state) {
					if (renamedTo.isDirectory()) {
						RenameFolderSuccessfulEvent r_fse = new RenameFolderSuccessfulEvent(service, session, timeStarted, null, f, renamedTo);
						service.fireRenameFolderSuccessfulEvent(r_fse);
					} else {
						RenameFileSuccessfulEvent rse = new RenameFileSuccessfulEvent(service, session, timeStarted, null, f, getRenameTo(evt));
						service.fireRenameFileSuccessfulEvent(rse);
					}
				} else {
					if (f != null) {
						if (f.isDirectory()) {
							RenameFolderFailedEvent r_ffe = new RenameFolderFailedEvent(service, session, timeStarted, getError(evt), f, renamedTo);
							service.fireRenameFolderFailedEvent(r_ffe);
						} else if (f.isFile()) {
							RenameFileFailedEvent rf = new RenameFileFailedEvent(service, session, timeStarted, getError(evt), f, getRenameTo(evt));
							service.fireRenameFileFailedEvent(rf);
						}
					}
				}
				break;
			// Mirrors the folder delete case, but fires the file events, also with a byte count of
			// 0.
			case -16777131:
				if (evt.getState()) {
					DeleteFileSuccessfulEvent d_fse = new DeleteFileSuccessfulEvent(service, session, timeStarted, null, getFile(evt), 0L);
					service.fireDeleteFileSuccessfulEvent(d_fse);
				} else {
					DeleteFileFailedEvent d_ffe = new DeleteFileFailedEvent(service, session, timeStarted, getError(evt), getFile(evt), 0L);
					service.fireDeleteFileFailedEvent(d_ffe);
				}
				break;
			// Fires the same upload events as above, but takes the byte count from BYTES_WRITTEN.
			case -16777127:
				if (evt.getState()) {
					UploadSuccessfulEvent transferredUSE = new UploadSuccessfulEvent(service, session, timeStarted, getFile(evt), null,
							((Long)evt.getAttribute("BYTES_WRITTEN")).longValue());
					service.fireUploadSuccessfulEvent(transferredUSE);
				} else {
					UploadFailedEvent transferredUFE = new UploadFailedEvent(service, session, timeStarted, getFile(evt), getError(evt),
							((Long)evt.getAttribute("BYTES_WRITTEN")).longValue());
					service.fireUploadFailedEvent(transferredUFE);
				}
				break;
			// Only a failure is reported for this id, with 0 bytes; a success fires nothing here.
			case -16777123:
				if (!evt.getState()) {
					DownloadFailedEvent startDFE = new DownloadFailedEvent(service, session, domainId, timeStarted, getFile(evt), getError(evt), 0L);
					service.fireDownloadFailedEvent(startDFE);
				}
				break;
			// Same as the previous case, but for uploads.
			case -16777122:
				if (!evt.getState()) {
					UploadFailedEvent startUFE = new UploadFailedEvent(service, session, timeStarted, getFile(evt), getError(evt), 0L);
					service.fireUploadFailedEvent(startUFE);
				}
				break;
			}

		} catch (FileSystemException fse) {
			// Only FileSystemException, thrown while resolving paths, is caught; the event id and
			// all attributes are logged so the lost audit event can be traced. Other runtime
			// exceptions propagate to the caller.
			LOGGER.error("Failed for fire SFTP event for event id " + evt.getId() + "\n" + evt.getAllAttributes());
			LOGGER.error(fse.getMessage(), fse);
		}
	}

	/**
	 * Builds the session from the WebUserVO stored on the connection. Without one, it uses the
	 * connection's user name with id 0 and no user record. The session id fills both of the first
	 * two arguments. Returns null for a null connection.
	 */
	public static WebUserSession getWebUserSession(Connection c) {
		if (c != null) {
			String userName = null;
			int webuserId = 0;
			WebUserVO wuvo = (WebUserVO) c.getProperty("com.evtenia.dpa.services.webuser");
			if (wuvo != null) {
				userName = wuvo.getName();
				webuserId = wuvo.getId();
			} else
				userName = c.getUsername();

			return new WebUserSession(c.getSessionId(), c.getSessionId(), webuserId, userName, wuvo, c.getLocalAddress(), c.getLocalPort(), c.getRemoteAddress(),
					c.getRemotePort(), null);
		}
		return null;
	}

	/**
	 * Looks the user up by the connection's user name instead of a stored property. An empty name
	 * skips the lookup. A user that is not found leaves the record null and the id 0 without
	 * logging. A DAO error is logged and gives the same result.
	 */
	public static WebUserSession getWebUserSession(Connection connection, boolean forLogin) {
		if (connection != null) {
			String userName = connection.getUsername();
			int webuserId = 0;
			WebUserVO wuvo = null;

			if (!StringUtilities.isEmpty(userName)) {
				try {
					wuvo = WebUserAPI.findWebUserForLogin(userName, true);
					webuserId = wuvo.getId();
				} catch (NoDataFoundException e) {
				} catch (DAOException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}

			return new WebUserSession(connection.getSessionId(), connection.getSessionId(), webuserId, userName, wuvo, connection.getLocalAddress(),
					connection.getLocalPort(), connection.getRemoteAddress(), connection.getRemotePort(), null);
		}

		return null;
	}

	/**
	 * Resolves the event's FILE_NAME path; returns null when the attribute is missing.
	 */
	public static ServiceFile getFile(Event evt) throws FileSystemException {
		return getFileAttribute(evt, "FILE_NAME");
	}

	/**
	 * Resolves the event's FILE_NEW_NAME path, the target of a rename.
	 */
	public static ServiceFile getRenameTo(Event evt) throws FileSystemException {
		return getFileAttribute(evt, "FILE_NEW_NAME");
	}

	/**
	 * Returns null when the attribute is missing. Otherwise the path is resolved through the file
	 * system object stored under NFS, which the cast expects to be an SFTPFileSystemImpl.
	 */
	private static ServiceFile getFileAttribute(Event evt, String attributeName) throws FileSystemException {
		String path = (String) evt.getAttribute(attributeName);
		if (path == null)
			return null;

		SFTPFileSystemImpl naf = (SFTPFileSystemImpl) evt.getAttribute("NFS");
		return naf.getFileSystem().getFile(path);

	}

	private static long getStartTime(Event evt) {
		return getTimeAttribute(evt, "OP_STARTED");
	}

	private static long getEndTime(Event evt) {
		return getTimeAttribute(evt, "OP_FINISHED");
	}

	/**
	 * Accepts a Date or a Long in milliseconds; for example, a Long 1700 gives 1700. A missing
	 * value or any other type gives the current time.
	 */
	private static long getTimeAttribute(Event evt, String attibuteName) {
		Object obj = evt.getAttribute(attibuteName);
		if (obj instanceof Date) {
			Date d = (Date) obj;
			if (d != null)
				return d.getTime();
		} else if (obj instanceof Long) {
			return ((Long) obj).longValue();
		}
		return System.currentTimeMillis();
	}

	/**
	 * Prefers the audit message of an IcapUploadException nested in the stored Throwable over the
	 * Throwable's own message. Returns null when the THROWABLE attribute is missing or is not a
	 * Throwable.
	 */
	private static String getError(Event evt) {
		Object errorObj = evt.getAttribute("THROWABLE");
		if (errorObj != null && errorObj instanceof java.lang.Throwable) {
			Throwable t = (Throwable) errorObj;
			Optional<IcapUploadException> icapException = ExceptionUtilities.getNestedException(t, IcapUploadException.class);
			if (icapException.isPresent())
				return icapException.get().getAuditMessage();
			
			return t.getMessage();
		}
		return null;
	}

	private void handleUserAuthFailure(Connection connection, Event evt) {
		// Uses the lookup variant, so the failure can still carry a user record and domain when
		// the name matches an existing user.
		WebUserSession us = getWebUserSession(connection, true);

		int domainId = -1;
		if (us.getUser() != null)
			domainId = us.getUser().getDomain().getId();

		long startTime = getStartTime(evt);

		// Get the login exception
		Throwable t = (Throwable) connection.getProperty("com.evtenia.dpa.loginException");

		// Fall back to the event error when no login exception was stored
		String msg = t != null ? t.getMessage() : getError(evt);

		// Fire a login failure event
		if (t != null && t instanceof LoginException) {
			// The stored LoginException is passed on unchanged, so listeners see the specific
			// failure type.
			LoginFailedEvent lfe = new LoginFailedEvent(service, us, domainId, startTime, msg, (LoginException) t);
			service.fireLoginFailedEvent(lfe);

			// Disabled
			if (t instanceof AccountJustDisabledException) {
				// For example, user "jsmith" with a limit of 3 gives "Web User 'jsmith' has been
				// disabled because of 3 login failure(s)"; the doubled quotes in the pattern are
				// MessageFormat's escape for a single quote.
				Object[] params = new Object[] { us.getUserName(), WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts() };
				msg = MessageFormat.format("Web User ''{0}'' has been disabled because of {1} login failure(s)", params);
				AccountDisabledEvent ade = new AccountDisabledEvent(service, us, startTime, msg);
				service.fireAccountDisabledEvent(ade);
			}
		} else {
			// With no stored LoginException, a GenericLoginException is built from the message,
			// which may come from the event's error or be null.
			LoginFailedEvent lfe = new LoginFailedEvent(service, us, domainId, startTime, msg, new GenericLoginException(msg));
			service.fireLoginFailedEvent(lfe);
		}
	}
}

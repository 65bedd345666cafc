/*
 * Turns request-level and package/form outcomes into event objects and hands each one to the
 * matching fire method on a GHTTPSService. Every public method follows the same path: it resolves
 * a WebUserSession, works out a domain id where the event needs one, builds the event and passes
 * it to the service. Sessions come from one of three sources: the request's current user, an
 * explicit WebUserVO, or a login name that may be looked up through WebUserAPI. All three routes
 * end in buildWebUserSession, which copies the HTTP session id, a tracking id, and the network
 * endpoints. The class keeps no state of its own beyond the logger.
 */
package com.evtenia.dpa.services;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.security.FailedChangePasswordException;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.events.AccountDisabledEvent;
import com.evtenia.dpa.services.events.BeforeCreateFolderEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFileEvent;
import com.evtenia.dpa.services.events.BeforeDeleteFolderEvent;
import com.evtenia.dpa.services.events.BeforeDownloadEvent;
import com.evtenia.dpa.services.events.BeforeLoginEvent;
import com.evtenia.dpa.services.events.BeforeRenameFileEvent;
import com.evtenia.dpa.services.events.BeforeRenameFolderEvent;
import com.evtenia.dpa.services.events.BeforeUploadEvent;
import com.evtenia.dpa.services.events.ChangePasswordFailedEvent;
import com.evtenia.dpa.services.events.ChangePasswordSuccessfulEvent;
import com.evtenia.dpa.services.events.ChecksumFailedEvent;
import com.evtenia.dpa.services.events.ChecksumSuccessfulEvent;
import com.evtenia.dpa.services.events.CreateFolderFailedEvent;
import com.evtenia.dpa.services.events.CreateFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFileFailedEvent;
import com.evtenia.dpa.services.events.DeleteFileSuccessfulEvent;
import com.evtenia.dpa.services.events.DeleteFolderFailedEvent;
import com.evtenia.dpa.services.events.DeleteFolderSuccessfulEvent;
import com.evtenia.dpa.services.events.DownloadFailedEvent;
import com.evtenia.dpa.services.events.DownloadSuccessfulEvent;
import com.evtenia.dpa.services.events.ForgotPasswordFailedEvent;
import com.evtenia.dpa.services.events.ForgotPasswordSuccessfulEvent;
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
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helpers. Callers pick the overload that matches what they hold: a request, a
 * WebUserVO, or an already built WebUserSession.
 */
public class GHTTPSEventUtilities {
	/**
	 * Used in one place, to log data-access failures during the login-name lookup.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(GHTTPSEventUtilities.class);

	/**
	 * Pre-operation hook for deleting a file. The session comes from the request's current user,
	 * so a request without a current user yields user id 0 and an empty login.
	 */
	public static void fireGhttpsBeforeDeleteFileEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile file) {
		service.fireBeforeDeleteFileEvent(
				new BeforeDeleteFileEvent(service, getGhttpsWebUserSession(request), file));
	}

	/**
	 * Folder counterpart of the delete-file hook. The ServiceFile is passed to the event
	 * unchanged.
	 */
	public static void fireGhttpsBeforeDeleteFolderEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile file) {
		service.fireBeforeDeleteFolderEvent(
				new BeforeDeleteFolderEvent(service, getGhttpsWebUserSession(request), file));
	}

	/**
	 * Pre-download hook. Like the other before-events, it carries no record id, only the session
	 * and the target file.
	 */
	public static void fireGhttpsBeforeDownloadEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile file) {
		service.fireBeforeDownloadEvent(new BeforeDownloadEvent(service, getGhttpsWebUserSession(request), file));
	}

	/**
	 * Pre-upload hook. The session is built from the request's current user.
	 */
	public static void fireGhttpsBeforeUploadEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile file) {
		service.fireBeforeUploadEvent(new BeforeUploadEvent(service, getGhttpsWebUserSession(request), file));
	}

	/**
	 * Pre-create-folder hook. The file argument names the folder about to be created.
	 */
	public static void fireGhttpsBeforeCreateFolderEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile file) {
		service.fireBeforeCreateFolderEvent(
				new BeforeCreateFolderEvent(service, getGhttpsWebUserSession(request), file));
	}

	/**
	 * A rename hook carries both ends of the rename. The argument order (old, then new) must match
	 * the event constructor, or listeners would see the names swapped.
	 */
	public static void fireGhttpsBeforeRenameFileEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile old, final ServiceFile newFile) {
		service.fireBeforeRenameFileEvent(
				new BeforeRenameFileEvent(service, getGhttpsWebUserSession(request), old, newFile));
	}

	/**
	 * Folder counterpart of the rename hook, with the same old-then-new ordering.
	 */
	public static void fireGhttpsBeforeRenameFolderEvent(final GHTTPSService service, HttpServletRequest request,
			final ServiceFile old, final ServiceFile newFile) {
		service.fireBeforeRenameFolderEvent(
				new BeforeRenameFolderEvent(service, getGhttpsWebUserSession(request), old, newFile));
	}

	/**
	 * Fired before authentication succeeds, so the session is built from the typed name without a
	 * lookup (discoverWebUser false). The result has user id 0, a null WebUserVO, and the login
	 * exactly as entered.
	 */
	public static void fireGhttpsBeforeLoginEvent(final GHTTPSService service, HttpServletRequest request,
			String userName) {
		service.fireBeforeLoginEvent(
				new BeforeLoginEvent(service, getGhttpsWebUserSession(request, userName, false)));
	}

	/**
	 * Resolves the session from the request's current user and then delegates to the session
	 * overload. This keeps the last-login and attempt-counter bookkeeping in one path for
	 * request-based callers.
	 */
	public static void fireGhttpsLoginSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final String fileName) {

		fireGhttpsLoginSuccessfulEvent(service, getGhttpsWebUserSession(request), recordId, fileName);
	}

	/**
	 * Builds the session around the supplied user rather than the request's current user. The
	 * domain id is read from webUserVO, so it must be non-null and have a domain.
	 */
	public static void fireGhttpsMFAInitiatedSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final WebUserVO webUserVO, final long recordId, final String fileName) {
		service.fireMFAInitiatedSuccessfulEvent(
				new MFAInitiatedSuccessfulEvent(service, getGhttpsWebUserVOSession(request, webUserVO),
						webUserVO.getDomain().getId(), recordId, fileName));
	}

	/**
	 * Resolves the session by looking up the given login (discoverWebUser true). The domain id is
	 * then read through the resolved session's user.
	 */
	public static void fireGhttpsMFAInitiatedSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final String userName, final long recordId, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request, userName, true);
		service.fireMFAInitiatedSuccessfulEvent(new MFAInitiatedSuccessfulEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, fileName));
	}

	/**
	 * Builds the session around the given user and then repeats the session overload's steps:
	 * stamp the last-login time, reset the attempt counter, fire the event.
	 */
	public static void fireGhttpsLoginSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final WebUserVO webUser, final long recordId, final String fileName) {
		final WebUserSession session = getGhttpsWebUserVOSession(request, webUser);
		// The timestamp is taken from the wall clock at the moment of this call, not from when the
		// request arrived.
		WebUserLoginUtilities.saveLastLoginDate(session, new Timestamp(System.currentTimeMillis()));
		WebUserLoginUtilities.resetLoginAttempts(session);
		service.fireLoginSuccessfulEvent(new LoginSuccessfulEvent(service, session, recordId, fileName));
	}

	public static void fireGhttpsLoginSuccessfulEvent(final GHTTPSService service, final WebUserSession session,
			final long recordId, final String fileName) {
		// Both bookkeeping calls run before the event is constructed. If either one throws, no
		// LoginSuccessfulEvent is fired.
		WebUserLoginUtilities.saveLastLoginDate(session, new Timestamp(System.currentTimeMillis()));
		WebUserLoginUtilities.resetLoginAttempts(session);
		service.fireLoginSuccessfulEvent(new LoginSuccessfulEvent(service, session, recordId, fileName));
	}

	/**
	 * Builds the session with the user lookup enabled and delegates to the session overload, which
	 * derives the domain id.
	 */
	public static void fireGhttpsLoginFailedEvent(final GHTTPSService service, final HttpServletRequest request,
			final long recordId, final String reason, final String fileName, final LoginException ex) {
		fireGhttpsLoginFailedEvent(service, getGhttpsWebUserSession(request, reason, true), recordId, reason, fileName,
				ex);
	}

	/**
	 * The domain id falls back to -1 when the session carries no user. For example, an unresolved
	 * login gives -1, while a user in domain 7 gives 7.
	 */
	public static void fireGhttpsLoginFailedEvent(final GHTTPSService service, final WebUserSession session,
			final long recordId, final String reason, final String fileName, final LoginException ex) {

		int domainId = -1;
		if (session.getUser() != null) {
			domainId = session.getUser().getDomain().getId();
		}
		service.fireLoginFailedEvent(new LoginFailedEvent(service, session, domainId, recordId, fileName, ex));
	}

	/**
	 * The action is not given here, so the session overload below supplies Command.LOGIN.
	 */
	public static void fireGhttpsAccountDisabledEvent(final GHTTPSService service, final HttpServletRequest request,
			final long recordId, final String reason) {
		fireGhttpsAccountDisabledEvent(service, getGhttpsWebUserSession(request, reason, true), recordId, reason);
	}

	/**
	 * Same as the overload above, but the caller chooses the Command that led to the account being
	 * disabled.
	 */
	public static void fireGhttpsAccountDisabledEvent(final GHTTPSService service, final HttpServletRequest request,
			final long recordId, final String reason, final Command action) {
		fireGhttpsAccountDisabledEvent(service, getGhttpsWebUserSession(request, reason, true), recordId, reason,
				action);
	}

	/**
	 * Defaults the triggering action to Command.LOGIN before delegating to the full overload.
	 */
	public static void fireGhttpsAccountDisabledEvent(final GHTTPSService service, final WebUserSession session,
			final long recordId, final String reason) {
		fireGhttpsAccountDisabledEvent(service, session, recordId, reason, Command.LOGIN);
	}

	/**
	 * The event does not carry the raw reason. It carries display text built from the reason, the
	 * action and the configured login-attempt limit.
	 */
	public static void fireGhttpsAccountDisabledEvent(final GHTTPSService service, final WebUserSession session,
			final long recordId, final String reason, final Command action) {

		// Security settings are read on every call, so a changed maximum of login attempts shows
		// up in the next message without a restart.
		String reasonText = WebUserLoginUtilities.getWebUserDisabledMessage(reason, action,
				WebUserSecuritySettings.getCurrentSettings().getMaxLoginAttempts());

		service.fireAccountDisabledEvent(
				new AccountDisabledEvent(service, session, recordId, reasonText, action));
	}

	// ghttps methods that need session
	public static void fireGhttpsDeleteFileSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile file, final String fileName, final long requestId) {

		// Delete events carry both a record id and a request id. Note that the constructor takes
		// fileName before file, the reverse of this method's parameter order.
		service.fireDeleteFileSuccessfulEvent(new DeleteFileSuccessfulEvent(service,
				getGhttpsWebUserSession(request), recordId, fileName, file, requestId));
	}

	public static void fireGhttpsDeleteFileFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile file, final String fileName, final long requestId) {

		// Failure twin of the delete-file success event, with the same constructor ordering of
		// fileName, then file, then requestId.
		service.fireDeleteFileFailedEvent(new DeleteFileFailedEvent(service, getGhttpsWebUserSession(request),
				recordId, fileName, file, requestId));
	}

	public static void fireGhttpsDeleteFolderSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile file, final String fileName, final long requestId) {

		// Folder delete success. The session comes from the request's current user, and the
		// argument order is as in the file variant.
		service.fireDeleteFolderSuccessfulEvent(new DeleteFolderSuccessfulEvent(service,
				getGhttpsWebUserSession(request), recordId, fileName, file, requestId));
	}

	public static void fireGhttpsDeleteFolderFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile file, final String fileName, final long requestId) {

		// Folder delete failure. It uses the same fields as its success counterpart.
		service.fireDeleteFolderFailedEvent(new DeleteFolderFailedEvent(service, getGhttpsWebUserSession(request),
				recordId, fileName, file, requestId));
	}

	public static void fireGhttpsRenameFileSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile oldFile, final ServiceFile newFile, final String fileName) {

		// For rename events, the constructor takes fileName before the old and new files, while
		// this method takes fileName last. Keep the mapping when editing.
		service.fireRenameFileSuccessfulEvent(new RenameFileSuccessfulEvent(service,
				getGhttpsWebUserSession(request), recordId, fileName, oldFile, newFile));
	}

	public static void fireGhttpsRenameFileFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile oldFile, final ServiceFile newFile, final String fileName) {

		// Failure twin of the file rename success event, built from the same arguments.
		service.fireRenameFileFailedEvent(new RenameFileFailedEvent(service, getGhttpsWebUserSession(request),
				recordId, fileName, oldFile, newFile));
	}

	public static void fireGhttpsRenameFolderSuccessfulEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile oldFile, final ServiceFile newFile, final String fileName) {

		// Folder rename success. Old and new ServiceFiles are passed in that order.
		service.fireRenameFolderSuccessfulEvent(new RenameFolderSuccessfulEvent(service,
				getGhttpsWebUserSession(request), recordId, fileName, oldFile, newFile));
	}

	public static void fireGhttpsRenameFolderFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile oldFile, final ServiceFile newFile, final String fileName) {

		// Folder rename failure, with the same argument mapping as the success event.
		service.fireRenameFolderFailedEvent(new RenameFolderFailedEvent(service, getGhttpsWebUserSession(request),
				recordId, fileName, oldFile, newFile));
	}

	/**
	 * Takes a prebuilt session instead of a request, so the caller decides which user the download
	 * is attributed to.
	 */
	public static void fireGhttpsDownloadSuccessfulEvent(final GHTTPSService service,
			final WebUserSession wuSession, final long recordId, final ServiceFile file, final String fileName) {

		service.fireDownloadSuccessfulEvent(
				new DownloadSuccessfulEvent(service, wuSession, recordId, file, fileName));
	}

	/**
	 * Unlike the success event, the failure event carries a domain id. It is -1 when the session
	 * holds no user.
	 */
	public static void fireGhttpsDownloadFailedEvent(final GHTTPSService service, final WebUserSession wuSession,
			final long recordId, final ServiceFile file, final String fileName) {

		int domainId = -1;
		if (wuSession.getUser() != null) {
			domainId = wuSession.getUser().getDomain().getId();
		}
		service.fireDownloadFailedEvent(
				new DownloadFailedEvent(service, wuSession, domainId, recordId, file, fileName));
	}

	/**
	 * Upload success. It uses a caller-supplied session, like the download events.
	 */
	public static void fireGhttpsUploadSuccessfulEvent(final GHTTPSService service, final WebUserSession wuSession,
			final long recordId, final ServiceFile file, final String fileName) {

		service.fireUploadSuccessfulEvent(
				new UploadSuccessfulEvent(service, wuSession, recordId, file, fileName));
	}

	/**
	 * Upload failure does not compute a domain id, unlike download failure. It passes only the
	 * session, record, file and name.
	 */
	public static void fireGhttpsUploadFailedEvent(final GHTTPSService service, final WebUserSession wuSession,
			final long recordId, final ServiceFile file, final String fileName) {

		service.fireUploadFailedEvent(new UploadFailedEvent(service, wuSession, recordId, file, fileName));
	}

	public static void fireGhttpsCreateFolderSuccessfulEvent(final GHTTPSService service,
			HttpServletRequest request, final long recordId, final ServiceFile remoteFileName,
			final String fileName) {

		// The ServiceFile parameter named remoteFileName becomes the event's file argument, placed
		// after fileName.
		service.fireCreateFolderSuccessfulEvent(new CreateFolderSuccessfulEvent(service,
				getGhttpsWebUserSession(request), recordId, fileName, remoteFileName));
	}

	public static void fireGhttpsCreateFolderFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final ServiceFile file, final String fileName) {

		// Create-folder failure. The session is resolved from the request's current user.
		service.fireCreateFolderFailedEvent(new CreateFolderFailedEvent(service, getGhttpsWebUserSession(request),
				recordId, fileName, file));
	}

	public static void fireGhttpsChecksumFailedEvent(final GHTTPSService service, final HttpServletRequest request,
			final long recordId, final ServiceFile file, final String fileName) {

		// Checksum outcome events take the session from the request and pass fileName before the
		// file.
		service.fireChecksumFailedEvent(
				new ChecksumFailedEvent(service, getGhttpsWebUserSession(request), recordId, fileName, file));
	}

	public static void fireGhttpsChecksumSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final ServiceFile file, final String fileName) {

		// Success counterpart of the checksum-failed event, with the same argument order.
		service.fireChecksumSuccessfulEvent(
				new ChecksumSuccessfulEvent(service, getGhttpsWebUserSession(request), recordId, fileName, file));
	}

	/**
	 * The session is resolved from the request as usual. If there is no current user it carries id
	 * 0 and an empty login. The int requestId is passed through as given.
	 */
	public static void fireGhttpsNotLoggedInEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final int requestId) {

		service.fireNotLoggedInEvent(
				new NotLoggedInEvent(service, getGhttpsWebUserSession(request), recordId, requestId));
	}

	public static void fireGhttpsLogoutEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final String login, final String host, final String fileName) {
		// The domain id below is read through the session's user, so this path expects the request
		// to have a current user.
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		service.fireLogoutEvent(new LogoutEvent(service, wuSession, wuSession.getUser().getDomain().getId(),
				recordId, fileName));
	}

	/**
	 * Attributes the password change to the request's current user. No domain id is passed.
	 */
	public static void fireGhttpsChangePasswordSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		service.fireChangePasswordEvent(
				new ChangePasswordSuccessfulEvent(service, wuSession, recordId, fileName));
	}

	/**
	 * Attributes the change to the given requestor instead of the request's current user. If
	 * requestor is null, it falls back to the current user.
	 */
	public static void fireGhttpsChangePasswordSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final WebUserVO requestor,
			final String fileName) {

		service.fireChangePasswordEvent(
				new ChangePasswordSuccessfulEvent(service, getGhttpsWebUserVOSession(request, requestor), recordId,
						fileName));
	}

	/**
	 * The caller supplies the domain id, so it need not match the session's user.
	 */
	public static void fireGhttpsChangePasswordFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final int domainId, final long recordId, final String reason) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		service.fireChangePasswordEvent(
				new ChangePasswordFailedEvent(service, wuSession, domainId, recordId, reason));
	}

	/**
	 * The domain id comes from requestor, which must therefore be non-null and have a domain.
	 */
	public static void fireGhttpsChangePasswordFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final WebUserVO requestor, final String reason) {

		service.fireChangePasswordEvent(
				new ChangePasswordFailedEvent(service, getGhttpsWebUserVOSession(request, requestor),
						requestor.getDomain().getId(), recordId, reason));
	}

	/**
	 * Same as the domain-id overload, but it also attaches the FailedChangePasswordException to
	 * the event.
	 */
	public static void fireGhttpsChangePasswordFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final int domainId, final long recordId, final String reason, final FailedChangePasswordException e) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		service.fireChangePasswordEvent(
				new ChangePasswordFailedEvent(service, wuSession, domainId, recordId, reason, e));
	}

	/**
	 * Requestor-based failure carrying the exception. As above, requestor must be non-null because
	 * its domain is read.
	 */
	public static void fireGhttpsChangePasswordFailedEvent(final GHTTPSService service, HttpServletRequest request,
			final long recordId, final WebUserVO requestor, final String reason,
			final FailedChangePasswordException e) {

		service.fireChangePasswordEvent(
				new ChangePasswordFailedEvent(service, getGhttpsWebUserVOSession(request, requestor),
						requestor.getDomain().getId(), recordId, reason, e));
	}

	/**
	 * Requestor must be non-null, because its domain id is read directly for the event.
	 */
	public static void fireGhttpsForgotPasswordSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final WebUserVO requestor,
			final String fileName) {

		service.fireForgotPasswordEvent(
				new ForgotPasswordSuccessfulEvent(service, getGhttpsWebUserVOSession(request, requestor),
						requestor.getDomain().getId(), recordId, fileName));
	}

	public static void fireGhttpsForgotPasswordFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final WebUserVO requestor,
			final String fileName) {

		// A null requestor gives domain -1. The session helper then substitutes the request's
		// current user, so the event can still name someone.
		int domainId = -1;
		if (requestor != null) {
			domainId = requestor.getDomain().getId();
		}

		service.fireForgotPasswordEvent(new ForgotPasswordFailedEvent(service,
				getGhttpsWebUserVOSession(request, requestor), domainId, recordId, fileName));
	}

	public static void fireGhttpsRegistrationSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final WebUserVO newUser,
			final String fileName) {

		// The session is built around the newly registered user, and the domain id is read from
		// that user, so newUser must be complete.
		service.fireRegistrationSuccessfulEvent(new RegistrationSuccessfulEvent(service,
				getGhttpsWebUserVOSession(request, newUser), newUser.getDomain().getId(), recordId, fileName));
	}

	public static void fireGhttpsRegistrationFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final WebUserVO newUser, final String fileName) {

		// A null user or a user without a domain both give domain -1. With a null newUser, the
		// session falls back to the request's current user.
		int domainId = -1;
		if (newUser != null && newUser.getDomain() != null)
			domainId = newUser.getDomain().getId();

		service.fireRegistrationFailedEvent(new RegistrationFailedEvent(service,
				getGhttpsWebUserVOSession(request, newUser), domainId, recordId, fileName));
	}

	// ---- Extended GHTTPS methods

	// ghttps packages methods with sessions

	public static void fireGhttpsAttachmentAddSuccessfulEvent(final GHTTPSService service,
			final WebUserSession wuSession, final int domainId, final long recordId, final BaseFile fileName,
			final PackageVO packageVO, final String remoteName) {
		// Attachment add events take the session and domain from the caller. The success event
		// accepts a BaseFile, while the failure event below takes a ServiceFile.
		service.fireAttachmentAddSuccessfulEvent(new AttachmentAddSuccessfulEvent(service, wuSession, domainId,
				recordId, fileName, packageVO, remoteName));
	}

	public static void fireGhttpsAttachmentAddFailedEvent(final GHTTPSService service,
			final WebUserSession wuSession, final int domainId, final long recordId, final ServiceFile fileCreateTask,
			final PackageVO packageVO, final String remoteName) {
		// Failure twin of attachment add. The ServiceFile parameter is passed where the success
		// event takes its BaseFile.
		service.fireAttachmentAddFailedEvent(new AttachmentAddFailedEvent(service, wuSession, domainId, recordId,
				fileCreateTask, packageVO, remoteName));
	}

	public static void fireGhttpsPackageCreateSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// The domain comes from the package when one exists, otherwise from the session's user.
		// For example, a null package and a user in domain 3 give 3.
		int domainId = -1;
		if (packageVO == null) {
			domainId = wuSession.getUser().getDomain().getId();
		} else {
			domainId = packageVO.getDomain().getId();
		}
		service.firePackageCreateSuccessfulEvent(
				new PackageCreateSuccessfulEvent(service, wuSession, domainId, recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageCreateFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Same domain rule as the create-success event: the package wins, and the session user is
		// used only when the package is null.
		int domainId = -1;
		if (packageVO == null) {
			domainId = wuSession.getUser().getDomain().getId();
		} else {
			domainId = packageVO.getDomain().getId();
		}
		service.firePackageCreateFailedEvent(
				new PackageCreateFailedEvent(service, wuSession, domainId, recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageReadSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final int domainId, final long recordId, final PackageVO packageVO,
			final PackageRecipientVO recipient, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Package read uses the caller's domain id and carries the recipient alongside the
		// package.
		service.firePackageReadSuccessfulEvent(new PackageReadSuccessfulEvent(service, wuSession, domainId, recordId,
				packageVO, recipient, fileName));
	}

	public static void fireGhttpsPackageReadFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final int domainId, final long recordId, final PackageVO packageVO,
			final PackageRecipientVO recipient, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);
		// Failure twin of package read, built from the same arguments.
		service.firePackageReadFailedEvent(new PackageReadFailedEvent(service, wuSession, domainId, recordId,
				packageVO, recipient, fileName));
	}

	public static void fireGhttpsAttachmentDownloadSuccessfulEvent(final GHTTPSService service,
			final WebUserSession wuSession, final long recordId, final BaseFile fileName,
			final PackageVO packageVO, final PackageRecipientVO recipient, final String remoteName) {

		// The domain is read from the package, so packageVO must be non-null with a domain here.
		service.fireAttachmentDownloadSuccessfulEvent(
				new AttachmentDownloadSuccessfulEvent(service, wuSession, packageVO.getDomain().getId(), recordId,
						fileName, packageVO, recipient, remoteName));

	}

	public static void fireGhttpsAttachmentDownloadFailedEvent(final GHTTPSService service,
			final WebUserSession wuSession, final long recordId, final BaseFile fileName,
			final PackageVO packageVO, final PackageRecipientVO recipient, final String remoteName) {

		// Tolerates a missing package or domain by falling back to -1. The success path has no
		// such guard.
		int domainId = -1;
		if (packageVO != null && packageVO.getDomain() != null) {
			domainId = packageVO.getDomain().getId();
		}

		service.fireAttachmentDownloadFailedEvent(new AttachmentDownloadFailedEvent(service, wuSession, domainId,
				recordId, fileName, packageVO, recipient, remoteName));
	}

	public static void fireGhttpsRecipientEmailSuccessfulEvent(final GHTTPSService service, final long recordId,
			final PackageVO pack, final PackageRecipientVO recipient, final String remoteName) {

		// Recipient email events carry no session or domain id, only the record, package,
		// recipient and remote name.
		service.fireRecipientEmailSuccessfulEvent(
				new RecipientEmailSuccessfulEvent(service, recordId, pack, recipient, remoteName));
	}

	public static void fireGhttpsRecipientEmailFailedEvent(final GHTTPSService service, final long recordId,
			final PackageVO pack, final PackageRecipientVO recipient, final String remoteName) {

		// Failure twin of the recipient email event, with the same four fields.
		service.fireRecipientEmailFailedEvent(
				new RecipientEmailFailedEvent(service, recordId, pack, recipient, remoteName));
	}

	public static void fireGhttpsPackageRevokeSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Revocation uses the package's domain, not the session user's, so packageVO must be
		// non-null.
		service.firePackageRevokeSuccessfulEvent(new PackageRevokeSuccessfulEvent(service, wuSession,
				packageVO.getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageRevokeFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Same domain source as revoke success: the package.
		service.firePackageRevokeFailedEvent(new PackageRevokeFailedEvent(service, wuSession,
				packageVO.getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageSubmitFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// In this request-based overload the domain comes from the session's user rather than from
		// the package.
		service.firePackageSubmitFailedEvent(new PackageSubmitFailedEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageSubmitFailedEvent(final GHTTPSService service, final long recordId,
			final PackageVO packageVO, final String fileName) {

		// Used where no request is available. It delegates with a null session, so the domain
		// comes from the package instead.
		fireGhttpsPackageSubmitFailedEvent(null, service, recordId, packageVO, fileName);
	}

	public static void fireGhttpsPackageSubmitFailedEvent(final WebUserSession session, final GHTTPSService service,
			final long recordId, final PackageVO packageVO, final String fileName) {

		// Session may be null, as when called from the no-request overload above. The domain id
		// always comes from the package here.
		service.firePackageSubmitFailedEvent(new PackageSubmitFailedEvent(service, session,
				packageVO.getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageSubmitSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Submit success takes its domain from the session's user, matching the request-based
		// failure overload.
		service.firePackageSubmitSuccessfulEvent(new PackageSubmitSuccessfulEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageDeleteSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Package deletion is attributed to the session user's domain, and packageVO is passed
		// through untouched.
		service.firePackageDeleteSuccessfulEvent(new PackageDeleteSuccessfulEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsPackageDeleteFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Same domain source as delete success.
		service.firePackageDeleteFailedEvent(new PackageDeleteFailedEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, packageVO, fileName));
	}

	public static void fireGhttpsAttachmentDeleteSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final ServiceFile file,
			final PackageVO packageVO, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Attachment deletion uses the package's domain, unlike package deletion, which uses the
		// session's.
		service.fireAttachmentDeleteSuccessfulEvent(new AttachmentDeleteSuccessfulEvent(service, wuSession,
				packageVO.getDomain().getId(), recordId, file, packageVO, fileName));
	}

	public static void fireGhttpsAttachmentDeleteFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final ServiceFile file,
			final PackageVO packageVO, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Failure twin of attachment delete, with the domain also taken from the package.
		service.fireAttachmentDeleteFailedEvent(new AttachmentDeleteFailedEvent(service, wuSession,
				packageVO.getDomain().getId(), recordId, file, packageVO, fileName));
	}

	public static void fireGhttpsInvitationSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final String remoteAddress,
			final String requestURL) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// The domain comes from the session's user. The remote address and URL are carried as
		// given, not read from the request.
		service.fireInvitationSuccessfulEvent(new InvitationSuccessfulEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, remoteAddress, requestURL));
	}

	public static void fireGhttpsInvitationFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final String remoteAddress,
			final String requestURL) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Failure twin of the invitation event, with the same domain source.
		service.fireInvitationFailedEvent(new InvitationFailedEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, remoteAddress, requestURL));
	}

	public static void fireGhttpsInboxRemovalFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final PackageRecipientVO recipient, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Inbox removal failure takes its domain from the session's user and carries the
		// recipient.
		service.fireInboxRemovalFailedEvent(new InboxRemovalFailedEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, packageVO, recipient, fileName));
	}

	public static void fireGhttpsShareSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final String requestURL, final ServiceFile file) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Share success passes requestURL before the file, while share failure below passes the
		// file before remoteAddress.
		service.fireShareSuccessfulEvent(
				new ShareSuccessfulEvent(service, wuSession, recordId, requestURL, file));
	}

	public static void fireGhttpsShareFailedEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final ServiceFile file,
			final String remoteAddress) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Share failure. The session comes from the request's current user.
		service.fireShareFailedEvent(
				new ShareFailedEvent(service, wuSession, recordId, file, remoteAddress));
	}

	public static void fireGhttpsInboxRemovalSuccessfulEvent(final GHTTPSService service,
			final HttpServletRequest request, final long recordId, final PackageVO packageVO,
			final PackageRecipientVO recipient, final String fileName) {
		final WebUserSession wuSession = getGhttpsWebUserSession(request);

		// Inbox removal success has the same shape as the failure event.
		service.fireInboxRemovalSuccessfulEvent(new InboxRemovalSuccessfulEvent(service, wuSession,
				wuSession.getUser().getDomain().getId(), recordId, packageVO, recipient, fileName));
	}

	public static void fireGhttpsUploadFormFileSuccessfulEvent(final GHTTPSService service,
			final WebUserSession session, final int domainId, final long recordId, final String formName,
			final String fileName, final ServiceFile localName, final long len) {

		// Form-file events take the session and domain from the caller. The constructor order puts
		// localName and len before fileName.
		service.fireUploadFormFileSuccessfulEvent(
				new UploadFormFileSuccessfulEvent(service, session, domainId, recordId, formName, localName, len, fileName));

	}

	public static void fireGhttpsUploadFormFileFailedEvent(final GHTTPSService service,
			final WebUserSession session, final int domainId, final long recordId, final String formName,
			final String fileName, final BaseFile localName, final long len) {

		// Unlike the other form-file events, the failure variant accepts a BaseFile for the local
		// file.
		service.fireUploadFormFileFailedEvent(
				new UploadFormFileFailedEvent(service, session, domainId, recordId, formName, localName, len, fileName));

	}

	public static void fireGhttpsDeleteFormFileSuccessfulEvent(final GHTTPSService service,
			final WebUserSession session, final int domainId, final long recordId, final String formName,
			final String fileName, final ServiceFile localName, final long len) {

		// Deletion of a form file. The length is passed through as supplied.
		service.fireDeleteFormFileSuccessfulEvent(
				new DeleteFormFileSuccessfulEvent(service, session, domainId, recordId, formName, localName, len, fileName));

	}

	public static void fireGhttpsDeleteFormFileFailedEvent(final GHTTPSService service,
			final WebUserSession session, final int domainId, final long recordId, final String formName,
			final String fileName, final ServiceFile localName, final long len) {

		// Failure twin of the form-file deletion event, with the same argument mapping.
		service.fireDeleteFormFileFailedEvent(
				new DeleteFormFileFailedEvent(service, session, domainId, recordId, formName, localName, len, fileName));

	}

	public static void fireGhttpsSubmitFormSuccessful(final GHTTPSService service, final WebUserSession session,
			final int domainId, final long recordId, final String formName, final String fileName) {

		// Form submission events carry only the form and file names, with no file object or
		// length.
		service.fireSubmitFormSuccessful(
				new SubmitFormSuccessfulEvent(service, session, domainId, recordId, formName, fileName));
	}

	public static void fireGhttpsSubmitFormFailed(final GHTTPSService service, final WebUserSession session,
			final int domainId, final long recordId, final String formName, final String fileName) {

		// Failure twin of form submission.
		service.fireSubmitFormFailed(new SubmitFormFailedEvent(service, session, domainId, recordId, formName, fileName));
	}

	public static void fireGhttpsCreateFormSuccessful(final GHTTPSService service, final WebUserSession session,
			final int domainId, final long recordId, final String formName, final String fileName) {

		// Form creation success, using the caller's session and domain.
		service.fireCreateFormSuccessful(new CreateFormSuccessfulEvent(service, session, domainId, recordId, formName, fileName));

	}

	public static void fireGhttpsCreateFormFailed(final GHTTPSService service, final WebUserSession session,
			final int domainId, final long recordId, final String formName, final String fileName) {

		// Failure twin of form creation.
		service.fireCreateFormFailed(new CreateFormFailedEvent(service, session, domainId, recordId, formName, fileName));
	}

	public static void fireGhttpsDownloadFormFileSuccessful(final GHTTPSService service,
			final WebUserSession session, final int domainId, final long recordId, final String formName,
			final String fileName, final ServiceFile localName, final long len) {

		// Form-file download. Like upload, it passes localName and len ahead of fileName.
		service.fireDownloadFormFileSuccessful(
				new DownloadFormFileSuccessfulEvent(service, session, domainId, recordId, formName, localName, len, fileName));

	}

	public static void fireGhttpsDownloadFormFileFailed(final GHTTPSService service,
			final WebUserSession session, final int domainId, final long recordId, final String formName,
			final String fileName, final ServiceFile localName, final long len) {

		// Failure twin of form-file download.
		service.fireDownloadFormFileFailed(
				new DownloadFormFileFailedEvent(service, session, domainId, recordId, formName, localName, len, fileName));

	}

	public static void fireGhttpsDeleteFormSuccessful(final GHTTPSService service, final WebUserSession session,
			final int domainId, final long recordId, final String formName, final String fileName) {

		// Form deletion success, carrying form and file names only.
		service.fireDeleteFormSuccessful(new DeleteFormSuccessfulEvent(service, session, domainId, recordId, formName, fileName));
	}

	public static void fireGhttpsDeleteFormFailed(final GHTTPSService service, final WebUserSession session,
			final int domainId, final long recordId, final String formName, final String fileName) {

		// Failure twin of form deletion.
		service.fireDeleteFormFailed(new DeleteFormFailedEvent(service, session, domainId, recordId, formName, fileName));
	}

	/**
	 * Shorthand for the current-user case. Passing null makes the VO helper look up the request's
	 * user.
	 */
	public static WebUserSession getGhttpsWebUserSession(HttpServletRequest request) {
		return getGhttpsWebUserVOSession(request, null);
	}

	public static WebUserSession getGhttpsWebUserVOSession(HttpServletRequest request, WebUserVO user) {

		// These defaults survive when no user can be found, giving login "" and id 0.
		String login = "";
		int wuId = 0;
		// An explicit user takes precedence. The request's current user is consulted only when the
		// caller passed none.
		if (user == null) {
			user = GHTTPSServletUtilities.getCurrentUser(request);
		}

		if (user != null) {
			login = user.getName();
			wuId = user.getId();
		}

		// request.getSession() creates an HTTP session if none exists, so the built session always
		// has an id.
		return buildWebUserSession(request, request.getSession(), wuId, login, user);
	}

	/**
	 * The login is kept as given even when the lookup fails. In that case the session has user id
	 * 0 and a null WebUserVO.
	 */
	private static WebUserSession getGhttpsWebUserSession(HttpServletRequest request, String login,
			boolean discoverWebUser) {

		final HttpSession session = request.getSession();
		WebUserVO wuVO = null;

		int wuId = 0;
		// The lookup runs only when asked for and when a login was provided. For example,
		// discoverWebUser true with an empty login skips it.
		if (discoverWebUser && !StringUtilities.isEmpty(login)) {
			try {
				wuVO = WebUserAPI.findWebUserForLogin(login, true);
				wuId = wuVO.getId();
			} catch (NoDataFoundException ignore) {
			} catch (DAOException e) {
				// DAO failures are logged but not rethrown, so the caller still gets a session
				// with user id 0.
				LOGGER.error(e.getMessage(), e);
			}
		}
		// Both the discovery path and the VO path end in the same builder, so sessions look alike
		// whichever route built them.
		return buildWebUserSession(request, session, wuId, login, wuVO);
	}

	private static WebUserSession buildWebUserSession(HttpServletRequest request, HttpSession session, int wuId,
			String login, WebUserVO user) {
		// The HTTP session id doubles as the key for the service singleton's tracking id.
		final String sessionId = session.getId();

		// The throughGateway flag is cast from a session attribute. It is null when the attribute
		// was never set.
		return WebUserSession.webUserSessionBuilder().setId(sessionId)
				.setTrackingId(GHTTPSService.getInstance().getTrackingId(sessionId))
				.setUserId(wuId).setUserName(login)
				.setWebUserVO(user)
				.setLocalAddress(request.getLocalAddr())
				.setLocalPort(request.getLocalPort())
				.setRemoteAddress(request.getRemoteAddr())
				.setRemotePort(request.getRemotePort())
				.setThroughGateway(
						(Boolean) session.getAttribute(SessionAttributes.WC_THROUGH_GATEWAY.getAttributeKey()))
				.build();
	}
}

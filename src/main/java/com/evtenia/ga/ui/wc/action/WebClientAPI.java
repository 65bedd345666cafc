/*
 * Gives the web client static entry points. Most methods build one action object, run execute and
 * return that action's success flag, leaving error reporting to the action. logoutUser is the
 * exception: it fires the logout audit event, closes the session, and then either redirects to a
 * single-sign-on logout URL or stores a message for the login page.
 */
package com.evtenia.ga.ui.wc.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.GHTTPSServletUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.security.WebUserLoginUtilities;
import com.evtenia.dpa.services.Command;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.event.GoDriveEventIssuer;
import com.evtenia.ga.core.services.ghttps.GHTTPSSingleSignOnSettings;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientFile;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.CopyToFileManagerResponse;
import com.evtenia.ga.ui.wc.godrive.GoDriveFolder;
import com.evtenia.ga.ui.wc.godrive.share.ISharedItem;

import java.text.MessageFormat;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientAPI {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(WebClientAPI.class);

	/**
	 * Passes the caller's list to the action's constructor and returns only the action's success
	 * flag.
	 */
	public static boolean getGoDriveSharedUsersInfo(GoDriveItemUI item,
			List<ISharedItem> l) {
		GDGetSharedUsersInfoAction action = new GDGetSharedUsersInfoAction(item,
				l);
		action.execute();
		if (action.isSuccessful())
			return true;
		return false;
	}

	public static boolean removeMyGoDriveAccess(GoDriveItemUI item) {
		GDRemoveMyAccessAction action = new GDRemoveMyAccessAction(item);
		action.execute();
		if (action.isSuccessful())
			return true;
		return false;
	}

	/**
	 * systemLock is passed straight to the action's constructor.
	 */
	public static boolean lockGoDriveItem(GoDriveItemUI item, boolean systemLock) {
		GDLockItemAction action = new GDLockItemAction(item, systemLock);
		action.execute();
		if (action.isSuccessful())
			return true;
		return false;
	}

	public static boolean unlockGoDriveItem(GoDriveItemUI item) {
		GDUnlockItemAction action = new GDUnlockItemAction(item);
		action.execute();
		if (action.isSuccessful())
			return true;
		return false;
	}

	public static boolean deleteGoDriveItem(GoDriveItemUI item) {
		boolean ret = false;
		GDDeleteItemAction action = new GDDeleteItemAction(item);
		action.execute();
		ret = action.isSuccessful();
		return ret;
	}

	public static boolean downloadFile(GoDriveItemUI item, GoDriveEventIssuer eventIssuer) {
		GDDownloadAction action = new GDDownloadAction(item, eventIssuer);
		action.execute();
		return action.isSuccessful();
	}
	
	/**
	 * Overload that passes an explicit web user, context string and user session to the action's
	 * constructor.
	 */
	public static boolean downloadFile(GoDriveItemUI item, GoDriveEventIssuer eventIssuer, WebUserVO webUser, String context, UserSession session) {
		GDDownloadAction action = new GDDownloadAction(item, eventIssuer, webUser, context, session);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean sendItem(GoDriveItemUI item) {
		GDSendItemAction action = new GDSendItemAction(item);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean renameItem(GoDriveItemUI item, String name) {
		GDRenameAction action = new GDRenameAction(item, name);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean archiveDirectory(GoDriveItemUI item) {
		GDArchiveDirectoryAction action = new GDArchiveDirectoryAction(item);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean archiveItems(GoDriveItemUI[] items) {
		GDArchiveItemsAction action = new GDArchiveItemsAction(items);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean copyToSecureFolders(GoDriveItemUI[] items, CopyToFileManagerResponse response) {
		GDCopyToSecureFoldersAction action = new GDCopyToSecureFoldersAction(
				items, response);
		action.execute();
		return action.isSuccessful();
	}
	
	/**
	 * Wraps the single item in a one-element array to reuse the multi-item copy action.
	 */
	public static boolean copyToSecureFolders(GoDriveItemUI item, CopyToFileManagerResponse response) {
		GDCopyToSecureFoldersAction action = new GDCopyToSecureFoldersAction(
				new GoDriveItemUI[] { item }, response);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean manageAccess(GoDriveItemUI item, ReturnFormInterface rFormInterface) {
		GDManageAccessAction action = new GDManageAccessAction(item,
				rFormInterface);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean prepareEmailNotifications(GoDriveItemUI item) {
		GDEmailNotificationsAction action = new GDEmailNotificationsAction(item);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean copyToGoDrive(List<WebClientFile> files,
			GoDriveFolder parent) {
		CopyToGoDriveAction action = new CopyToGoDriveAction(files, parent);
		action.execute();
		return action.isSuccessful();
	}

	/**
	 * prepare the download for a web client folder
	 * 
	 * @param wcFolder
	 */
	public static boolean downloadFolderAsZip(WebClientFile wcFolder) {
		DownloadAsZipAction action = new DownloadAsZipAction(wcFolder);
		action.execute();
		return action.isSuccessful();
	}

	/**
	 * prepare the web client files to be downloaded as a ZIP file format
	 * 
	 * @param files
	 */
	public static boolean downloadFilesAsZip(WebClientFile[] files) {
		DownloadAsZipAction action = new DownloadAsZipAction(files);
		action.execute();
		return action.isSuccessful();
	}

	/**
	 * True only when SendFilesAction ran to its end, after its attachments were attempted and the
	 * compose form was offered.
	 */
	public static boolean sendFiles(WebClientFile[] files) {
		SendFilesAction action = new SendFilesAction(files);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean deleteFiles(WebClientFile[] files) {
		DeleteFilesAction action = new DeleteFilesAction(files);
		action.execute();
		return action.isSuccessful();
	}

	public static boolean renameFile(WebClientFile file, String newName) {
		RenameFileAction action = new RenameFileAction(file, newName);
		action.execute();
		return action.isSuccessful();
	}

	/**
	 * Returns false when an SSO logout redirect was sent, so the response is already committed. It
	 * returns true in all other cases, including a failed redirect, and the session attributes are
	 * set only on the paths that fall through past the redirect block.
	 */
	public static boolean logoutUser(HttpServletRequest request,
			HttpServletResponse response) {
		long start = System.currentTimeMillis();
		WebUserVO webUserVo = GHTTPSServletUtilities.getCurrentUser(request);
		GHTTPSSingleSignOnSettings ssoSettings = null;
		// With no current user, only a not-logged-in event with the LOGOUT command code is fired.
		// Nothing is closed, and ssoSettings stays null, so no redirect follows.
		if (webUserVo == null) {
			GHTTPSEventUtilities.fireGhttpsNotLoggedInEvent(
					GHTTPSService.getInstance(), request, start, Command.LOGOUT.getCode());
		} else {
			// The session id and the SSO settings are read before closeSession runs below.
			String sessionId = request.getSession().getId();
			ssoSettings = WebUserLoginUtilities.getSessionSSOSettings(request);
			String message = MessageFormat.format(WebClientMessages.getEnglishString("log.info.logout"),
					webUserVo.getName());
			GHTTPSEventUtilities.fireGhttpsLogoutEvent(
					GHTTPSService.getInstance(), request, start,
					webUserVo.getName(), sessionId, message);
			GHTTPSServletUtilities.closeSession(request);
		}
		
		// Redirects only for a logged-in user whose SSO settings carry a non-empty logout URL.
		if (ssoSettings != null && !StringUtilities.isEmpty(ssoSettings.getLogoutURL())) {
			try {
				
				String encodedURL = response.encodeRedirectURL(ssoSettings
						.getLogoutURL());
				response.sendRedirect(encodedURL);
			} catch (Exception e) {
				LOGGER.error("Error sending single sign on logout redirect", e);
				// On a redirect error it returns true without setting the login-page attributes
				// below.
				return true;
			}
			return false;
		} 
		
		// Passing true makes getSession create a session when none exists, so the outcome and
		// message can be stored for the next page.
		HttpSession httpSession = request
				.getSession(true);
		httpSession.setAttribute("outcome", "logout");
		// A non-empty timeout request parameter, such as timeout=1, selects the session-expired
		// message instead of the logout-success one.
		if (StringUtilities.isNotEmpty(request.getParameter("timeout"))) {
			httpSession
					.setAttribute(
							SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(),
							WebClientMessages
									.getLocalizedString("info.sessionExpired", request));
		} else {
			httpSession
					.setAttribute(
							SessionAttributes.LOGIN_INFO_MESSAGE.getAttributeKey(),
							WebClientMessages
									.getLocalizedString("info.logout.success", request));
		}
		
		
		return true;
	}

}

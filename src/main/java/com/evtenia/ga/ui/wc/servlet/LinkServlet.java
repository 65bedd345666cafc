/*
 * Serves a shared link whose code is the path info after the servlet mapping; for example, /abc123
 * gives the code abc123. The servlet looks up the link, builds a LinkUserSession for the link's
 * creator, answers 404 for expired links, forwards password-protected links to a password page,
 * and hands drive links to handleGoDriveLink. That method loads the target item as the link
 * creator. It then either forwards a file to the download path through a request object stored in
 * the session, or forwards any other item to the public browse page with its form state in the
 * session.
 */
package com.evtenia.ga.ui.wc.servlet;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.LinkUserSession;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.links.LinkAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;
import com.evtenia.ga.ui.wc.godrive.GoDriveDownloadRequest;
import com.evtenia.ga.ui.wc.godrive.PublicGoDriveForm;
import com.evtenia.ga.ui.wc.links.PasswordProtectedLinkForm;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LinkServlet extends HttpServlet {

	private static final long serialVersionUID = 546839452569091795L;

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		this.doPost(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// An existing session is reused, otherwise one is created, since later steps keep forms
		// and requests in the session for the forwarded pages.
		HttpSession session = req.getSession(false);
		if (session == null)
			session = req.getSession(true);

		if (session == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, WebClientMessages.getEnglishString("error.download.badRequest"));
			return;
		}

		final String code = req.getPathInfo();
		LinkVO linkVO = null;

		try {
			// An absent or empty path answers 404 before any lookup; substring(1) below drops the
			// leading slash, so a path of just "/" looks up an empty code.
			if (code == null || code.length() <= 0) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			linkVO = LinkAPI.getWebClientLink(code.substring(1));
			// The link session stands for the link's creator, passes -1 and an empty string as
			// given, and records the local and remote address and port and the locale of this
			// request.
			final LinkUserSession linkUserSession = new LinkUserSession(req.getSession().getId(), linkVO.getCreatedById(), linkVO.getCreatedBy(), -1, "", req.getLocalAddr(), req.getLocalPort(), req.getRemoteAddr(), req.getRemotePort(), req.getLocale());

			// A link with no expiry never expires; one whose expiry time has already passed is
			// answered 404, just like an unknown code.
			if (linkVO.getExpandedSettings().getExpireAfter() != null && linkVO.getExpandedSettings().getExpireAfter().isBeforeNow()) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// Any non-empty password diverts the request to the password page before the link type
			// is considered, with the form kept in the session for that page.
			if (!StringUtilities.isEmpty(linkVO.getExpandedSettings().getPassword())) {
				session.setAttribute("passwordProtectedLinkForm", new PasswordProtectedLinkForm(linkUserSession, linkVO));
				this.getServletContext().getRequestDispatcher("/webclient/PasswordProtectedLink.xhtml").forward(req, resp);
				return;
			}

			// Only the GODRIVE type is acted on; any other type returns without writing a response
			// here.
			switch (linkVO.getType()) {
			case GODRIVE:
				this.handleGoDriveLink(session, req, resp, linkUserSession, linkVO);
			default:
				break;
			}
		}
		catch (Exception e) {
			// A NoDataFoundException becomes 404; every other exception, including those thrown
			// while forwarding, becomes 500.
			if (e instanceof NoDataFoundException) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Handles a link to a GoDrive item.
	 *
	 * @param session the session
	 * @param httpServletRequest the http servlet request
	 * @param response the response
	 * @param linkUserSession the link user session
	 * @param linkVO the link vo
	 */
	private void handleGoDriveLink(HttpSession session, HttpServletRequest httpServletRequest, HttpServletResponse response, LinkUserSession linkUserSession, LinkVO linkVO) throws NumberFormatException, DAOException, IOException, ServletException {
		// Both the links feature and the drive feature must be enabled, otherwise the link answers
		// 404.
		if (GoDriveSettings.getInstance().isLinksEnabled() && GoDriveSettings.getInstance().isEnabled()) {

			final WebUserProfile userProfile = WebUserProfileCache.getInstance().getProfile(linkVO.getCreatedById());

			GoDriveItemVO targetItem = null;
			final SystemSession userSession = new SystemSession();
			try {
				// The item is fetched under a SystemSession for the creator's profile id with READ
				// lock checking; lock, access and permission failures all answer 404, the same as
				// a missing link.
				targetItem = GoDriveAPI.getItemByUser(userSession, Integer.valueOf(linkVO.getReferenceId()), userProfile.getId(), false, false, GoDriveLockCheckType.READ);
			}
			catch (GoDriveLockException | NoAccessException | PermissionDeniedException e) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			// Trashed items are answered 404 as if missing.
			if (targetItem.isTrashed()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			if (targetItem.isFile()) {
				// A file that is locked against reads is answered 404 in the same way.
				if(targetItem.isLocked() && targetItem.isLockRead()) {
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}

				// The download request carries the current time in milliseconds and is stored
				// under its session attribute key, from which the /link/godrivedownload target
				// reads it after the forward.
				final GoDriveDownloadRequest downloadRequest = new GoDriveDownloadRequest(linkUserSession, targetItem, LinkUI.getSiteURL(linkVO), userProfile.getId(), System.currentTimeMillis());
				session.setAttribute(SessionAttributes.GODRIVE_DOWNLOAD_REQUEST.getAttributeKey(), downloadRequest);
				this.getServletContext().getRequestDispatcher("/link/godrivedownload").forward(httpServletRequest, response);
			}
			else {
				// A non-file item loads the creator's account for the public form, and the session
				// records the item id as the upload target and the item as the current workspace
				// before forwarding.
				final WebUserVO webUserVO = WebUserAPI.getWebUser(userProfile.getId(), userProfile.getDomainId());
				session.setAttribute("publicGoDriveForm", new PublicGoDriveForm(linkUserSession, linkVO, targetItem, webUserVO));
				session.setAttribute("uploadToWorkspaceId", targetItem.getItemId());
				session.setAttribute("currentWorkspace", targetItem);
				this.getServletContext().getRequestDispatcher("/webclient/godrive/PublicGoDrive.xhtml").forward(httpServletRequest, response);
			}
		}
		else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

}

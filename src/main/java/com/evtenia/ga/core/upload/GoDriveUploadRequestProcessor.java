/*
 * Creates GoDrive upload items for signed-in users and for visitors of public links, then checks
 * locks and names. createFileItem picks the acting user (the signed-in web user, or the creator of
 * the session's public link), looks up any file of the same name in the target workspace to get
 * its current revision, asks GoDriveAPI for a file stub, and wraps the returned item, revision and
 * file in a GoDriveUploadDiskItem. validatePermission makes the same user choice for the
 * whole-request check, and validateFileItem rejects locked items and names starting with '~'.
 */
package com.evtenia.ga.core.upload;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.util.WebUserSessionUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.comm.request.CreateFileStubRequest;
import com.evtenia.ga.core.godrive.comm.response.CreateFileStubResponse;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.godrive.GoDriveRevisionVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveUploadRequestProcessor extends GHTTPSUploadRequestProcessor {
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveUploadRequestProcessor.class);

	public GoDriveUploadRequestProcessor() {
		super();
	}

	public FileItem createFileItem(String fieldName, String content, boolean formField, String name) throws FileUploadException {
		// Taken first so the item's start time includes the lookups and stub creation below.
		long startTime = System.currentTimeMillis();
		HttpSession session = request.getSession(false);
		if (session == null) {
			throw new FileUploadException("Invalid session");
		}

		// The session must hold an Integer uploadToWorkspaceId; unboxing a missing value throws
		// NullPointerException here, before the try below.
		int workspaceId = (Integer) session.getAttribute("uploadToWorkspaceId");
		boolean publicAccess = false;
		int userId = 0;
		WebUserVO webUser = null;
		UserSession userSession = null;

		try {
			// No webUserVO in the session marks the request as a public-link upload.
			if (session.getAttribute("webUserVO") == null) {
				publicAccess = true;
			}

			WebUserSession wus = WebUserSessionUtilities.getWebUserSession(request);

			if (publicAccess) {
				LinkVO linkVO = (LinkVO) session.getAttribute("godriveLink");
				// For public links the acting user is the link's creator, and the user session
				// comes from godrivePublicUserSession rather than the web session.
				WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(linkVO.getCreatedById());
				webUser = WebUserAPI.getWebUser(profile.getId(), profile.getDomainId());
				userSession = (UserSession) session.getAttribute("godrivePublicUserSession");
			} else {
				webUser = wus.getUser();
				userSession = wus;
			}

			userId = webUser.getId();
			
			int revId = 0;
			// When no file of that name exists, revId stays 0 for the stub request; a DAO failure
			// aborts the upload.
			try {
				GoDriveItemVO tmpVO = GoDriveAPI.findFile(userSession, workspaceId, name, webUser);
				revId = tmpVO.getCurrentRevId();
			} catch (NoDataFoundException e) {
				// no existing file, so no current revision
			} catch (DAOException e) {
				throw new FileUploadException(e.getMessage(), e);
			}

			CreateFileStubRequest r = new CreateFileStubRequest(userSession, workspaceId, userId, name, revId);
			CreateFileStubResponse response = GoDriveAPI.createFileStub(r);

			if (response.isSuccessful()) {
				GoDriveItemVO itemVO = response.getItemVO();
				GoDriveRevisionVO revisionVO = response.getRevisionVO();

				BaseFile file = GoDriveAPI.getFile(revisionVO);
				GoDriveUploadDiskItem item = new GoDriveUploadDiskItem(itemVO, revisionVO, userId, name, fieldName, content, formField, file, wus, startTime);

				return item;
			} else {
				// A failed stub response's exception is thrown here and handled by the catches
				// below like any other.
				throw response.getException();
			}
		} catch (FileUploadException e) {
			LOGGER.error("Upload Exception occurred", e);
			throw e;
		} catch (PermissionDeniedException e) {
			LOGGER.error("Permission Denied", e);
			throw new FileUploadException(getBundleString("error.permission.denied"));
		} catch (Exception e) {
			LOGGER.error("Error uploading file", e);
			throw new FileUploadException(e.getMessage(), e);
		}
	}

	protected String[] getValidURIs() {
		return new String[] { "/webclient/godrive/GoDrive.xhtml", "/webclient/godrive/PublicGoDrive.xhtml" };
	}

	protected boolean validatePermission(HttpSession session) {
		WebUserVO webUserVO = (WebUserVO) session.getAttribute("webUserVO");

		// Public-link requests are judged by the link creator, whose domain comes from the profile
		// cache.
		if (webUserVO == null) {
			// no logged-in user: check the creator of the public link
			LinkVO linkVO = (LinkVO) session.getAttribute("godriveLink");
			int domainId = WebUserProfileCache.getInstance().getProfile(linkVO.getCreatedById()).getDomainId();

			try {
				webUserVO = WebUserAPI.getWebUser(linkVO.getCreatedById(), domainId);
			} catch (DAOException e) {
				// A failure loading the creator denies permission instead of propagating.
				return false;
			}
		}

		// Permission needs a resolved user with GoDrive allowed.
		if (webUserVO != null && webUserVO.isGoDriveAllowed()) {
			return true;
		}

		return false;
	}

	public void validateFileItem(FileItem item) throws FileUploadException {
		super.validateFileItem(item);

		try {
			GoDriveUploadDiskItem uItem = (GoDriveUploadDiskItem) item;
			GoDriveItemVO itemVO = uItem.getItemVO();

			// A missing session throws NullPointerException here, which the generic catch wraps.
			UserSession session = (UserSession) request.getSession(false).getAttribute("godrivePublicUserSession");
			// Public-link uploads may not touch any locked item, whoever holds the lock.
			if (session != null && itemVO.isLocked()) {
				throw new FileUploadException(getBundleString("error.file.locked"));
			}

			// Signed-in users pass a lock only if they hold it: lockedBy 7 with user 7 passes,
			// lockedBy 7 with user 9 fails.
			if (itemVO.isLocked() && itemVO.getLockedBy() != uItem.getUserId()) {
				throw new FileUploadException(getBundleString("error.file.locked"));
			}

			// Names starting with "~" are always refused.
			if (uItem.getName().startsWith("~")) {
				throw new FileUploadException(getBundleString("error.filename.prefix"));
			}
		} catch (FileUploadException e) {
			throw e;
		} catch (Exception e) {
			throw new FileUploadException("Error validating uploaded file", e);
		}
	}

	/**
	 * Messages come from the UploadFile bundle in the request's supported locale.
	 */
	private String getBundleString(String name) {
		Locale locale = WebClientUIUtilities.getSupportedLocale(request);
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.webclient.godrive.UploadFile", locale);
		return bundle.getString(name);
	}
}

package com.evtenia.ga.ui.wc.links;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveLockCheckType;
import com.evtenia.ga.core.godrive.GoDriveLockException;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.exceptions.NoAccessException;
import com.evtenia.ga.core.godrive.exceptions.PermissionDeniedException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.godrive.PublicGoDriveForm;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ResourceBundle;

/**
 * PasswordProtectedLinkForm is the JSF backing bean for the password protected link page.
 */
public class PasswordProtectedLinkForm implements Serializable {

	private static final long serialVersionUID = 4312601399544268551L;
	
	private UserSession linkUserSession = null;
	private LinkVO link = null;
	private String password = null;
	
	/**
	 * PasswordProtectedLinkForm constructor.
	 * @param linkUserSession The session.
	 * @param link The link.
	 */
	public PasswordProtectedLinkForm(UserSession linkUserSession, LinkVO link) {
		this.linkUserSession = linkUserSession;
		this.link = link;
	}
	
	/**
	 * Default PasswordProtectedLinkForm constructor.
	 */
	public PasswordProtectedLinkForm() {
	}
	
	/* ===========================================================
	 * Form fields get/set
	 * =========================================================== */
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/* ===========================================================
	 * Methods for the xhtml page
	 * =========================================================== */
	
	/**
	 * Checks the password and based on the link type does the operation.
	 * @return A JSF navigation value.
	 */
	public String submit() {
		if (link == null){
			UIUtilities.addError(getBundleString("error.linkNotFound"));
			return null;
		}
		// A null entered password or a link without a password never matches.
		if (!passwordMatches(password, link.getExpandedSettings().getPassword())) {
			UIUtilities.addError(getBundleString("error.invalidPassword"));
		} else {
			// Only GODRIVE links are handled; any other type with a correct password falls through
			// and returns null, staying on the page.
			switch(link.getType()) {
				case GODRIVE:
					return handleGoDriveType();
			}
		}
		return null;
	}
	
	/* ===========================================================
	 * Private link helper methods
	 * =========================================================== */
	
	/**
	 * Compares the given password with the link password in constant time.
	 * @param given The password entered by the user.
	 * @param expected The link password.
	 * @return True if the passwords are equal.
	 */
	private static boolean passwordMatches(String given, String expected) {
		if (given == null || expected == null) {
			return false;
		}
		// MessageDigest.isEqual compares in time independent of where the bytes first differ, so
		// response timing does not show how much of a guess was right.
		return MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8),
			expected.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Handles the GoDrive link type.
	 * @return The JSF navigation result.
	 */
	private String handleGoDriveType() {
		// Both GoDrive and its links feature must be enabled.
		if (!GoDriveSettings.getInstance().isLinksEnabled() ||
			!GoDriveSettings.getInstance().isEnabled()) {
			UIUtilities.addError(getBundleString("error.linksUnavailable"));
			return null;
		}
		WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(
			link.getCreatedById());
		GoDriveItemVO item = null;
		try {
			// The item is loaded with a system session but checked against the link creator's id,
			// so access follows the creator's rights rather than the visitor's.
			item = GoDriveAPI.getItemByUser(new SystemSession(),
				Integer.valueOf(link.getReferenceId()), profile.getId(),
				false, false, GoDriveLockCheckType.READ);
		} catch(GoDriveLockException e) {
			UIUtilities.addError(getBundleString("error.itemNotFound"));
			return null;
		} catch(NoAccessException e) {
			UIUtilities.addError(getBundleString("error.itemNotFound"));
			return null;
		} catch(PermissionDeniedException e) {
			UIUtilities.addError(getBundleString("error.itemNotFound"));
			return null;
		} catch (NumberFormatException | DAOException e) {
			UIUtilities.addError(getBundleString("error.itemNotFound"));
			return null;
		}
		if (item.isTrashed()) {
			UIUtilities.addError(getBundleString("error.itemNotFound"));
			return null;
		}
		if (item.isFile()) {
			if (item.isLocked() && item.isLockRead()) {
				UIUtilities.addError(getBundleString("error.itemNotFound"));
				return null;
			}
			// A file goes to the download page through a request attribute, while a folder's form
			// is put in the session because browsing spans several requests.
			DownloadGoDriveLinkFileForm form = new DownloadGoDriveLinkFileForm(linkUserSession, link, item);
			UIUtilities.getRequest().setAttribute(
				"downloadGoDriveLinkFileForm", form);
			return "downloadGoDriveLinkFile";
		} else {
			WebUserVO user = null;
			try {
				user = WebUserAPI.getWebUser(profile.getId(),
					profile.getDomainId());
			} catch(DAOException e) {
				UIUtilities.addError(getBundleString("error.itemNotFound"));
				return null;
			}
			PublicGoDriveForm form = new PublicGoDriveForm(linkUserSession,
				link, item, user);
			UIUtilities.getSession().setAttribute("publicGoDriveForm", form);
			return "publicGoDrive";
		}
	}
	
    /**
     * Gets the message in the current locale.
     * @param key The message key.
     * @return The localized message.
     */
    public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.links.PasswordProtectedLink",
			WebClientUIUtilities.getBrowserLocale()).getString(key);
    }
}

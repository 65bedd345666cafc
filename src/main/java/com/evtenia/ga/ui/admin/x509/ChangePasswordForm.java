/*
 * Changes the password of one key store and, when that store is the one the X509 preferences point
 * to, writes the new password into those preferences as well. save first runs validate against the
 * password held in the key store info. It then changes the password through a manager opened on a
 * copy of that info and returns to the certificate list with a manager form that carries the new
 * password. isDefaultKeyStore and isDefaultTrustStore switch the matching update flag on when they
 * find a match, so they must run before save for that preference update to happen. saveRedirect
 * wraps save for the SaveHandler navigation flow.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.File;
import java.io.Serializable;
import java.util.ResourceBundle;

public class ChangePasswordForm implements Serializable, SaveHandler {

	private static final long serialVersionUID = 1674832959237216474L;

	private KeyStoreInfo keyStoreInfo = null;
	private String currentPassword = null;
	private String newPassword = null;
	private String newPassword2 = null;
	/**
	 * True when set by the page or by isDefaultTrustStore; save then stores the new password as
	 * the trust store password in the preferences.
	 */
	private boolean updateTrustStorePreferences = false;
	private boolean updateKeyStorePreferences = false;

	/**
	 * Destination given through SaveHandler; when empty, save returns to the certificate list.
	 */
	private String navigateTo = null;
	private boolean changesMade = false;

	public ChangePasswordForm(KeyStoreInfo keyStoreInfo) {
		this.keyStoreInfo = keyStoreInfo;
	}

	public KeyStoreInfo getKeyStoreInfo() {
		return keyStoreInfo;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword2() {
		return newPassword2;
	}

	public void setNewPassword2(String newPassword2) {
		this.newPassword2 = newPassword2;
	}

	public boolean isUpdateTrustStorePreferences() {
		return updateTrustStorePreferences;
	}

	public void setUpdateTrustStorePreferences(boolean value) {
		updateTrustStorePreferences = value;
	}

	public boolean isUpdateKeyStorePreferences() {
		return updateKeyStorePreferences;
	}

	public void setUpdateKeyStorePreferences(boolean value) {
		updateKeyStorePreferences = value;
	}

	public boolean isDefaultKeyStore() {
		try {
			File location = GAFileUtilities.resolveFile(
					X509Preferences.getCurrentPreferences().getKeyStoreLocation());
			// The resolved preference path is compared with this store's File location. A match
			// also sets updateKeyStorePreferences, and nothing here ever clears it.
			boolean b = keyStoreInfo.getLocation().equals(location);
			if (b) {
				updateKeyStorePreferences = true;
			}
			return b;
		} catch (CryptoException cex) {
			UIUtilities.addError(cex);
			cex.printStackTrace();
			return false;
		}
	}

	public boolean isDefaultTrustStore() {
		try {
			File location = GAFileUtilities.resolveFile(
					X509Preferences.getCurrentPreferences().getTrustStoreLocation());
			boolean b = keyStoreInfo.getLocation().equals(location);
			if (b) {
				updateTrustStorePreferences = true;
			}
			return b;
		} catch (CryptoException cex) {
			UIUtilities.addError(cex);
			cex.printStackTrace();
			return false;
		}
	}

	public String save() {
		if (!validate()) {
			return null;
		}

		try {
			// Works on a clone, so keyStoreInfo keeps the old password for cancel.
			KeyStoreInfo info = (KeyStoreInfo) keyStoreInfo.clone();
			info.setPassword(currentPassword);
			KeyStoreManager manager = new KeyStoreManager(info);
			manager.changePassword(newPassword);
			String s = null;
			// Only the message differs: JKS stores get their own text, and every other type gets
			// the pkcs12 text.
			if (keyStoreInfo.getType() == KeyStoreType.JKS) {
				s = getBundle().getString("info.passwordChanged.jks");
			} else {
				s = getBundle().getString("info.passwordChanged.pkcs12");
			}
			UIUtilities.addInfo(s);
			if (updateTrustStorePreferences || updateKeyStorePreferences) {
				// The new passwords go into a clone of the current preferences, and that clone is
				// then saved.
				X509Preferences p = (X509Preferences) X509Preferences.getCurrentPreferences().clone();
				if (updateTrustStorePreferences) {
					p.setTrustStorePassword(newPassword);
				}
				if (updateKeyStorePreferences) {
					p.setKeyStorePassword(newPassword);
				}
				p.save();
				UIUtilities.addInfo(getBundle().getString("info.preferencesUpdated"));
			}
			// The clone now holds the new password, so the manager form put on the request opens
			// the changed store with it.
			info.setPassword(newPassword);
			KeyStoreManagerForm form = new KeyStoreManagerForm(info);
			UIUtilities.getRequest().setAttribute("keyStoreManagerForm", form);
			return StringUtilities.isEmpty(navigateTo) ? "manageX509Certificates"
					: SaveHandlerUtilities.getReturnPath(navigateTo);
		} catch (Throwable t) {
			// Any failure in the password change or the preference save shows as an error, and
			// null keeps the user on the page.
			UIUtilities.addError(t);
			t.printStackTrace();
			return null;
		}

	}

	public String cancel() {
		KeyStoreManagerForm form = new KeyStoreManagerForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("keyStoreManagerForm", form);
		return "manageX509Certificates";
	}

	private boolean validate() {
		boolean b = true;
		// All three checks run, so each failure adds its own message. For example, with stored
		// "a", current "a", new "b" and repeat "c", only the mismatch error on newPassword2
		// appears.
		if (!currentPassword.equals(keyStoreInfo.getPassword())) {
			UIUtilities.addError("currentPassword", getBundle().getString("error.incorrectCurrentPassword"));
			b = false;
		}
		if (!newPassword.equals(newPassword2)) {
			UIUtilities.addError("newPassword2", getBundle().getString("error.passwordMisMatch"));
			b = false;
		}
		// Reusing the current password is refused even when the other checks pass.
		if (currentPassword.equals(newPassword)) {
			UIUtilities.addError(getBundle().getString("error.samePassword"));
			b = false;
		}
		return b;
	}

	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.keyman.x509.ChangePassword",
				AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	@Override
	public String saveRedirect() {
		// save returns null on a failed check or an exception, so a non-null result means the
		// password was changed. Only then are the messages moved to the session and continueNav
		// sent as true.
		boolean b = save() != null;
		if (b) {
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", b);
			return "changeX509KeyStorePassword";
		}
		// After a failure the form is updated so that its error messages show.
		UIUtilities.update("changeX509KeyStorePasswordForm");
		return null;
	}

}

/*
 * Backs a page that creates a new keystore from the details held in the inherited keyStoreInfo.
 * create() first runs validate(), then asks KeyStoreManager to build the store. On success it
 * returns to a caller-supplied navigateTo path, or hands a fresh KeyStoreManagerForm to the
 * request for the manage-certificates view. saveRedirect() wraps create() for the SaveHandler
 * flow, and cancel() can restore the keystore that was being viewed before.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CreateKeyStoreForm extends KeyStoreForm implements SaveHandler {

	private static final long	serialVersionUID	= 6872769205772991052L;
	/**
	 * Keystore shown before this page was opened; when set, cancel() rebuilds the manager form for
	 * it so the manage view reopens on that store.
	 */
	private KeyStoreInfo		previousKeyStoreInfo= null;
	/**
	 * Confirmation entry that validate() compares with the password already held in keyStoreInfo.
	 */
	private String				password2 = null;
	
	public CreateKeyStoreForm() {
		super();
	}

	public CreateKeyStoreForm(KeyStoreInfo previousKeyStoreInfo) {
		super();
		this.previousKeyStoreInfo = previousKeyStoreInfo;
	}
	
	public String getPassword2() {
		return password2;
	}

	public void setPassword2(String password2) {
		this.password2 = password2;
	}
	
	/**
	 * Returns a navigation outcome on success and null to stay on the page; any failure during
	 * keystore creation is reported as a UI error rather than thrown. A non-empty navigateTo takes
	 * priority over the default return to the manager view.
	 */
	public String create() {
		if (!validate()) {
			return null;
		}
		try {
			new KeyStoreManager(keyStoreInfo).createKeyStore();
			UIUtilities.addInfo(getBundle().getString("info.created"));
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
			return toKeyStoreManager(keyStoreInfo);
		} catch (Throwable th) {
			UIUtilities.addError(th);
			th.printStackTrace();
			return null;
		}
	}
	
	public String cancel() {
		if (previousKeyStoreInfo != null) {
			KeyStoreManagerForm form = new KeyStoreManagerForm(previousKeyStoreInfo);
			UIUtilities.getRequest().setAttribute("keyStoreManagerForm", form);
		}
		return "manageX509Certificates";
	}
	
	/**
	 * Places the manager form under the request attribute name the manage view reads, so the new
	 * keystore opens there.
	 */
	private String toKeyStoreManager(KeyStoreInfo info) {
		KeyStoreManagerForm form = new KeyStoreManagerForm(info);
		UIUtilities.getRequest().setAttribute("keyStoreManagerForm", form);
		return "manageX509Certificates";
	}
	
	/**
	 * A password mismatch and an existing file only mark failure, so both errors can show
	 * together, while an invalid raw location returns at once and skips the file check. An empty
	 * raw location skips path validation entirely.
	 */
	private boolean validate() {
		boolean success = true;
		if (!keyStoreInfo.getPassword().equals(password2)) {
			UIUtilities.addError("password2", (getBundle().getString("error.confirmPassword")));
			success = false;
		}
		if (!StringUtilities.isEmpty(getRawLocation())) {
			if (!ResourcePathUtilities.validateFilePath("keyStoreLocation", getRawLocation())) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), getRawLocation()));
				return false;
			}
		}
		// Creation is refused when the target file already exists on disk.
		File file = keyStoreInfo.getLocation();
		if (file.exists()) {
			UIUtilities.addError("keyStoreLocation", MessageFormat.format(getBundle().getString("error.fileExists"), file));
			success = false;
		}
		return success;		
	}
	
	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.x509.CreateKeyStore",  AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Set when this form is reached from another page's save flow; a non-empty value redirects
	 * create() there on success.
	 */
	private String	navigateTo = null;
	private boolean	changesMade = false;

	public boolean isChangesMade() {
		return changesMade;
	}

	public void changesMade() {
		this.changesMade = true;
	}

	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}
	public String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * A non-null result from create() means success: messages move to the session so they survive
	 * the redirect, and the continueNav callback parameter tells the client to proceed. On failure
	 * the form component is re-rendered to show its errors, and null keeps the page.
	 */
	public String saveRedirect() {
		boolean continueNav = create() != null;		
		if (continueNav) {
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", continueNav);
			return "createX509KeyStore";
		} else {
			UIUtilities.update("createX509KeyStoreForm");
			return null;
		}
	}
	
}

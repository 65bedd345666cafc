/*
 * Backs the form that opens a private key file by path with an optional passphrase. open checks
 * the path format and asks the SSH actions to open the file. It then builds a ViewPrivateKeyForm,
 * which parses the key with the passphrase, and stores it in the request as viewSSHPrivateKeyForm
 * before navigating to the view page. A failed path check or a parse exception adds an error
 * message and returns null, so the form stays shown.
 */
package com.evtenia.ga.ui.admin.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.ssh.AdminClientSSHActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenPrivateKeyForm implements Serializable {
	private static final long serialVersionUID = 2131540573451383250L;
	private static final Logger LOGGER = LoggerFactory.getLogger(OpenPrivateKeyForm.class);

	private String privateKeyFile = null;
	private String passphrase = null;

	public OpenPrivateKeyForm() {
	}

	public String getPrivateKeyFile() {
		return this.privateKeyFile;
	}

	public void setPrivateKeyFile(String privateKeyFile) {
		this.privateKeyFile = privateKeyFile;
	}

	public String getPassphrase() {
		return this.passphrase;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String open() {
		// An empty path skips the format check and goes straight to openPrivateKeyFile.
		if ((!StringUtilities.isEmpty(this.privateKeyFile))
				&& (!ResourcePathUtilities.validateFilePath("privateKeyFile", this.privateKeyFile))) {
			UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
					new Object[] { this.privateKeyFile }));
			return null;
		}
		if (AdminClientSSHActions.openPrivateKeyFile(this.privateKeyFile).isSuccessful()) {
			try {
				ViewPrivateKeyForm form = new ViewPrivateKeyForm();
				// A wrong passphrase or unreadable file throws here and is reported through the
				// error.open message with the exception text.
				form.setPrivateKeyFile(this.privateKeyFile, this.passphrase);
				// The form is passed as a request attribute, so it reaches the view page for this
				// request only.
				UIUtilities.getRequest().setAttribute("viewSSHPrivateKeyForm", form);
				return "viewSSHPrivateKey";
			} catch (Exception ex) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.open"), new Object[] { ex.getMessage() }));

				LOGGER.error(ex.getMessage(), ex);
			}
		}
		return null;
	}

	private static String getBundleString(String key) {
		return getBundle().getString(key);
	}

	/**
	 * Message keys come from the OpenPrivateKey bundle in the admin's current language.
	 */
	private static ResourceBundle getBundle() {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.ssh.OpenPrivateKey",
				AdminClientUIUtilities.getCurrentLanguage());
	}
}

/*
 * Backs the form that opens a public key file by path. After the path format check and a
 * successful openPublicKeyFile, open parses the file into a ViewPublicKeyForm, stores it as the
 * viewSSHPublicKeyForm request attribute and navigates to the view page. Otherwise it returns
 * null, and an error message is added when the path check or parsing fails.
 */
package com.evtenia.ga.ui.admin.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.ssh.AdminClientSSHActions;
import com.evtenia.ga.ui.admin.action.ssh.OpenSSHPublicKeyAction;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenPublicKeyForm implements Serializable {
	private static Logger LOGGER = LoggerFactory.getLogger(OpenSSHPublicKeyAction.class);
	private static final long serialVersionUID = -677673295279703574L;
	private String publicKeyFile = null;

	public OpenPublicKeyForm() {
	}

	public String getPublicKeyFile() {
		return this.publicKeyFile;
	}

	public void setPublicKeyFile(String publicKeyFile) {
		this.publicKeyFile = publicKeyFile;
	}

	public String open() {
		// Empty paths bypass the format check, as in the private key form.
		if ((!StringUtilities.isEmpty(this.publicKeyFile))
				&& (!ResourcePathUtilities.validateFilePath("publicKeyFile", this.publicKeyFile))) {
			UIUtilities.addError(MessageFormat.format(
					CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),
					new Object[] { this.publicKeyFile }));
			return null;
		}
		if (AdminClientSSHActions.openPublicKeyFile(this.publicKeyFile).isSuccessful()) {
			try {
				ViewPublicKeyForm form = new ViewPublicKeyForm();
				form.setPublicKeyFile(this.publicKeyFile);
				UIUtilities.getRequest().setAttribute("viewSSHPublicKeyForm", form);
				return "viewSSHPublicKey";
			} catch (Throwable ex) {
				LOGGER.error(ex.getMessage(), ex);
				UIUtilities.addError(ex);
			}
		}
		return null;
	}
}

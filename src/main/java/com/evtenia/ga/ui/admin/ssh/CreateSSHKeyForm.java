/*
 * Backs the form for creating an SSH key: the page fills a CreateSSHKeyRequest made at
 * construction, and create hands it to the SSH actions. On success the outcome is the navigateTo
 * return path if one was set, otherwise the key-management page. On failure it is null, so the
 * page stays. saveRedirect runs create for the save-before-leaving flow and signals success
 * through continueNav.
 */
package com.evtenia.ga.ui.admin.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.ga.ui.admin.action.ssh.AdminClientSSHActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;

public class CreateSSHKeyForm implements Serializable, SaveHandler {
	private static final long serialVersionUID = 6685264604098578226L;

	private CreateSSHKeyRequest request = null;

	private String navigateTo = null;
	private boolean changesMade = false;

	public CreateSSHKeyForm() {
		this.request = new CreateSSHKeyRequest();
	}

	public String create() {
		if (AdminClientSSHActions.createKey(this.request).isSuccessful()) {
			if (!StringUtilities.isEmpty(this.navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(this.navigateTo);
			}
			return "manageSSHKeys";
		}
		return null;
	}

	public CreateSSHKeyRequest getRequest() {
		return this.request;
	}

	public void setRequest(CreateSSHKeyRequest request) {
		this.request = request;
	}

	/**
	 * Exposes the algorithm as its code string for the page and parses it back with parseByCode on
	 * submit.
	 */
	public String getEncryptionAlgorithm() {
		return this.request.getEncryptionAlgorithm().getCode();
	}

	public void setEncryptionAlgorithm(String v) {
		this.request.setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms.parseByCode(v));
	}

	public boolean isChangesMade() {
		return this.changesMade;
	}

	public void changesMade() {
		this.changesMade = true;
	}

	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	public String getNavigateTo() {
		return this.navigateTo;
	}

	/**
	 * On failure the form component is re-rendered to show the errors, and null keeps the current
	 * view; continueNav is sent only on success.
	 */
	public String saveRedirect() {
		boolean ok = create() != null;
		if (ok) {
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", Boolean.valueOf(ok));
			return "createSSHKey";
		}
		UIUtilities.update("createSSHKeyForm");
		return null;
	}
}

package com.evtenia.gfaces.component.password;

import java.io.Serializable;
import java.util.Objects;

/**
 * The model of a password field of a form: the password (possibly still in its stored, encrypted
 * form), whether it may be shown (recoverable), and whether it was changed since the form loaded
 * or last saved it. A password typed in is plain text.
 */
public class ManagePasswordModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String password;
	private boolean recoverable;
	private boolean encryptedFlag;
	private String savedPassword;

	public ManagePasswordModel() {
		this("", true, false);
	}

	public ManagePasswordModel(String password) {
		this(password, true, false);
	}

	/**
	 * @param recoverable true if the password may be shown to the user
	 * @param encrypted true if the password is still in its encrypted, stored form
	 */
	public ManagePasswordModel(String password, boolean recoverable, boolean encrypted) {
		this.password = password == null ? "" : password;
		this.recoverable = recoverable;
		this.encryptedFlag = encrypted;
		this.savedPassword = this.password;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Takes a password the user typed, which is plain text; the password sent back as it was shown
	 * keeps its form.
	 */
	public void setPassword(String password) {
		String typed = password == null ? "" : password;
		if (!typed.equals(this.password)) {
			this.password = typed;
			this.encryptedFlag = false;
		}
	}

	public boolean isEncryptedFlag() {
		return encryptedFlag;
	}

	/**
	 * @return true if the password may be shown to the user
	 */
	public Boolean getRecoverableFlag() {
		return Boolean.valueOf(recoverable);
	}

	/**
	 * @return true if the password differs from the one loaded or last saved
	 */
	public boolean isPasswordChanged() {
		return !Objects.equals(password, savedPassword);
	}

	/**
	 * Marks the current password as saved, after the form saved it.
	 */
	public void reset() {
		savedPassword = password;
	}
}

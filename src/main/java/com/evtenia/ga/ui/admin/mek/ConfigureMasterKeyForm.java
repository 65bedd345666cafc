/*
 * Collects the input of the Configure Master Key dialog and turns it into a new master encryption
 * key. The page binds the alias, password, confirmation, creation type and classpath through the
 * setters, then calls createMasterKey. createMasterKey first runs validate, then inserts the key
 * through MasterEncryptionKeyAPI, then closes the dialog with the alias as its return value.
 * checkAgentVersion runs as a component event listener and warns when connected agents are older
 * than the minimum version the feature needs. Every user-facing message is read from the
 * MasterEncryptionKeys resource bundle in the current user's language.
 */
package com.evtenia.ga.ui.admin.mek;

import com.evtenia.agent.common.version.AgentVersionToProtocol;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.mek.MasterEncryptionKeyAPI;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.faces.event.ComponentSystemEvent;

import org.primefaces.PrimeFaces;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form handler for the Configure Master Key dialog.
 */
public class ConfigureMasterKeyForm implements Serializable {
	private static final long serialVersionUID = 4554911277054071771L;

	private static Logger LOGGER = LoggerFactory.getLogger(ConfigureMasterKeyForm.class);
	private String alias = null;
	private String password = null;
	private String confirmPassword = null;
	/**
	 * Holds the code that MasterEncryptionKeyType.parse turns into a key type; createMasterKey
	 * uses the parsed type to pick whether the password or the classpath is stored.
	 */
	private String creationType = null;
	/**
	 * Only read for key types other than INTERNAL, where it is passed in place of the password.
	 */
	private String classpath = null;

	// cleared when outdated agents were found
	private boolean applyFocus = true;

	public ConfigureMasterKeyForm() {
		alias = null;
		password = null;
		confirmPassword = null;
		// Default type code, so the dialog opens with a preselected creation type.
		creationType = "I";
	}

	/**
	 * Verifies that the agent versions are compatible with the MEK feature.
	 * 
	 * @param event
	 */
	public void checkAgentVersion(final ComponentSystemEvent event) {
		// Counts agents below the VERSION_5 minimum version; any count above zero adds a warning
		// that carries that minimum version in its text.
		if (AgentAPI.getOutdatedAgentCount(true, AgentVersionToProtocol.VERSION_5.getMinimumVersion()) > 0) {
			UIUtilities.addWarn(MessageFormat.format(getBundleString("error.invalidAgentVersion"),
					AgentVersionToProtocol.VERSION_5.getMinimumVersion()));

			// Exposed through isApplyFocus so the page can tell that a warning was shown.
			this.applyFocus = false;
		}
	}

	public void createMasterKey() {
		try {

			// validate
			if (!validate()) {
				// validate has already queued its error messages, so returning here keeps the
				// dialog open with them.
				return;
			}

			// create the key
			MasterEncryptionKeyType type = MasterEncryptionKeyType.parse(this.creationType);
			if (type == MasterEncryptionKeyType.INTERNAL) {
				MasterEncryptionKeyAPI.insertMasterEncryptionKey(AdminClientUIUtilities.getAdminUserSession(),
						this.alias, this.password, type, AdminClientUIUtilities.getCurrentUser());
			} else {
				// Non-internal keys pass the classpath in the argument where internal keys pass
				// the password.
				MasterEncryptionKeyAPI.insertMasterEncryptionKey(AdminClientUIUtilities.getAdminUserSession(),
						this.alias, this.classpath, type, AdminClientUIUtilities.getCurrentUser());
			}
		} catch (Throwable e) {
			// Any Throwable, including one from parsing the type, is shown and logged, and the
			// return skips closeDialog so the user can correct the input.
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
			return;
		}

		// The alias becomes the dialog's return value, which MasterEncryptionKeysForm.dialogReturn
		// reads to report the new key.
		closeDialog(this.alias);
	}

	/**
	 * Validate user entries.
	 */
	public boolean validate() {
		// Checks keep running after a failure, so the user sees every problem at once rather than
		// only the first.
		boolean valid = true;
		if (!StringUtilities.isEmpty(this.alias)) {
			// alias must be a nice format
			if (!Pattern.compile("^[a-zA-Z0-9 ]*$").matcher(this.alias).matches()) {
				UIUtilities.addError(getBundleString("error.invalidAlias"));
				valid = false;
			}
		}

		try {
			if (MasterEncryptionKeyAPI.masterEncryptionKeyExists(this.alias)) {
				UIUtilities.addError(MessageFormat.format(getBundleString("error.aliasExists"), this.alias));
				valid = false;
			}
		} catch (DAOException e) {
			// A lookup failure counts as invalid, so no key is inserted while the alias cannot be
			// confirmed as unused.
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			valid = false;
		}

		// The match is checked whenever a password is entered, so an empty confirmation is
		// rejected here.
		if (!StringUtilities.isEmpty(this.password)) {
			// change or confirm password must match
			if (!this.password.equals(this.confirmPassword)) {
				// For example, password "abc" with confirmation "abd" adds error.invalidPass.
				UIUtilities.addError(getBundleString("error.invalidPass"));
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Closes dynamic dialog and returns value to the calling page.
	 * 
	 * @param dialogId
	 */
	public void closeDialog(final String dialogId) {
		PrimeFaces.current().dialog().closeDynamic(dialogId);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		// Trims before storing, so " Key1 " is matched against the pattern and checked for
		// existence as "Key1".
		this.alias = StringUtilities.safeTrim(alias);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public String getCreationType() {
		return creationType;
	}

	public void setCreationType(String creationType) {
		this.creationType = creationType;
	}

	public String getClasspath() {
		return classpath;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public boolean isApplyFocus() {
		return applyFocus;
	}

	public void setApplyFocus(boolean applyFocus) {
		this.applyFocus = applyFocus;
	}

	/**
	 * Convenience method for getting a message from the resource bundle.
	 * 
	 * @param key
	 * @return
	 */
	private static String getBundleString(String key) {
		// The bundle is fetched on each call with the current language; ResourceBundle.getString
		// throws MissingResourceException for an unknown key.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.MasterEncryptionKeys",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}

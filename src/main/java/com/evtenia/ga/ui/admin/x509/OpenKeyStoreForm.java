package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that represents the Form associated to the <b>Open Key Store...</b> MenuItem.
 */
public class OpenKeyStoreForm extends KeyStoreForm {

	private static final long serialVersionUID = 4701705948639734761L;
	private static Logger LOGGER = LoggerFactory.getLogger(OpenKeyStoreForm.class);
	
	// Attributes
	private KeyStoreInfo previousKeyStoreInfo = null;
	private String keyStoreOption = null;
	
	/**
	 * Constructor method.
	 */
	public OpenKeyStoreForm() {
		// Passing null means cancel() has no previous key store to go back to.
		this(null);
	}
	
	/**
	 * Constructor method.
	 * @param previousKeyStoreInfo The KeyStoreInfo object used by the ManageOpenKeStore form
	 */
	public OpenKeyStoreForm(KeyStoreInfo previousKeyStoreInfo) {
		this.previousKeyStoreInfo = previousKeyStoreInfo;
		// The option is set before keyStoreOptionChanged runs, because that method reads it and
		// would throw NullPointerException on null.
		this.keyStoreOption = "defaultTrustStore";
		keyStoreOptionChanged();
	}
	
	/**
	 * 
	 * @return The keyStoreOption property
	 */
	public String getKeyStoreOption() {
		return keyStoreOption;
	}

	/**
	 * 
	 * @param keyStoreOption The keyStoreOption property
	 */
	public void setKeyStoreOption(String keyStoreOption) {
		this.keyStoreOption = keyStoreOption;
	}
	
	/**
	 * Loads the KeyStore data matching the selected keyStoreOption: the default trust store,
	 * the default key store, or an empty KeyStoreInfo for any other option.
	 */
	public void keyStoreOptionChanged() {
		X509Preferences pr = null;
		// If the preferences fail to load, keyStoreInfo keeps whatever fields were set before the
		// exception.
		if(this.keyStoreOption.equalsIgnoreCase("defaultTrustStore")) {
			try {
				pr = X509Preferences.getCurrentPreferences();
				this.keyStoreInfo.setLocation( GAFileUtilities.resolveFile(pr.getTrustStoreLocation() ));
				keyStoreInfo.setPassword(pr.getTrustStorePassword());
				keyStoreInfo.setType(KeyStoreType.valueOf(pr.getTrustStoreType()));
				keyStoreInfo.setProvider(pr.getTrustStoreProvider());
			}
			catch (CryptoException e) {
				UIUtilities.addError(e);
				e.printStackTrace();
			}
		}
		else if(this.keyStoreOption.equalsIgnoreCase("defaultKeyStore")) {
			try {
				pr = X509Preferences.getCurrentPreferences();
				this.keyStoreInfo.setLocation( GAFileUtilities.resolveFile(pr.getKeyStoreLocation() ));
				keyStoreInfo.setPassword(pr.getKeyStorePassword());
				keyStoreInfo.setType(KeyStoreType.valueOf(pr.getKeyStoreType()));
				keyStoreInfo.setProvider(pr.getKeyStoreProvider());
			}
			catch (CryptoException e) {
				UIUtilities.addError(e);
				e.printStackTrace();
			}
		}
		else {
			// Any option other than the two defaults replaces keyStoreInfo with a new empty
			// object, so values loaded earlier are dropped.
			keyStoreInfo = new KeyStoreInfo();
		}
		return;
	}
	
	/**
	 * Method called when the user clicks the <i>Open</i> button.
	 * @return The navigation outcome
	 */
	public String open() {
		if( !(validate()) ) {
			return null;
		}
		try {
			KeyStoreManagerForm nf = new KeyStoreManagerForm(keyStoreInfo);
			UIUtilities.getRequest().setAttribute("keyStoreManagerForm", nf);
			return "manageX509Certificates";
		}
		catch (Throwable th) {
			UIUtilities.addError(th);
			th.printStackTrace();
			// Clears the provider so the next attempt does not reuse a provider setting that may
			// have caused the failure.
			this.keyStoreInfo.setProvider(null);
			return null;
		}
	}
	
	/**
	 * Method called when the user clicks the <i>Cancel</i> button.
	 * @return The navigation outcome
	 */
	public String cancel() {
		if(previousKeyStoreInfo!=null) {
			KeyStoreManagerForm nf = new KeyStoreManagerForm(previousKeyStoreInfo);
			UIUtilities.getRequest().setAttribute("keyStoreManagerForm", nf);
		}
		return "manageX509Certificates";
	}
	
	/**
	 * Auxiliary method that validates the KeyStore related data set by the user (and
	 * already stored on the keyStoreInfo instance variable).
	 * @return <code>true</code> if the user provided data is OK, otherwise returns <code>false</code>.
	 */
	private boolean validate() {
		// The path check only runs for a typed location; a location loaded from preferences goes
		// straight to the file checks.
		if(!StringUtilities.isEmpty(getRawLocation())) {
			if(! (ResourcePathUtilities.validateFilePath("keyStoreLocation", getRawLocation())) ) {
				UIUtilities.addError(
						MessageFormat.format(
								CommonMessages.getUIString("error.resourceDir", 
										AdminClientUIUtilities.getCurrentLanguage()), 
								getRawLocation()
							)
					);
				return false;
			}
		}
		// No location may have been set, for example after switching to a custom option without
		// entering a path.
		File keyStoreFile = keyStoreInfo.getLocation();
		if(keyStoreFile == null || !keyStoreFile.exists() || !keyStoreFile.isFile() || !keyStoreFile.canRead()) {
			UIUtilities.addError(MessageFormat.format(getBundle().getString("error.keyStoreFile"), keyStoreFile));
			return false;
		}
		try {
			KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
			// Loading the key store here checks the password, type and provider before the manager
			// form is built.
			km.getKeyStore();
		}
		catch(Throwable th) {
			UIUtilities.addError(th);
			th.printStackTrace();
			this.keyStoreInfo.setProvider(null);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the <code>ResourceBundle</code> associated with this form.
	 * @return The <code>ResourceBundle</code> associated with this form. 
	 */
	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
					"com.evtenia.ga.ui.admin.keyman.x509.OpenKeyStore", 
					AdminClientUIUtilities.getCurrentLanguage()
				);
	}
}

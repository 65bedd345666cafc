package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.crypto.x509.KeyStoreEntry;
import com.evtenia.dpa.crypto.x509.KeyStoreEntryType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for choosing an entry of an X.509 key store (DialogUtils.showX509PrivateKeyChooser,
 * showX509CertificateChooser, showX509CertificateFingerprintChooser): the private keys or the
 * certificates of the store the request names. The caller gets the chosen entry's alias, or, when
 * the selection type is "fingerprint", the SHA-1 fingerprint of its certificate.
 */
public class X509ChooserForm implements Serializable
{
	private static final long serialVersionUID = 2967035853472417349L;
	private static final Logger LOGGER = LoggerFactory.getLogger(X509ChooserForm.class);

	public static final String PARAM_KEY_STORE_TYPE = "keyStoreInfoType";
	public static final String PARAM_ENTRY_TYPE = "keyStoreEntryType";
	public static final String PARAM_LOCATION = "keyStoreInfoLocation";
	public static final String PARAM_PASSWORD = "keyStorePassword";
	public static final String PARAM_PROVIDER = "keyStoreInfoProvider";
	public static final String PARAM_SELECTION_TYPE = "selectionType";
	public static final String PARAM_TITLE = "title";
	public static final String SELECTION_FINGERPRINT = "fingerprint";

	private String keyStoreType = null;
	private String location = null;
	private String encryptedPassword = null;
	private String provider = null;
	private boolean fingerprintSelection = false;
	private String title = null;
	private List<KeyStoreEntry> entries = new ArrayList<KeyStoreEntry>();

	/**
	 * Reads the store from the request parameters (the password comes encrypted) and lists its
	 * entries of the requested type, sorted. A store that can't be read leaves the list empty and
	 * shows why.
	 */
	public X509ChooserForm()
	{
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		keyStoreType = params.get(PARAM_KEY_STORE_TYPE);
		location = params.get(PARAM_LOCATION);
		encryptedPassword = params.get(PARAM_PASSWORD);
		provider = params.get(PARAM_PROVIDER);
		// Any selection type other than "fingerprint", including a missing one, selects by alias.
		fingerprintSelection = SELECTION_FINGERPRINT.equals(params.get(PARAM_SELECTION_TYPE));
		title = params.get(PARAM_TITLE);
		try
		{
			// A missing or unknown entry type makes valueOf throw; the catch below then leaves the
			// list empty.
			entries = getKeyStoreManager().getEntries(KeyStoreEntryType.valueOf(params.get(PARAM_ENTRY_TYPE)));
			Collections.sort(entries);
		}
		catch (Throwable t)
		{
			// Throwable is caught so the dialog still opens and shows the error instead of failing
			// to build.
			LOGGER.error("Error loading the key store entries", t);
			UIUtilities.addError(t);
		}
	}

	/**
	 * The password stays encrypted in the form and is decrypted each time this is called. A new
	 * manager is built per call, so a row click reads the store again.
	 */
	private KeyStoreManager getKeyStoreManager() throws Exception
	{
		KeyStoreInfo info = new KeyStoreInfo(KeyStoreType.parse(keyStoreType), new File(location),
				AESEncryptor.getInstance().decrypt(encryptedPassword), provider);
		return new KeyStoreManager(info, false);
	}

	/**
	 * Closes the dialog with the clicked entry's alias, or its certificate's fingerprint.
	 */
	public void rowClicked(ActionEvent event)
	{
		KeyStoreEntry entry = (KeyStoreEntry) TableUtilities.getSelectedRowObject(event);
		try
		{
			String chosen = entry.getAlias();
			if (fingerprintSelection)
				chosen = X509Utilities.getFingerprint(getKeyStoreManager().getCertificate(chosen), "SHA1");
			UIUtilities.closeDialog(chosen);
		}
		catch (Throwable t)
		{
			// On failure the dialog stays open with the error shown.
			LOGGER.error("Error reading the chosen key store entry", t);
			UIUtilities.addError(t);
		}
	}

	public List<KeyStoreEntry> getEntries()
	{
		return entries;
	}

	public String getLocation()
	{
		return location;
	}

	public String getTitle()
	{
		return title;
	}
}

package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.crypto.x509.KeyStoreEntry;
import com.evtenia.dpa.crypto.x509.KeyStoreEntryType;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.j2ee.forms.keyman.x509.X509Preferences;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.KeyStoreEntryDataModel;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that represents the Form associated to the options <b>New Certificate...</b> and <b>New Key Pair...</b> on the
 * <b>Manage X.509 Certificates</b> MenuItem.
 */
public class KeyStoreManagerForm implements Serializable {

	private static final long serialVersionUID = -7657241914196096085L;
	private static Logger LOGGER = LoggerFactory.getLogger(KeyStoreManagerForm.class);
	
	// Properties
	private KeyStoreInfo keyStoreInfo = null;
	private String newAlias = null;
	private ExportType exportType = null;
	private SelectItem[] exportTypeOptions = null;
	private String exportPassword = null;
	private String exportPassword2 = null;
	private KeyStoreEntryDataModel keyEntryDataModel = null;
	private KeyStoreEntry selectedEntry = null;
	private KeyStoreEntry[] selectedEntries = null;
	private boolean errorLoadingKeyStore = false;
	
	/**
	 * Constructor method.
	 */
	public KeyStoreManagerForm() {
		// If the preferences cannot be read, this still returns a KeyStoreInfo with only the
		// fields set before the failure.
		keyStoreInfo = selectDefaultTrustedCertificateKeyStore();
		exportType = ExportType.HEAD_CERTIFICATE;
		loadExportTypeOptions();
	}
	
	/**
	 * Constructor method.
	 * @param keyStoreInfo The KeyStore info to use.
	 */
	public KeyStoreManagerForm(KeyStoreInfo keyStoreInfo) {
		this.keyStoreInfo = keyStoreInfo;
		exportType = ExportType.HEAD_CERTIFICATE;
		loadExportTypeOptions();
	}
	
	/**
	 * Post-construct method.
	 */
	@PostConstruct
	public void init() {
		loadEntries();
	}
	
	/**
	 * 
	 * @return The exportTypeOptions.
	 */
	public SelectItem[] getExportTypeOptions() {
		return exportTypeOptions;
	}
	
	/**
	 * 
	 * @return The keyStoreInfo property
	 */
	public KeyStoreInfo getKeyStoreInfo() {
		return keyStoreInfo;
	}

	/**
	 * 
	 * @return The newAlias property
	 */
	public String getNewAlias() {
		return newAlias;
	}

	/**
	 * 
	 * @param newAlias The newAlias property
	 */
	public void setNewAlias(String newAlias) {
		// A null alias throws NullPointerException here; a value that is only spaces becomes an
		// empty string.
		this.newAlias = newAlias.trim();
	}
	
	/**
	 * 
	 * @return The exportType property
	 */
	public String getExportType() {
		// Returns the text "null" rather than null when no export type is set.
		return String.valueOf(exportType);
	}

	/**
	 * 
	 * @param expType The exportType property
	 */
	public void setExportType(String expType) {
		this.exportType = ExportType.valueOf(expType);
	}
	
	/**
	 * 
	 * @return The exportPassword property
	 */
	public String getExportPassword() {
		return exportPassword;
	}

	/**
	 * 
	 * @param exportPassword The exportPassword property
	 */
	public void setExportPassword(String exportPassword) {
		this.exportPassword = exportPassword;
	}

	/**
	 * 
	 * @return The exportPassword2 property
	 */
	public String getExportPassword2() {
		return exportPassword2;
	}

	/**
	 * 
	 * @param exportPassword2 The exportPassword2 property
	 */
	public void setExportPassword2(String exportPassword2) {
		this.exportPassword2 = exportPassword2;
	}

	/**
	 * Method called to process click events on the KeyStoreEntriesTable.
	 * @param event
	 */
	public void rowClicked(ActionEvent event) {
		selectedEntry = (KeyStoreEntry) TableUtilities.getSelectedRowObject(event);
		if(selectedEntry!=null) {
			newAlias = selectedEntry.getAlias();
		}
		return;
	}
	
	/**
	 * Method called to process the create new certificate/key pair.
	 * @return The navigation outcome
	 */
	public String newCertificate() {
		CreateCertificateForm fl = new CreateCertificateForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("createX509CertificateForm", fl);
		resetSelections();
		return "createX509Certificate";
	}
	
	/**
	 * Method called to process the show certificate information.
	 * @return The navigation outcome
	 */
	public String viewCertificate() {
		try {
			ViewCertificateForm fl = new ViewCertificateForm(keyStoreInfo, selectedEntry.getAlias());
			UIUtilities.getRequest().setAttribute("viewX509CertificateForm", fl);
			resetSelections();
			return "viewX509Certificate";
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th);
			return null;
		}
	}
	
	/**
	 * Method called to process the creation of a CSR based on the certificate and 
	 * private key associated to the given alias.
	 * @return The navigation outcome
	 */
	public String generateCSR() {
		// Expects an entry to be selected; with no selection, selectedEntry is null and this
		// throws NullPointerException.
		if(selectedEntry.getType()!=KeyStoreEntryType.PRIVATEKEY ) {
			UIUtilities.addError(getBundle().getString("error.noPrivateKeySelected"));
			return null;
		}
		KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
		String alias = selectedEntry.getAlias();
		
		PKCS10CertificationRequest csr = null;
		PrivateKey prvk = null;
		try {
			prvk = km.getPrivateKey(alias);
			csr = X509Utilities.generateCSR((X509Certificate) km.getCertificate(alias), 
					prvk, SystemInfo.getProviderName());
			CharArrayWriter aw = new CharArrayWriter(2048);
			JcaPEMWriter wr = new JcaPEMWriter(aw);
			wr.writeObject(csr);
			wr.close();
			JSFUtilities.sendChars(aw, alias+".csr");
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th);
		}
		return null;
	}
	
	/**
	 * Method called to process the delete operation.
	 * @return The navigation outcome
	 */
	public String deleteEntry() {
		KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
		String alias = selectedEntry.getAlias();
		try {
			km.delete(alias);
			UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.entryDeleted"), alias));
			// Clearing the model makes getKeyEntryDataModel reload the entries from the key store
			// on the next render.
			keyEntryDataModel = null;
			resetSelections();
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th);
		}
		return "manageX509Certificates";
	}
	
	/**
	 * Method called to process the deletion of the multiple selected entries.
	 * @return The navigation outcome
	 */
	public String deleteEntries() {
		// Throws NullPointerException if selectedEntries was never set or was cleared by
		// resetSelections; only an empty array reaches the error message.
		int size = selectedEntries.length;
		if(size<1) {
			UIUtilities.addError(getBundle().getString("error.noEntriesSelected"));
			return null;
		}
		String[] aliases = new String[size];
		for(int i=0; i<size; i++)
			aliases[i] = selectedEntries[i].getAlias();
		
		try {
			KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
			km.delete(aliases);
			UIUtilities.addInfo(getBundle().getString("info.entriesDeleted"));
			keyEntryDataModel = null;
			resetSelections();
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th);
		}
		return "manageX509Certificates";
	}
	
	/**
	 * Method called to handle the export button press.
	 * @return The navigation outcome
	 */
	public String export() {
		String alias = selectedEntry.getAlias();
		switch(exportType) {
			case HEAD_CERTIFICATE:
				return this.exportHeadCertificate(alias);
			case CERTIFICATE_CHAIN:
				return this.exportCertificateChain(alias);
			case PRIVATE_KEY_AND_CERTIFICATES:
				return this.exportPrivateKeyAndCertificates(alias);
			default:
				UIUtilities.addError("Unsupported or unimplemented export type", true);
				return null;
		}
	}
	
	/**
	 * Auxiliary method used to export the head certificate in PEM format.
	 * @param alias The entry alias
	 * @return The navigation outcome
	 */
	private String exportHeadCertificate(String alias) {
		KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
		X509Certificate cert = null;
		
		CharArrayWriter aw = new CharArrayWriter(2048);
		PEMWriter wr = new PEMWriter(aw);
		try {
			cert = (X509Certificate) km.getCertificate(alias);
			wr.writeObject(cert);
			wr.close();
			JSFUtilities.sendChars(aw, alias+".crt");
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th, true);
		}
		return null;
	}
	
	/**
	 * Auxiliary method used to export the certificate chain in PKCS#7 format.
	 * @param alias The entry alias
	 * @return The navigation outcome
	 */
	private String exportCertificateChain(String alias) {
		KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
		Certificate[] chain = null;
		try {
			chain = km.getCertificateChain(alias);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Arrays.asList throws if the alias has no chain and getCertificateChain returns null;
			// the error is then reported through the catch block.
			CertPath cp = cf.generateCertPath(Arrays.asList(chain));
			byte[] encoded = cp.getEncoded("PKCS7");
			JSFUtilities.sendBytes(encoded, alias+".p7b");
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th, true);
		}
		return null;
	}
	
	/**
	 * Auxiliary method used to export the private key and its certificate chain in PKCS12 format
	 * (BCFKS when running in BC FIPS mode).
	 * @param alias The entry alias
	 * @return The navigation outcome
	 */
	private String exportPrivateKeyAndCertificates(String alias) {
		// Throws NullPointerException if exportPassword was never submitted.
		if( !(exportPassword.equals(exportPassword2)) ) {
			UIUtilities.addError("exportDialog", getBundle().getString("error.passwordMismatch"), true);
			return null;
		}
		
		KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
		PrivateKey key = null;
		Certificate[] chain = null;
		KeyStore p12 = null;
		try {
			key = km.getPrivateKey(alias);
			chain = km.getCertificateChain(alias);
			KeyStoreType ksType = KeyStoreType.PKCS12;
			String extension = ".p12";
			if(SystemInfo.isBCFipsMode()) {
				ksType = KeyStoreType.BCFKS;
				extension = ".bcfks";
			}
			// In BC FIPS mode the store is written as BCFKS and the file gets the .bcfks
			// extension; otherwise it is PKCS12 with .p12.
			p12 = KeyStore.getInstance(ksType.name());
			// Loading with a null stream creates a new empty key store in memory, ready to receive
			// the single exported entry.
			p12.load(null, exportPassword.toCharArray());
			// The same password protects both the key entry and the whole file, so one password
			// opens both.
			p12.setKeyEntry(alias, key, exportPassword.toCharArray(), chain);
			ByteArrayOutputStream bitio = new ByteArrayOutputStream(2048);
			p12.store(bitio, exportPassword.toCharArray());
			bitio.close();
			JSFUtilities.sendBytes(bitio.toByteArray(),alias+extension); 
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th, true);
		}
		return null;
	}
	
	/**
	 * Method called to process the import certificate action.
	 * @return The navigation outcome
	 */
	public String importCertificate() {
		ImportCertificateForm fl = new ImportCertificateForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("importX509CertificateForm", fl);
		resetSelections();
		return "importX509Certificate";
	}
	
	/**
	 * Method called to process the import private key action.
	 * @return The navigation outcome
	 */
	public String importPrivateKey() {
		ImportPrivateKeyForm fl = new ImportPrivateKeyForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("importX509PrivateKeyForm", fl);
		resetSelections();
		return "importX509PrivateKey";
	}
	
	/**
	 * Method called to process the import CA Reply.
	 * @return The navigation outcome
	 */
	public String importCAReply() {
		if(selectedEntry.getType()!=KeyStoreEntryType.PRIVATEKEY ) {
			UIUtilities.addError(getBundle().getString("error.noPrivateKeySelected"));
			return null;
		}
		ImportCAReplyForm fl = new ImportCAReplyForm(keyStoreInfo, selectedEntry.getAlias());
		UIUtilities.getRequest().setAttribute("importX509CAReplyForm", fl);
		resetSelections();
		return "importX509CAReply";
	}
	
	/**
	 * Method called to process the rename operation.
	 * @return The navigation outcome
	 */
	public String renameEntry() {
		// The comparison ignores case, so a rename that only changes letter case is rejected as
		// the same alias.
		if(newAlias.equalsIgnoreCase(selectedEntry.getAlias())) {
			UIUtilities.addError(getBundle().getString("error.sameAlias"), true);
			newAlias = null;
			return null;
		}
		KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
		try {
			boolean aliasExists = km.containsAlias(newAlias);
			if(aliasExists) {
				UIUtilities.addError(
						MessageFormat.format(getBundle().getString("error.newAliasAlreadyExists"), newAlias), 
						true
					);
				newAlias = null;
				return null;
			}
			km.renameAlias(selectedEntry.getAlias(), newAlias);
			UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.renamed"), selectedEntry.getAlias(), newAlias));
		}
		catch (Throwable th) {
			LOGGER.error(th.getMessage(), th);
			UIUtilities.addError(th, true);
		}
		// These resets run even when the rename failed, so the table is reloaded and the selection
		// cleared in either case.
		keyEntryDataModel = null;
		resetSelections();
		newAlias = null;
		return "manageX509Certificates";
	}
	
	/**
	 * Method called to process the creation of an empty KeyStore.
	 * @return The navigation outcome
	 */
	public String createKeyStore() {
		CreateKeyStoreForm form = new CreateKeyStoreForm();
		// When the current key store failed to load, its info is not passed on and the dialog
		// starts empty.
		if(!errorLoadingKeyStore)
			form = new CreateKeyStoreForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("createX509KeyStoreForm", form);
		resetSelections();
		return "createX509KeyStore";
	}
	
	/**
	 * Method called to process the open other KeyStore action.
	 * @return The navigation outcome
	 */
	public String openKeyStore() {
		OpenKeyStoreForm form = new OpenKeyStoreForm();
		if(!errorLoadingKeyStore)
			form = new OpenKeyStoreForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("openX509KeyStoreForm", form);
		resetSelections();
		return "openX509KeyStore";
	}
	
	/**
	 * Method called to process the changes on the <i>Preferences</i> option.
	 * @return The navigation outcome
	 */
	public String openPreferences() {
		PreferencesForm form = new PreferencesForm();
		if(!errorLoadingKeyStore)
			form = new PreferencesForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("x509PreferencesForm", form);
		resetSelections();
		return "x509Preferences";
	}
	
	/**
	 * Method invoked to refresh the key entries datamodel.
	 * @return The navigation outcome
	 */
	public String refresh() {
		keyEntryDataModel = null;
		resetSelections();
		return "manageX509Certificates";
	}
	
	/**
	 * Method called to prepare the showing of the export entry dialog.
	 * @param evt The ActionEvent object that triggered the method call.
	 */
	public void showExportDialog(ActionEvent evt) {
		UIUtilities.resetInputs("exportEntryForm"); 
		this.exportType = ExportType.HEAD_CERTIFICATE;
		// Options 1 and 2 (chain, private key and certificates) are only enabled for private key
		// entries; these indexes must match the order used in loadExportTypeOptions.
		exportTypeOptions[1].setDisabled( (selectedEntry.getType()==KeyStoreEntryType.PRIVATEKEY)? false:true );
		exportTypeOptions[2].setDisabled( (selectedEntry.getType()==KeyStoreEntryType.PRIVATEKEY)? false:true );
		return;
	}
	
	/**
	 * Method called to prepare the showing of the rename dialog.
	 * @param evt The ActionEvent object that triggered the method call.
	 */
	public void showRenameDialog(ActionEvent evt) {
		UIUtilities.resetInputs("renameEntryForm");
		newAlias = null;
		return;
	}
	
	/**
	 * Method called to handle the change keyStore password action.
	 * @return The navigation outcome
	 */
	public String changePassword() {
		ChangePasswordForm fl = new ChangePasswordForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("changeX509KeyStorePasswordForm", fl);
		return "changeX509KeyStorePassword";
	}
	
	//****************************************************************
	// Auxiliary methods
	//****************************************************************
	
	/**
	 * Auxiliary method that loads the <code>KeyStoreEntryDataModel</code> property used to fill the entries table.
	 */
	private void loadEntries() {
		// Once loading has failed, errorLoadingKeyStore stays true, so later calls never retry on
		// this instance; a new form must be built to try again.
		if(keyEntryDataModel==null && !errorLoadingKeyStore) {
			try {
				KeyStoreManager km = new KeyStoreManager(keyStoreInfo);
				List entries = km.getEntries();
				// Sorts in place, so the list returned by km.getEntries() must be modifiable and
				// its elements must be Comparable.
				Collections.sort(entries);
				keyEntryDataModel = new KeyStoreEntryDataModel(entries);
			}
			catch (Throwable th) {
				errorLoadingKeyStore = true;
				UIUtilities.addError(th);
				LOGGER.error("Error loading key store entries", th);
			}			
		}
		return;
	}
	
	/**
	 * Method that loads all the options of the exportTypeOptions property.
	 */
	private void loadExportTypeOptions() {
		// The option order here is relied on by index in showExportDialog: 0 head certificate, 1
		// chain, 2 private key and certificates.
		this.exportTypeOptions = new SelectItem[3];
		exportTypeOptions[0] = new SelectItem(
				String.valueOf(ExportType.HEAD_CERTIFICATE), 
				getBundle().getString("option.exportType.headCertificate"),
				null, 
				false
			);
		exportTypeOptions[1] = new SelectItem(
				String.valueOf(ExportType.CERTIFICATE_CHAIN), 
				getBundle().getString("option.exportType.certificateChain"),
				null, 
				false
			);
		exportTypeOptions[2] = new SelectItem(
				String.valueOf(ExportType.PRIVATE_KEY_AND_CERTIFICATES), 
				getBundle().getString("option.exportType.privateKeyAndCertificates"),
				null, 
				false
			);
		return;
	}
	
	/**
	 * 
	 * @return The keyEntryDataModel property
	 */
	public KeyStoreEntryDataModel getKeyEntryDataModel() {
		if(keyEntryDataModel==null) {
			loadEntries();
		}		
		return keyEntryDataModel;
	}

	/**
	 * 
	 * @param keyEntryDataModel The keyEntryDataModel property
	 */
	public void setKeyEntryDataModel(KeyStoreEntryDataModel keyEntryDataModel) {
		this.keyEntryDataModel = keyEntryDataModel;
	}

	/**
	 * 
	 * @return The selectedEntry property
	 */
	public KeyStoreEntry getSelectedEntry() {
		return selectedEntry;
	}

	/**
	 * 
	 * @param selectedEntry The selectedEntry property
	 */
	public void setSelectedEntry(KeyStoreEntry selectedEntry) {
		this.selectedEntry = selectedEntry;
	}
	
	/**
	 * 
	 * @return The selectedEntries property
	 */
	public KeyStoreEntry[] getSelectedEntries() {
		return selectedEntries;
	}

	/**
	 * 
	 * @param selectedEntries The selectedEntries property
	 */
	public void setSelectedEntries(KeyStoreEntry[] selectedEntries) {
		this.selectedEntries = selectedEntries;
	}

	/**
	 * 
	 * @return <code>true</code> if the selected entry has an associated private key, otherwise
	 * returns <code>false</code>
	 */
	public boolean isSelectedEntryPrivate() {
		if(selectedEntry.getType()==KeyStoreEntryType.PRIVATEKEY)
			return true;
		return false;
	}
	
	/**
	 * Auxiliary method used to load the KeyStoreInfo datamodel that will default to
	 * the current X.509 Manager preferences Trusted Certificate Key Store. 
	 * @return The KeyStoreInfo datamodel with the Trusted Certificate Key Store data
	 */
	private KeyStoreInfo selectDefaultTrustedCertificateKeyStore() {
		X509Preferences pr = null;
		KeyStoreInfo ksi = new KeyStoreInfo();
		try {
			pr = X509Preferences.getCurrentPreferences();
			ksi.setLocation( GAFileUtilities.resolveFile(pr.getTrustStoreLocation() ));
			ksi.setPassword(pr.getTrustStorePassword());
			ksi.setType(KeyStoreType.valueOf(pr.getTrustStoreType()));
			ksi.setProvider(pr.getTrustStoreProvider());
		}
		catch (CryptoException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return ksi;
	}
	
	/**
	 * 
	 * @return <code>true</code> if an error loading the keyStore is presents (ie: wrong password, corrupt keystore...),
	 * otherwise returns <code>false</code>.
	 */
	public boolean isErrorLoadingKeyStore() {
		return errorLoadingKeyStore;
	}
	
	/**
	 * Auxiliary method called to reset the selection attributes: selectedEntry, selectedEntries
	 */
	private void resetSelections() {
		this.selectedEntry = null;
		this.selectedEntries = null;
	}
	
	/**
	 * Returns the <code>ResourceBundle</code> associated with this form.
	 * @return The <code>ResourceBundle</code> associated with this form. 
	 */
	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
					"com.evtenia.ga.ui.admin.keyman.x509.ManageKeyStore", 
					AdminClientUIUtilities.getCurrentLanguage()
				);
	}
	

}

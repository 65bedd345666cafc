/*
 * Backs the page that creates a PGP key pair in a key vault. Construction fills a
 * PGPKeyPairRequest and builds picklists of symmetric, hash and compression algorithms plus the
 * store-passphrase choices. The page then edits the request and the picklists. Both add and
 * saveRedirect call addKeyPair, which copies the chosen algorithms and the passphrase choice into
 * the request and hands it to PGPKeyAPI.createKeyPair. The SaveHandler methods let the UI save
 * before leaving the page for another target.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AlgorithmNotSupportedException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPAsymmetricKeySize;
import com.evtenia.dpa.crypto.pgp.PGPCompressionAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyAPI;
import com.evtenia.ga.core.kms.key.pgp.PGPKeyPairRequest;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.ComplexUIOption;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.faces.model.SelectItem;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddPGPKeyPairForm extends AbstractPGPKeyForm implements SaveHandler {

	public static final String FORM_ID = "addKMSPGPKeyPairForm";
	public static final String PAGE_ID = "addKMSPGPKeyPair";
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AddPGPKeyPairForm.class);
	
	private KeyVaultVO vault = null;
	private PGPKeyPairRequest request = null;
	
	private DualListModel<String> encryptionAlgorithms = null;
	private DualListModel<String> hashAlgorithms = null;
	private DualListModel<String> compressionAlgorithms = null;
	
	private ComplexUIOption selectedStorePassphraseOption = null;
	private List<ComplexUIOption> storePassphraseOptions = null;
	
	private boolean changesMade = false;
	private String navigateTo = null;
	
	/**
	 * Without a vault the request gets no vault id and no default algorithms or sizes, only the
	 * option lists.
	 */
	public AddPGPKeyPairForm() {
		vault = new KeyVaultVO();
		request = new PGPKeyPairRequest();
		
		loadOptions();
	}
	
	/**
	 * Binds the request to the vault's id and preselects RSA general 2048 for the master key and
	 * ECDH 256 for the sub key. These defaults also decide which size lists getMasterKeySizes and
	 * getSubKeySizes return.
	 */
	public AddPGPKeyPairForm(KeyVaultVO vaultVO) {
		vault = vaultVO;
		request = new PGPKeyPairRequest();
		request.setVaultId(vault.getId());
		
		//set default values
		request.setMasterKeyAlgorithmName(PGPAsymmetricAlgorithms.RSA_GENERAL.getCode());
		request.setMasterKeySize(2048);
		request.setSubKeyAlgorithmName(PGPAsymmetricAlgorithms.ECDH.getCode());
		request.setSubKeySize(256);
		// OpenPGP hash algorithm id 10 (SHA-512)
		request.setDigestAlgorithm(HashAlgorithmTags.SHA512);
	
		loadOptions();
	}
	
	/**
	 * Each DualListModel takes the available names as its source and the preselected ones as its
	 * target. The preselected names are subtracted from the available list, so none appears on
	 * both sides. The symmetric and hash lists depend on FIPS mode, while the compression list
	 * uses the supported names in every mode.
	 */
	private void loadOptions() {
		List<String> selectedAlgorithms = new ArrayList<>(3);
		selectedAlgorithms.add(PGPSymmetricAlgorithms.AES_128.getAlgorithmName());
		selectedAlgorithms.add(PGPSymmetricAlgorithms.AES_192.getAlgorithmName());
		selectedAlgorithms.add(PGPSymmetricAlgorithms.AES_256.getAlgorithmName());
		
		List<String> available = CollectionsUtilities.subtract(PGPSymmetricAlgorithms.getAlgorithmNames(SystemInfo.isFipsMode()), selectedAlgorithms);
		
		encryptionAlgorithms = new DualListModel<>(available, selectedAlgorithms); 	

		selectedAlgorithms = new ArrayList<>(3);
		selectedAlgorithms.add(PGPHashAlgorithms.SHA256.getAlgorithmName());
		selectedAlgorithms.add(PGPHashAlgorithms.SHA384.getAlgorithmName());
		selectedAlgorithms.add(PGPHashAlgorithms.SHA512.getAlgorithmName());
		
		available = CollectionsUtilities.subtract(PGPHashAlgorithms.getAlgorithmNames(SystemInfo.isFipsMode()), selectedAlgorithms);
		
		hashAlgorithms = new DualListModel<>(available, selectedAlgorithms); 	
				
		selectedAlgorithms = new ArrayList<>(3);
		selectedAlgorithms.add(PGPCompressionAlgorithms.ZIP.getAlgorithmName());
		selectedAlgorithms.add(PGPCompressionAlgorithms.ZLIB.getAlgorithmName());
		
		available = CollectionsUtilities.subtract(PGPCompressionAlgorithms.getSupportedAlgorithmNames(), selectedAlgorithms);
		
		compressionAlgorithms = new DualListModel<>(available, selectedAlgorithms); 
		
		storePassphraseOptions = new ArrayList<>(2);
		// The first option object is also the initial selection, so the selection is the same
		// instance held in the list and starts as storing the passphrase.
		selectedStorePassphraseOption = new ComplexUIOption(getBundleString("option.storepassphrase.true"), getBundleString("option.storepassphrasetrue.desc"), Boolean.TRUE);
		
		storePassphraseOptions.add(selectedStorePassphraseOption);
		storePassphraseOptions.add(new ComplexUIOption(getBundleString("option.storepassphrase.false"), getBundleString("option.storepassphrasefalse.desc"), Boolean.FALSE));		
	}
		
	/**
	 * Gives the navigation outcome after a save: the pending navigateTo target when one was set,
	 * otherwise the key list page. Null keeps the user on this page with its error messages.
	 */
	public String add() {
		if (addKeyPair()) {
			if (!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				return "listKMSPGPKeys";
			}
		}
		return null;
	}
	
	public String cancel() {
		return "listKMSPGPKeys";
	}
	
	/**
	 * Only the target side of each picklist, holding the user's chosen algorithms, goes into the
	 * request. The passphrase option's value is cast to Boolean, which holds for both options
	 * built in loadOptions. Errors become UI messages and a false result. Duplicates map to
	 * error.duplicate, and algorithm and DAO errors show their own message. Anything else shows
	 * the generic error and is logged.
	 */
	public boolean addKeyPair() {
		try {
			request.setEncryptionAlgorithms(encryptionAlgorithms.getTarget());
			request.setHashAlgorithms(hashAlgorithms.getTarget());
			request.setCompressionAlgorithms(compressionAlgorithms.getTarget());
			Boolean value = (Boolean) selectedStorePassphraseOption.getValue();
			request.setStorePassphrase(value);
			PGPKeyAPI.createKeyPair(request, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.created"), request.getName()));
			return true;
		} catch (AlgorithmNotSupportedException e) {
			UIUtilities.addError(e.getMessage());
		} catch (DataIntegrityException e) {
			UIUtilities.addError(getBundleString("error.duplicate"));
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error creating PGP Key Pair", e);
		}
	
		return false;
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
		return null;
	}
	
	/**
	 * Used when leaving the page with unsaved changes. On success the messages are moved to the
	 * session so they survive the redirect; on failure the form is re-rendered to show the errors.
	 * The continueNav parameter tells the client whether to go on.
	 */
	@Override
	public String saveRedirect() {
		boolean rc = addKeyPair();
		if (rc) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update(FORM_ID);
		}
		UIUtilities.addCallbackParam("continueNav", rc);
		return PAGE_ID;
	}
	
	public List<SelectItem> getMasterKeyAlgorithms() {
		List<SelectItem> list = new ArrayList<>(2);
		for (PGPAsymmetricAlgorithms algo : PGPAsymmetricAlgorithms.getSigningAlgorithms()) {
			list.add(new SelectItem(algo.getCode(), algo.getAlgorithmName()));
		}
		
		return list;
	}
	
	/**
	 * Reads the master algorithm already on the request, so one must be set first. ECDSA, compared
	 * case-insensitively, gets the elliptic-curve sizes, and every other algorithm gets the
	 * general sizes; both lists are filtered by FIPS mode.
	 */
	public List<SelectItem> getMasterKeySizes() {
		List<PGPAsymmetricKeySize> sizes = null;
		if (request.getMasterKeyAlgorithmName().equalsIgnoreCase(PGPAsymmetricAlgorithms.ECDSA.getCode())) {
			sizes = PGPAsymmetricKeySize.getECSizes(SystemInfo.isFipsMode());
		} else {
			sizes = PGPAsymmetricKeySize.getGeneralSizes(SystemInfo.isFipsMode());
		}
		
		List<SelectItem> list = new ArrayList<>(5);
		for (PGPAsymmetricKeySize size : sizes) {
			list.add(new SelectItem(size.getKeySize()));
		}
		
		return list;
	}
	
	public List<SelectItem> getSubKeyAlgorithms() {
		List<SelectItem> list = new ArrayList<>(3);
		for (PGPAsymmetricAlgorithms algo : PGPAsymmetricAlgorithms.getEncryptionAlgorithms(SystemInfo.isFipsMode())) {
			list.add(new SelectItem(algo.getCode(), algo.getAlgorithmName()));
		}
		
		return list;
	}
	
	/**
	 * Makes the same choice as getMasterKeySizes, keyed on ECDH for the sub key.
	 */
	public List<SelectItem> getSubKeySizes() {
		List<PGPAsymmetricKeySize> sizes = null;
		if (request.getSubKeyAlgorithmName().equalsIgnoreCase(PGPAsymmetricAlgorithms.ECDH.getCode())) {
			sizes = PGPAsymmetricKeySize.getECSizes(SystemInfo.isFipsMode());
		} else {
			sizes = PGPAsymmetricKeySize.getGeneralSizes(SystemInfo.isFipsMode());
		}
		
		List<SelectItem> list = new ArrayList<>(4);
		for (PGPAsymmetricKeySize size : sizes) {
			list.add(new SelectItem(size.getKeySize()));
		}
		
		return list;
	}
	
	public PGPKeyPairRequest getRequest() {
		return request;
	}

	public void setRequest(PGPKeyPairRequest request) {
		this.request = request;
	}

	public KeyVaultVO getVault() {
		return vault;
	}

	public void setVault(KeyVaultVO vault) {
		this.vault = vault;
	}

	public DualListModel<String> getEncryptionAlgorithms() {
		return encryptionAlgorithms;
	}

	public void setEncryptionAlgorithms(DualListModel<String> encryptionAlgorithms) {
		this.encryptionAlgorithms = encryptionAlgorithms;
	}

	public DualListModel<String> getHashAlgorithms() {
		return hashAlgorithms;
	}

	public void setHashAlgorithms(DualListModel<String> hashAlgorithms) {
		this.hashAlgorithms = hashAlgorithms;
	}

	public DualListModel<String> getCompressionAlgorithms() {
		return compressionAlgorithms;
	}

	public void setCompressionAlgorithms(DualListModel<String> compressionAlgorithms) {
		this.compressionAlgorithms = compressionAlgorithms;
	}

	/**
	 * Earliest selectable expiry is the current time plus one day. Calendar.add carries the step
	 * across month and year ends, so a page opened at 10:00 allows 10:00 the next day onward.
	 */
	public Date getMinExpirationDate() {
		Calendar cal = Calendar.getInstance(DPASettings.getCurrentSettings().getLocale());
		cal.add(Calendar.DAY_OF_YEAR, 1);
		return cal.getTime();
	}

	public ComplexUIOption getSelectedStorePassphraseOption() {
		return selectedStorePassphraseOption;
	}

	public void setSelectedStorePassphraseOption(ComplexUIOption selectedStorePassphraseOption) {
		this.selectedStorePassphraseOption = selectedStorePassphraseOption;
	}

	public List<ComplexUIOption> getStorePassphraseOptions() {
		return storePassphraseOptions;
	}

	public void setStorePassphraseOptions(List<ComplexUIOption> storePassphraseOptions) {
		this.storePassphraseOptions = storePassphraseOptions;
	}

	
}

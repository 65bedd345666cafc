/*
 * Backs the page that creates an SSH key pair in a vault. The vault constructor seeds the request
 * with defaults: OpenSSH format, RSA, 2048 bits and AES128 for private-key encryption. The page
 * binds its fields to the request, using code strings for the enums. A two-entry option list lets
 * the user choose whether the passphrase is stored. addKeyPair is the single save path and is
 * shared by add, for normal navigation, and by saveRedirect, for the SaveHandler flow. The no-arg
 * constructor sets none of these defaults.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyAPI;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyPairRequest;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.ComplexUIOption;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddSSHKeyPairForm extends AbstractSSHKeyForm implements SaveHandler {

	public static final String FORM_ID = "addKMSSSHKeyPairForm";
	public static final String PAGE_ID = "addKMSSSHKeyPair";	
	private static final Logger LOGGER = LoggerFactory.getLogger(AddSSHKeyPairForm.class);
	
	private KeyVaultVO vault = null;
	private SSHKeyPairRequest request = null;
	private ComplexUIOption selectedStorePassphraseOption = null;
	private List<ComplexUIOption> storePassphraseOptions = null;
	
	private boolean changesMade = false;
	private String navigateTo = null;
	
	/**
	 * Format, algorithm and encryption algorithm stay unset here, so their code getters need the
	 * request filled in first.
	 */
	public AddSSHKeyPairForm() {
		vault = new KeyVaultVO();
		request = new SSHKeyPairRequest();
		loadOptions();
	}
	
	/**
	 * Defaults can be changed by the page through the code setters before add is called.
	 */
	public AddSSHKeyPairForm(KeyVaultVO vault) {
		this.vault = vault;
		request = new SSHKeyPairRequest();
		request.setVaultId(vault.getId());
		request.setFormat(PublicKeyFormat.OpenSSH);
		request.setAlgorithm(AsymmetricKeyType.RSA);
		request.setSize(2048);
		request.setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms.AES128);
		loadOptions();
	}

	/**
	 * The "store" option (TRUE) is the default selection; the selected field holds the same
	 * instance as the first list entry.
	 */
	private void loadOptions() {
		storePassphraseOptions = new ArrayList<ComplexUIOption>(2);
		selectedStorePassphraseOption = new ComplexUIOption(
										getBundleString("option.storepassphrase.true"),
										getBundleString("option.storepassphrasetrue.desc"),
										Boolean.TRUE);
		storePassphraseOptions.add(selectedStorePassphraseOption);
		storePassphraseOptions.add(new ComplexUIOption(
				getBundleString("option.storepassphrase.false"),
				getBundleString("option.storepassphrasefalse.desc"),
				Boolean.FALSE));		
		
	}
	/**
	 * If a navigation target was set, that target wins over the key list after a successful
	 * create; on failure null keeps the page open.
	 */
	public String add() {
		if(addKeyPair()) {
			if(!StringUtilities.isEmpty(navigateTo)) {
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			} else {
				return "listKMSSSHKeys";
			}
		}
		return null;
	}
	
	public String cancel() {
		return "listKMSSSHKeys";
	}
	
	/**
	 * Copies the chosen passphrase option into the request just before the create call, so the
	 * last selection is the one used. A duplicate is reported as DataIntegrityException with a
	 * fixed message; a DAOException shows its own message; any other error is logged and shown
	 * through the generic handler.
	 */
	public boolean addKeyPair() {
		try {						
			// The cast holds because loadOptions puts only Boolean values into the options.
			Boolean value = (Boolean)selectedStorePassphraseOption.getValue();
			request.setStorePassphrase(value);
			SSHKeyAPI.createKeyPair(request,AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.created"), request.getName()));
			return true;
		} catch(DataIntegrityException ex) {
			UIUtilities.addError(getBundleString("error.createduplicate"));
		} catch(DAOException ex) {
			UIUtilities.addError(ex.getMessage());			
		} catch(Exception ex) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error creating SSH Key Pair",ex);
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
	 * Always returns PAGE_ID. The continueNav callback parameter tells the client whether to go
	 * on: on success the messages are handed to SaveHandlerUtilities for the session, and on
	 * failure the form is re-rendered to show the errors.
	 */
	@Override
	public String saveRedirect() {
		boolean addKeyPair = addKeyPair();
		if(addKeyPair) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update(FORM_ID);
		}
		UIUtilities.addCallbackParam("continueNav", addKeyPair);
		return PAGE_ID;
	}
	
	/**
	 * @return the request
	 */
	public SSHKeyPairRequest getRequest() {
		return request;
	}

	/**
	 * @param request the request to set
	 */
	public void setRequest(SSHKeyPairRequest request) {
		this.request = request;
	}

	/**
	 * @return the vault
	 */
	public KeyVaultVO getVault() {
		return vault;
	}

	/**
	 * @param vault the vault to set
	 */
	public void setVault(KeyVaultVO vault) {
		this.vault = vault;
	}

	/**
	 * @return the formatCode
	 */
	public String getFormatCode() {
		return request.getFormat().getCode();
	}

	/**
	 * @param code the formatCode to set
	 */
	public void setFormatCode(String code) {
		// Converts the selected code back to the enum through parseByCode; the same pattern is
		// used for the algorithm and the encryption algorithm.
		request.setFormat(PublicKeyFormat.parseByCode(code));
	}

	/**
	 * @return the algorithmCode
	 */
	public String getAlgorithmCode() {
		return request.getAlgorithm().getCode();
	}

	/**
	 * @param code the algorithmCode to set
	 */
	public void setAlgorithmCode(String code) {
		request.setAlgorithm(AsymmetricKeyType.parseByCode(code));;
	}

	/**
	 * Exposed as a code string so the page can bind it the same way as the format and algorithm
	 * codes.
	 */
	public String getEncryptionAlgorithm() {
		return request.getEncryptionAlgorithm().getCode();
	}

	/**
	 * @param code the encryption algorithm code to set
	 */
	public void setEncryptionAlgorithm(String code) {
		request.setEncryptionAlgorithm(PrivateKeyEncryptionAlgorithms.parseByCode(code));;
	}
	/**
	 * @return the selectedStorePassphraseOption
	 */
	public ComplexUIOption getSelectedStorePassphraseOption() {
		return selectedStorePassphraseOption;
	}

	/**
	 * @param selectedStorePassphraseOption the selectedStorePassphraseOption to set
	 */
	public void setSelectedStorePassphraseOption(ComplexUIOption selectedStorePassphraseOption) {
		this.selectedStorePassphraseOption = selectedStorePassphraseOption;
	}

	/**
	 * @return the storePassphraseOptions
	 */
	public List<ComplexUIOption> getStorePassphraseOptions() {
		return storePassphraseOptions;
	}

	/**
	 * @param storePassphraseOptions the storePassphraseOptions to set
	 */
	public void setStorePassphraseOptions(List<ComplexUIOption> storePassphraseOptions) {
		this.storePassphraseOptions = storePassphraseOptions;
	}
}

/*
 * Backs the page that creates a new key pair or edits an existing certificate entry in a vault.
 * The vault-id constructor starts add mode with RSA, 2048 bits, SHA256withRSA, the default
 * locale's country and a validity of three years from now. The other constructor wraps existing
 * data in edit mode. Both call init, which picks the signature list for the key type and builds
 * the two store-password choices. saveCert validates add-mode input and hands the data to
 * CertificateKeyAPI; save and saveRedirect turn its result into navigation.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AESEncryptor;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.cert.AbstractCreateCertificateForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.ComplexUIOption;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.security.crypto.x509.CertificateAlgorithm;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.ExtendedKeyUsageTypes;
import com.evtenia.security.crypto.x509.GeneralNameType;
import com.evtenia.security.crypto.x509.GeneralNameVO;
import com.evtenia.security.crypto.x509.SignatureAlgorithm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javax.faces.event.ActionEvent;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureCertificateForm extends AbstractCreateCertificateForm
		implements SaveHandler {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ConfigureCertificateForm.class);
	/**
	 * DSA keys are offered this one signature algorithm only.
	 */
	private static final SelectItem[] DSA_SIGNATURE_ALGORITHMS = { new SelectItem(
			SignatureAlgorithm.SHA1_WITH_DSA.getValue()) };
	/**
	 * The MD2 and MD5 entries pass true as the SelectItem disabled flag, so they are listed but
	 * cannot be chosen.
	 */
	private static final SelectItem[] RSA_SIGNATURE_ALGORITHMS = {
			new SelectItem(SignatureAlgorithm.SHA1_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA224_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA256_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA384_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA512_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.MD2_WITH_RSA.getValue(), SignatureAlgorithm.MD2_WITH_RSA.getValue(), null, true),
			new SelectItem(SignatureAlgorithm.MD5_WITH_RSA.getValue(), SignatureAlgorithm.MD5_WITH_RSA.getValue(), null, true),
			new SelectItem(SignatureAlgorithm.RIPEMD128_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.RIPEMD_160_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.RIPEMD_256_WITH_RSA.getValue()) };



	private CertificateKeyVO certificate = null;
	/**
	 * Only the vault-id constructor sets this. In edit mode saveCert skips all input checks.
	 */
	private boolean addMode = false;
	private boolean changesMade = false;
	/**
	 * Set by init and keyTypeChanged. It stays null for key types other than RSA and DSA.
	 */
	private SelectItem[] signatureAlgorithms = null;
	/**
	 * Set by setNavigateTo and read directly by save to pick the return path.
	 */
	private String navigateTo = null;
	
	private CertificateInfo certificateInfo = null;
	/**
	 * Holds the confirmation in encrypted form; getConfirmPassword decrypts it on each read.
	 */
	private String confirmPassword = null;
	private List<ComplexUIOption> storePasswordOptions = null;
	/**
	 * Starts as the "store" choice built in init, in both add and edit mode.
	 */
	private ComplexUIOption storePassword = null;
	/**
	 * Set by subjectAltNameClicked and used by deleteName.
	 */
	private GeneralNameVO selectedSubjectAltName = null;
	
    public ConfigureCertificateForm(String vaultId) {
    	
        this.certificate = new CertificateKeyVO();
        this.certificate.setVaultId(vaultId);
        this.certificate.setKeyType(KeyVaultKeyType.KEY_PAIR);
		this.addMode = true;
		this.certificateInfo = new CertificateInfo();
		this.certificateInfo.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
		// New pairs default to 2048-bit RSA keys.
		this.certificateInfo.setKeySize(2048);
		this.certificateInfo.getSubjectDN().setCountry(Locale.getDefault().getCountry());
		this.certificateInfo.setKeyType(CertificateAlgorithm.RSA);
		// The validity end is computed once, when the form is built: three calendar years from
		// that moment.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 3);
		this.certificateInfo.setValidUntil(c.getTime());
        init();
    }

	/**
	 * Edit mode: addMode stays false, so saveCert saves without checking passwords, expiry or
	 * alternative names.
	 */
	public ConfigureCertificateForm(CertificateKeyVO cert, CertificateInfo pmCertInfo) {
		this.certificate = cert;
		this.certificateInfo = pmCertInfo;
		init();
	}
	
	private void init() {
		// Picks the signature choices that match the key type of the data being shown.
		switch (certificateInfo.getKeyType()) {
		case RSA:
			signatureAlgorithms = RSA_SIGNATURE_ALGORITHMS;
			break;
		case DSA:
			signatureAlgorithms = DSA_SIGNATURE_ALGORITHMS;
			break;
		default:
			break;
		}

		this.storePasswordOptions = new ArrayList<ComplexUIOption>(2);
		// The "store" choice is both the default selection and the first list entry. Its Boolean
		// value is what saveCert passes to the API.
		this.storePassword = new ComplexUIOption(
				getBundleString("option.storepassphrase.true"), 
				getBundleString("option.storepassphrasetrue.desc"),
				Boolean.TRUE);
		this.storePasswordOptions.add(storePassword);
		this.storePasswordOptions.add(new ComplexUIOption(
				getBundleString("option.storepassphrase.false"), 
				getBundleString("option.storepassphrasefalse.desc"),
				Boolean.FALSE));
	}
	
	@Override
	public boolean isChangesMade() {
		return this.changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String pmNavigateTo) {
		this.navigateTo = pmNavigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	/**
	 * Returns the next outcome after a save. On failure it returns null, which keeps the page open
	 * with its error messages.
	 */
	public String save() {
		if (this.saveCert()) {
			if (!StringUtilities.isEmpty(this.navigateTo)) {
				// A caller that asked to return elsewhere gets that path; otherwise the
				// certificate list is shown.
				return SaveHandlerUtilities.getReturnPath(this.navigateTo);
			} else {
				return "kmsListCertificates";
			}
		}else {
			return null;
		}
	}
	
	public boolean saveCert(){

		// Every check runs even after one fails, so the user sees all errors at once.
		boolean result = true;
		if( this.addMode ){
			// Each encryption of a password gives another text, so the confirmation and the
			// certificate's password are compared decrypted; a missing confirmation does not match.
			boolean matched = false;
			try {
				matched = this.confirmPassword != null && getConfirmPassword().equals(certificate.getPassword());
			} catch (CryptoException e) {
				// A decryption failure is only logged; matched stays false, so the user gets the
				// mismatch error.
				LOGGER.error(e.getMessage(), e);
			}
			if ( !matched ){
				
				UIUtilities.addError(getBundleString("error.passwordsMisMatch"));
				result = false;
			}
			
            //check that the expiration is after now and not past the maximum allowed date
			if( this.certificateInfo.getValidUntil().getTime() <= System.currentTimeMillis() ){
				UIUtilities.addError(getBundleString("error.expirationInPast"));
				result  = false;
			}
			// maxValidUntil comes from the base form. The error shows its display form so the user
			// sees the latest allowed date.
			if( this.certificateInfo.getValidUntil().getTime() > this.maxValidUntil.getTime() ) {
				UIUtilities.addError(MessageFormat.format(
						getBundleString("error.expirationInvalid"),
						this.getDisplayMaxValidUntil()));
				result = false;
			}
			//ensure subject alt names are valid
			for (GeneralNameVO nameVO : certificateInfo.getSubjectAlternativeNames()) {
				if (StringUtilities.isEmpty(nameVO.getValue())) {
					UIUtilities.addError(getBundleString("error.altName.required"));
					result = false;
					continue;
				}else if (nameVO.getType() == GeneralNameType.INTERNET_MAIL_ADDRESS) {
					EmailValidator emailValidator = EmailValidator.getInstance();
					if (!emailValidator.isValid(nameVO.getValue())) {
						UIUtilities.addError(getBundleString("error.altName.email"));
						result  = false;
					}
				}else if (nameVO.getType() == GeneralNameType.IP_ADDRESS) {
					InetAddressValidator inetValidator = InetAddressValidator.getInstance();
					if (!inetValidator.isValid(nameVO.getValue())) {
						UIUtilities.addError(getBundleString("error.altName.ip"));
						result  = false;
					}
				}else if (nameVO.getType() == GeneralNameType.URI) {
					UrlValidator urlValidator = UrlValidator.getInstance();
					if (!urlValidator.isValid(nameVO.getValue())) {
						UIUtilities.addError(getBundleString("error.altname.uri"));
						result  = false;
					}
				}else if (nameVO.getType() == GeneralNameType.DIRECTORY_NAME) {
					try {
						// BouncyCastle parses the text as an X.500 name; the parser's message goes
						// into the error shown to the user.
						new GeneralName(GeneralName.directoryName, nameVO.getValue());
					}catch (Exception e) {
						UIUtilities.addError(MessageFormat.format(
								getBundleString("error.altName"), e.getMessage()));
						result  = false;	
					}
				}
			}
		}
		try{
			// In edit mode result is still true here, so the API is always called.
			if( result ){
				
				// The cast holds because both store-password choices carry Boolean values.
				CertificateKeyAPI.saveCertifcate(certificate, certificateInfo, AdminClientUIUtilities.getAdminUserSession(), (Boolean) this.storePassword.getValue());
				
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), certificate.getName()));
			}

		}catch (DataIntegrityException e){			
			// A data-integrity failure is reported as a duplicate name.
			UIUtilities.addError(getBundleString("error.nameExists"));
			if( this.addMode ){
				// After a failed add, the id is reset to null so the next attempt does not carry
				// one over.
				certificate.setId(null);
			}
			
			result = false;
		}catch (Exception e1) {
			LOGGER.error(e1.getMessage(), e1);
			UIUtilities.addError(e1);	
			if( this.addMode ){
				certificate.setId(null);
			}
			
			result = false;
		}
		
		return result;
	}

	@Override
	public String saveRedirect() {
		boolean result = saveCert();
		if( result) {
			SaveHandlerUtilities.addMessagesToSession();
		}else{
			UIUtilities.update("configureCertificateForm");
		}
		
		UIUtilities.addCallbackParam("continueNav", result);
		return "configureCertificate";
	}

	public String getPageHeader() {
		// Gives "page.heading.add" or "page.heading.edit" before the bundle lookup.
		String result = "page.heading.";
		
		if (this.addMode) {
			result += "add";
		} else {
			result += "edit";
		}
		
		return getBundleString(result);
	}
	
	public String getHelpTopicId() {
		
		// Gives "kms_cert_add" or "kms_cert_edit".
		String result = "kms_cert_";
		
		if( addMode )
		{
			result += "add";
		}else{
			result += "edit";
		}
		
		return result;
	}

	/**
	 * Changing the key type resets the signature to the default choice for that type: SHA256 for
	 * RSA, as in a new form, and SHA1, the only offered choice, for DSA.
	 */
	public void keyTypeChanged(AjaxBehaviorEvent event) {
		switch (certificateInfo.getKeyType()) {
		case RSA:
			signatureAlgorithms = RSA_SIGNATURE_ALGORITHMS;
			certificateInfo.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
			break;
		case DSA:
			signatureAlgorithms = DSA_SIGNATURE_ALGORITHMS;
			certificateInfo.setSignatureAlgorithm(SignatureAlgorithm.SHA1_WITH_DSA);
			break;
		default:
			break;
		}
	}

	/**
	 * May be null when the key type is neither RSA nor DSA.
	 */
	public SelectItem[] getSignatureAlgorithms() {
		return signatureAlgorithms;
	}

	public String getSignatureAlgorithm() {
		// An empty string when nothing is chosen, so the page shows no selection.
		if (certificateInfo.getSignatureAlgorithm() == null) {
			return "";
		}
		
		return certificateInfo.getSignatureAlgorithm().getValue();
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		// The chosen value text is turned back into the enum by SignatureAlgorithm.parse.
		certificateInfo.setSignatureAlgorithm(SignatureAlgorithm.parse(signatureAlgorithm));
	}

	public String getConfirmPassword() throws CryptoException {
		// A null or empty stored value is returned as it is, without decryption.
		if( !StringUtilities.isEmpty(this.confirmPassword) ){
			return AESEncryptor.getInstance().decrypt(this.confirmPassword);
		}else{
			return this.confirmPassword;
		}
	}

	public void setConfirmPassword(String password) throws CryptoException {
		// Only non-empty input is encrypted, so a null confirmation stays null and saveCert treats
		// it as a mismatch.
		if( !StringUtilities.isEmpty(password) ){
			password = AESEncryptor.getInstance().encrypt(password);
		}
		this.confirmPassword = password;
	}

	public CertificateKeyVO getCertificate() {
		return certificate;
	}

	public CertificateInfo getCertificateInfo() {
		return certificateInfo;
	}
	
	public boolean isAddMode() {
		return addMode;
	}

	public ComplexUIOption getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(ComplexUIOption pmStorePassword) {
		this.storePassword = pmStorePassword;
	}
	
	public List<ComplexUIOption> getStorePasswordOptions() {
		return storePasswordOptions;
	}

	/**
	 * True only for key-pair entries.
	 */
	public boolean isPrivateKey() {
		return certificate.getKeyType() == KeyVaultKeyType.KEY_PAIR;
	}
	
	public String getPasswordStoredLabel() {
        return getBundleString("option.storepassphrase."+String.valueOf(certificate.isPasswordStored()));
	}
	
	public List<GeneralNameVO> getSubjectAltNames() {
		return certificateInfo.getSubjectAlternativeNames();
	}

	public void setSubjectAltNames(List<GeneralNameVO> pmSubjectAltNames) {
		certificateInfo.setSubjectAlternativeNames(pmSubjectAltNames);
	}
	
	public void addName() {
		// A blank name goes to the top of the list. saveCert reports it if it is still empty at
		// save time.
		certificateInfo.getSubjectAlternativeNames().add(0, new GeneralNameVO());
	}

	public void deleteName() {
		// Removes the row last chosen through subjectAltNameClicked.
		certificateInfo.getSubjectAlternativeNames().remove(selectedSubjectAltName);
	}
	
	public void subjectAltNameClicked(ActionEvent pmEvent) {
		GeneralNameVO nameVO = (GeneralNameVO) TableUtilities.getSelectedRowObject(pmEvent);
		// A click that yields no row object keeps the previous selection.
		if (nameVO != null) {
			selectedSubjectAltName = nameVO;
		}
	}

	public boolean renderSubjectAltNames() {
		
		// Alternative names are shown only for version 3 certificates, the X.509 version that
		// carries extensions.
		if (this.getCertificateInfo() != null && 
			this.getCertificateInfo().getVersion() == 3) {
			return true;
		} else {
			return false;
		}
	
	}
	public List<GeneralNameType> getSubjectAltNameTypes() {
		
		return Arrays.asList(GeneralNameType.values());
	}
	
	public List<SelectItem> getExtendedKeyUsageTypes() {
		// Each usage type is labelled by the bundle key "label.extendedKey." plus its id.
		return Arrays.stream(ExtendedKeyUsageTypes.values()).map(t -> {
			return new SelectItem(t, getBundleString("label.extendedKey."+t.getId()));
		}).collect(Collectors.toList());
	}
	

	/**
	 * Same Certificates bundle as the other forms, in the current admin language.
	 */
	private static String getBundleString(String pmKey) {

		return ResourceBundle
				.getBundle("com.evtenia.ga.ui.admin.kms.Certificates",
						AdminClientUIUtilities.getCurrentLanguage())
				.getString(pmKey);

	}

	public List<ExtendedKeyUsageTypes> getSelectedKeyUsage() {
		return certificateInfo.getExtendedKeyUsages();
	}

	public void setSelectedKeyUsage(List<ExtendedKeyUsageTypes> selectedKeyUsage) {
		this.certificateInfo.setExtendedKeyUsages(selectedKeyUsage);
	}
	
	public String getExtendedUsage() {
		// Joins labels for the three flags set on the certificate info, reusing the label keys
		// with ids 1, 2 and 4, in that order.
		List<String> list = new ArrayList<String>();
		if (getCertificateInfo().isServerAuthentication()){
			list.add(getBundleString("label.extendedKey.1"));
		}
		if (getCertificateInfo().isClientAuthentication()) {
			list.add(getBundleString("label.extendedKey.2"));
		}
		if (getCertificateInfo().isEmailProtection()) {
			list.add(getBundleString("label.extendedKey.4"));
		}
		
		return CollectionsUtilities.listToCSV(list, true);
	}
}

/*
 * Creates a self-signed X.509 certificate with a freshly generated key pair and stores both in a
 * key store under a chosen alias. The page edits the key type, the key size, the signature
 * algorithm and a CertificateInfo holding the subject, the validity, the subject alternative names
 * and the extended key usages. keyTypeChanged keeps the offered algorithms in line with the key
 * type. create checks that the alias is free, that the expiry is within maxValidUntil from the
 * base class and that each alternative name suits its type. Only when every check passes does it
 * generate the keys and the certificate and add them to the store. saveRedirect runs the same
 * creation for the SaveHandler navigation flow.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.crypto.x509.KeyStoreManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.cert.AbstractCreateCertificateForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.security.crypto.x509.CertificateInfo;
import com.evtenia.security.crypto.x509.ExtendedKeyUsageTypes;
import com.evtenia.security.crypto.x509.GeneralNameType;
import com.evtenia.security.crypto.x509.GeneralNameVO;
import com.evtenia.security.crypto.x509.SignatureAlgorithm;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.Serializable;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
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

public class CreateCertificateForm extends AbstractCreateCertificateForm implements Serializable, SaveHandler {

	private static final long serialVersionUID = -4829847922470278859L;

	/**
	 * DSA keys are offered a single algorithm.
	 */
	private static SelectItem DSA_SIGNATURE_ALGORITHMS[] = { new SelectItem(SignatureAlgorithm.SHA1_WITH_DSA.getValue()) };

	/**
	 * The MD2 and MD5 entries use the SelectItem constructor whose last argument marks the item
	 * disabled, so they are listed but cannot be chosen.
	 */
	private static SelectItem RSA_SIGNATURE_ALGORITHMS[] = { new SelectItem(SignatureAlgorithm.SHA1_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA224_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA256_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA384_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.SHA512_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.MD2_WITH_RSA.getValue(), SignatureAlgorithm.MD2_WITH_RSA.getValue(), null, true),
			new SelectItem(SignatureAlgorithm.MD5_WITH_RSA.getValue(), SignatureAlgorithm.MD5_WITH_RSA.getValue(), null, true),
			new SelectItem(SignatureAlgorithm.RIPEMD128_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.RIPEMD_160_WITH_RSA.getValue()),
			new SelectItem(SignatureAlgorithm.RIPEMD_256_WITH_RSA.getValue()) };

	private KeyStoreInfo keyStoreInfo = null;
	private String alias = null;
	private AsymmetricKeyType keyType = null;
	private int keySize = 0;
	private SignatureAlgorithm signatureAlgorithm = null;
	private CertificateInfo certificateInfo = null;
	private SelectItem[] signatureAlgorithms = null;
	private GeneralNameVO selectedSubjectAltName = null;

	private String navigateTo = null;
	private boolean changesMade = false;

	/**
	 * Defaults are an RSA 2048-bit key signed with SHA256withRSA and the subject country of the
	 * JVM default locale. The certificate is valid until the same moment three years from
	 * construction, and validFrom is left for create to set.
	 */
	public CreateCertificateForm(KeyStoreInfo keyStoreInfo) {
		this.keyStoreInfo = keyStoreInfo;
		keyType = AsymmetricKeyType.RSA;
		keySize = 2048;
		signatureAlgorithms = RSA_SIGNATURE_ALGORITHMS;
		signatureAlgorithm = SignatureAlgorithm.SHA256_WITH_RSA;
		certificateInfo = new CertificateInfo();
		certificateInfo.getSubjectDN().setCountry(Locale.getDefault().getCountry());
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, 3);
		certificateInfo.setValidUntil(cal.getTime());
	}

	public KeyStoreInfo getKeyStoreInfo() {
		return keyStoreInfo;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		// The alias is trimmed, so a null value throws NullPointerException.
		this.alias = alias.trim();
	}

	public String getKeyType() {
		// String.valueOf gives "null" when no key type is set.
		return String.valueOf(keyType);
	}

	public void setKeyType(String s) {
		keyType = AsymmetricKeyType.parse(s);
	}

	public String getKeySize() {
		return String.valueOf(keySize);
	}

	public void setKeySize(String s) {
		// A value that is not a number throws NumberFormatException.
		keySize = Integer.parseInt(s);
	}

	public String getSignatureAlgorithm() {
		return String.valueOf(signatureAlgorithm);
	}

	public void setSignatureAlgorithm(String s) {
		signatureAlgorithm = SignatureAlgorithm.parse(s);
	}

	public SelectItem[] getSignatureAlgorithms() {
		return signatureAlgorithms;
	}

	public CertificateInfo getCertificateInfo() {
		return certificateInfo;
	}

	public void keyTypeChanged(AjaxBehaviorEvent event) {
		// Each switch resets the choice to that type's default algorithm. Key types other than DSA
		// and RSA leave the list and the choice unchanged.
		if (keyType.equals(AsymmetricKeyType.DSA)) {
			signatureAlgorithms = DSA_SIGNATURE_ALGORITHMS;
			signatureAlgorithm = SignatureAlgorithm.SHA1_WITH_DSA;
		} else if (keyType.equals(AsymmetricKeyType.RSA)) {
			signatureAlgorithms = RSA_SIGNATURE_ALGORITHMS;
			signatureAlgorithm = SignatureAlgorithm.SHA256_WITH_RSA;
		}
	}

	public String create() {
		try {
			KeyStoreManager manager = new KeyStoreManager(keyStoreInfo);
			// Aliases are checked and stored in lower case, so "Web" clashes with an existing
			// "web". The message shows the alias as typed.
			if (manager.containsAlias(alias.toLowerCase())) {
				UIUtilities.addError(MessageFormat.format(getBundle().getString("error.aliasAlreadyExists"), alias));
				return null;
			}
			// The flag collects failures, so every invalid field is reported in one pass instead
			// of stopping at the first.
			boolean valid = true;
			if (certificateInfo.getValidUntil().getTime() > maxValidUntil.getTime()) {
				UIUtilities.addError(MessageFormat.format(getBundle().getString("error.expirationInvalid"),
						getDisplayMaxValidUntil()));
				valid = false;
			}
			// An empty value fails for any type. Otherwise only mail, IP, URI and directory names
			// get a format check, and other types pass once they have a value.
			for (GeneralNameVO vo : certificateInfo.getSubjectAlternativeNames()) {
				if (StringUtilities.isEmpty(vo.getValue())) {
					UIUtilities.addError(getBundle().getString("error.altName.required"));
					valid = false;
				} else if (vo.getType() == GeneralNameType.INTERNET_MAIL_ADDRESS) {
					if (!EmailValidator.getInstance().isValid(vo.getValue())) {
						UIUtilities.addError(getBundle().getString("error.altName.email"));
						valid = false;
					}
				} else if (vo.getType() == GeneralNameType.IP_ADDRESS) {
					if (!InetAddressValidator.getInstance().isValid(vo.getValue())) {
						UIUtilities.addError(getBundle().getString("error.altName.ip"));
						valid = false;
					}
				} else if (vo.getType() == GeneralNameType.URI) {
					if (!UrlValidator.getInstance().isValid(vo.getValue())) {
						UIUtilities.addError(getBundle().getString("error.altname.uri"));
						valid = false;
					}
				} else if (vo.getType() == GeneralNameType.DIRECTORY_NAME) {
					try {
						// With the directoryName tag, BouncyCastle parses the value as an X.500
						// name. The parser's message is put into the error text.
						new GeneralName(GeneralName.directoryName, vo.getValue());
					} catch (Exception ex) {
						UIUtilities.addError(MessageFormat.format(getBundle().getString("error.altName"), ex.getMessage()));
						valid = false;
					}
				}
			}
			if (!valid) {
				return null;
			}
			// Keys are generated only after all checks pass, so a rejected form does no key work.
			KeyPair kp = AsymmetricKeyPairGenerator.generate(keyType, keySize);
			// validFrom is the moment of creation, so the validity runs from now to the chosen
			// validUntil.
			certificateInfo.setValidFrom(new Date());
			certificateInfo.setSignatureAlgorithm(signatureAlgorithm);
			X509Certificate cert = X509Utilities
					.generateV3Certificate(kp, certificateInfo, SystemInfo.getProviderName());
			// The store entry uses the lower-cased alias that was checked above.
			manager.addSelfSignedCertificate(alias.toLowerCase(), kp, cert);
			UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.created"), alias));
			return StringUtilities.isEmpty(navigateTo) ? navigateToKeyStoreManager()
					: SaveHandlerUtilities.getReturnPath(navigateTo);
		} catch (Throwable t) {
			// Failures in key generation, certificate building or the store are shown as errors,
			// and null keeps the page open.
			UIUtilities.addError(t);
			t.printStackTrace();
			return null;
		}
	}

	public String cancel() {
		return navigateToKeyStoreManager();
	}

	private String navigateToKeyStoreManager() {
		KeyStoreManagerForm form = new KeyStoreManagerForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("keyStoreManagerForm", form);
		return "manageX509Certificates";
	}

	public List<GeneralNameVO> getSubjectAltNames() {
		return certificateInfo.getSubjectAlternativeNames();
	}

	public void setSubjectAltNames(List<GeneralNameVO> value) {
		certificateInfo.setSubjectAlternativeNames(value);
	}

	public void addName() {
		// New blank rows go to the top. A row left blank makes create fail until it is filled.
		certificateInfo.getSubjectAlternativeNames().add(0, new GeneralNameVO());
	}

	public void deleteName() {
		// Removes the row clicked last. With no click yet the argument is null, and nothing is
		// removed unless the list holds a null.
		certificateInfo.getSubjectAlternativeNames().remove(selectedSubjectAltName);
	}

	public void subjectAltNameClicked(ActionEvent event) {
		GeneralNameVO name = (GeneralNameVO) TableUtilities.getSelectedRowObject(event);
		// Events without a row object keep the earlier selection.
		if (name != null) {
			selectedSubjectAltName = name;
		}
	}

	public List<GeneralNameType> getSubjectAltNameTypes() {
		return Arrays.asList(GeneralNameType.values());
	}

	public List<SelectItem> getExtendedKeyUsageTypes() {
		// Each label is read from "label.extendedKey." plus the usage id. A missing key throws
		// MissingResourceException.
		return Arrays.stream(ExtendedKeyUsageTypes.values())
				.map(u -> new SelectItem(u, (getBundle().getString("label.extendedKey." + u.getId()))))
				.collect(Collectors.toList());
	}

	public List<ExtendedKeyUsageTypes> getSelectedKeyUsage() {
		return certificateInfo.getExtendedKeyUsages();
	}

	public void setSelectedKeyUsage(List<ExtendedKeyUsageTypes> list) {
		certificateInfo.setExtendedKeyUsages(list);
	}

	/**
	 * Builds a summary only from the server, client and email flags, using the label keys ending
	 * in 1, 2 and 4.
	 */
	public String getExtendedUsage() {
		List<String> list = new ArrayList<String>();
		if (getCertificateInfo().isServerAuthentication()) {
			list.add(getBundle().getString("label.extendedKey.1"));
		}
		if (getCertificateInfo().isClientAuthentication()) {
			list.add(getBundle().getString("label.extendedKey.2"));
		}
		if (getCertificateInfo().isEmailProtection()) {
			list.add(getBundle().getString("label.extendedKey.4"));
		}
		return CollectionsUtilities.listToCSV(list, true);
	}

	private ResourceBundle getBundle() {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.keyman.x509.CreateCertificate",
				AdminClientUIUtilities.getCurrentLanguage());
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
		return navigateTo;
	}

	@Override
	public String saveRedirect() {
		// Success is a non-null create result. Only then are the messages kept in the session and
		// continueNav sent back as true.
		boolean b = create() != null;
		if (b) {
			SaveHandlerUtilities.addMessagesToSession();
			UIUtilities.addCallbackParam("continueNav", b);
			return "createX509Certificate";
		}
		// After a failure the form is updated so that its errors show.
		UIUtilities.update("createX509CertificateForm");
		return null;
	}

}

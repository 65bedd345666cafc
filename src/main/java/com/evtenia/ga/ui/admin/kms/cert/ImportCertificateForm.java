/*
 * Backs the page that imports a certificate or key store file into a given vault. Page-bound
 * fields collect the name, password, file format, key types and whether to store the password. The
 * is...Rendered methods decide which inputs show for the chosen format. importKey passes all of
 * these, with the uploaded stream, to AdminClientCertificateActions and goes back to the
 * certificate list only when that call reports success.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.ui.admin.action.kms.cert.AdminClientCertificateActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.ComplexUIOption;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImportCertificateForm extends AbstractImportForm {
	private String name = null;
	private String password = null;
	private String fileFormat = null;
	private String vaultId = null;
	
	private List<String> keyTypes = null;
	private List<ComplexUIOption> storePasswordOptions = null;
	private ComplexUIOption storePassword = null;

	/**
	 * Starts in CRT format and builds the two store-password choices. It preselects the first,
	 * whose value is Boolean.TRUE, so the password is stored unless the user picks the FALSE
	 * option.
	 */
	public ImportCertificateForm(String vaultId) {
		this.vaultId = vaultId;
		this.fileFormat = "CRT";
		storePasswordOptions = new ArrayList<>(2);
		storePassword = new ComplexUIOption(getBundleString("option.storepassphrase.true"),getBundleString("option.storepassphrasetrue.desc"),Boolean.TRUE);
		storePasswordOptions.add(storePassword);
		storePasswordOptions.add(new ComplexUIOption(getBundleString("option.storepassphrase.false"),getBundleString("option.storepassphrasefalse.desc"),Boolean.FALSE));
	}
	
	public String importKey() {
		boolean result = true;
		InputStream in = null;
		try {
			in = getInputStream();
			if (in != null) {
				// The selected option's value is cast to Boolean; both options built in the
				// constructor carry Boolean values.
				result = AdminClientCertificateActions.importCertificateKey(in, name, password, fileFormat, vaultId, keyTypes, (Boolean)storePassword.getValue()).isSuccessful();
			} else
				result = false;
		} catch (Throwable  t) {
			// Any error, including runtime errors, is reported on the page, and the null outcome
			// keeps the user on the form.
			UIUtilities.addError(t);
			result = false;
		} finally {
			IOUtils.closeQuietly(in);
		}
		if (result)
			return "kmsListCertificates";
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}
	
	public List<String> getKeyTypes() {
		return keyTypes;
	}

	public void setKeyTypes(List<String> keyTypes) {
		this.keyTypes = keyTypes;
	}


	/**
	 * For example, PEM shows name and password. CRT shows only the name. JKS shows password and
	 * key type but no name.
	 */
	public boolean isNameRendered() {
		return "CRT".equals(fileFormat) 
				|| "PEM".equals(fileFormat)
				|| "PKCS12".equals(fileFormat);
	}
	
	public boolean isPasswordRendered() {
		return "BCFKS".equals(fileFormat) 
				|| "JKS".equals(fileFormat)
				|| "PEM".equals(fileFormat)
				|| "PKCS12".equals(fileFormat);
	}
	
	/**
	 * Lists the same formats as isPasswordRendered, so every password field that is shown is also
	 * mandatory.
	 */
	public boolean isPasswordRequired() {
		return "BCFKS".equals(fileFormat) 
				|| "JKS".equals(fileFormat)
				|| "PEM".equals(fileFormat)
				|| "PKCS12".equals(fileFormat);
	}
	
	/**
	 * Key types are offered only for the BCFKS and JKS key store formats; the list is passed to
	 * the import unchanged.
	 */
	public boolean isKeyTypeRendered() {
		return "BCFKS".equals(fileFormat) 
				|| "JKS".equals(fileFormat);
	}

	public String getPageHeading() {
		return getBundleString("page.heading.import");
	}

	public String getHelpTopicId() {
		return "kms_cert_import";
	}

	public ComplexUIOption getStorePassword() {
		return storePassword;
	}

	public void setStorePassword(ComplexUIOption storePassword) {
		this.storePassword = storePassword;
	}

	public List<ComplexUIOption> getStorePasswordOptions() {
		return storePasswordOptions;
	}
	
}

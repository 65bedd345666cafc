/*
 * Collects a PGP key import source from the admin UI and turns it into input streams. The source
 * is either files uploaded from the user's PC or paths to files on the server. The JSF setters
 * fill the file and path fields. Then validate checks the chosen source, reports problems as UI
 * errors and opens the matching streams into the protected stream fields. Either a single asc file
 * or a public key ring with an optional secret key ring is accepted.
 */
package com.evtenia.ga.ui.admin.kms.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractPGPKeyImportForm {

	private static Logger LOGGER = LoggerFactory.getLogger(AbstractPGPKeyImportForm.class);
	
	private static final String BUNDLE_NAME = "com.evtenia.ga.ui.admin.kms.PGPKeys";
	
	protected KeyVaultVO vault = null;
	/**
	 * The value pc selects uploaded files; validate treats any other value as server paths.
	 */
	protected String source = null;
	
	protected UploadedFile ascPCFile = null;
	protected UploadedFile publicKeyRingPCFile = null;
	protected UploadedFile secretKeyRingPCFile = null;
	protected String ascServerFile = null;
	protected String publicKeyRingServerFile = null;
	protected String secretKeyRingServerFile = null;
	protected String fileFormat = null;
	
	/**
	 * Filled only by validate; the streams are opened there and are not closed in this class.
	 */
	protected InputStream ascInputStream = null;
	protected InputStream publicKeyRingInputStream = null;
	protected InputStream secretKeyRingInputStream = null;
	
	public AbstractPGPKeyImportForm() {
		source = "pc";
	}
	
	public AbstractPGPKeyImportForm(KeyVaultVO vaultVO) {
		vault = vaultVO;
		source = "pc";
	}

	/**
	 * Returns true once the streams for the chosen source are open. Failures are reported through
	 * UIUtilities.addError instead of being thrown. Any Throwable raised along the way is shown
	 * and logged, and the method then returns the rc value reached so far.
	 */
	public boolean validate() {
		boolean rc = false;
		try {
			if (source.equals("pc")) {
				// An uploaded asc file takes precedence; the key ring uploads are used only when
				// none was uploaded.
				if (ascPCFile != null) {
					if (ascPCFile.getSize() != 0) {
						ascInputStream = new BufferedInputStream(ascPCFile.getInputstream());
						rc = true;
					} else {
						UIUtilities.addError(getBundleString("error.inputFile.required"));
					}
				} else {
					// The public ring alone decides success. The secret ring is opened whenever
					// its upload is non-empty and is otherwise left unset.
					if (publicKeyRingPCFile.getSize() != 0) {
						publicKeyRingInputStream = new BufferedInputStream(publicKeyRingPCFile.getInputstream());
						rc = true;
					} else {
						UIUtilities.addError(getBundleString("error.publicRing.required"));
					}
					if (secretKeyRingPCFile.getSize() != 0) {
						secretKeyRingInputStream = new BufferedInputStream(secretKeyRingPCFile.getInputstream());
					}
				}
				
			} else {
				// On the server side a non-empty asc path wins over the key ring paths, just as on
				// the PC side.
				if (!StringUtilities.isEmpty(ascServerFile)) {
					// A path rejected by ResourcePathUtilities produces the shared
					// error.resourceDir message with the path filled in, and no stream is opened.
					if (!ResourcePathUtilities.validateFilePath("serverFileAsc", ascServerFile)) {
						UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), ascServerFile));
					} else {
						ascInputStream = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), ascServerFile).getInputStream();
						rc = true;
					}
				} else if (!StringUtilities.isEmpty(publicKeyRingServerFile)) {
					if (!ResourcePathUtilities.validateFilePath("serverFilePublic", publicKeyRingServerFile)) {
						UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), publicKeyRingServerFile));
					} else if (!StringUtilities.isEmpty(secretKeyRingServerFile) && !ResourcePathUtilities.validateFilePath("serverFileSecret", secretKeyRingServerFile)) {
						UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), secretKeyRingServerFile));
					} else {
						publicKeyRingInputStream = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), publicKeyRingServerFile).getInputStream();
						
						if (!StringUtilities.isEmpty(secretKeyRingServerFile)) {
							secretKeyRingInputStream = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), secretKeyRingServerFile).getInputStream();
						}
						
						rc = true;
					}
				} else {
					UIUtilities.addError(getBundleString("error.inputFile.required"));
				}
			}
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return rc;
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public UploadedFile getAscPCFile() {
		return ascPCFile;
	}

	public void setAscPCFile(UploadedFile ascPCFile) {
		this.ascPCFile = ascPCFile;
	}

	public String getAscServerFile() {
		return ascServerFile;
	}

	public void setAscServerFile(String ascServerFile) {
		this.ascServerFile = ascServerFile;
	}

	public String getPublicKeyRingServerFile() {
		return publicKeyRingServerFile;
	}

	public void setPublicKeyRingServerFile(String publicKeyRingServerFile) {
		this.publicKeyRingServerFile = publicKeyRingServerFile;
	}

	public String getSecretKeyRingServerFile() {
		return secretKeyRingServerFile;
	}

	public void setSecretKeyRingServerFile(String secretKeyRingServerFile) {
		this.secretKeyRingServerFile = secretKeyRingServerFile;
	}

	public UploadedFile getPublicKeyRingPCFile() {
		return publicKeyRingPCFile;
	}

	public void setPublicKeyRingPCFile(UploadedFile publicKeyRingPCFile) {
		this.publicKeyRingPCFile = publicKeyRingPCFile;
	}

	public UploadedFile getSecretKeyRingPCFile() {
		return secretKeyRingPCFile;
	}

	public void setSecretKeyRingPCFile(UploadedFile secretKeyRingPCFile) {
		this.secretKeyRingPCFile = secretKeyRingPCFile;
	}

	public KeyVaultVO getVault() {
		return vault;
	}

	public void setVault(KeyVaultVO vault) {
		this.vault = vault;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.kms.PGPKeys", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }	
}

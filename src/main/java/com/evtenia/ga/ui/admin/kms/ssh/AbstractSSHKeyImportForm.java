/*
 * Shared state and input checking for the SSH key import forms. The user chooses a source, either
 * "pc" for an uploaded file or any other value for a file on the server. validate checks that
 * choice and opens the input stream for it. The stream is kept in a protected field for subclasses
 * to read after a successful validate. Every failure is reported as a UI error and makes validate
 * return false.
 */
package com.evtenia.ga.ui.admin.kms.ssh;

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

import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractSSHKeyImportForm extends AbstractSSHKeyForm {

	private static Logger LOGGER = LoggerFactory.getLogger(AbstractSSHKeyImportForm.class);
	
	protected KeyVaultVO vault = null;
	protected String source  = null;
	protected UploadedFile pcFile = null;
	protected String serverFile = null;
	protected String name = null;
	protected String description = null;
	/**
	 * Set only by a successful validate; read it only after validate has returned true.
	 */
	protected InputStream inputStream = null;	

	/**
	 * Any source other than "pc" is treated as the server-file path branch.
	 */
	public AbstractSSHKeyImportForm() {
		source = "pc";		
	}
	
	public AbstractSSHKeyImportForm(KeyVaultVO vault) {
		this.vault = vault;
		source = "pc";		
	}

	/**
	 * An upload of zero bytes counts as no file. An upload that is missing altogether fails inside
	 * the try block and is reported through the catch below.
	 */
	public boolean validate() {
		boolean valid = false;
		try {
			if(source.equals("pc")) {
				if(pcFile.getSize()!=0L) {
					inputStream = new BufferedInputStream(pcFile.getInputstream()); 
					valid = true;
				}
				else {
					UIUtilities.addError(getBundleString("error.inputFile.required"));
				}
			}
			else {
				if(!StringUtilities.isEmpty(serverFile)) {
					// The path is checked before it is resolved against the selected domain ids; a
					// rejected path puts the path itself into the error message.
					if(!ResourcePathUtilities.validateFilePath("serverFile",serverFile)) {
						String message = CommonMessages.getUIString("error.resourceDir",AdminClientUIUtilities.getCurrentLanguage());
						message = MessageFormat.format(message,serverFile);
						UIUtilities.addError(message);
					}
					else {
						inputStream = FileSystemUtilities.resolveLocalFile(
								AdminClientUIUtilities.getSelectedDomainIds(),serverFile).getInputStream();
						valid = true;				
					}
				}
				else {
					UIUtilities.addError(getBundleString("error.inputFile.required"));
				}
			}			
		} catch(Throwable tx) {			
			UIUtilities.addError(tx);
			LOGGER.error(tx.getMessage(),tx);
		}
		return valid;		
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public UploadedFile getPcFile() {
		return pcFile;
	}

	public void setPcFile(UploadedFile pcFile) {
		this.pcFile = pcFile;
	}

	public String getServerFile() {
		return serverFile;
	}

	public void setServerFile(String serverFile) {
		this.serverFile = serverFile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public KeyVaultVO getVault() {
		return vault;
	}

	public void setVault(KeyVaultVO vault) {
		this.vault = vault;
	}
	
	/**
	 * True when at least one domain is selected.
	 */
	public boolean isDomains() {
		return !AdminClientUIUtilities.getSelectedDomains().isEmpty();
	}
}

/*
 * Lets a user pick an import file either as a browser upload (source "pc") or as a path on the
 * server, and opens it as a stream. getInputStream uses the source field to pick the branch. When
 * input is missing or the path is rejected, it adds a UI error and returns null, so callers must
 * check for null before reading. Messages come from the Certificates bundle in the current admin
 * language.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.primefaces.model.UploadedFile;

public abstract class
	AbstractImportForm {

	protected String source = null;
	protected UploadedFile pcFile = null;
	protected String serverFile = null;

	public AbstractImportForm() {
		// Starts on the upload branch. Any source value other than "pc" makes getInputStream use
		// serverFile instead.
		this.source = "pc";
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

	protected InputStream getInputStream() throws IOException, FileSystemException {
		InputStream result = null;
		
		if (source.equals("pc")) {
			// A zero-byte upload counts as no file chosen, so an empty file can't be imported this
			// way.
			if (pcFile.getSize() == 0) {
				UIUtilities.addError(getBundleString("error.inputFile.required"));
				return null;
			}

			// Wrapped in a buffer so callers can read the upload in small steps without a round
			// trip per read.
			result = new BufferedInputStream(pcFile.getInputstream());
		} else {
			if (StringUtilities.isEmpty(serverFile)) {
				UIUtilities.addError(getBundleString("error.inputFile.required"));
				return null;
			} else if (!ResourcePathUtilities.validateFilePath("serverFile", serverFile)) {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
						AdminClientUIUtilities.getCurrentLanguage()), serverFile));
				return null;
			} else {
				// The path is resolved against the domains selected in the admin session, so the
				// same path can name a different file for other domains.
				result = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), serverFile).getInputStream();
			}
		}
		
		return result;
	}

	public boolean isDomains() {
		// True when at least one domain is selected.
		return !AdminClientUIUtilities.getSelectedDomains().isEmpty();
	}

	/**
	 * Throws MissingResourceException when the key is absent from the bundle.
	 */
	protected static String getBundleString(String pmKey) {

		return ResourceBundle
				.getBundle("com.evtenia.ga.ui.admin.kms.Certificates",
						AdminClientUIUtilities.getCurrentLanguage())
				.getString(pmKey);

	}
}

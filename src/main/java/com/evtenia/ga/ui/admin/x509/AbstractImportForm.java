/*
 * Holds the shared state of a page that imports into a key store: the target store, the chosen
 * source, an uploaded or server-side file and the alias to store under. cancel leaves the page
 * through toKeyStoreManager, which hands a fresh manager form for the same store to the next view.
 */
package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;

import org.primefaces.model.UploadedFile;

public class AbstractImportForm implements Serializable {

	protected KeyStoreInfo keyStoreInfo = null;
	protected String source = null;
	protected UploadedFile pcFile = null;
	protected String serverFile = null;
	protected String alias = null;

	private static final long serialVersionUID = -6635195361042829519L;

	public AbstractImportForm(KeyStoreInfo keyStoreInfo) {
		this.keyStoreInfo = keyStoreInfo;
		// Starts with the "pc" source, so the upload choice is active until setSource replaces it.
		this.source = "pc";
	}

	public KeyStoreInfo getKeyStoreInfo() {
		return keyStoreInfo;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String s) {
		source = s;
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

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		// The alias is trimmed, so a null value throws NullPointerException.
		this.alias = alias.trim();
	}

	public String cancel() {
		return toKeyStoreManager();
	}

	protected String toKeyStoreManager() {
		// The next view finds this form under the request attribute "keyStoreManagerForm".
		KeyStoreManagerForm form = new KeyStoreManagerForm(keyStoreInfo);
		UIUtilities.getRequest().setAttribute("keyStoreManagerForm", form);
		return "manageX509Certificates";
	}

}

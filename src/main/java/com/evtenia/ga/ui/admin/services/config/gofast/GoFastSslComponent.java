/*
 * Edits the attributes of an "ssl" configuration element. loadConfig copies protocol, client
 * authentication, cipher suites, key location and key store and trust store settings from the
 * element into fields, setters let the page change them, and update writes them back. Cipher
 * suites are held in a pick list whose source is the supported ciphers minus the enabled ones;
 * getCiphers joins the target back into one comma-separated value. The key location decides which
 * attributes update writes: FILE writes the store attributes and passes null for the key name
 * ones, and KEY_VAULT does the reverse.
 */
package com.evtenia.ga.ui.admin.services.config.gofast;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.services.config.AbstractCertificateComponent;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServiceConfigMessages;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.model.SelectItem;

import org.primefaces.model.DualListModel;
import org.w3c.dom.Element;

public class GoFastSslComponent extends AbstractCertificateComponent {
	public static final String TAG_NAME = "ssl";
	private String protocol = null;
	private String sslEnabledProtocols = null;
	private String clientAuthentication = null;
	private DualListModel<String> cipherPickList = null;
	private Element sslElement = null;
	private List<SelectItem> supportedProviders = null;
	private String encrypted = null;
	private ServerComponent parent = null;

	/**
	 * loadConfig runs at once so the fields match the element; with a null element every field
	 * stays null, including the pick list, so getCiphers then returns null.
	 */
	public GoFastSslComponent(final ServerComponent parent, final Element sslElement) {
		super();
		this.sslElement = sslElement;
		this.parent = parent;
		loadConfig();
	}

	@Override
	public List<ServerComponent> getChildren() {
		// Always a new empty list, so the child loop in validate(boolean) never finds anything to
		// validate.
		return new ArrayList<ServerComponent>();
	}

	@Override
	public String getDisplayString() {
		return ServiceConfigMessages.getUIString("label.component.gofast.ssl", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	public String getLabel() {
		return ServiceConfigMessages.getUIString("label.component.gofast.ssl", AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public Element getElement() {
		return sslElement;
	}

	@Override
	public boolean isDeleteAllowed() {
		return false;
	}

	@Override
	public boolean isAddAllowed() {
		return false;
	}

	@Override
	public String getAddLabel() {
		return null;
	}
	
	@Override
	public boolean createChildAsFirstSibling(){
		return true;
	}
	
	/**
	 * Fetched on first call and cached for later calls.
	 */
	public List<SelectItem> getSupportedProviders() {
		if (supportedProviders == null) {
			supportedProviders = ServerConfigUtils.getSupportedProvidersSelectItems();
		}
		return supportedProviders;
	}

	/**
	 * Joins the target list in order with commas between entries and none at the end: target [A,
	 * B, C] gives "A,B,C", and an empty target gives "".
	 */
	public String getCiphers() {
		if (cipherPickList == null) {
			return null;
		}
		final List<String> target = cipherPickList.getTarget();
		String ciphers = "";
		for (int i = 0; i < target.size(); i++) {
			ciphers += target.get(i);
			if (i < target.size() - 1) {
				ciphers += ",";
			}
		}
		return ciphers;
	}

	public DualListModel<String> getCipherPickList() {
		return cipherPickList;
	}

	public void setCipherPickList(DualListModel<String> cipherPickList) {
		this.cipherPickList = cipherPickList;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public void setSslEnabledProtocols(String sslEnabledProtocols) {
		this.sslEnabledProtocols = sslEnabledProtocols;
	}

	public String getSslEnabledProtocols() {
		return sslEnabledProtocols;
	}

	public String getClientAuthentication() {
		return clientAuthentication;
	}

	public void setClientAuthentication(String clientAuthentication) {
		this.clientAuthentication = clientAuthentication;
	}

	public String getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(String encrypted) {
		this.encrypted = encrypted;
	}

	@Override
	public void loadConfig() {
		if (sslElement == null) {
			return;
		}
		// The DOM getAttribute returns an empty string for a missing attribute, so these fields
		// get "" rather than null.
		protocol = sslElement.getAttribute("protocol");
		sslEnabledProtocols = sslElement.getAttribute("enabledSSLProtocols");
		clientAuthentication = sslElement.getAttribute("clientAuthentication");

		final String enabledCiphers = sslElement.getAttribute("enabledCipherSuites");
		final String[] supportedCiphers = CipherUtilities.getSupportedCiphers();
		final List<String> source = new ArrayList<String>(supportedCiphers.length);
		for (final String cipher : supportedCiphers) {
			source.add(cipher);
		}
		// When the attribute is missing, splitting "" yields one empty entry, so the target then
		// holds a single empty string.
		final String[] enabledCiphersArray = enabledCiphers.split(",");
		final List<String> target = new ArrayList<String>(enabledCiphersArray.length);
		for (final String cipher : enabledCiphersArray) {
			target.add(cipher);
		}
		// Takes every enabled cipher out of the source so that no cipher appears on both sides.
		// Enabled ciphers that are not supported stay in the target: supported [A, B, C] with
		// enabled "B,D" gives source [A, C] and target [B, D].
		for (final String cipher : target) {
			final Iterator<String> it = source.iterator();
			while (it.hasNext()) {
				final String cipher2 = it.next();
				if (cipher2.equals(cipher)) {
					it.remove();
				}
			}
		}
		cipherPickList = new DualListModel<String>(source, target);
		
		final String keyLocationName = sslElement.getAttribute("keyLocation");
		// With no stored location, the default is KEY_VAULT in restricted mode and FILE otherwise.
		if(StringUtilities.isEmpty(keyLocationName)){
			keyLocation=(SystemInfo.isRestrictedMode() ? KeyLocation.KEY_VAULT : KeyLocation.FILE);
		} else{
			keyLocation=KeyLocation.parseByName(keyLocationName);
		}
		
		final String keyNameAttr = sslElement.getAttribute("keyName");
		keyNameKey = new CertificateKeyVO();
		if (keyNameAttr != null) {
			final String name = keyNameAttr.trim();
			keyNameKey.setName(name);
		}
		// The key name password is decrypted on load, and update encrypts it again before writing.
		keyNamePasswordModel = new ManagePasswordModel(decrypt(sslElement.getAttribute("keyNamePassword")));
		
		this.keystoreFile = sslElement.getAttribute("keyStore");
		this.keystorePass = sslElement.getAttribute("keyStorePassword");
		// Store passwords stay in their stored form, and the flag tells the model whether they are
		// encrypted. The flag is false when the attribute is empty.
		String isKeystoreEncrypted = sslElement.getAttribute("isKeystorePassEncrypted");
		boolean keyStorePasswordEncrypted = false;
		if (!StringUtilities.isEmpty(isKeystoreEncrypted)) {
			keyStorePasswordEncrypted = StringUtilities.parseBoolean(isKeystoreEncrypted);
		}
		keystorePasswordModel = new ManagePasswordModel(keystorePass, false, keyStorePasswordEncrypted);
		this.keystoreType = sslElement.getAttribute("keyStoreType");
		this.keystoreProvider = sslElement.getAttribute("keyStoreProvider");
		this.keyAlias = sslElement.getAttribute("keyAlias");

		this.truststoreFile = sslElement.getAttribute("trustStore");
		this.truststorePass = sslElement.getAttribute("trustStorePassword");
		String isTruststoreEncrypted = sslElement.getAttribute("isTruststorePassEncrypted");
		boolean trustStorePasswordEncrypted = false;
		if (!StringUtilities.isEmpty(isTruststoreEncrypted)) {
			trustStorePasswordEncrypted = StringUtilities.parseBoolean(isTruststoreEncrypted);
		}
		truststorePasswordModel = new ManagePasswordModel(truststorePass, false, trustStorePasswordEncrypted);
		this.truststoreType = sslElement.getAttribute("trustStoreType");
		this.truststoreProvider = sslElement.getAttribute("trustStoreProvider");
	}

	@Override
	public void validate(final boolean applyChanges) throws ValidationException {
		// Collects child errors (only when applyChanges is true) together with this component's
		// own validate() messages, then throws one exception that carries them all.
		List<Message> messages = new ArrayList<Message>();
		if (applyChanges) {
			final List<ServerComponent> serverComponents = getChildren();
			for (final ServerComponent component : serverComponents) {
				try {
					component.validate(applyChanges);
				} catch (final ValidationException e) {
					messages.addAll(e.getMessages());
				}
			}
		}
		messages.addAll(validate());
		if (messages.size() > 0) {
			throw new ValidationException(messages);
		}
	}


	@Override
	public void update() {
		ServerConfigUtils.updateAttribute(sslElement, "protocol", protocol);
		ServerConfigUtils.updateAttribute(sslElement, "clientAuthentication", clientAuthentication);
		ServerConfigUtils.updateAttribute(sslElement, "enabledCipherSuites", getCiphers());
		ServerConfigUtils.updateAttribute(sslElement, "enabledSSLProtocols", sslEnabledProtocols);
		
		// The location is written first, and the two branches below choose the attributes that go
		// with it.
		ServerConfigUtils.updateAttribute(sslElement, "keyLocation", keyLocation.getName());
		if(keyLocation==KeyLocation.FILE){
			ServerConfigUtils.updateAttribute(sslElement, "keyStore", keystoreFile);
			keystorePass = keystorePasswordModel.getPassword();
			// The stored flag is true whenever the password is non-empty, whether it was typed or
			// already encrypted. encrypt() runs only when the model does not flag the password as
			// encrypted, so an encrypted value is not encrypted twice. An empty password is
			// written as empty with the flag "false".
			boolean encrypt = false;
			if (!StringUtilities.isEmpty(keystorePass)) {
				encrypt = true;
				if (!keystorePasswordModel.isEncryptedFlag()) {
					keystorePass = encrypt(keystorePass);
				}
			}
			ServerConfigUtils.updateAttribute(sslElement, "keyStorePassword", keystorePass);
			ServerConfigUtils.updateAttribute(sslElement, "isKeystorePassEncrypted", Boolean.toString(encrypt));
			ServerConfigUtils.updateAttribute(sslElement, "keyStoreType", keystoreType);
			ServerConfigUtils.updateAttribute(sslElement, "keyStoreProvider", keystoreProvider);
			ServerConfigUtils.updateAttribute(sslElement, "keyAlias", keyAlias);
	
			ServerConfigUtils.updateAttribute(sslElement, "trustStore", truststoreFile);
			truststorePass = truststorePasswordModel.getPassword();
			encrypt = false;
			if (!StringUtilities.isEmpty(truststorePass)) {
				encrypt = true;
				if (!truststorePasswordModel.isEncryptedFlag()) {
					truststorePass = encrypt(truststorePass);
				}
			}
			ServerConfigUtils.updateAttribute(sslElement, "trustStorePassword", truststorePass);
			ServerConfigUtils.updateAttribute(sslElement, "isTruststorePassEncrypted", Boolean.toString(encrypt));
			ServerConfigUtils.updateAttribute(sslElement, "trustStoreType", truststoreType);
			ServerConfigUtils.updateAttribute(sslElement, "trustStoreProvider", truststoreProvider);
			// In FILE mode null is passed for both key name attributes, just as the KEY_VAULT
			// branch passes null for every store attribute.
			ServerConfigUtils.updateAttribute(sslElement, "keyName", null);
			ServerConfigUtils.updateAttribute(sslElement, "keyNamePassword", null);
		}
		if(keyLocation==KeyLocation.KEY_VAULT){
			if (keyNameKey != null) {
				// The name is trimmed on write as well as on load.
				ServerConfigUtils.updateAttribute(sslElement, "keyName", keyNameKey.getName().trim());
			} else {
				ServerConfigUtils.updateAttribute(sslElement, "keyName", null);
			}
			// Unlike the store passwords, this one carries no encrypted flag and is always
			// encrypted when it is non-empty.
			if(keyNamePasswordModel!=null && !StringUtilities.isEmpty(keyNamePasswordModel.getPassword())){
				ServerConfigUtils.updateAttribute(sslElement, "keyNamePassword", encrypt(keyNamePasswordModel.getPassword()));
			} else{
				ServerConfigUtils.updateAttribute(sslElement, "keyNamePassword", null);
			}			
			ServerConfigUtils.updateAttribute(sslElement, "keyStore", null);
			ServerConfigUtils.updateAttribute(sslElement, "keyStorePassword", null);
			ServerConfigUtils.updateAttribute(sslElement, "keyStoreType", null);
			ServerConfigUtils.updateAttribute(sslElement, "keyStoreProvider", null);
			ServerConfigUtils.updateAttribute(sslElement, "keyAlias", null);
			ServerConfigUtils.updateAttribute(sslElement, "trustStore", null);
			ServerConfigUtils.updateAttribute(sslElement, "trustStorePassword", null);
			ServerConfigUtils.updateAttribute(sslElement, "trustStoreType", null);
			ServerConfigUtils.updateAttribute(sslElement, "trustStoreProvider", null);
		}
	}

	@Override
	public void delete() {
		// Removes the ssl element from the parent's element. The fields are left unchanged.
		parent.getElement().removeChild(sslElement);
	}

	@Override
	public GoFastListenerComponent getParent() {
		// The constructor accepts any ServerComponent, so a parent that is not a
		// GoFastListenerComponent makes this cast throw ClassCastException.
		return (GoFastListenerComponent) parent;
	}

	@Override
	public ServerComponent createChild() {
		return null;
	}

	@Override
	public String getComponentType() {
		return "gofastSSLConfig";
	}
	
	/**
	 * The key location choice is shown only outside restricted mode; in restricted mode loadConfig
	 * defaults to KEY_VAULT.
	 */
	public boolean isKeyLocationRendered(){
		return !SystemInfo.isRestrictedMode();
	}
}

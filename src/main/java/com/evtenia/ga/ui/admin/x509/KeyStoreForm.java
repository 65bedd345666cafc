package com.evtenia.ga.ui.admin.x509;

import com.evtenia.commons.crypto.KeyStoreInfo;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.security.crypto.x509.X509Utilities;

import java.io.File;
import java.io.Serializable;
import java.security.Provider;
import java.util.List;

import javax.faces.model.SelectItem;

/**
 * Base class for all the <code>Forms</code> related to KeyStore data management.
 */
public abstract class KeyStoreForm implements Serializable {

	private static final long serialVersionUID = 680340690641206035L;
	/**
	 * The <code>KeyStoreInfo</code> object that wrapps the KeyStore data related to this form.
	 */
	protected KeyStoreInfo keyStoreInfo = null;
	
	// Options
	private SelectItem[] providers = null; 
	/**
	 * Keeps the exact text the user typed, before it is turned into a File, so validation can
	 * check the original path string.
	 */
	private String rawLocation = null;
	
	/**
	 * Constructor method.
	 */
	public KeyStoreForm() {
		keyStoreInfo = new KeyStoreInfo();
	}
	
	/**
	 * Returns the keyStoreInfo's location property.
	 * @return The keyStoreInfo.location property
	 */
	public String getLocation() {
		File fl = keyStoreInfo.getLocation();
		if(fl!=null)
			return String.valueOf(fl);
		return null;
	}
	
	/**
	 * Sets the keyStoreInfo's location property.
	 * @param loc The keyStoreInfo.location property
	 */
	public void setLocation(String loc) {
		this.rawLocation = loc;
		// A null loc makes the File constructor throw NullPointerException; rawLocation is stored
		// first, so it still keeps the value even when that happens.
		keyStoreInfo.setLocation(new File(loc));
		return;
	}
	
	/**
	 * Returns the keyStoreInfo's raw location.
	 * @return The keyStoreInfo.location property
	 */
	public String getRawLocation() {
		return rawLocation;
	}
	
	/**
	 * Returns the keyStoreInfo's type property.
	 * @return The keyStoreInfo.type property
	 */
	public String getType() {
		KeyStoreType type = keyStoreInfo.getType();
		if(type!=null)
			return String.valueOf(type);
		return null;
	}
	
	/**
	 * Sets the keyStoreInfo's type property.
	 * @param type The keyStoreInfo.type property
	 */
	public void setType(String type) {
		// KeyStoreType.valueOf needs the exact enum constant name; any other string, or null,
		// throws instead of clearing the type.
		keyStoreInfo.setType(KeyStoreType.valueOf(type));
		return;
	}
	
	/**
	 * Returns the keyStoreInfo property.
	 * @return The keyStoreInfo property
	 */
	public KeyStoreInfo getKeyStoreInfo() {
		return keyStoreInfo;
	}
	
	/**
	 * Returns the possible keyStoreInfo/provider property options.
	 * @return The keyStoreInfo/provider property options
	 */
	public SelectItem[] getProviders() {
		// The provider list is built once per form and then cached; providers registered later are
		// not picked up by this instance.
		if(providers==null) {
			List jdkp = X509Utilities.getKeyStoreProviders();
			providers = new SelectItem[jdkp.size()];
			int i=0;
			for(Provider provider: (List<Provider>) jdkp) {
				providers[i++] = new SelectItem(provider.getName(), provider.getName());
			}
		}
		return providers;
	}
}

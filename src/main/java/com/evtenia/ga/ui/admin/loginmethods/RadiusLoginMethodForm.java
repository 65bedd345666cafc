/*
 * Backs the Radius login method page by exposing each setting as a bean property backed by one
 * named LoginMethodSettingVO in a list supplied through setLoginMethodSetting. getAttribute finds
 * or appends the named entry, so property access works even on an empty list. The shared secret is
 * held decrypted in a ManagePasswordModel when settings are set, and is encrypted back into its
 * entry when getLoginMethodSetting is called. That call also drops entries with empty values, and
 * validateSettings checks only the NAS IP address.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.validator.routines.InetAddressValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form handling the login settings for Radius login authentication.
 */
public class RadiusLoginMethodForm extends LoginMethodSettingForm {
	
	/**
	 * Logger.
	 */
	private static Logger LOGGER = LoggerFactory.getLogger(RadiusLoginMethodForm.class);

	/**
	 * Serialization ID.
	 */
	private static final long serialVersionUID = -7190118714706236365L;
	
	/**
	 * The list of Radius login settings, the attributes for the RadiusLoginMethod.
	 */
	private List<LoginMethodSettingVO> loginMethodSettings = null;
	
	/**
	 * Model object used to manage the shared secret.
	 */
	private ManagePasswordModel sharedSecretModel = null;
	
	/**
	 * Starts with an empty list and an empty secret model, so the properties can be used before
	 * any settings are set; missing entries are appended on first access.
	 */
	public RadiusLoginMethodForm() {
		loginMethodSettings = new ArrayList<LoginMethodSettingVO>(5);
		sharedSecretModel = new ManagePasswordModel();
	}
	
	@Override
	public void setLoginMethodSetting(List<LoginMethodSettingVO> loginMethodSettings) {
		this.loginMethodSettings = loginMethodSettings;
		// Reading the secret goes through getAttribute, so a list without a sharedSecret entry
		// gains one here.
		try {
			sharedSecretModel = new ManagePasswordModel(getSharedSecret());
		} catch (CryptoException cE) {
			// On a decryption failure the previous model is kept, the one from the constructor or
			// an earlier call, so the page still renders.
			LOGGER.error("Error decrypting radius shared secret", cE);
		}
	}

	@Override
	public List<LoginMethodSettingVO> getLoginMethodSetting() {
		try {
			// The secret is encrypted into its entry before the empty entries are pruned below. A
			// failure throws instead of returning settings without the secret.
			setSharedSecret(sharedSecretModel.getPassword());
		} catch (CryptoException cE) {
			LOGGER.error("Error encrypting radius shared secret", cE);
			throw new IllegalStateException("Error encrypting radius shared secret", cE);
		}
		// The held list itself is pruned through the iterator, so entries that getAttribute added
		// but that were never filled are not returned. Later property calls re-add them.
		Iterator<LoginMethodSettingVO> settingsIT = loginMethodSettings.iterator();
		while (settingsIT.hasNext()) {
			LoginMethodSettingVO setting = settingsIT.next();
			if (StringUtilities.isEmpty(setting.getAttributeValue())) {
				settingsIT.remove();
			}
		}
		return loginMethodSettings;
	}
	
	public ManagePasswordModel getSharedSecretModel() {
		return sharedSecretModel;
	}

	public void setSharedSecretModel(ManagePasswordModel sharedSecretModel) {
		this.sharedSecretModel = sharedSecretModel;
	}

	public String getHost(){
		// Each getter and setter goes through getAttribute, so reading an absent attribute also
		// adds an entry for it.
		return this.getAttribute("host").getAttributeValue();
	}
	
	public void setHost(String host){
		this.getAttribute("host").setAttributeValue(host);
	}
	
	public String getAlternateHost(){
		return this.getAttribute("alternateHost").getAttributeValue();
	}
	
	public void setAlternateHost(String alternateHost){
		this.getAttribute("alternateHost").setAttributeValue(alternateHost);
	}
	
	public String getPort(){
		return this.getAttribute("port").getAttributeValue();
	}
	
	public void setPort(String port){
		this.getAttribute("port").setAttributeValue(port);
	}
	
	public String getSharedSecret() throws CryptoException {
		// Stored encrypted; decrypted on each read, which may throw CryptoException.
		return this.getAttribute("sharedSecret").getDecryptedAttributeValue();
	}
	
	public void setSharedSecret(String sharedSecret) throws CryptoException {
		this.getAttribute("sharedSecret").setEncryptedAttributeValue(sharedSecret); 
	}
	
	public String getRetryAttempts(){
		return this.getAttribute("retryAttempts").getAttributeValue();
	}
	
	public void setRetryAttempts(String retryAttempts){
		this.getAttribute("retryAttempts").setAttributeValue(retryAttempts);
	}
	
	public String getTimeout(){
		return this.getAttribute("timeout").getAttributeValue();
	}	
	
	public void setTimeout(String timeout){
		this.getAttribute("timeout").setAttributeValue(timeout);
	}
	
	public String getNasIpAddress(){
		return this.getAttribute("nasIpAddress").getAttributeValue();
	}
	
	public void setNasIpAddress(String nasIpAddress){
		this.getAttribute("nasIpAddress").setAttributeValue(nasIpAddress);
	}
	
	public String getNasIdentifier(){
		return this.getAttribute("nasIdentifier").getAttributeValue();
	}
	
	public void setNasIdentifier(String nasIdentifier){
		this.getAttribute("nasIdentifier").setAttributeValue(nasIdentifier);
	}
	
	public String getNasPort(){
		return this.getAttribute("nasPort").getAttributeValue();
	}
	
	public void setNasPort(String nasPort) {
		this.getAttribute("nasPort").setAttributeValue(nasPort);
	}
	
	/**
	 * Get the LoginMethodSettingVO that matches up with the
	 * name passed in. If that item doesn't exist. It is added
	 * to the list and returned.
	 * 
	 * @param attributeName
	 *            The attribute to return.
	 * 
	 * @return The LoginMethodSettingVO object that has the name
	 *         passed in.
	 */
	private LoginMethodSettingVO getAttribute(String attributeName) {
		// Linear search by exact, case-sensitive name; the first match wins.
		LoginMethodSettingVO retVal = null;

		for (LoginMethodSettingVO loginMethod : loginMethodSettings) {
			if (loginMethod.getAttributeName().equals(attributeName)) {
				retVal = loginMethod;
				break;
			}
		}

		// Appending the new entry lets setter values reach the list that getLoginMethodSetting
		// returns.
		if (retVal == null) {
			retVal = new LoginMethodSettingVO();
			retVal.setAttributeName(attributeName);
			loginMethodSettings.add(retVal);
		}

		return retVal;
	}
	
	/*
	 * get the attribute value for the given attribute name
	 */
	private String getAttributeValue(String attributeName) {
		// Unlike getAttribute, this returns null for an absent name and adds nothing, so
		// validation does not grow the list.
		for (LoginMethodSettingVO loginMethod : loginMethodSettings) {
			if (loginMethod.getAttributeName().equals(attributeName)) {
				return loginMethod.getAttributeValue();
			}
		}
		return null;
	}

	/**
	 * Validate the login method settings.
	 */
	@Override
	protected void validateSettings() throws BasicValidationException {
		String nasAddress = getAttributeValue("nasIpAddress");
		if (StringUtilities.isNotEmpty(nasAddress)
			// The IP address of the network access server must use dotted decimal notation
			&& !InetAddressValidator.getInstance().isValidInet4Address(nasAddress)) {
			throw new BasicValidationException(getBundleString("error.nasIP"));
		}		
	}
	
	private static String getBundleString(String key) {
		// Looks up the key in the LoginMethodMessages bundle for the current admin language; a
		// missing key makes ResourceBundle throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.loginmethods.LoginMethodMessages", AdminClientUIUtilities.getCurrentLanguage()).
			getString(key);
	}
}

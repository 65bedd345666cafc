package com.evtenia.ga.core.comparator;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.function.Function;

/**
 * This compares two database settings group as as used in the global settings or the agent console.
 * 
 */
public abstract class AbstractSettingsComparator extends GenericComparator
{
	protected Map<String, String> newSettings = null;
	protected Map<String, String> oldSettings = null;
	protected Locale locale = null;
	
	/**
	 * The maps are kept as given, not copied, so later changes to them affect the comparison.
	 */
	public AbstractSettingsComparator(Map<String, String> aOldSettings, Map<String, String> aNewSettings, Locale aLocale)
	{
		this.oldSettings = aOldSettings;
		this.newSettings = aNewSettings;
		this.locale = aLocale;
	}
	
	/**
	 * Add a DifferenceResult object if the values of a field are different. The value is usually 
	 * something that has a label in the supress comparison check. If the name of the field isn't 
	 * in the Suppress Comparison page, it will still be compared in the Detailed Inspection log, but 
	 * not in the Simple Inspection log. 
	 * 
	 * @param aKey the settings key; <code>label.</code> plus this key is used to get the localized label
	 * in the ResourceBundle for the field
	 * @return
	 */
	protected boolean compare(String aKey)
	{
		String labelKey = "label." + aKey;
		String oldValue = this.oldSettings.get(aKey);
		String newValue = this.newSettings.get(aKey);
		
		try {
			String suffixKey = "suffix." + aKey;
			
			// If the bundle has no suffix for this key, the MissingResourceException is ignored
			// and the values are compared without a suffix.
			String suffix = getBundleString(suffixKey);
			
			if (suffix != null) {
				// A null value becomes the text "null" followed by the suffix, so a missing value
				// compares as that text.
				oldValue += " " + suffix;
				newValue += " " + suffix;
			}		
		} 
		catch (MissingResourceException e) {
		}

		return(checkField(labelKey, newValue, oldValue));
	}
	
	protected boolean compare(String aKey, boolean aSuppressOldValue) {
		String labelKey = "label." + aKey;
		// When the old value is suppressed it is compared as empty, so any non-empty new value
		// shows as a change.
		String oldValue = "";		
		if(!aSuppressOldValue)
			oldValue = this.oldSettings.get(aKey);
		return(checkField(labelKey, this.newSettings.get(aKey), oldValue));
	}
	
	protected boolean compareWithRemarks(String aKey, String newValue)
	{
		String labelKey = "label." + aKey;
		String oldValue = this.oldSettings.get(aKey);

		// The given value is passed as remarks; the values compared are the stored old and new
		// settings.
		return(checkField(labelKey, this.newSettings.get(aKey), oldValue, newValue));
	}
	
	protected boolean compareEncryptedWithRemarks(String aKey, String aRemarks) throws CryptoException
	{
		String labelKey = "label." + aKey;
		String newValue = this.newSettings.get(aKey);
		String oldValue = this.oldSettings.get(aKey);
		
		return compareEncryptedWithRemarks(labelKey, newValue, oldValue, aRemarks,true);
	}
	
	/**
	 * Compare values. Both values are decrypted; a null old value is compared as empty.
	 * @return
	 * @throws CryptoException 
	 */
	protected boolean compareEncryptedWithRemarks(String aLabelKey, String aNewValue, String aOldValue,String aRemarks,boolean aCheckStatus) throws CryptoException
	{
		String oldValue = "";
		// The old value is decrypted only if present; the new value is always decrypted, so it
		// must not be null.
		if(aOldValue!=null) 
			oldValue = EncryptionTool.decryptPassword(aOldValue);
		String newValue = EncryptionTool.decryptPassword(aNewValue);		
		return checkField(aLabelKey, newValue,oldValue, aRemarks,aCheckStatus);
	}

	protected boolean checkField(String key, Function<String, String> filter)
	{
		String nKey = "label." + key;
		// The filter is applied to both values, including nulls, so it must handle null input.
		return (checkField(nKey, filter.apply(this.newSettings.get(key)), filter.apply(this.oldSettings.get(key))));
	}
}

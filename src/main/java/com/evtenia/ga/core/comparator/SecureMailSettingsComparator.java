/*
 * Builds the list of differences between an old and a new secure mail settings map, together with
 * two address rule lists and an ignored-attachments flag. compare walks every key of the old map
 * and sends it to a per-key helper. Each helper turns raw stored values (booleans, enum codes,
 * comma-separated code lists, file sizes) into display labels and passes them to checkField. Keys
 * without a helper go to the inherited compare(key). After the loop, at most one address rule
 * entry and one ignored-attachments entry are added, and the inherited compareResults list is
 * returned.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;

public class SecureMailSettingsComparator extends AbstractSettingsComparator
{
	/**
	 * Supplied by the caller; when true, compare adds a single ignored attachments entry whose old
	 * value is empty, since this class holds no per-file detail.
	 */
	private boolean changesToIgnoredFilesOccured = false;
	/**
	 * Rules before the edit; compareAddressRules reads the size of this list and of
	 * newAddressRules, so both must be non-null when compare runs.
	 */
	private List<AddressRuleVO> addressRules;
	private List<AddressRuleVO> newAddressRules;
	
	public SecureMailSettingsComparator(Map<String, String> oldSettings,
			Map<String, String> newSettings, List<AddressRuleVO> addressRules2, List<AddressRuleVO> newAddressRules,
			boolean changesToIgnoredFilesOccured, Locale locale)
	{
		super(oldSettings, newSettings, locale);
		
		// addressRules2 is the pre-edit rule list and is compared position by position against
		// newAddressRules.
		this.addressRules = addressRules2;
		this.newAddressRules = newAddressRules;
		this.changesToIgnoredFilesOccured = changesToIgnoredFilesOccured;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DifferenceResult> compare()
	{
		// Only keys of the old map are visited, and each is looked up in newSettings by the same
		// key; a key missing from the new map reaches the helpers as null, and keys found only in
		// the new map are never checked.
		Iterator<Entry<String, String>> iterator = oldSettings.entrySet().iterator();
		Entry<String, String> entry;
		String key;
		
		while(iterator.hasNext())
		{
			entry = iterator.next();
			key = entry.getKey();

			// A key must equal one of these literal names exactly to get label translation; any
			// other key falls through to the inherited compare(key).
			if("securemail.useSenderFromAddress".equals(key))
				compareUseSenderFromAddress();	
			else if("securemail.enabledProtectionLevels".equals(key)
					|| "securemail.defaultProtectionLevel".equals(key))
				compareProtectionLevel(key);	
			else if("securemail.defaultPasswordGeneration".equals(key)
					|| "securemail.enabledPasswordGeneration".equals(key))
				comparePasswordGeneration(key);				
			else if("securemail.defaultReplyAllowed".equals(key))
				compareBooleanYesNo(key);					
			else if("securemail.outlook.maxFileSize".equals(key))
				compareOutlookMaxFileSize(key);
			else if("securemail.defaultMaxDownloads".equals(key)
					|| "securemail.defaultPackageExpiration".equals(key))
				compareEmptyStrings(key);			
			else if("securemail.defaultNotificationPasswordOptions".equals(key)
					|| "securemail.enabledPasswordNotificationOptions".equals(key))
				comparePasswordNotification(key);
			else
				compare(key);
		}	
		// Runs once after the settings loop, so the address rule entry, if any, follows every
		// setting entry in compareResults.
		compareAddressRules();
		
		// The ignored attachments row carries a fixed change label as its new value and an empty
		// old value, not the files themselves.
		if(changesToIgnoredFilesOccured)
			checkField("label.ignoredAttachments", getBundleString("label.ignoredAttachmentsChange"), "");
		
		return compareResults;
	}

	private void compareUseSenderFromAddress()
	{
		// Boolean.parseBoolean returns false for null or for any text other than a
		// case-insensitive "true", so a missing value shows the global from-address label.
		boolean oldOption = Boolean.parseBoolean(oldSettings.get("securemail.useSenderFromAddress"));
		boolean newOption = Boolean.parseBoolean(newSettings.get("securemail.useSenderFromAddress"));
		String oldOptionString = getUseSenderFromAddressLabel(oldOption);
		String newOptionString = getUseSenderFromAddressLabel(newOption);
		
		// Like the other helpers in this class, this passes the new label before the old one.
		checkField("label.securemail.useSenderFromAddress", newOptionString, oldOptionString);
	}
	
	private String getUseSenderFromAddressLabel(boolean value)
	{
		if(value)
			return getBundleString("label.emailFromAddress.sender");
		
		return getBundleString("label.emailFromAddress.global");
	}
		
	/**
	 * The default key holds one protection level code and the enabled key holds a comma-separated
	 * list of codes, so each branch uses the matching label builder; any other key adds nothing.
	 */
	private void compareProtectionLevel(String key)
	{
		if("securemail.defaultProtectionLevel".equals(key))
		{
			String newProtectionLevel = getProtectionLevel(newSettings.get(key));
			String oldProtectionLevel = getProtectionLevel(oldSettings.get(key));
			checkField("label."+key, newProtectionLevel, oldProtectionLevel);
		}
		else if("securemail.enabledProtectionLevels".equals(key))
		{
			String newProtectionLevel = getProtectionLevelLabelList(newSettings.get(key));
			String oldProtectionLevel = getProtectionLevelLabelList(oldSettings.get(key));
			checkField("label."+key, newProtectionLevel, oldProtectionLevel);
		}
	}
	
	/**
	 * Joins the label of each list entry with ", ", for example two codes give "LabelA, LabelB".
	 * An entry whose parse throws IllegalArgumentException contributes an empty label but keeps
	 * its separator, so a bad first code of two gives ", LabelB".
	 */
	private String getProtectionLevelLabelList(String value)
	{
		String ans = "";
		List<String> list = CollectionsUtilities.csvToList(value, true);
		
		for(int i=0; i<list.size(); i++)
		{
			ans += getProtectionLevel(list.get(i));
			if(i!=list.size()-1)
				ans += ", ";
		}
		
		return ans;
	}
	
	private String getProtectionLevel(String value)
	{
		String ans = "";
		try
		{
			// The label is resolved through SecureMailMessages.getEnglishString, not
			// getBundleString, so the locale field plays no part here.
			ans = SecureMailMessages.getEnglishString(ProtectionLevel.parse(value).getLabel());
		}
		catch(IllegalArgumentException ex)
		{
			// The exception is printed and the empty string returned, so one unparseable value
			// does not stop the rest of the comparison.
			ex.printStackTrace();
		}
		
		return ans;
	}
	
	private void comparePasswordGeneration(String key)
	{
		if("securemail.defaultPasswordGeneration".equals(key))
		{
			String newPasswordGeneration = getPasswordGeneration(newSettings.get(key));
			String oldPasswordGeneration = getPasswordGeneration(oldSettings.get(key));
			checkField("label."+key, newPasswordGeneration, oldPasswordGeneration);
		}
		else if("securemail.enabledPasswordGeneration".equals(key))
		{
			String newPasswordGeneration = getPasswordGenerationLabelList(newSettings.get(key));
			String oldPasswordGeneration = getPasswordGenerationLabelList(oldSettings.get(key));
			checkField("label."+key, newPasswordGeneration, oldPasswordGeneration);
		}
	}
	
	private String getPasswordGenerationLabelList(String value)
	{
		String ans = "";
		List<String> list = CollectionsUtilities.csvToList(value, true);

		for(int i=0; i<list.size(); i++)
		{
			ans += getPasswordGeneration(list.get(i));
			if(i!=list.size()-1)
				ans += ", ";
		}
		
		return ans;
	}
	
	/**
	 * Only MANUAL and SYSTEM map to bundle labels; any other parsed value, or an
	 * IllegalArgumentException from parse, leaves the empty string.
	 */
	private String getPasswordGeneration(String value)
	{
		String ans = "";
		try
		{
			PasswordGeneration pwd = PasswordGeneration.parse(value);
			
			if(pwd==PasswordGeneration.MANUAL)
				ans = getBundleString("option.passwordGeneration.manual");
			else if(pwd==PasswordGeneration.SYSTEM)
				ans = getBundleString("option.passwordGeneration.system");
		}
		catch(IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		
		return ans;
	}
	
	private void comparePasswordNotification(String key)
	{
		if("securemail.defaultNotificationPasswordOptions".equals(key))
		{
			String newPasswordNotifications = getPasswordNotificationLabel(newSettings.get(key));
			String oldPasswordNotifications = getPasswordNotificationLabel(oldSettings.get(key));
			checkField("label."+key, newPasswordNotifications, oldPasswordNotifications);
		}
		else if("securemail.enabledPasswordNotificationOptions".equals(key))
		{
			String newPasswordNotifications = getPasswordNotificationLabelList(newSettings.get(key));
			String oldPasswordNotifications = getPasswordNotificationLabelList(oldSettings.get(key));
			checkField("label."+key, newPasswordNotifications, oldPasswordNotifications);
		}
	}
	/**
	 * Same joining rule as getProtectionLevelLabelList: entries are separated by ", ", and an
	 * unparseable entry leaves an empty slot between separators.
	 */
	private String getPasswordNotificationLabelList(String value)
	{
		String ans = "";
		List<String> list = CollectionsUtilities.csvToList(value, true);

		for(int i=0; i<list.size(); i++)
		{
			ans += getPasswordNotificationLabel(list.get(i));
			if(i!=list.size()-1)
				ans += ", ";
		}
		
		return ans;
	}
	
	/**
	 * Resolved through SecureMailMessages.getEnglishString; a parse failure is printed and yields
	 * the empty string.
	 */
	private String getPasswordNotificationLabel(String value)
	{
		String ans = "";
		try
		{
			ans = SecureMailMessages.getEnglishString(PasswordNotificationOptions.parse(value).getLabel());
		}
		catch(IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		
		return ans;				
	}
	
	private void compareBooleanYesNo(String key)
	{
		boolean oldOption = Boolean.parseBoolean(oldSettings.get(key));
		boolean newOption = Boolean.parseBoolean(newSettings.get(key));
		String oldOptionString = getYesNoLabell(oldOption);
		String newOptionString = getYesNoLabell(newOption);
		
		checkField("label."+key, newOptionString, oldOptionString);
	}
	
	private String getYesNoLabell(boolean value)
	{
		if(value)
			return getBundleString("label.yes");
		
		return getBundleString("label.no");
	}
	
	private void compareOutlookMaxFileSize(String key)
	{
		String newMaxFileSize = getOutlookMaxFileSize(newSettings.get(key));	
		String oldMaxFileSize = getOutlookMaxFileSize(oldSettings.get(key));							
		checkField("label."+key, newMaxFileSize, oldMaxFileSize);
	}
	
	/**
	 * "0" and "-1" have labels of their own; any other value is appended raw after the larger-than
	 * label with "MB", so "25" gives the label followed by " 25MB".
	 */
	private String getOutlookMaxFileSize(String value)
	{
		String ans;
		
		if("0".equals(value))
			ans = getBundleString("option.maxFileSize.all");
		else if("-1".equals(value))
			ans = getBundleString("option.maxFileSize.never");
		else
			ans = getBundleString("option.maxFileSize.largerThan")+" "+value+"MB";

		return ans;
	}
	
	/**
	 * The lists count as different when their sizes differ or when any pair at the same index
	 * fails equals, so the same rules in a new order count as a change. At most one entry is
	 * added, with a fixed change label as the new value and an empty old value, without per-rule
	 * detail.
	 */
	private void compareAddressRules()
	{
		boolean different = false; 
		
		if(addressRules.size() != newAddressRules.size())
		{
			different = true;
		}
		
		if(!different)
		{
			for(int i=0; i<addressRules.size(); i++)
			{
				if(!addressRules.get(i).equals(newAddressRules.get(i)))
				{
					different = true;
					break;
				}
			}
		}

		if(different)
		{
			checkField("label.addressRules", getBundleString("label.addressRulesChange"), "");
		}				
	}

	/**
	 * The generic compare runs only when at least one side is non-empty by
	 * StringUtilities.isEmpty; when both sides are empty, no entry is produced.
	 */
	private void compareEmptyStrings(String key)
	{
		if(!(StringUtilities.isEmpty(oldSettings.get(key)) && StringUtilities.isEmpty(newSettings.get(key))))
			compare(key);
	}
		
	/**
	 * The bundle is looked up on every call by this class's fully qualified name and the
	 * constructor locale; ResourceBundle.getString throws MissingResourceException for an absent
	 * key.
	 */
	@Override
	public String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.SecureMailSettingsComparator", locale).getString(key);
	}

}

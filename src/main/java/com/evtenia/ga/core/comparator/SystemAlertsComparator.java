/*
 * Builds a list of differences between an old and a new map of system-alert settings, one key at a
 * time. It calls the inherited compare(String) for each key and then returns the inherited
 * compareResults list. Keys are grouped per alert. Within each group, the extra-email list is
 * compared only when the new settings turn the matching addEmailOpt flag on. Result labels come
 * from a resource bundle named after this class, in the locale passed to the constructor.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class SystemAlertsComparator extends AbstractSettingsComparator {
	
	/**
	 * The two maps and the locale go straight to the parent, which holds them as the newSettings
	 * and locale fields read below.
	 */
	public SystemAlertsComparator(Map<String, String> oldSettings,
								  Map<String, String> newSettings,
								  Locale locale){
		super(oldSettings, newSettings, locale);
	}
	
	public List<DifferenceResult> compare(){
		
		compare("systemAlert.enabled");
		compare("systemAlert.emailSubjectPrefix");
		
		compare("systemAlert.goanywhereStarted.notifyManagers");
		compare("systemAlert.goanywhereStarted.addEmailOpt");
		// Boolean.parseBoolean yields true only for the text "true" in any letter case, so a
		// missing key (null), an empty value or "yes" all skip the addEmails comparison. Only the
		// new map is checked, so when the option is off there the address lists are not compared
		// at all, whatever the old map holds.
		if (Boolean.parseBoolean(newSettings.get("systemAlert.goanywhereStarted.addEmailOpt"))){
			compare("systemAlert.goanywhereStarted.addEmails");
		}
		
		compare("systemAlert.goanywhereShutdown.notifyManagers");
		compare("systemAlert.goanywhereShutdown.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.goanywhereShutdown.addEmailOpt"))){
			compare("systemAlert.goanywhereShutdown.addEmails");
		}
		
		compare("systemAlert.jvmMemory.threshold");
		compare("systemAlert.jvmMemory.notifyManagers");
		compare("systemAlert.jvmMemory.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.jvmMemory.addEmailOpt"))){
			compare("systemAlert.jvmMemory.addEmails");
		}
		
		compare("systemAlert.licenseExpires.within");
		compare("systemAlert.licenseExpires.notifyManagers");
		compare("systemAlert.licenseExpires.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.licenseExpires.addEmailOpt"))){
			compare("systemAlert.licenseExpires.addEmails");
		}
		
		compare("systemAlert.webUserDeactivated.notifyManager");
		compare("systemAlert.webUserDeactivated.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.webUserDeactivated.addEmailOpt"))){
			compare("systemAlert.webUserDeactivated.addEmails");
		}
		
		compare("systemAlert.sslExpires.within");
		compare("systemAlert.sslExpires.notifyManagers");
		compare("systemAlert.sslExpires.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.sslExpires.addEmailOpt"))){
			compare("systemAlert.sslExpires.addEmails");
		}
		
		compare("systemAlert.pgpExpires.within");
		compare("systemAlert.pgpExpires.notifyManagers");
		compare("systemAlert.pgpExpires.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.pgpExpires.addEmailOpt"))){
			compare("systemAlert.pgpExpires.addEmails");
		}
		
		compare("systemAlert.triggerFailed.notifyManagers");
		compare("systemAlert.triggerFailed.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.triggerFailed.addEmailOpt"))){
			compare("systemAlert.triggerFailed.addEmails");
		}
		
		compare("systemAlert.gatewayConnect.notifyManagers");
		compare("systemAlert.gatewayConnect.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.gatewayConnect.addEmailOpt"))){
			compare("systemAlert.gatewayConnect.addEmails");
		}
		
		compare("systemAlert.gatewayDisconnect.notifyManager");
		compare("systemAlert.gatewayDisconnect.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.gatewayDisconnect.addEmailOpt"))){
			compare("systemAlert.gatewayDisconnect.addEmails");
		}
		
		compare("systemAlert.clusterChanged.notifyManager");
		compare("systemAlert.clusterChanged.addEmailOpt");
		if (Boolean.parseBoolean(newSettings.get("systemAlert.clusterChanged.addEmailOpt"))){
			compare("systemAlert.clusterChanged.addEmails");
		}
		
		return compareResults;
	}
	
	/**
	 * ResourceBundle.getBundle looks for a bundle named after this class's fully qualified name,
	 * falling back through less specific locales to the base bundle. getBundle throws
	 * MissingResourceException when no bundle is found, and getString throws it for an unknown
	 * key.
	 */
	public String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.SystemAlertsComparator", locale).getString(key);
	}
	
}

/*
 * Builds a localized list of differences between two GoDrive settings maps keyed by property name.
 * compare walks only the keys of the old map, so a key that exists only in the new map is never
 * reported. Each known key goes to a helper that turns both raw values into readable text, such as
 * a time, a unit label or protection level names, before passing new and old to checkField. Any
 * other key falls through to the inherited compare(key). Labels come from a resource bundle named
 * after this class, in the locale given to the constructor.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.scheduler.TimeUnit;
import com.evtenia.ga.core.godrive.email.EmailNotificationInterval;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class GoDriveSettingsComparator extends AbstractSettingsComparator {
	
	public GoDriveSettingsComparator(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale){
		super(oldSettings, newSettings, locale);
	}
	
	@Override
	public List<DifferenceResult> compare() {
		String key;
		for (Map.Entry<String,String> entry: oldSettings.entrySet()) {
			key = entry.getKey();
			if ("godrive.emailnotifications.interval".equals(key)) {
				compareEmailNotificationsInterval();
			}
			else if ("godrive.emailnotifications.time1".equals(key) || "godrive.emailnotifications.time2".equals(key)) {
				compareEmailNotificationsTime(key);
			}
			else if ("godrive.useSenderFromAddress".equals(key)) {
				compareUseSenderFromAddress();
			}
			else if ("godrive.volume.maxSpaceUnit".equals(key)) {
				compareMaxSpaceUnit();
			}
			else if ("godrive.offlineaccess.limited.unit".equals(key) || "godrive.offlineaccess.password.reverify.unit".equals(key)) {
				compareTimeUnit(key, newSettings.get(key), oldSettings.get(key));
			}
			else if ("godrive.mediaViewer.selectedFileTypes".equals(key) || "godrive.thumbnails.selectedFileTypes".equals(key)) {
				compareFileTypes(key, newSettings.get(key), oldSettings.get(key));
			}
			else if ("godrive.link.defaultProtectionLevel".equals(key) || "godrive.link.enabledProtectionLevels".equals(key)) {
				compareProtectionLevel(key, newSettings.get(key), oldSettings.get(key));
			}
			else {
				compare(key);
			}
		}
		return compareResults;
	}

	private void compareEmailNotificationsInterval() {
		String oldValue = oldSettings.get("godrive.emailnotifications.interval");
		String newValue = newSettings.get("godrive.emailnotifications.interval");
		// Nothing is reported when either side is missing or both raw strings match, so an
		// unchanged interval never reaches parse.
		if (newValue != null && oldValue != null && !newValue.equals(oldValue)) {
			try {
				EmailNotificationInterval newInterval = EmailNotificationInterval.parse(newValue);
				EmailNotificationInterval oldInterval = EmailNotificationInterval.parse(oldValue);
				checkField("label.godrive.emailnotifications.interval", newInterval.getLabel(locale), oldInterval.getLabel(locale));
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void compareEmailNotificationsTime(String key) {
		String newValue = newSettings.get(key);
		String oldValue = oldSettings.get(key);
		checkField("label." + key, formatTime(newValue), formatTime(oldValue));
	}
	
	private void compareUseSenderFromAddress() {
		// Boolean.parseBoolean reads null, or anything but "true" in any case, as false, so a
		// missing value shows as the global sender option.
		boolean oldValue = Boolean.parseBoolean(oldSettings.get("godrive.useSenderFromAddress"));
		boolean newValue = Boolean.parseBoolean(newSettings.get("godrive.useSenderFromAddress"));
		checkField("label.godrive.useSenderFromAddress", getUseSenderFromAddressLabel(newValue), getUseSenderFromAddressLabel(oldValue));
	}
	
	private String getUseSenderFromAddressLabel(boolean useSender) {
		if (useSender)
			return getBundleString("label.emailFromAddress.sender");
		return getBundleString("label.emailFromAddress.global");
	}
	
	private void compareMaxSpaceUnit() {
		String oldValue = oldSettings.get("godrive.volume.maxSpaceUnit");
		String newValue = newSettings.get("godrive.volume.maxSpaceUnit");
		checkField("label.godrive.volume.maxSpaceUnit", getMaxSpaceUnit(newValue), getMaxSpaceUnit(oldValue));
	}
	
	/**
	 * Maps a stored unit code to its label by checking the TB, GB, MB and KB codes in turn. A null
	 * or unknown code yields an empty string.
	 */
	private String getMaxSpaceUnit(String value) {
		if (DiskQuotaUnit.TB.getCode().equals(value))
			return getBundleString("label.godrive.volume.maxSpaceUnit.tb");
		else if (DiskQuotaUnit.GB.getCode().equals(value))
			return getBundleString("label.godrive.volume.maxSpaceUnit.gb");
		else if (DiskQuotaUnit.MB.getCode().equals(value))
			return getBundleString("label.godrive.volume.maxSpaceUnit.mb");
		else if (DiskQuotaUnit.KB.getCode().equals(value))
			return getBundleString("label.godrive.volume.maxSpaceUnit.kb");
		else
			return "";
	}
	
	private String formatTime(String storedTime) {
		// Stored times are four characters, so "0930" becomes "09:30". Null or any other length
		// becomes an empty string.
		if (storedTime != null && storedTime.length() == 4) {
			return storedTime.substring(0, 2) + ":" + storedTime.substring(2);
		}
		return "";
	}
	
	private String getTimeUnit(String value) {
		String label = "";
		try {
			TimeUnit timeUnit = TimeUnit.parse(value);
			label = timeUnit.getLabel();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return label;
	}
	
	private void compareTimeUnit(String key, String newValue, String oldValue) {
		checkField("label." + key, getTimeUnit(newValue), getTimeUnit(oldValue));
	}
	
	private void compareFileTypes(String key, String newValue, String oldValue) {
		// Comma separated type lists are shown space separated, e.g. "pdf,docx" becomes "pdf
		// docx".
		checkField("label." + key, newValue.replace(',', ' '), oldValue.replace(',', ' '));
	}
	
	private void compareProtectionLevel(String key, String newValue, String oldValue) {
		// Each comma separated entry becomes a localized name, joined with ", ". "P" gives the
		// password protected text and any other entry gives the URL protected text, so "P,U" shows
		// both names separated by a comma.
		String[] levels = oldValue.split(",");
		String oldLevel = "";
		for (int i=0; i<levels.length; i++) {
			if (levels[i].equals("P")) {
				oldLevel += getBundleString("text.godrive.link.passwordProtected");
			}
			else {
				oldLevel += getBundleString("text.godrive.link.urlProtected");
			}
			if (i < levels.length-1) {
				oldLevel += ", ";
			}
		}
		// The new value is converted the same way, so both sides use identical wording.
		levels = newValue.split(",");
		String newLevel = "";
		for (int i=0; i<levels.length; i++) {
			if (levels[i].equals("P")) {
				newLevel += getBundleString("text.godrive.link.passwordProtected");
			}
			else {
				newLevel += getBundleString("text.godrive.link.urlProtected");
			}
			if (i < levels.length-1) {
				newLevel += ", ";
			}
		}
		checkField("label." + key, newLevel, oldLevel);
	}

	@Override
	public String getBundleString(String key) {
		// The bundle is looked up on every call with the constructor's locale. A missing key makes
		// getString throw MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.GoDriveSettingsComparator", locale).getString(key);
	}
}

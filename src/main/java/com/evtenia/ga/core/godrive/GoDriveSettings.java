/*
 * Holds one shared set of GoDrive administration settings, loads them from the settings store and
 * writes them back. loadSettings first applies defaults, then overrides each value whose key is
 * present and non-empty in the map read for the pattern godrive.%. It also records the raw loaded
 * strings in the static goDriveLogSettingsMap. save turns the current field values into SettingVO
 * entries, adds the device settings and the volume values, and passes them to
 * SettingsAPI.saveGoDriveSettings together with that map of previous values. Callers change fields
 * through the setters between a load and a save.
 */
package com.evtenia.ga.core.godrive;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.TimeOfDayUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.ga.core.godrive.email.EmailNotificationInterval;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.godrive.GoDriveVolumeVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class encapsulates the user settings.
 * 
 */
public class GoDriveSettings implements Cloneable {

	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveSettings.class);
	
	/**
	 * Sentinel stored in maxRevisions meaning no limit. isRevisionsLimited compares against it, so
	 * 0 or any other value counts as a limit.
	 */
	private static final int UNLIMITED_REVISIONS = -1;
	/**
	 * Fallback returned by getDeviceSessionTimeout when the system property is absent or not an
	 * integer.
	 */
	private static final int DEVICE_SESSION_TIMEOUT = 90;
	/**
	 * Returned as is by getDeviceSyncThreadSize and not read from the settings store.
	 */
	private static int DEVICE_SYNC_THREAD_POOL_SIZE = 1;
	/**
	 * Returned as is by getThumbnailObjectPoolSize and not read from the settings store.
	 */
	private static int THUMBNAIL_OBJECT_POOL_SIZE = 10;

	/**
	 * Keys in the settings store; the public ones are also referenced outside this class. Every
	 * key read in loadSettings falls under the godrive.% pattern used for the query.
	 */
	private static final String ENABLED = "godrive.enabled";
	private static final String MAX_REVISIONS = "godrive.revisions.max";
	private static final String TRASHBIN_DAYS_TO_KEEP_FILES = "godrive.trashbin.daysToKeepFiles";
	private static final String MEDIA_VIEWER_ENABLED = "godrive.mediaViewer.enabled";
	private static final String MEDIA_VIEWER_PREFERRED = "godrive.mediaViewer.preferred";
	public static final String MEDIA_VIEWER_SELECTED_FILE_TYPES = "godrive.mediaViewer.selectedFileTypes";
	private static final String THUMBNAILS_ENABLED = "godrive.thumbnails.enabled";
	public static final String THUMBNAILS_SELECTED_FILE_TYPES = "godrive.thumbnails.selectedFileTypes";
	private static final String EMAIL_NOTIFICATIONS_ENABLED = "godrive.emailnotifications.enabled";
	public static final String EMAIL_NOTIFICATIONS_INTERVAL = "godrive.emailnotifications.interval";
	public static final String EMAIL_NOTIFICATIONS_TIME1 = "godrive.emailnotifications.time1";
	public static final String EMAIL_NOTIFICATIONS_TIME2 = "godrive.emailnotifications.time2";
	public static final String USE_SENDER_FROM_ADDRESS = "godrive.useSenderFromAddress";
	/**
	 * The volume keys are never loaded into fields. addGoDriveVolumeToMap writes them from the
	 * volume objects passed to save.
	 */
	private static final String VOLUME_PATH = "godrive.volume.path";
	private static final String VOLUME_LIMIT_SPACE = "godrive.volume.limitSpace";
	private static final String VOLUME_MAX_SPACE = "godrive.volume.maxSpace";
	public static final String VOLUME_MAX_SPACE_UNIT = "godrive.volume.maxSpaceUnit";
	private static final String LINKS_ENABLED = "godrive.link.enabled";
	public static final String LINK_ENABLED_PROTECTION_LEVELS = "godrive.link.enabledProtectionLevels";
	public static final String DEFAULT_LINK_PROTECTION_LEVEL = "godrive.link.defaultProtectionLevel";
	private static final String ENFORCE_LINK_EXPIRATION_RANGE = "godrive.link.enforceExpirationRange";
	private static final String LINK_EXPIRATION_MIN = "godrive.link.linkExpirationMin";
	private static final String LINK_EXPIRATION_MAX = "godrive.link.linkExpirationMax";
	public static final String DEFAULT_LINK_EXPIRATION = "godrive.link.defaultLinkExpiration";		
	
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, returned by getMaxDiskSpace whatever the stored
	 * settings say. The product is computed in int and fits.
	 */
	private static final long MAX_DISK_SPACE = 50 * 1024 * 1024;
	/**
	 * Fixed 30 days returned by getExpiresAfter; the stored settings do not change it.
	 */
	private static final int EXPIRES_AFTER = 30;

	/**
	 * These initial values only matter until the constructor's loadSettings call, whose
	 * setDefaults overwrites most of them.
	 */
	private boolean enabled = false;
	private int maxRevisions = 0;
	private int daysToKeepFiles = 0;
	private boolean mediaViewerEnabled = false;
	private boolean mediaViewerPreferred = false;
	private List<GoDriveMediaType> allowedMediaViewerTypes = null;
	private boolean thumbnailsEnabled = false;
	private List<GoDriveMediaType> allowedThumbnailTypes = null;
	private boolean emailNotificationsEnabled = false;
	private EmailNotificationInterval emailNotificationInterval = null;
	private Date emailNotificationTime1 = null;
	private Date emailNotificationTime2 = null;
	/**
	 * Fixed lists of media types rebuilt by setDefaults; no setter or stored key changes them.
	 */
	private List<GoDriveMediaType> supportedMediaViewerTypes = null;
	private List<GoDriveMediaType> supportedThumbnailTypes = null;
	private GoDriveDeviceSettings deviceSettings = null;
	private boolean useSenderFromAddress = false;
	/**
	 * Static, so one map serves all instances. Each loadSettings call, including the one in a
	 * clone's constructor, replaces it with a fresh map of the strings just read, and save passes
	 * it on as the previous values.
	 */
	private static Map<String, String> goDriveLogSettingsMap = null;
	private boolean linksEnabled = false;
	private List<String> linkEnabledProtectionLevels = null;
	/**
	 * Derived from linkEnabledProtectionLevels by loadProtectionLevels and reset to false in
	 * setDefaults. setLinkEnabledProtectionLevels does not update it.
	 */
	private boolean linkPasswordProtectedAllowed = false;
	private boolean linkUrlProtectedAllowed = false;
	private String defaultLinkProtectionLevel = null;
	private boolean enforceLinkExpirationRange = false;
	private int linkExpirationMin = 0;
	private int linkExpirationMax = 0;
	private String defaultLinkExpiration = null;

	
	/**
	 * Private constructor.
	 */
	private GoDriveSettings() {				
		// A failure is only logged, so the instance still exists. Because setDefaults runs first
		// in loadSettings, keys read before the failing one keep their loaded values and the rest
		// keep defaults.
		try {
			loadSettings();			
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);				
		}
	}
	
	/**
	 * Holds the single static instance of the GoDriveSettings class.
	 */
	private static class GoDriveSettingsHolder { 
        /**
         * Built when the holder class is first initialized, which happens on the first getInstance
         * call. The JVM initializes a class once, so only one instance is made this way.
         */
        public static final GoDriveSettings INSTANCE = new GoDriveSettings();
	}

	/**
	 * The static instance getter.
	 * 
	 * @return the singleton instance.
	 */
	public static final GoDriveSettings getInstance() {
		return GoDriveSettingsHolder.INSTANCE;
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the maxRevisions
	 */
	public int getMaxRevisions() {
		return maxRevisions;
	}

	/**
	 * @param maxRevisions the maxRevisions to set
	 */
	public void setMaxRevisions(int maxRevisions) {
		this.maxRevisions = maxRevisions;
	}
	
	/**
	 * @return true if the number of revisions is limited
	 */
	public boolean isRevisionsLimited() {
		// Example: after setRevisionsUnlimited stores -1 this returns false; a maxRevisions of 0
		// or 5 returns true.
		return maxRevisions != UNLIMITED_REVISIONS;
	}
	
	/**
	 * The revisions will not be limited
	 */
	public void setRevisionsUnlimited() {
		maxRevisions = UNLIMITED_REVISIONS;
	}
	
	/**
	 * Gets the maximum disk space allocated for the user.
	 * 
	 * @return the maximum disk space, in bytes.
	 */
	public long getMaxDiskSpace() {
		return MAX_DISK_SPACE;
	}
	
	/**
	 * Gets the days after which the revisions will expire.
	 * 
	 * @return the number of days.
	 */
	public int getExpiresAfter() {
		return EXPIRES_AFTER;
	}

	/**
	 * @return the daysToKeepFiles
	 */
	public int getDaysToKeepFiles() {
		return daysToKeepFiles;
	}

	/**
	 * @param daysToKeepFiles the daysToKeepFiles to set
	 */
	public void setDaysToKeepFiles(int daysToKeepFiles) {
		this.daysToKeepFiles = daysToKeepFiles;
	}

	/**
	 * @return the allowedThumbnailTypes
	 */
	public List<GoDriveMediaType> getAllowedThumbnailTypes() {
		// Returns the live list, not a copy, so changing its elements changes what save writes.
		return allowedThumbnailTypes;
	}

	/**
	 * @param allowedThumbnailTypes the allowedThumbnailTypes to set
	 */
	public void setAllowedThumbnailTypes(List<GoDriveMediaType> allowedThumbnailTypes) {
		this.allowedThumbnailTypes = allowedThumbnailTypes;
	}

	/**
	 * @return the mediaViewerEnabled
	 */
	public boolean isMediaViewerEnabled() {
		return mediaViewerEnabled;
	}

	/**
	 * @param mediaViewerEnabled the mediaViewerEnabled to set
	 */
	public void setMediaViewerEnabled(boolean mediaViewerEnabled) {
		this.mediaViewerEnabled = mediaViewerEnabled;
	}

	/**
	 * @return the thumbnailsEnabled
	 */
	public boolean isThumbnailsEnabled() {
		return thumbnailsEnabled;
	}

	/**
	 * @param thumbnailsEnabled the thumbnailsEnabled to set
	 */
	public void setThumbnailsEnabled(boolean thumbnailsEnabled) {
		this.thumbnailsEnabled = thumbnailsEnabled;
	}

	/**
	 * @return the emailNotificationsEnabled
	 */
	public boolean isEmailNotificationsEnabled() {
		return emailNotificationsEnabled;
	}

	/**
	 * @param emailNotificationsEnabled the emailNotificationsEnabled to set
	 */
	public void setEmailNotificationsEnabled(boolean emailNotificationsEnabled) {
		this.emailNotificationsEnabled = emailNotificationsEnabled;
	}
	
	/**
	 * @return the emailNotificationInterval code
	 */
	public String getEmailNotificationIntervalCode() {
		// The interval starts as REAL_TIME from setDefaults and is replaced only by
		// EmailNotificationInterval.parse results.
		return emailNotificationInterval.getCode();
	}

	/**
	 * @param code the emailNotificationInterval code to set
	 */
	public void setEmailNotificationIntervalCode(String code) {
		// Whatever parse returns is stored, and save writes its code back under the interval key.
		emailNotificationInterval = EmailNotificationInterval.parse(code);
	}
	
	/**
	 * @return the emailNotificationInterval
	 */
	public EmailNotificationInterval getEmailNotificationInterval() {
		return emailNotificationInterval;
	}

	/**
	 * @param emailNotificationTime1 the emailNotificationTime1 to set
	 */
	public void setEmailNotificationTime1(Date emailNotificationTime1) {
		this.emailNotificationTime1 = emailNotificationTime1;
	}

	/**
	 * @return the emailNotificationTime1
	 */
	public Date getEmailNotificationTime1() {
		return emailNotificationTime1;
	}	
	
	/**
	 * @param emailNotificationTime2 the emailNotificationTime2 to set
	 */
	public void setEmailNotificationTime2(Date emailNotificationTime2) {
		this.emailNotificationTime2 = emailNotificationTime2;
	}	

	/**
	 * @return the emailNotificationTime2
	 */
	public Date getEmailNotificationTime2() {		
		return emailNotificationTime2;
	}	
	
	/**
	 * @return the supportedMediaViewerTypes
	 */
	public List<GoDriveMediaType> getSupportedMediaViewerTypes() {
		// Returns the list built by the last setDefaults; refresh replaces it with a new one.
		return supportedMediaViewerTypes;
	}

	/**
	 * @return the allowedMediaViewerTypes
	 */
	public List<GoDriveMediaType> getAllowedMediaViewerTypes() {
		return allowedMediaViewerTypes;
	}

	/**
	 * @param allowedMediaViewerTypes the allowedMediaViewerTypes to set
	 */
	public void setAllowedMediaViewerTypes(List<GoDriveMediaType> allowedMediaViewerTypes) {
		this.allowedMediaViewerTypes = allowedMediaViewerTypes;
	}

	/**
	 * @return the mediaViewerPreferred
	 */
	public boolean isMediaViewerPreferred() {
		return mediaViewerPreferred;
	}

	/**
	 * @param mediaViewerPreferred the mediaViewerPreferred to set
	 */
	public void setMediaViewerPreferred(boolean mediaViewerPreferred) {
		this.mediaViewerPreferred = mediaViewerPreferred;
	}

	/**
	 * @return the supportedThumbnailTypes
	 */
	public List<GoDriveMediaType> getSupportedThumbnailTypes() {
		return supportedThumbnailTypes;
	}
	
	/**
	 * @return the deviceSettings
	 */
	public GoDriveDeviceSettings getDeviceSettings() {
		// A new object is created on each load, so a reference taken before refresh keeps the old
		// values.
		return deviceSettings;
	}

	/**
	 * @param deviceSettings the deviceSettings to set
	 */
	public void setDeviceSettings(GoDriveDeviceSettings deviceSettings) {
		this.deviceSettings = deviceSettings;
	}
	
	/**
	 * Gets the user session timeout when interacting with a device.
	 * 
	 * @return the timeout read from the system property, or the default value.
	 */
	public int getDeviceSessionTimeout() {
		// Read on every call, so a changed system property takes effect without reloading
		// settings.
		String value = System.getProperty("com.evtenia.godrive.device.timeout", Integer.toString(DEVICE_SESSION_TIMEOUT));
		
		try {
			// Example: a property of "120" returns 120; "abc" throws here, is logged, and 90 is
			// returned.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			LOGGER.error("Error parsing system property timeout, using default: " + DEVICE_SESSION_TIMEOUT, e);
			return DEVICE_SESSION_TIMEOUT;
		}
	}
	
	/**
	 * @return the useSenderFromAddress
	 */
	public String getUseSenderFromAddress() {
		// Exposed as the text true or false, which setUseSenderFromAddress parses back with
		// StringUtilities.parseBoolean; isUseSenderEmailAddress gives the boolean itself.
		return String.valueOf(useSenderFromAddress);
	}

	/**
	 * @param value the useSenderFromAddress to set
	 */
	public void setUseSenderFromAddress(String value) {
		useSenderFromAddress = StringUtilities.parseBoolean(value);
	}
	
	/**
	 * @return true if uses the sender email address.
	 */
	public boolean isUseSenderEmailAddress() {
		return useSenderFromAddress;
	}

	/**
	 * @return the linkEnabledProtectionLevels
	 */
	public List<String> getLinkEnabledProtectionLevels() {
		return linkEnabledProtectionLevels;
	}

	/**
	 * @param linkEnabledProtectionLevels the linkEnabledProtectionLevels to set
	 */
	public void setLinkEnabledProtectionLevels(List<String> linkEnabledProtectionLevels) {
		this.linkEnabledProtectionLevels = linkEnabledProtectionLevels;
	}	
	
	/**
	 * checks if url protected is allowed.
	 * 
	 * @return true if allowed.
	 */
	public boolean isLinkUrlProtectedAllowed() {
		// Only loadProtectionLevels sets this, so it reflects the list as of the last load, not
		// later setter calls.
		return linkUrlProtectedAllowed;
	}	
	
	/**
	 * checks if password protected is allowed.
	 * 
	 * @return true if allowed.
	 */
	public boolean isLinkPasswordProtectedAllowed() {
		return linkPasswordProtectedAllowed;
	}
	
	/**
	 * checks if only password protected is enabled.
	 * 
	 * @return true if allowed.
	 */
	public boolean isLinkPasswordProtectedOnly() {
		// True only when exactly one level is enabled and it matches PASSWORD's code ignoring
		// case. With the default two-entry list of URL and PASSWORD it returns false.
		return (linkEnabledProtectionLevels.size() == 1) 
				&& (linkEnabledProtectionLevels.get(0).equalsIgnoreCase(ProtectionLevel.PASSWORD.getCode()));
	}	
	
	/**
	 * checks if only url protected is enabled.
	 * 
	 * @return true if allowed.
	 */
	public boolean isUrlProtectedOnly() {
		// Same test against URL's code; an empty list makes both this and
		// isLinkPasswordProtectedOnly return false.
		return (linkEnabledProtectionLevels.size() == 1) 
				&& (linkEnabledProtectionLevels.get(0).equalsIgnoreCase(ProtectionLevel.URL.getCode()));
	}	
	
	
	/**
	 * @return the defaultLinkProtectionLevel
	 */
	public String getDefaultLinkProtectionLevel() {
		return defaultLinkProtectionLevel;
	}

	/**
	 * @param defaultLinkProtectionLevel the defaultLinkProtectionLevel to set
	 */
	public void setDefaultLinkProtectionLevel(String defaultLinkProtectionLevel) {
		this.defaultLinkProtectionLevel = defaultLinkProtectionLevel;
	}	
	
	/**
	 * @return the linksEnabled
	 */
	public boolean isLinksEnabled() {
		return linksEnabled;
	}

	/**
	 * @param linksEnabled the linksEnabled to set
	 */
	public void setLinksEnabled(boolean linksEnabled) {
		this.linksEnabled = linksEnabled;
	}
	
	/**
	 * @return the enforceLinkExpirationRange
	 */
	public boolean isEnforceLinkExpirationRange() {
		return enforceLinkExpirationRange;
	}

	/**
	 * @param enforceLinkExpirationRange the enforceLinkExpirationRange to set
	 */
	public void setEnforceLinkExpirationRange(boolean enforceLinkExpirationRange) {
		this.enforceLinkExpirationRange = enforceLinkExpirationRange;
	}

	/**
	 * @return the linkExpirationMin
	 */
	public int getLinkExpirationMin() {
		return linkExpirationMin;
	}

	/**
	 * @param linkExpirationMin the linkExpirationMin to set
	 */
	public void setLinkExpirationMin(int linkExpirationMin) {
		this.linkExpirationMin = linkExpirationMin;
	}

	/**
	 * @return the linkExpirationMax
	 */
	public int getLinkExpirationMax() {
		return linkExpirationMax;
	}

	/**
	 * @param linkExpirationMax the linkExpirationMax to set
	 */
	public void setLinkExpirationMax(int linkExpirationMax) {
		this.linkExpirationMax = linkExpirationMax;
	}	
	
	/**
	 * @return the defaultLinkExpiration
	 */
	public String getDefaultLinkExpiration() {
		return defaultLinkExpiration;
	}

	/**
	 * @param defaultLinkExpiration the defaultLinkExpiration to set
	 */
	public void setDefaultLinkExpiration(String defaultLinkExpiration) {
		this.defaultLinkExpiration = defaultLinkExpiration;
	}		
	
	/**
	 * Returns the static pool size of 1; nothing in the settings store changes it.
	 */
	public int getDeviceSyncThreadSize() {
		return DEVICE_SYNC_THREAD_POOL_SIZE;
	}
	
	/**
	 * Get the thumbnail worker size.
	 * @return the configured value.
	 */
	public int getThumbnailObjectPoolSize() {
		return THUMBNAIL_OBJECT_POOL_SIZE;
	}
	
	
	/**
	 * Synchronized on the instance, as save is, so a load and a save on the same object do not
	 * interleave; getters and setters are not synchronized. An exception from the DAO or from a
	 * parse stops the load partway and propagates to the caller.
	 */
	public synchronized void loadSettings() throws DAOException {		
		
		// Defaults go first so that every key missing or empty in the store ends with its default,
		// not with a value left over from an earlier load.
		setDefaults();
		
		// One query fetches all matching keys, and each step below reads its own key from this
		// map.
		Map<String, String> systemSetMap = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO().getSettingsAsMap("godrive.%");
		String setValue = null;
		
		// A new map on each load, so it holds only the values present in this load plus the device
		// entries added at the end.
		goDriveLogSettingsMap = new HashMap<>();
		
		// enabled
		setValue = systemSetMap.get(ENABLED);
		
		// Each key follows the same rule: a missing or empty value keeps the default and is not
		// recorded in the log map.
		if(!StringUtilities.isEmpty(setValue)) {
			enabled = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(ENABLED, setValue);
		}
		
		// maxRevisions
		setValue = systemSetMap.get(MAX_REVISIONS);
		
		if(!StringUtilities.isEmpty(setValue)) {
			// A non-integer value throws NumberFormatException here, and the remaining keys are
			// not read.
			maxRevisions = Integer.parseInt(setValue);
			goDriveLogSettingsMap.put(MAX_REVISIONS, setValue);
		}
		
		// daysToKeepFiles
		setValue = systemSetMap.get(TRASHBIN_DAYS_TO_KEEP_FILES);
		
		if(!StringUtilities.isEmpty(setValue)) {
			daysToKeepFiles = Integer.parseInt(setValue);
			goDriveLogSettingsMap.put(TRASHBIN_DAYS_TO_KEEP_FILES, setValue);
		}				
		
		// thumbnails enabled
		setValue = systemSetMap.get(THUMBNAILS_ENABLED);
		
		if(!StringUtilities.isEmpty(setValue)) {
			// setDefaults does not reset thumbnailsEnabled, so without this key it keeps its
			// current value.
			thumbnailsEnabled = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(THUMBNAILS_ENABLED, setValue);
		}
		
		
		// allowedThumbnailTypes
		setValue = systemSetMap.get(THUMBNAILS_SELECTED_FILE_TYPES);
				
		if(!StringUtilities.isEmpty(setValue)) {
			// The CSV is split and each entry goes to GoDriveMediaType.valueOf. save writes each
			// type's extension in upper case, and the load relies on that text being accepted
			// here.
			List<String> tempList = CollectionsUtilities.csvToList(setValue, true);
			
			// A new list replaces the empty default only when the key has a value; otherwise the
			// empty list from setDefaults stays.
			allowedThumbnailTypes = new ArrayList<>();
			
			for (String string : tempList) {
				allowedThumbnailTypes.add(GoDriveMediaType.valueOf(string));
			}
		}
		
		// Unlike most keys, this one is recorded even when missing or empty, in which case the map
		// holds null or the empty string for it.
		goDriveLogSettingsMap.put(THUMBNAILS_SELECTED_FILE_TYPES, setValue);
		
		// email notifications enabled
		setValue = systemSetMap.get(EMAIL_NOTIFICATIONS_ENABLED);
		
		if(!StringUtilities.isEmpty(setValue)) {
			emailNotificationsEnabled = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(EMAIL_NOTIFICATIONS_ENABLED, setValue);
		}
		
		// selectedEmailNotificationInterval
		setValue = systemSetMap.get(EMAIL_NOTIFICATIONS_INTERVAL);
		
		if(!StringUtilities.isEmpty(setValue)) {
			emailNotificationInterval = EmailNotificationInterval.parse(setValue);
			goDriveLogSettingsMap.put(EMAIL_NOTIFICATIONS_INTERVAL, setValue);
		}
		
		setValue = systemSetMap.get(EMAIL_NOTIFICATIONS_TIME1);
		
		if(!StringUtilities.isEmpty(setValue)) {
			// Parsed from the stored text with TimeOfDayUtilities; save converts it back with
			// convertDateToString.
			emailNotificationTime1 = TimeOfDayUtilities.convertStringToDate(setValue);
			goDriveLogSettingsMap.put(EMAIL_NOTIFICATIONS_TIME1, setValue);
		}	else {
		    // A missing time falls back to the utility's default time and is not recorded in the
		    // log map.
		    emailNotificationTime1 = TimeOfDayUtilities.getDefaultTime();		    
		}
		
		setValue = systemSetMap.get(EMAIL_NOTIFICATIONS_TIME2);
		
		if(!StringUtilities.isEmpty(setValue)) {
			emailNotificationTime2 = TimeOfDayUtilities.convertStringToDate(setValue);
			goDriveLogSettingsMap.put(EMAIL_NOTIFICATIONS_TIME2, setValue);
		} else {
		    emailNotificationTime2 = TimeOfDayUtilities.getDefaultTime();
		}
		
		// media viewer enabled
		setValue = systemSetMap.get(MEDIA_VIEWER_ENABLED);
		
		if(!StringUtilities.isEmpty(setValue)) {
			mediaViewerEnabled = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(MEDIA_VIEWER_ENABLED, setValue);
		}
		
		// media viewer preferred
		setValue = systemSetMap.get(MEDIA_VIEWER_PREFERRED);
		
		if(!StringUtilities.isEmpty(setValue)) {
			mediaViewerPreferred = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(MEDIA_VIEWER_PREFERRED, setValue);
		}
		
		// allowedMediaViewerTypes
		setValue = systemSetMap.get(MEDIA_VIEWER_SELECTED_FILE_TYPES);
						
		if(!StringUtilities.isEmpty(setValue)) {
			List<String> tempList = CollectionsUtilities.csvToList(setValue, true);
			
			allowedMediaViewerTypes = new ArrayList<>();
			
			for (String string : tempList) {
				allowedMediaViewerTypes.add(GoDriveMediaType.valueOf(string));
			}
		}
		
		// Recorded unconditionally, like the thumbnail types, so the entry may be null or empty.
		goDriveLogSettingsMap.put(MEDIA_VIEWER_SELECTED_FILE_TYPES, setValue);
		
		// useSenderFromAddress
		setValue = systemSetMap.get(USE_SENDER_FROM_ADDRESS);
		
		if(!StringUtilities.isEmpty(setValue)) {
			useSenderFromAddress = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(USE_SENDER_FROM_ADDRESS, setValue);
		}		
		
		// links enabled
		setValue = systemSetMap.get(LINKS_ENABLED);
		
		if(!StringUtilities.isEmpty(setValue)) {
			linksEnabled = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(LINKS_ENABLED, setValue);
		}
		
		// linkEnabledProtectionLevels
		setValue = systemSetMap.get(LINK_ENABLED_PROTECTION_LEVELS);
						
		if(!StringUtilities.isEmpty(setValue)) {
			// Replaces the two-entry default list outright, so a stored value with one code leaves
			// the other level disabled.
			linkEnabledProtectionLevels = CollectionsUtilities.csvToList(setValue, true);			
			goDriveLogSettingsMap.put(LINK_ENABLED_PROTECTION_LEVELS, setValue);
		}		
		
		// defaultLinkProtectionLevel
		setValue = systemSetMap.get(DEFAULT_LINK_PROTECTION_LEVEL);
						
		if(!StringUtilities.isEmpty(setValue)) {
			defaultLinkProtectionLevel = setValue;
			goDriveLogSettingsMap.put(DEFAULT_LINK_PROTECTION_LEVEL, setValue);
		}
		
		// Must run after the protection levels key is read, because it derives the two allowed
		// flags from the final list.
		loadProtectionLevels();
				
		// enforceLinkExpirationRange
		setValue = systemSetMap.get(ENFORCE_LINK_EXPIRATION_RANGE);
		
		if(!StringUtilities.isEmpty(setValue)) {
			enforceLinkExpirationRange = StringUtilities.parseBoolean(setValue);
			goDriveLogSettingsMap.put(ENFORCE_LINK_EXPIRATION_RANGE, setValue);
		}			
		
		// linkExpirationMin
		setValue = systemSetMap.get(LINK_EXPIRATION_MIN);
		
		if(!StringUtilities.isEmpty(setValue)) {
			linkExpirationMin = Integer.parseInt(setValue);
			goDriveLogSettingsMap.put(LINK_EXPIRATION_MIN, setValue);
		}		
		
		// linkExpirationMax
		setValue = systemSetMap.get(LINK_EXPIRATION_MAX);
		
		if(!StringUtilities.isEmpty(setValue)) {
			linkExpirationMax = Integer.parseInt(setValue);
			goDriveLogSettingsMap.put(LINK_EXPIRATION_MAX, setValue);
		}				
		
		// defaultLinkExpiration
		setValue = systemSetMap.get(DEFAULT_LINK_EXPIRATION);
		// A missing key keeps the default of "1" applied in setDefaults; an empty value (no
		// default expiration for new links) is kept.
		if(setValue != null) {
			defaultLinkExpiration = setValue;
			goDriveLogSettingsMap.put(DEFAULT_LINK_EXPIRATION, setValue);
		}				
				
		// device settings
		deviceSettings.load(systemSetMap);	
		
		// The device settings' own save entries, turned into a key-to-value map, are added so that
		// device keys also appear among the previous values.
		goDriveLogSettingsMap.putAll(SettingsAPI.getSettingsAsMap(deviceSettings.getSaveSettings()));		
	}

	private void loadProtectionLevels() {
		
		// Both flags were reset to false in setDefaults, so only levels in the current list turn
		// them on.
		for (String code : linkEnabledProtectionLevels) {
			ProtectionLevel level = ProtectionLevel.parse(code);
			
			// Any level other than URL, PASSWORD included, sets the password flag. Example: the
			// list [URL, PASSWORD] sets both flags, while [PASSWORD] leaves
			// linkUrlProtectedAllowed false.
			switch (level) {
			case URL:
				linkUrlProtectedAllowed = true;
				break;

			case PASSWORD:				
			default:
				linkPasswordProtectedAllowed = true;
			}
		}		
	}

	private void setDefaults() {
		enabled = false;
		// Each field with a stored key keeps this value only when that key is missing or empty.
		daysToKeepFiles = 30;	
		maxRevisions = 5;
		mediaViewerEnabled = true;
		mediaViewerPreferred = true;
		
		// The allowed lists start empty, so save writes an empty CSV when nothing was loaded or
		// set.
		allowedMediaViewerTypes = new ArrayList<>();
		allowedThumbnailTypes = new ArrayList<>();
		
		supportedMediaViewerTypes = new ArrayList<>();
		supportedMediaViewerTypes.add(GoDriveMediaType.BMP);
		supportedMediaViewerTypes.add(GoDriveMediaType.GIF);
		supportedMediaViewerTypes.add(GoDriveMediaType.JFI);
		supportedMediaViewerTypes.add(GoDriveMediaType.JFIF);
		supportedMediaViewerTypes.add(GoDriveMediaType.JIF);
		supportedMediaViewerTypes.add(GoDriveMediaType.JPE);
		supportedMediaViewerTypes.add(GoDriveMediaType.JPEG);
		supportedMediaViewerTypes.add(GoDriveMediaType.JPG);
		supportedMediaViewerTypes.add(GoDriveMediaType.PDF);
		supportedMediaViewerTypes.add(GoDriveMediaType.PNG);
		
		supportedThumbnailTypes = new ArrayList<>();
		supportedThumbnailTypes.add(GoDriveMediaType.BMP);
		supportedThumbnailTypes.add(GoDriveMediaType.GIF);		
		supportedThumbnailTypes.add(GoDriveMediaType.JPG);
		supportedThumbnailTypes.add(GoDriveMediaType.JPEG);		
		supportedThumbnailTypes.add(GoDriveMediaType.PNG);
		
		// A fresh device settings object on each load; loadSettings fills it later from the same
		// settings map.
		deviceSettings = new GoDriveDeviceSettings();
		
		emailNotificationsEnabled = true;
		emailNotificationInterval = EmailNotificationInterval.REAL_TIME;
		
		useSenderFromAddress = false;
		
		linksEnabled = false;
		// By default both link protection levels are enabled, in the order URL then PASSWORD.
		linkEnabledProtectionLevels = new ArrayList<>(2);
		linkEnabledProtectionLevels.add(ProtectionLevel.URL.getCode());
		linkEnabledProtectionLevels.add(ProtectionLevel.PASSWORD.getCode());
		
		linkUrlProtectedAllowed = false;
		linkPasswordProtectedAllowed = false;
		
		defaultLinkProtectionLevel = ProtectionLevel.URL.getCode();
		
		enforceLinkExpirationRange = false;
		linkExpirationMin = 1;
		linkExpirationMax = 30;
		// Kept as text; loadSettings keeps an empty stored value but leaves this default when the
		// key is missing.
		defaultLinkExpiration = "1";		
	}	
	
	/**
	 * Clones the object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The constructor runs loadSettings, so the copy first reads the store and replaces the
		// static log map. Fields not copied below, such as the notification times, the supported
		// types and the two allowed flags, keep the values just loaded.
		GoDriveSettings settings = new GoDriveSettings();
		
		settings.enabled = enabled;
		settings.daysToKeepFiles = daysToKeepFiles;
		settings.maxRevisions = maxRevisions;
		settings.mediaViewerEnabled = mediaViewerEnabled;
		settings.mediaViewerPreferred = mediaViewerPreferred;
		// This list, like the other lists assigned below, is shared rather than copied, so changes
		// to its elements through either object show in both.
		settings.allowedMediaViewerTypes = allowedMediaViewerTypes;
		settings.thumbnailsEnabled = thumbnailsEnabled;
		settings.allowedThumbnailTypes = allowedThumbnailTypes;
		settings.emailNotificationsEnabled = emailNotificationsEnabled;
		settings.emailNotificationInterval = emailNotificationInterval;
		settings.useSenderFromAddress = useSenderFromAddress;		
		settings.linksEnabled = linksEnabled;
		settings.linkEnabledProtectionLevels = linkEnabledProtectionLevels;
		settings.defaultLinkProtectionLevel = defaultLinkProtectionLevel;
		// Device settings are cloned, so the copy's device values can change without affecting
		// this object.
		settings.deviceSettings = (GoDriveDeviceSettings)deviceSettings.clone();
		settings.enforceLinkExpirationRange = enforceLinkExpirationRange;
		settings.linkExpirationMin = linkExpirationMin;
		settings.linkExpirationMax = linkExpirationMax;
		settings.defaultLinkExpiration = defaultLinkExpiration;		

		return settings;
	}
	
	
	/**
	 * Saves the settings.
	 */
	public synchronized void save(GoDriveVolumeVO volume, GoDriveVolumeVO oldVolume) throws DAOException {
		// Each field becomes one SettingVO entry holding its text form; the two notification times
		// are added only when set.
		List<SettingVO> setList = new ArrayList<>();
		
		setList.add(new SettingVO(ENABLED,
				String.valueOf(enabled)));
		
		setList.add(new SettingVO(TRASHBIN_DAYS_TO_KEEP_FILES,
				String.valueOf(daysToKeepFiles)));
		
		setList.add(new SettingVO(MAX_REVISIONS,
				String.valueOf(maxRevisions)));

		setList.add(new SettingVO(MEDIA_VIEWER_ENABLED,
				String.valueOf(mediaViewerEnabled)));
		
		setList.add(new SettingVO(MEDIA_VIEWER_PREFERRED,
				String.valueOf(mediaViewerPreferred)));
		
		List<String> tempList = new ArrayList<>();
		
		// Each type is written as its upper-case extension, and the results are joined by
		// CollectionsUtilities.listToCSV.
		for (GoDriveMediaType type : allowedMediaViewerTypes) {
			tempList.add(type.getExtension().toUpperCase());
		}
		
		setList.add(new SettingVO(MEDIA_VIEWER_SELECTED_FILE_TYPES,				
				CollectionsUtilities.listToCSV(tempList)));		
		
		setList.add(new SettingVO(THUMBNAILS_ENABLED,
				String.valueOf(thumbnailsEnabled)));
		
		tempList = new ArrayList<>();
		
		for (GoDriveMediaType type : allowedThumbnailTypes) {
			tempList.add(type.getExtension().toUpperCase());
		}
		
		setList.add(new SettingVO(THUMBNAILS_SELECTED_FILE_TYPES,				
				CollectionsUtilities.listToCSV(tempList)));
		
		setList.add(new SettingVO(EMAIL_NOTIFICATIONS_ENABLED,
				String.valueOf(emailNotificationsEnabled)));
		
		setList.add(new SettingVO(EMAIL_NOTIFICATIONS_INTERVAL,
				emailNotificationInterval.getCode()));
		
		// A null time adds no entry for its key.
		if(null != emailNotificationTime1) {
			setList.add(new SettingVO(EMAIL_NOTIFICATIONS_TIME1,
				TimeOfDayUtilities.convertDateToString(emailNotificationTime1)));
		} 
		
		if(null != emailNotificationTime2) {
			setList.add(new SettingVO(EMAIL_NOTIFICATIONS_TIME2,
				TimeOfDayUtilities.convertDateToString(emailNotificationTime2)));
		}		
		
		setList.add(new SettingVO(USE_SENDER_FROM_ADDRESS,
				String.valueOf(useSenderFromAddress)));				
		
		setList.add(new SettingVO(LINKS_ENABLED,
				String.valueOf(linksEnabled)));
		
		setList.add(new SettingVO(LINK_ENABLED_PROTECTION_LEVELS,
				String.valueOf(CollectionsUtilities.listToCSV(linkEnabledProtectionLevels))));
		
		setList.add(new SettingVO(DEFAULT_LINK_PROTECTION_LEVEL,
				defaultLinkProtectionLevel));
		
		setList.add(new SettingVO(ENFORCE_LINK_EXPIRATION_RANGE,
				String.valueOf(enforceLinkExpirationRange)));
		
		setList.add(new SettingVO(LINK_EXPIRATION_MIN,
				String.valueOf(linkExpirationMin)));
		
		setList.add(new SettingVO(LINK_EXPIRATION_MAX,
				String.valueOf(linkExpirationMax)));
		
		setList.add(new SettingVO(DEFAULT_LINK_EXPIRATION,
				String.valueOf(defaultLinkExpiration)));
		
		// The device settings append their own entries, which also go into the map built next.
		setList.addAll(deviceSettings.getSaveSettings());
		
		// The map holds every entry of setList plus the four volume keys added next; the volume
		// keys are not in setList.
		Map<String, String> volumeSets =  SettingsAPI.getSettingsAsMap(setList);
		addGoDriveVolumeToMap(volume, oldVolume, volumeSets);
				
		// save depends on AdminClientUIUtilities supplying a current admin user and session.
		SettingsAPI.saveGoDriveSettings(AdminClientUIUtilities.getCurrentUserVO(), 
				setList, volumeSets, goDriveLogSettingsMap, volume, AdminClientUIUtilities.getAdminUserSession());		
	}	

	/**
	 * Adds the go drive volume info to the map that is been saved on the database.
	 * 
	 * @param volume The godrive volume.
	 * @param oldVolume The previous godrive volume, recorded in the log settings map.
	 * @param map The map with the settings that are been saved.
	 */
	private void addGoDriveVolumeToMap(GoDriveVolumeVO volume, GoDriveVolumeVO oldVolume, Map<String, String> map) {
		
		// For each of the four volume keys, the old volume's value goes into the static log map as
		// the previous value and the new volume's value into the map being saved. Both volumes are
		// dereferenced, so neither may be null.
		goDriveLogSettingsMap.put(VOLUME_PATH, oldVolume.getPath());
		map.put(VOLUME_PATH, volume.getPath());
		
		goDriveLogSettingsMap.put(VOLUME_LIMIT_SPACE, String.valueOf(oldVolume.isLimitSpace()));			
		map.put(VOLUME_LIMIT_SPACE, String.valueOf(volume.isLimitSpace()));
		
		goDriveLogSettingsMap.put(VOLUME_MAX_SPACE, String.valueOf(oldVolume.getAllocatedSpace()));			
		map.put(VOLUME_MAX_SPACE, String.valueOf(volume.getAllocatedSpace()));
		
		goDriveLogSettingsMap.put(VOLUME_MAX_SPACE_UNIT, oldVolume.getAllocatedSpaceUnitCode());			
		map.put(VOLUME_MAX_SPACE_UNIT, volume.getAllocatedSpaceUnitCode());		
	}

	/**
	 * Executes a refresh on the settings.
	 * @throws DAOException 
	 */
	public void refresh() throws DAOException {
		// Reloads from the store. Lists and device settings get new objects, so references taken
		// earlier from the getters keep the old values.
		loadSettings();		
	}
}

package com.evtenia.ga.core.godrive;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.SettingVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The GoDrive settings sent to devices: whether files may be used offline, for how long, and
 * whether the user's password is asked for (and asked for again after a time) before offline
 * files are opened. Times are a value with a unit of "minutes", "hours" or "days". Stored under
 * the "godrive.device." keys.
 */
public class GoDriveDeviceSettings implements Cloneable {

	/**
	 * These are the stored key names. Renaming one makes load miss values already saved.
	 */
	private static final String OFFLINE_ACCESS_ENABLED = "godrive.device.offlineAccess.enabled";
	private static final String OFFLINE_ACCESS_LIMITED = "godrive.device.offlineAccess.limited";
	private static final String OFFLINE_ACCESS_LIMIT_VALUE = "godrive.device.offlineAccess.limitValue";
	private static final String OFFLINE_ACCESS_LIMIT_UNIT = "godrive.device.offlineAccess.limitUnit";
	private static final String OFFLINE_ACCESS_PASSWORD_REQUIRED = "godrive.device.offlineAccess.passwordRequired";
	private static final String OFFLINE_ACCESS_PASSWORD_REVERIFICATION = "godrive.device.offlineAccess.passwordReverification";
	private static final String OFFLINE_ACCESS_PASSWORD_REVERIFICATION_VALUE = "godrive.device.offlineAccess.passwordReverificationValue";
	private static final String OFFLINE_ACCESS_PASSWORD_REVERIFICATION_UNIT = "godrive.device.offlineAccess.passwordReverificationUnit";

	/**
	 * There is no minutes constant. Any unit other than hours or days counts as minutes in
	 * toMinutes.
	 */
	public static final String UNIT_HOURS = "hours";
	public static final String UNIT_DAYS = "days";

	/**
	 * Defaults until load finds a value: offline access on, no limit, a limit of 7 days, no
	 * password, and a reverification interval of 1 day.
	 */
	private boolean offlineAccessEnabled = true;
	private boolean offlineAccessLimited = false;
	private int offlineAccessLimitValue = 7;
	private String offlineAccessLimitUnit = UNIT_DAYS;
	private boolean offlineAccessPasswordRequired = false;
	private boolean offlineAccessPasswordReverification = false;
	private int offlineAccessPasswordReverificationValue = 1;
	private String offlineAccessPasswordReverificationUnit = UNIT_DAYS;

	/**
	 * Reads the "godrive.device." keys; a missing or empty key keeps its current value.
	 */
	public void load(Map<String, String> settings) {
		String value = settings.get(OFFLINE_ACCESS_ENABLED);
		if (!StringUtilities.isEmpty(value))
			offlineAccessEnabled = StringUtilities.parseBoolean(value);
		value = settings.get(OFFLINE_ACCESS_LIMITED);
		if (!StringUtilities.isEmpty(value))
			offlineAccessLimited = StringUtilities.parseBoolean(value);
		value = settings.get(OFFLINE_ACCESS_LIMIT_VALUE);
		if (!StringUtilities.isEmpty(value))
			offlineAccessLimitValue = Integer.parseInt(value);
		value = settings.get(OFFLINE_ACCESS_LIMIT_UNIT);
		if (!StringUtilities.isEmpty(value))
			offlineAccessLimitUnit = value;
		value = settings.get(OFFLINE_ACCESS_PASSWORD_REQUIRED);
		if (!StringUtilities.isEmpty(value))
			offlineAccessPasswordRequired = StringUtilities.parseBoolean(value);
		value = settings.get(OFFLINE_ACCESS_PASSWORD_REVERIFICATION);
		if (!StringUtilities.isEmpty(value))
			offlineAccessPasswordReverification = StringUtilities.parseBoolean(value);
		value = settings.get(OFFLINE_ACCESS_PASSWORD_REVERIFICATION_VALUE);
		if (!StringUtilities.isEmpty(value))
			offlineAccessPasswordReverificationValue = Integer.parseInt(value);
		value = settings.get(OFFLINE_ACCESS_PASSWORD_REVERIFICATION_UNIT);
		if (!StringUtilities.isEmpty(value))
			offlineAccessPasswordReverificationUnit = value;
	}

	/**
	 * @return the settings to store, which load reads back
	 */
	public List<SettingVO> getSaveSettings() {
		// Exactly the eight keys that load reads, one per field.
		List<SettingVO> settings = new ArrayList<SettingVO>(8);
		settings.add(new SettingVO(OFFLINE_ACCESS_ENABLED, String.valueOf(offlineAccessEnabled)));
		settings.add(new SettingVO(OFFLINE_ACCESS_LIMITED, String.valueOf(offlineAccessLimited)));
		settings.add(new SettingVO(OFFLINE_ACCESS_LIMIT_VALUE, String.valueOf(offlineAccessLimitValue)));
		settings.add(new SettingVO(OFFLINE_ACCESS_LIMIT_UNIT, offlineAccessLimitUnit));
		settings.add(new SettingVO(OFFLINE_ACCESS_PASSWORD_REQUIRED, String.valueOf(offlineAccessPasswordRequired)));
		settings.add(new SettingVO(OFFLINE_ACCESS_PASSWORD_REVERIFICATION, String.valueOf(offlineAccessPasswordReverification)));
		settings.add(new SettingVO(OFFLINE_ACCESS_PASSWORD_REVERIFICATION_VALUE,
				String.valueOf(offlineAccessPasswordReverificationValue)));
		settings.add(new SettingVO(OFFLINE_ACCESS_PASSWORD_REVERIFICATION_UNIT, offlineAccessPasswordReverificationUnit));
		return settings;
	}

	/**
	 * The long factors keep the product from overflowing int. For example, 7 days gives 7 * 24 *
	 * 60 = 10080 and 2 hours gives 120. Any other unit, null included, returns the value
	 * unchanged.
	 */
	private static long toMinutes(int value, String unit) {
		if (UNIT_DAYS.equals(unit))
			return value * 24L * 60L;
		if (UNIT_HOURS.equals(unit))
			return value * 60L;
		return value;
	}

	/**
	 * Computed even when offlineAccessLimited is false.
	 */
	public long getOfflineAccessLimitInMinutes() {
		return toMinutes(offlineAccessLimitValue, offlineAccessLimitUnit);
	}

	/**
	 * Computed even when password reverification is off.
	 */
	public long getOfflineAccessPasswordReverificationInMinutes() {
		return toMinutes(offlineAccessPasswordReverificationValue, offlineAccessPasswordReverificationUnit);
	}

	public boolean isOfflineAccessEnabled() {
		return offlineAccessEnabled;
	}

	public void setOfflineAccessEnabled(boolean offlineAccessEnabled) {
		this.offlineAccessEnabled = offlineAccessEnabled;
	}

	public boolean isOfflineAccessLimited() {
		return offlineAccessLimited;
	}

	public void setOfflineAccessLimited(boolean offlineAccessLimited) {
		this.offlineAccessLimited = offlineAccessLimited;
	}

	public int getOfflineAccessLimitValue() {
		return offlineAccessLimitValue;
	}

	public void setOfflineAccessLimitValue(int offlineAccessLimitValue) {
		this.offlineAccessLimitValue = offlineAccessLimitValue;
	}

	public String getOfflineAccessLimitUnit() {
		return offlineAccessLimitUnit;
	}

	public void setOfflineAccessLimitUnit(String offlineAccessLimitUnit) {
		this.offlineAccessLimitUnit = offlineAccessLimitUnit;
	}

	public boolean isOfflineAccessPasswordRequired() {
		return offlineAccessPasswordRequired;
	}

	public void setOfflineAccessPasswordRequired(boolean offlineAccessPasswordRequired) {
		this.offlineAccessPasswordRequired = offlineAccessPasswordRequired;
	}

	public boolean isOfflineAccessPasswordReverification() {
		return offlineAccessPasswordReverification;
	}

	public void setOfflineAccessPasswordReverification(boolean offlineAccessPasswordReverification) {
		this.offlineAccessPasswordReverification = offlineAccessPasswordReverification;
	}

	public int getOfflineAccessPasswordReverificationValue() {
		return offlineAccessPasswordReverificationValue;
	}

	public void setOfflineAccessPasswordReverificationValue(int offlineAccessPasswordReverificationValue) {
		this.offlineAccessPasswordReverificationValue = offlineAccessPasswordReverificationValue;
	}

	public String getOfflineAccessPasswordReverificationUnit() {
		return offlineAccessPasswordReverificationUnit;
	}

	public void setOfflineAccessPasswordReverificationUnit(String offlineAccessPasswordReverificationUnit) {
		this.offlineAccessPasswordReverificationUnit = offlineAccessPasswordReverificationUnit;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

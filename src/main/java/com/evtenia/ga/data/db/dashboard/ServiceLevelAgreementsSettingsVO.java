/*
 * Keeps an integer range, an agreement category and a name filter, and converts them to and from a
 * string map. Unlike the row-count gadgets, loadSettings catches parse failures and falls back to
 * the defaults instead of throwing. The defaults are range -7, category ALL and name "*".
 * getSettingMap writes the category through its code, so loadSettings can parse it back.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;

import java.util.HashMap;
import java.util.Map;

public class ServiceLevelAgreementsSettingsVO extends GadgetSettingsVO {
	private static final String RANGE_PARAM = "range";
	private static final String SOURCE_PARAM = "source";
	private static final String NAME_PARAM = "name";
	
	
	/**
	 * -7 is both the starting value and the fallback when the stored range does not parse.
	 */
	private int range = -7;
	private ServiceLevelAgreementCategory category = null;
	private String name = null;

	public ServiceLevelAgreementsSettingsVO() {
		super();
		this.category = ServiceLevelAgreementCategory.ALL;
		this.name = "*";
	}

	@Override
	public void loadSettings(Map<String, String> settingMap) {
		if (settingMap.containsKey(RANGE_PARAM)) {
			try {
				// A value such as "abc", or a null value, makes parseInt throw
				// NumberFormatException. Range then becomes -7 and loading continues with the
				// source key.
				range = Integer.parseInt(settingMap.get(RANGE_PARAM));
			} catch (NumberFormatException e) {
				this.range = -7;
			}
		}
		if (settingMap.containsKey(SOURCE_PARAM)) {
			try {
				// If parse throws IllegalArgumentException for an unknown code, the category falls
				// back to ALL.
				this.category = ServiceLevelAgreementCategory.parse(settingMap.get(SOURCE_PARAM));
			} catch (IllegalArgumentException e) {
				this.category = ServiceLevelAgreementCategory.ALL;
			}
		}
		if (settingMap.containsKey(NAME_PARAM)) {
			// The name is taken as given, with no check, and may replace the "*" default.
			this.name = settingMap.get(NAME_PARAM);
		}
	}

	@Override
	public Map<String, String> getSettingMap() {
		Map<String, String> settingMap = new HashMap<>();
		settingMap.put(RANGE_PARAM, String.valueOf(this.range));
		// category.getCode() needs a non-null category. The constructor and the load fallback both
		// set ALL.
		settingMap.put(SOURCE_PARAM, this.category.getCode());
		settingMap.put(NAME_PARAM, this.name);
		return settingMap;
	}

	public int getRange() {
		return this.range;
	}
	
	public void setRange(int range) {
		this.range = range;
	}
	
	public ServiceLevelAgreementCategory getCategory() {
		return this.category;
	}
	
	public void setCategory(ServiceLevelAgreementCategory category) {
		this.category = category;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Base for gadget settings that round-trip through a string-to-string map.
 */
package com.evtenia.ga.data.db.dashboard;

import java.util.Map;

/**
 *
 * Gadget Settings.
 *
 */
public abstract class GadgetSettingsVO {

	public abstract void loadSettings(Map<String, String> map);

	public abstract Map<String, String> getSettingMap();
}

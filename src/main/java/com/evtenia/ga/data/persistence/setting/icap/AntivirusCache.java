/*
 * Lazily creates a single holder for the current ICAP settings, which only this package stores and
 * reads.
 */
package com.evtenia.ga.data.persistence.setting.icap;

import com.evtenia.ga.data.db.icap.IcapSettingsVO;

public class AntivirusCache {
	private IcapSettingsVO icapSettings = null;

	private AntivirusCache() {
	}

	/**
	 * Class initialization of this nested holder creates the instance on the first getInstance
	 * call, and the JVM runs that initialization once.
	 */
	private static class AntivirusCacheHolder {
		public static AntivirusCache INSTANCE = new AntivirusCache();
	}

	protected static final AntivirusCache getInstance() {
		return AntivirusCacheHolder.INSTANCE;
	}

	protected IcapSettingsVO getIcapSettings() {
		// A read before any store fails fast instead of handing back null.
		if (icapSettings == null)
			throw new IllegalStateException("Cache not initialized");

		return icapSettings;
	}

	protected void setIcapSettings(IcapSettingsVO icapSettings) {
		this.icapSettings = icapSettings;
	}
}

/*
 * Carries a list of key vaults together with a map from vault id to that vault's key count
 * statistics, both filled through setters by the controller's list query.
 */
package com.evtenia.ga.core.kms;

import com.evtenia.ga.data.db.kms.KeyVaultStatisticsVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.util.List;
import java.util.Map;

public class KeyVaultListResponse {
	private List<KeyVaultVO> keyVaults = null;
	private Map<String, KeyVaultStatisticsVO> statistics = null;

	public List<KeyVaultVO> getKeyVaults() {
		return keyVaults;
	}

	public void setKeyVaults(List<KeyVaultVO> keyVaults) {
		this.keyVaults = keyVaults;
	}

	public KeyVaultListResponse() {
	}

	public Map<String, KeyVaultStatisticsVO> getStatistics() {
		return statistics;
	}

	public void setStatistics(Map<String, KeyVaultStatisticsVO> statistics) {
		this.statistics = statistics;
	}

	/**
	 * Returns null both when no statistics map was set and when the id has no entry, such as a
	 * vault whose counts failed to load.
	 */
	public KeyVaultStatisticsVO getStatistics(String id) {
		if (this.statistics == null)
			return null;
		return this.statistics.get(id);
	}

}

/*
 * Pairs one key vault with its key count statistics as a read-only result: both are fixed at
 * construction and exposed only through getters.
 */
package com.evtenia.ga.core.kms;

import com.evtenia.ga.data.db.kms.KeyVaultStatisticsVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

public class KeyVaultDetailResponse {
	private KeyVaultVO keyVault = null;
	private KeyVaultStatisticsVO stats = null;

	public KeyVaultDetailResponse(KeyVaultVO keyVault, KeyVaultStatisticsVO stats) {
		super();
		this.keyVault = keyVault;
		this.stats = stats;
	}

	public KeyVaultVO getKeyVault() {
		return keyVault;
	}

	public KeyVaultStatisticsVO getStats() {
		return stats;
	}

}

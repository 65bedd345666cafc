/*
 * Carries the vault id of a certificate search alongside FilterRequest's paging, sort and filter
 * settings.
 */
package com.evtenia.ga.core.kms.key.cert;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.ga.core.common.FilterRequest;

import java.util.List;

public class CertificateKeySearchRequest extends FilterRequest{
	private String vaultId;
	
	public CertificateKeySearchRequest(List<BaseFilter> filters, String vaultId, int pageNumber, 
			int pageSize, String pageMarker, SortOrder sortOrder) {
		super(true, pageSize, pageNumber, sortOrder, pageMarker, null, filters);
		this.vaultId = vaultId;
	}
	
	/**
	 * Sets only the vault id; every other field keeps FilterRequest's defaults.
	 */
	public CertificateKeySearchRequest(String vaultId) {
		this.vaultId = vaultId;
	}
	
	public String getVaultId() {
		return this.vaultId;
	}
}

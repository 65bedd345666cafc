/*
 * Lazy table model that pages through the certificates of one vault. FilterDataModel asks
 * createRequest for a CertificateKeySearchRequest built from the model's filters, the vault id,
 * the page, the page size and the sort. It then passes that request to search, which queries
 * CertificateKeyAPI and wraps each result as a CertificateKeyUI. Row keys are certificate ids,
 * kept as strings in both directions.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.commons.SortOrder;
import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.kms.key.cert.CertificateKeyAPI;
import com.evtenia.ga.core.kms.key.cert.CertificateKeySearchRequest;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.datamodel.FilterDataModel;

import java.util.List;

public class CertificateDataModel extends FilterDataModel<CertificateKeyUI> {
	private static final long serialVersionUID = -4182861709124920266L;
	
	/**
	 * Fixed at construction, so every page and sort queries the same vault.
	 */
	private String vaultId = null;

	public CertificateDataModel(List<BaseFilter> filters, String vaultId, 
			AbstractSearchPagePreferences prefs) {
		super(filters, prefs);
		this.vaultId = vaultId;
	}

	@Override
	public Object getRowKey(CertificateKeyUI pmObject) {
		return pmObject.getId();
	}

	@Override
	protected GenericSearchResults<CertificateKeyUI> search(FilterRequest filterRequest)
			throws DAOException {
		
		// The cast holds because createRequest always builds a CertificateKeySearchRequest.
		return convert(CertificateKeyAPI.getCertificates((CertificateKeySearchRequest) filterRequest),
				t -> new CertificateKeyUI(t));
	}

	@Override
	protected FilterRequest createRequest(int pmPage, int pmPageSize, SortOrder pmSortOrder,
			String pmSortField, List<DomainVO> pmDomains, List<BaseFilter> pmCustomFilters) {
		
		// The request carries the model's own filters and the vault id; the domain list and custom
		// filters passed in are not used.
		CertificateKeySearchRequest result = new CertificateKeySearchRequest(this.filters, vaultId, 
				pmPageSize, pmPage, pmSortField, pmSortOrder);
		return result;
	}

	@Override
	protected Object convertRowKey(String pmKey) {
		// Returned unchanged because getRowKey already gives the string id.
		return pmKey;
	}

}

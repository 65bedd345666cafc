/*
 * Adapts the shared audit log data model to AS4 logs. The constructor passes the filters and
 * domains straight to the base class. The overrides supply the AS4 preference set and the AS4
 * search call in place of the AS2 ones.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.auditlog.AuditLogSearchRequest;
import com.evtenia.ga.core.auditlog.AuditLogSearchResults;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;

public class AS4AuditLogDataModel extends AbstractAuditLogDataModel {
	private static final long serialVersionUID = 8796754502259588713L;

	public AS4AuditLogDataModel(List<BaseFilter> filters,
			List<DomainVO> domainIds) {
		super(filters, domainIds);
	}

	@Override
	protected AbstractSearchPagePreferences getPreferences() {
		// Fetches the current user's AS4 audit log preferences on every call.
		return AdminClientUIUtilities.getUserPreferences()
				.getAs4AuditLogPreferences();
	}

	@Override
	protected AuditLogSearchResults getSearchResults(AuditLogSearchRequest req)
			throws DAOException {
		// Searches through the AS4-specific API rather than the general AuditLogAPI, and any
		// DAOException is passed on as is.
		return AS4AuditLogAPI.getAuditLogs(req);
	}
}

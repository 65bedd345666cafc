/*
 * Pages PeSIT audit log rows for the admin UI: the inherited model is built from the active
 * filters and selected domains, reads page settings through getPreferences and fetches each result
 * set through getSearchResults, which hands the request to AuditLogAPI.getPesitAuditLogs.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.AbstractSearchPagePreferences;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.auditlog.AuditLogSearchRequest;
import com.evtenia.ga.core.auditlog.AuditLogSearchResults;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.util.List;

public class PesitAuditLogDataModel extends AbstractAuditLogDataModel
{
	private static final long serialVersionUID = -8894682454787066934L;

	public PesitAuditLogDataModel(List<BaseFilter> filterList, List<DomainVO> domainList)
	{
		super(filterList, domainList);
	}
	
	protected AbstractSearchPagePreferences getPreferences()
	{
		// Read from the current user's preferences on every call rather than cached.
		return AdminClientUIUtilities.getUserPreferences().getPesitAuditLogPreferencesPreferences();		
	}
	
	protected AuditLogSearchResults getSearchResults(AuditLogSearchRequest request) throws DAOException
	{
		return AuditLogAPI.getPesitAuditLogs(request);
	}	
}

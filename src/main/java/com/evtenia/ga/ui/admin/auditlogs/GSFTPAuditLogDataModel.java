/*
 * Supplies SFTP audit log rows to the table. The inherited data model keeps the selected filters
 * and domains, and this subclass supplies the user's SFTP audit log preferences and runs each
 * search request through AuditLogAPI.getSFTPAuditLogs.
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

public class GSFTPAuditLogDataModel extends AbstractAuditLogDataModel
{
	
	private static final long serialVersionUID = -9076687102534900214L;

	public GSFTPAuditLogDataModel(List<BaseFilter> filters,List<DomainVO> selectedDomains)
	{
		super(filters,selectedDomains);
	}
	
	@Override
	protected AbstractSearchPagePreferences getPreferences()
	{
		// Read from the current user's preferences on every call rather than stored in a field.
		return AdminClientUIUtilities.getUserPreferences().getSftpAuditLogPreferences();
	}
	
	@Override
	protected AuditLogSearchResults getSearchResults(AuditLogSearchRequest request) throws DAOException
	{
		return AuditLogAPI.getSFTPAuditLogs(request);
	}
}

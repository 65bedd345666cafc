/*
 * Adapts the shared audit log data model to AS2 logs. The constructor passes the selected filters
 * and domains unchanged to the base class. The two overrides supply the AS2-specific parts: which
 * user preference set applies and which API call returns search results for a request.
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

public class AS2AuditLogDataModel extends AbstractAuditLogDataModel {
    private static final long serialVersionUID = -106127889167157003L;

    public AS2AuditLogDataModel(List<BaseFilter> filters,
            List<DomainVO> domains) {
        super(filters, domains);
    }

    @Override
    protected AbstractSearchPagePreferences getPreferences() {
        // The current user's AS2 audit log preferences are fetched again on every call rather than
        // kept in a field.
        return AdminClientUIUtilities.getUserPreferences()
                .getAs2AuditLogPreferences();
    }

    @Override
    protected AuditLogSearchResults getSearchResults(AuditLogSearchRequest req)
            throws DAOException {
        // Any DAOException from the AS2 lookup goes to the caller unchanged.
        return AuditLogAPI.getAS2AuditLogs(req);
    }

}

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

/**
 * This is a data model implementation for GoFast Audit Log server side pagination.
 */
public class GoFastAuditLogDataModel extends AbstractAuditLogDataModel {
       
    private static final long serialVersionUID = 7751386021649250731L;
    
    public GoFastAuditLogDataModel(List<BaseFilter> filters, 
            List<DomainVO> domains) {
        super(filters, domains);
    }

    /**
     * Paging preferences come from the current user's GoFast audit log settings, so page size follows
     * that user.
     */
    @Override
    protected AbstractSearchPagePreferences getPreferences() {
        // This is read on each call, so paging follows the preferences of the session's current
        // user.
        return AdminClientUIUtilities.getUserPreferences()
                    .getGoFastAuditLogPreferences();
    }
    
    /**
     * Only the data source differs from the other protocol models; filtering and paging are
     * handled by the shared superclass.
     */
    @Override
    protected AuditLogSearchResults getSearchResults(
            AuditLogSearchRequest searchRequest) throws DAOException {
        // Results come from the GoFast audit log source only.
        return AuditLogAPI.getGoFastAuditLogs(searchRequest);
    }
}

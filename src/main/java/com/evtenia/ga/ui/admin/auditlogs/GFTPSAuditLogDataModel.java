/*
 * Connects the shared audit-log paging model to the FTPS log source. The constructor passes the
 * selected filters and domains to the base class, getPreferences returns the current user's FTPS
 * audit-log preferences, and getSearchResults sends each search request to
 * AuditLogAPI.getFTPSAuditLogs.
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

/**
 * This is a data model implementation for GFTPS Audit Log server side pagination.
 */
public class GFTPSAuditLogDataModel extends AbstractAuditLogDataModel {
    
    private static final long serialVersionUID = -7514112666391412724L;
    
    public GFTPSAuditLogDataModel(List<BaseFilter> filters, 
            List<DomainVO> domains) {
        super(filters, domains);
    }

    @Override
    protected AbstractSearchPagePreferences getPreferences() {
        // Read from the current user's preferences each time the base class asks rather than kept
        // in a field, so the model always uses the object the user utilities hold at that moment.
        return AdminClientUIUtilities.getUserPreferences()
                .getFtpsAuditLogPreferences();
    }
    
    @Override
    protected AuditLogSearchResults getSearchResults(
            AuditLogSearchRequest searchRequest) throws DAOException {
        return AuditLogAPI.getFTPSAuditLogs(searchRequest);        
    }
}

/*
 * Connects the shared audit-log paging model to the HTTPS log source. The constructor passes the
 * selected filters and domains to the base class, getPreferences returns the current user's HTTPS
 * audit-log preferences, and getSearchResults sends each search request to
 * AuditLogAPI.getHTTPSAuditLogs.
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
 * This is a data model implementation for GHTTPS Audit Log server side pagination.
 */
public class GHTTPSAuditLogDataModel extends AbstractAuditLogDataModel {
       
    private static final long serialVersionUID = 4453747835802840166L;
    
    public GHTTPSAuditLogDataModel(List<BaseFilter> filters, 
            List<DomainVO> domains) {
        super(filters, domains);
    }
    
    @Override
    protected AbstractSearchPagePreferences getPreferences() {
        // Looked up from the current user on every call instead of being cached, so the base class
        // always gets the object the user utilities currently return.
        return AdminClientUIUtilities.getUserPreferences()
                .getHttpsAuditLogPreferences();
    }
    
    @Override
    protected AuditLogSearchResults getSearchResults(
            AuditLogSearchRequest searchRequest) throws DAOException {
        return AuditLogAPI.getHTTPSAuditLogs(searchRequest);
    }
}

package com.evtenia.ga.core.logs;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.ui.admin.triggers.TriggerLogSearchRequest;
import com.evtenia.ga.ui.admin.triggers.TriggerLogSearchResults;

/**
 * Public entry point for trigger log searches; it delegates to the protected controller.
 */
public class TriggerAuditAPI {

    /**
     * <p>
     * Searches the trigger logs.
     * </p>
     *
     * @param searchRequest
     * @return the associated search result
     * @throws DAOException
     */
    public static TriggerLogSearchResults search(TriggerLogSearchRequest searchRequest) throws DAOException {
        return TriggerAuditController.search(searchRequest);
    }
}

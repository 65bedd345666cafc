/*
 * Holds one page of trigger log entries on top of the shared search result data, starting with an
 * empty list until a caller sets one.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.ga.core.common.SearchResults;

import java.util.ArrayList;
import java.util.List;

public class TriggerLogSearchResults extends SearchResults {
    private List<TriggerLogVO> logs = new ArrayList<>(10);

    public List<TriggerLogVO> getLogs() {
        return logs;
    }

    public void setLogs(List<TriggerLogVO> logs) {
        this.logs = logs;
    }
}

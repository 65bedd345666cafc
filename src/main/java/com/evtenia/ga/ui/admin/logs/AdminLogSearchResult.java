/*
 * Pairs one page of admin log rows with the total number of matching records. AdminLogForm uses
 * that total, not the page size, for its page count and for enabling the next button.
 */
package com.evtenia.ga.ui.admin.logs;

import java.util.List;

public class AdminLogSearchResult {
    private List<AdminLogUI> adminLogs = null;
    private int totalRecords =0;

    public List<AdminLogUI> getAdminLogs() {
        return adminLogs;
    }

    public void setAdminLogs(List<AdminLogUI> adminLogs) {
        this.adminLogs = adminLogs;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }
}

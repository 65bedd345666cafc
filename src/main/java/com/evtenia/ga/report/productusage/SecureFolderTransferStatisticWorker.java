/*
 * Totals secure-folder file transfers within the inherited start and end times. It asks
 * GlobalSearchAPI for transfer counts grouped by day of week, limited to the SECUREFOLDERS module
 * and the domains from DomainAPI.getDomains(), then adds the per-day counts into one number under
 * a localized label.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.FileTransferItem;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SecureFolderTransferStatisticWorker extends AbstractDateRangeStatisticWorker {

    public SecureFolderTransferStatisticWorker(Connection con, Timestamp start, Timestamp end, Locale locale) {
        super(con, start, end, locale);
    }

    @Override
    public StatisticResult run() throws DAOException {
        List<FileTransferItem> items = null;
        int count = 0;        
        // A one-element module list restricts the search to secure-folder transfers.
        ArrayList<GlobalIndexModule> modules = new ArrayList<GlobalIndexModule>(Arrays.asList(GlobalIndexModule.SECUREFOLDERS));

        items = GlobalSearchAPI.getTransferCountByDayOfWeek(new SystemSession(), startTime, endTime, modules, DomainAPI.getDomains());
        // A null or empty result leaves count at 0, so the statistic reads "0". Example: two items
        // with counts 3 and 5 give a total of 8.
        if (items != null && items.size() > 0) {
            for (FileTransferItem item : items) {
                count += item.getCount();
            }
        }

        return new StatisticResult(getBundleString("statistic.secureFoldersFileTransfer"), count);
    }

}

/*
 * Wraps a list of MonitoredStreamInfo for a selectable PrimeFaces table, using each stream's id as
 * its row key.
 */
package com.evtenia.ga.ui.admin.transfers;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ActiveTransferDataModel extends ListDataModel<MonitoredStreamInfo> implements SelectableDataModel<MonitoredStreamInfo> {

    public ActiveTransferDataModel(List<MonitoredStreamInfo> list) {
        super(list);
    }

    /**
     * Finds a row by a linear scan comparing ids with key, and returns null when no row matches.
     */
    @Override
    public MonitoredStreamInfo getRowData(String key) {
        List<MonitoredStreamInfo> transfers = (List<MonitoredStreamInfo>)getWrappedData();

        for (MonitoredStreamInfo info : transfers) {
            if (info.getId().equals(key)) {
                return info;
            }
        }

        return null;
    }

    @Override
	public Object getRowKey(MonitoredStreamInfo t) {
        return t.getId();
    }
}

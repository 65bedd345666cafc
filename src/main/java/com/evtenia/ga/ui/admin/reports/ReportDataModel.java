/*
 * Wraps a list of reports for a selectable PrimeFaces table, using each report's name as the row
 * key so a selected key can be mapped back to its report.
 */
package com.evtenia.ga.ui.admin.reports;

import com.evtenia.ga.report.list.Report;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class ReportDataModel extends ListDataModel<Report> implements SelectableDataModel<Report> {
	public ReportDataModel(List<Report> reports) {
		super(reports);
	}

	@Override
	public Report getRowData(String rowKey) {
		// Scans the wrapped list in order and returns the first report whose name equals the key,
		// so with duplicate names the first one wins, and null when nothing matches.
		for (Report report : (List<Report>) getWrappedData()) {
			if (report.getName().equals(rowKey)) {
				return report;
			}
		}
		return null;
	}

	@Override
	public Object getRowKey(Report report) {
		return report.getName();
	}
}

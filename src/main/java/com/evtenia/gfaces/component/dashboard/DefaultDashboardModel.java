package com.evtenia.gfaces.component.dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a dashboard, in order.
 */
public class DefaultDashboardModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<DashboardColumn> columns = new ArrayList<DashboardColumn>();

	public void addColumn(DashboardColumn column) {
		columns.add(column);
	}

	public List<DashboardColumn> getColumns() {
		// The live list is returned: adding to or removing from it changes the model.
		return columns;
	}
}

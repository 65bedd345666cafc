package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardColumnGadgetUI;
import com.evtenia.ga.ui.admin.dashboard.DashboardColumnUI;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import java.util.List;

import org.primefaces.model.DashboardColumn;
import org.primefaces.model.DashboardModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves the gadgets of one column into the first column, then removes that column from both the UI
 * list and the PrimeFaces model.
 */
public class DeleteColumnAction extends AbstractAdminClientDashboardAction
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(DeleteColumnAction.class);

	private DashboardModel model = null;
	private DashboardUI dashboard;
	private int columnNumber;

	/**
	 * Copies all the Gadgets in the specified column into the Dashboard's first
	 * column. Also deletes the specified column
	 * 
	 * @param model
	 * @param dashboard
	 * @param columnNumber
	 */
	public DeleteColumnAction(DashboardModel model, DashboardUI dashboard, int columnNumber)
	{
		this.model = model;
		this.dashboard = dashboard;
		this.columnNumber = columnNumber;
	}

	@Override
	protected AdminClientResponse execute()
	{
		List<DashboardColumnUI> columns = dashboard.getColumns();
		//First column which will receive the moved gadgets if any
		DashboardColumnUI first_column_UI = columns.get(0);
		//Corresponding first column for primefaces model
		DashboardColumn first_column = model.getColumn(0);

		// columnNumber is 1-based: 2 addresses list index 1. Deleting column 1 would move its
		// gadgets into itself before removing it.
		List<DashboardColumnGadgetUI> gadgets = columns.get(columnNumber - 1).getGadgets();
		DashboardColumn prime_faces_column = model.getColumn(columnNumber - 1);
		if(gadgets != null)
		{
			for(DashboardColumnGadgetUI gadget : gadgets)
			{
				// The widget is removed by the gadget's string form but added under its gadget id.
				prime_faces_column.removeWidget(String.valueOf(gadget));
				first_column.addWidget(String.valueOf(gadget.getGadgetId()));
				first_column_UI.addGadget(gadget);
			}
		}
		// The UI list and the model must both drop the same index to stay aligned.
		columns.remove(columnNumber - 1);
		model.getColumns().remove(columnNumber - 1);

		response.setSuccessful(true);
		return response;
	}
}

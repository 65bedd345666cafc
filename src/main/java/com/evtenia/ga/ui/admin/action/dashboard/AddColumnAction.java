/*
 * Adds an empty column to both the PrimeFaces dashboard model and the dashboard's UI column list,
 * in memory only.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.ga.data.db.dashboard.DashboardColumnVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.dashboard.DashboardColumnUI;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;

import org.primefaces.model.DashboardModel;
import org.primefaces.model.DefaultDashboardColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddColumnAction extends AbstractAdminClientDashboardAction
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(AddColumnAction.class);

	private DashboardModel model = null;
	private DashboardUI dashboard = null;
	private int columnNumber = 0;

	/**
	 * Generates dashboard column data
	 * 
	 * @param model
	 * @param dashboard
	 * @param columnNumber
	 */
	public AddColumnAction(DashboardModel model, DashboardUI dashboard, int columnNumber)
	{
		this.model = model;
		this.dashboard = dashboard;
		this.columnNumber = columnNumber;
	}

	@Override
	protected AdminClientResponse execute()
	{
		DashboardColumnVO column_insert_VO = new DashboardColumnVO();
		// The VO records only the column number and the owning dashboard; nothing is written
		// through DashboardAPI here.
		column_insert_VO.setColumnNumber(columnNumber);
		column_insert_VO.setDashboardId(dashboard.getDashboardId());

		DefaultDashboardColumn prime_faces_column = new DefaultDashboardColumn();

		// The model and the dashboard UI each gain one column, which keeps their column counts in
		// step; DeleteColumnAction removes the same index from both.
		model.addColumn(prime_faces_column);

		DashboardColumnUI dash_column = new DashboardColumnUI(column_insert_VO);
		dashboard.addColumn(dash_column);

		// No step here reports failure, so the response is always marked successful.
		response.setSuccessful(true);

		return response;
	}
}

/*
 * Deletes a dashboard on a connection supplied by the caller. Each gadget listed in the dashboard
 * object's columns is deleted, then the dashboard row, and the connection is committed here rather
 * than left to the caller. Null column or gadget lists are skipped.
 */
package com.evtenia.ga.core.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.dashboard.DashboardColumnGadgetVO;
import com.evtenia.ga.data.db.dashboard.DashboardColumnVO;
import com.evtenia.ga.data.db.dashboard.DashboardDAO;
import com.evtenia.ga.data.db.dashboard.DashboardVO;

import java.sql.Connection;

public class DashboardWorker {

	public static void deleteDashboard(Connection dbConnection, DashboardVO dashboard) throws DAOException {
		if (dashboard.getColumns() != null) {
			for (DashboardColumnVO column : dashboard.getColumns()) {					
				if (column.getGadgets() != null) {
					for (DashboardColumnGadgetVO gadget : column.getGadgets()) {
						DashboardDAO.deleteGadget(dbConnection, gadget.getGadgetId());
					}
				}
			}
		}
		DashboardDAO.deleteDashboard(dbConnection, dashboard.getDashboardId());
		RDBMSDataSource.commit(dbConnection);
	}
}

/*
 * Public static facade for dashboard and gadget operations. Each call forwards unchanged to the
 * protected DashboardController method of the same name, which manages its own connection and
 * transaction. The UserSession is passed through so the controller can read the user's id and name
 * where it needs them.
 */
package com.evtenia.ga.core.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.data.db.dashboard.GadgetVO;

import java.util.List;

public class DashboardAPI {

	/**
	 * Declares plain Exception because the controller may create the user's personal dashboard on
	 * demand, and it rethrows anything that fails there.
	 */
	public static List<DashboardVO> getDashboards(UserSession session) throws Exception {
		return DashboardController.getDashboards(session);
	}

	public static DashboardVO getDashboardDetails(UserSession session, int dashboardId) throws DAOException {
		return DashboardController.getDashboardDetails(session, dashboardId);
	}

	public static GadgetVO getGadgetDetails(UserSession session, int gadgetId) throws DAOException, InstantiationException, IllegalAccessException {
		return DashboardController.getGadgetDetails(session, gadgetId);
	}

	public static void updateGadget(UserSession session, GadgetVO gadget) throws DAOException {
		DashboardController.updateGadget(session, gadget);
	}

	/**
	 * Column indexes are zero-based positions in dashboard.getColumns(). The controller renumbers
	 * gadgets from this object's in-memory lists, so it should match what is stored.
	 */
	public static void moveGadget(UserSession session, DashboardVO dashboard, int gadgetId, int fromColumnIndex, int toColumnIndex, int toIndex) throws DAOException {
		DashboardController.moveGadget(session, dashboard, gadgetId, fromColumnIndex, toColumnIndex, toIndex);
	}

	public static void removeGadget(UserSession session, DashboardVO dashboard, int gadgetId) throws DAOException {
		DashboardController.removeGadget(session, dashboard, gadgetId);
	}

	public static void switchLayout(UserSession session, DashboardVO dashboard, DashboardLayoutType layout) throws DAOException {
		DashboardController.switchLayout(session, dashboard, layout);
	}

	/**
	 * Throws GadgetCountExceededException when the dashboard already holds 20 gadgets, before
	 * anything is written.
	 */
	public static void insertGadget(UserSession session, int dashboardId, int columnIndex, int gadgetIndex, GadgetVO gadget) throws DAOException, GadgetCountExceededException {
		DashboardController.insertGadget(session, dashboardId, columnIndex, gadgetIndex, gadget);
	}

	/**
	 * userId is used only for a non-shared dashboard; a shared one is linked to -1 instead.
	 */
	public static void insertDashboard(UserSession session, DashboardVO dashboard, int userId) throws DAOException {
		DashboardController.insertDashboard(session, dashboard, userId);
	}

	public static void updateDashboard(UserSession session, DashboardVO dashboard) throws DAOException {
		DashboardController.updateDashboard(session, dashboard);
	}

	public static void deleteDashboard(UserSession session, DashboardVO dashboard) throws DAOException {
		DashboardController.deleteDashboard(session, dashboard);
	}
}

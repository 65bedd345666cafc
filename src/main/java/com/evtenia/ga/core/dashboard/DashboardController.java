/*
 * Carries out dashboard and gadget changes through DashboardDAO, giving each operation its own
 * connection: writes commit once at the end and roll back and rethrow on DAOException, while reads
 * use getConnection() without a commit. A gadget's place is stored as an index within its column,
 * and moveGadget, removeGadget and switchLayout shift the neighbouring indexes to keep that order.
 * Most writes work from the DashboardVO passed in rather than re-reading it, so that object should
 * reflect stored state; removeGadget reloads the dashboard instead. getDashboards is synchronized,
 * so concurrent calls in one JVM cannot each create a default dashboard.
 */
package com.evtenia.ga.core.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.dashboard.DashboardColumnGadgetVO;
import com.evtenia.ga.data.db.dashboard.DashboardColumnVO;
import com.evtenia.ga.data.db.dashboard.DashboardDAO;
import com.evtenia.ga.data.db.dashboard.DashboardLayoutType;
import com.evtenia.ga.data.db.dashboard.DashboardVO;
import com.evtenia.ga.data.db.dashboard.GadgetVO;

import java.sql.Connection;
import java.util.List;

public class DashboardController {
	/**
	 * Returns the user's dashboards. When none of them is personal, it creates a personal default
	 * dashboard and appends it, with the read and the insert in the same transaction.
	 */
	protected static synchronized List<DashboardVO> getDashboards(UserSession session) throws Exception {
		Connection dbConnection = null;
		List<DashboardVO> dashboards = null;

		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			dashboards = DashboardDAO.getDashboards(dbConnection, session.getUserId());
			// Only isPersonal() is checked, so a list holding nothing but shared dashboards still
			// leads to a new default dashboard.
			boolean defaultExists = false;

			for (DashboardVO dashboard : dashboards) {
				if (dashboard.isPersonal()) {
					defaultExists = true;
					break;
				}
			}

			if (!defaultExists) {
				DashboardVO dashboard = DashboardDAO.createUserDefaultDashboard(dbConnection, session.getUserId(), session.getUserName());
				dashboards.add(dashboard);
			}

			RDBMSDataSource.commit(dbConnection);
		} catch (Exception e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}

		return dashboards;
	}

	protected static DashboardVO getDashboardDetails(UserSession session, int dashboardId) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection();
			return DashboardDAO.getDashboard(dbConnection, dashboardId);
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	protected static GadgetVO getGadgetDetails(UserSession session, int gadgetId) throws DAOException, InstantiationException, IllegalAccessException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection();
			return DashboardDAO.getGadget(dbConnection, gadgetId);
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	protected static void updateGadget(UserSession session, GadgetVO gadget) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			DashboardDAO.updateGadget(dbConnection, gadget);
			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * Removes the gadget's column link, renumbers the source and target columns from the caller's
	 * dashboard object, then re-inserts the link at toColumnIndex and toIndex. Example across
	 * columns: gadget 7 at index 2 of column 0 moves to index 1 of column 1. Column 0's gadgets at
	 * 3 and 4 become 2 and 3, every column 1 gadget at 1 or above gains one, and 7 is linked at 1.
	 */
	protected static void moveGadget(UserSession session, DashboardVO dashboard, int gadgetId, int fromColumnIndex, int toColumnIndex, int toIndex) throws DAOException {
		Connection dbConnection = null;

		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			// The stored link is deleted first, but the in-memory lists still contain the gadget,
			// which is why the loops below skip gadgetId.
			DashboardDAO.deleteColumnGadget(dbConnection, dashboard.getDashboardId(), fromColumnIndex, gadgetId);

			DashboardColumnVO fromColumn = dashboard.getColumns().get(fromColumnIndex);

			if (fromColumnIndex != toColumnIndex) {

				if (fromColumn.getGadgets() != null) {
					// If the gadget is not found in this list, order stays 0 and every other
					// gadget with a non-negative index is lowered by one.
					int order = 0;

					for (DashboardColumnGadgetVO columnGadget : fromColumn.getGadgets()) {

						if (columnGadget.getGadgetId() == gadgetId) {
							order = columnGadget.getGadgetIndex();
							break;
						}
					}

					for (DashboardColumnGadgetVO columnGadget : fromColumn.getGadgets()) {

						if (columnGadget.getGadgetIndex() >= order && columnGadget.getGadgetId() != gadgetId) {
							DashboardDAO.updateGadgetOrder(dbConnection, columnGadget.getGadgetId(), columnGadget.getGadgetIndex() - 1);
						}
					}
				}

				DashboardColumnVO toColumn = dashboard.getColumns().get(toColumnIndex);

				if (toColumn.getGadgets() != null) {

					for (DashboardColumnGadgetVO columnGadget : toColumn.getGadgets()) {

						// Gadgets in the target column at or after toIndex each move up one to
						// free that slot.
						if (columnGadget.getGadgetIndex() >= toIndex) {
							DashboardDAO.updateGadgetOrder(dbConnection, columnGadget.getGadgetId(), columnGadget.getGadgetIndex() + 1);
						}
					}
				}
			}

			// Same-column move: only the gadgets between the old and new positions shift. Moving
			// from 4 to 1 raises indexes 1 to 3 by one, and moving from 1 to 4 lowers indexes 2 to
			// 4 by one.
			if (fromColumnIndex == toColumnIndex) {
				int fromIndex = 0;

				for (DashboardColumnGadgetVO columnGadget : fromColumn.getGadgets()) {

					if (columnGadget.getGadgetId() == gadgetId) {
						fromIndex = columnGadget.getGadgetIndex();
						break;
					}
				}

				DashboardColumnVO toColumn = dashboard.getColumns().get(toColumnIndex);

				if (toColumn.getGadgets() != null) {

					for (DashboardColumnGadgetVO columnGadget : toColumn.getGadgets()) {

						if (columnGadget.getGadgetId() != gadgetId) {

							if (columnGadget.getGadgetIndex() >= toIndex && columnGadget.getGadgetIndex() < fromIndex) {
								DashboardDAO.updateGadgetOrder(dbConnection, columnGadget.getGadgetId(), columnGadget.getGadgetIndex() + 1);
							} else if (columnGadget.getGadgetIndex() <= toIndex && columnGadget.getGadgetIndex() > fromIndex) {
								DashboardDAO.updateGadgetOrder(dbConnection, columnGadget.getGadgetId(), columnGadget.getGadgetIndex() - 1);
							}
						}
					}
				}
			}

			// Inserted last, after all the shifts, so the toIndex slot is already free.
			DashboardDAO.insertColumnGadget(dbConnection, dashboard.getDashboardId(), toColumnIndex, gadgetId, toIndex);
			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * Reloads the dashboard inside the transaction to find the column and index holding the
	 * gadget. It closes the gap by lowering the later indexes, then deletes both the column link
	 * and the gadget itself. If no column holds the gadget, nothing is deleted and the empty
	 * transaction is still committed.
	 */
	protected static void removeGadget(UserSession session, DashboardVO dashboard, int gadgetId) throws DAOException {
		Connection dbConnection = null;

		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			DashboardVO ndashboard = DashboardDAO.getDashboard(dbConnection, dashboard.getDashboardId());

			DashboardColumnVO fromColumn = null;
			int gadgetOrder = 0;
			// Counts the columns walked so far; once the gadget is found, it is the column
			// position passed to deleteColumnGadget.
			int iColumn = 0;

			for (DashboardColumnVO column : ndashboard.getColumns()) {

				for (DashboardColumnGadgetVO columnGadget : column.getGadgets()) {

					if (columnGadget.getGadgetId() == gadgetId) {
						fromColumn = column;
						gadgetOrder = columnGadget.getGadgetIndex();
						// This break leaves only the inner loop; the null check below ends the
						// outer one.
						break;
					}
				}

				if (fromColumn != null) {
					break;
				}

				++iColumn;
			}

			if (fromColumn != null) {

				for (DashboardColumnGadgetVO columnGadget : fromColumn.getGadgets()) {

					// Example: removing the gadget at index 2 turns the gadgets at 3 and 4 into 2
					// and 3.
					if (columnGadget.getGadgetIndex() >= gadgetOrder && columnGadget.getGadgetId() != gadgetId) {
						DashboardDAO.updateGadgetOrder(dbConnection, columnGadget.getGadgetId(), columnGadget.getGadgetIndex() - 1);
					}
				}

				DashboardDAO.deleteColumnGadget(dbConnection, ndashboard.getDashboardId(), iColumn, gadgetId);
				DashboardDAO.deleteGadget(dbConnection, gadgetId);
			}

			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * Folds surplus columns into the first column when the new layout has fewer columns, then
	 * stores the new layout and the modifier's name. Going from 3 to 1 moves column 3 before
	 * column 2, so column 3's gadgets follow column 1's and column 2's come last. Any other
	 * combination of counts only updates the layout.
	 */
	protected static void switchLayout(UserSession session, DashboardVO dashboard, DashboardLayoutType layout) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);

			if (layout.getColumnCount() == 1) {

				if (dashboard.getLayout().getColumnCount() == 3) {
					moveColumnGadgets(dbConnection, dashboard, 3);
					moveColumnGadgets(dbConnection, dashboard, 2);
				} else if (dashboard.getLayout().getColumnCount() == 2) {
					moveColumnGadgets(dbConnection, dashboard, 2);
				}
			} else if (layout.getColumnCount() == 2) {

				if (dashboard.getLayout().getColumnCount() == 3) {
					moveColumnGadgets(dbConnection, dashboard, 3);

				}
			} else if (layout.getColumnCount() == 3) {

			}

			// The caller's object is changed in place, so it shows the new layout even if the
			// update or commit then fails.
			dashboard.setModifiedBy(session.getUserName());
			dashboard.setLayout(layout);
			DashboardDAO.updateLayout(dbConnection, dashboard);
			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	// Appends the gadgets of the given (1-based) column to the end of the first column and deletes that column.
	private static void moveColumnGadgets(Connection dbConnection, DashboardVO dashboard, int index) throws DAOException {
		List<DashboardColumnVO> columns = dashboard.getColumns();
		DashboardColumnVO firstColumn = columns.get(0);
		// Ends up as the index of the last gadget listed in the first column rather than a count,
		// so appending relies on that list being in index order. With first-column indexes 1, 2
		// and 3, two moved gadgets get 4 and 5. With an empty first column it stays 0, and the
		// first moved gadget gets 1.
		int firstColumnCount = 0;

		if (firstColumn.getGadgets() != null) {

			for (DashboardColumnGadgetVO columnGadget : firstColumn.getGadgets()) {
				firstColumnCount = columnGadget.getGadgetIndex();
			}
		}

		DashboardColumnVO column = columns.get(index - 1);

		if (column.getGadgets() != null) {

			for (DashboardColumnGadgetVO columnGadget : column.getGadgets()) {
				++firstColumnCount;

				DashboardDAO.insertColumnGadget(dbConnection, dashboard.getDashboardId(), 0, columnGadget.getGadgetId(), firstColumnCount);

				DashboardColumnGadgetVO gadget = new DashboardColumnGadgetVO();
				gadget.setGadgetId(columnGadget.getGadgetId());
				gadget.setGadgetIndex(firstColumnCount);

				// Also added to the in-memory first column, so a second call in the same layout
				// switch numbers its gadgets after these.
				firstColumn.addGadget(gadget);
			}
		}

		// index - 1 turns the 1-based column number into the zero-based position, matching the 0
		// used for the first column above.
		DashboardDAO.deleteColumn(dbConnection, dashboard.getDashboardId(), index - 1);
	}

	/**
	 * Inserts the gadget and then links it at the given column and index. The link uses
	 * gadget.getGadgetId(), which relies on DashboardDAO.insertGadget having filled it in.
	 * Existing indexes in that column are not shifted here.
	 */
	protected static void insertGadget(UserSession session, int dashboardId, int columnIndex, int gadgetIndex, GadgetVO gadget) throws DAOException, GadgetCountExceededException {
		Connection dbConnection = null;

		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			int gadgetCount = DashboardDAO.getGadgetCount(dbConnection, dashboardId);

			// Only equality with 20 is tested. The exception is not a DAOException, so no rollback
			// runs, but nothing has been written yet and finally still closes the connection.
			if (gadgetCount == 20) {
				throw new GadgetCountExceededException();
			}

			DashboardDAO.insertGadget(dbConnection, gadget);
			DashboardDAO.insertColumnGadget(dbConnection, dashboardId, columnIndex, gadget.getGadgetId(), gadgetIndex);

			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * A shared dashboard is linked to user id -1 instead of the given userId.
	 */
	protected static void insertDashboard(UserSession session, DashboardVO dashboard, int userId)
			throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			DashboardDAO.insertDashboard(dbConnection, dashboard);
			if (dashboard.isShared()) {
				DashboardDAO.associateUser(dbConnection, dashboard.getDashboardId(), -1);
			} else {
				DashboardDAO.associateUser(dbConnection, dashboard.getDashboardId(), userId);
			}
			RDBMSDataSource.commit(dbConnection);

		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}

	/**
	 * Follows the same -1 rule as insertDashboard, except that the owner is the session's user
	 * rather than a passed-in id.
	 */
	protected static void updateDashboard(UserSession session, DashboardVO dashboard) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);

			DashboardDAO.update(dbConnection, dashboard);

			if (dashboard.isShared()) {
				DashboardDAO.updateUser(dbConnection, dashboard.getDashboardId(), -1);
			} else {
				DashboardDAO.updateUser(dbConnection, dashboard.getDashboardId(), session.getUserId());
			}

			RDBMSDataSource.commit(dbConnection);

		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}
	
	
	/**
	 * DashboardWorker.deleteDashboard already commits on this connection, so the commit here comes
	 * after that one.
	 */
	protected static void deleteDashboard(UserSession session, DashboardVO dashboard) throws DAOException {
		Connection dbConnection = null;
		try {
			dbConnection = RDBMSDataSource.getConnection(false);
			DashboardWorker.deleteDashboard(dbConnection, dashboard);
			RDBMSDataSource.commit(dbConnection);
		} catch (DAOException e) {
			RDBMSDataSource.rollback(dbConnection);
			throw e;
		} finally {
			RDBMSDataSource.closeConnection(dbConnection);
		}
	}
}

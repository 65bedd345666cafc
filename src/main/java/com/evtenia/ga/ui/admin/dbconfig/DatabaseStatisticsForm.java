/*
 * Loads database statistics for the admin user's session when constructed and wraps them as table
 * rows for the page. refresh() reloads them, reporting failures on the page instead of throwing,
 * while the constructor lets DAOException through.
 */
package com.evtenia.ga.ui.admin.dbconfig;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.dbconfig.DBConfigAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseStatisticsForm {
	private static Logger LOGGER = LoggerFactory.getLogger(DatabaseStatisticsForm.class);
	private List<TableRow> rows = null;

	public DatabaseStatisticsForm() throws DAOException {
		loadRows();
	}

	private void loadRows() throws DAOException {
		rows = TableUtilities.wrap(DBConfigAPI.getStatistics(AdminClientUIUtilities.getAdminUserSession()));
	}

	public List<TableRow> getRows() {
		return this.rows;
	}

	/**
	 * Returns the configuration screen's outcome.
	 */
	public String done() {
		return "databaseConfiguration";
	}

	public void refresh() {
		try {
			loadRows();
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}
}

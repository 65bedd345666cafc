/*
 * Gets the project count from ProjectDAO.getProjectStatisticCount over the worker's connection and
 * reports it under the localized statistic.projects label; query failures surface as DAOException.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.project.ProjectDAO;

import java.sql.Connection;
import java.util.Locale;

public class ProjectStatisticWorker extends AbstractStatisticWorker {

	public ProjectStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		int counter = ProjectDAO.getProjectStatisticCount(con);
		return new StatisticResult(getBundleString("statistic.projects"), counter); //$NON-NLS-1$
	}

}

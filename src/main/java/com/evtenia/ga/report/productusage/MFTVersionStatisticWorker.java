/*
 * Reports the product's full version string from ProductInformation.PRODUCT_VERSION under the
 * localized statistic.mftVersion label, without any database query.
 */
package com.evtenia.ga.report.productusage;

import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.Locale;

public class MFTVersionStatisticWorker extends AbstractStatisticWorker {

	public MFTVersionStatisticWorker(Connection aCon, Locale lang) {
		super(aCon, lang);
	}

	@Override
	public StatisticResult run() throws DAOException {
		return new StatisticResult(getBundleString("statistic.mftVersion"), ProductInformation.PRODUCT_VERSION.getFullVersion()); //$NON-NLS-1$
	}

}

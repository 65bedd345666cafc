/*
 * Feeds a JasperReports report with per-user secure mail disk usage. connect sums package_size per
 * created_by, optionally limited by domain, keeps only users with a positive total and orders them
 * largest first. next must follow connect: it reads each row into a SecureMailSizeUI, adds the
 * user's first and last name from WebUserProfileCache, and stops after maxRows rows when maxRows
 * is positive. getFieldValue reads report fields from that current row.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;
import com.evtenia.ga.ui.core.securemail.SecureMailSizeUI;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMailDiskUsageReportData extends ReportDataSourceAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(SecureMailDiskUsageReportData.class);

	private SecureMailSizeUI row = null;
	private int maxRows = 0;
	private int currentRow = 0;
	List<DomainVO> domains = null;

	public SecureMailDiskUsageReportData(int maxRows, List<DomainVO> domains) {
		this.maxRows = maxRows;
		this.domains = domains;
		this.currentRow = 1;
	}

	public Object getFieldValue(JRField field) throws JRException {

		if (field.getName().equals("userName"))
			return row.getUserName();
		else if (field.getName().equals("firstName"))
			return row.getFirstName();
		else if (field.getName().equals("lastName"))
			return row.getLastName();
		else if (field.getName().equals("diskUsage"))
			return row.getVo().getSize();
		else
			return null;
	}

	public boolean next() throws JRException {

		try {

			// currentRow starts at 1, so maxRows 5 yields at most five rows; zero or negative
			// means no limit.
			if (maxRows > 0 && currentRow > maxRows)
				return false;

			if (resultSet.next()) {
				getNextRecord();
				currentRow++;
				return true;
			} else
				return false;
		} catch (SQLException ex) {
			LOGGER.error(ex.getMessage(), ex);
			throw new JRException(ex.getMessage(), ex);
		}
	}

	@Override
	public void connect() throws DAOException {

		try {

			con = RDBMSDataSource.getConnection();

			// Rows whose creator is null or a single space are left out before grouping.
			String sql = "select created_by, sum(package_size) package_size_sum from dpa_package where created_by is not null and created_by <> ' ' ";
			sql += RDBMSUtilities.getDomainWhereClause(domains, true, true);

			sql += "group by created_by having sum(package_size) > 0 order by package_size_sum desc";

			stmt = con.prepareStatement(sql);

			// No parameters come before the domain values in this query, so the starting index is
			// 0.
			RDBMSUtilities.addDomainParameters(0, stmt, domains);

			resultSet = stmt.executeQuery();
		} catch (Throwable ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	private void getNextRecord() throws SQLException {

		SecureMailSizeVO vo = new SecureMailSizeVO();
		int index = 0;
		vo.setUserName(resultSet.getString(++index));
		vo.setSize(resultSet.getLong(++index));

		// The row is wrapped with an English locale, and the names are looked up by the creator's
		// user name.
		SecureMailSizeUI ui = new SecureMailSizeUI(Locale.ENGLISH, vo);
		WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(ui.getUserName());

		ui.setFirstName(profile.getFirstName());
		ui.setLastName(profile.getLastName());

		this.row = ui;
	}
}

/*
 * Feeds a JasperReports report with secure mail packages whose modified_on falls in a date range
 * and whose status is in a given list, optionally restricted by domain. connect builds and runs
 * the query and must be called before next. Each call to next advances the result set, turns the
 * row into a PackageUI held in row, and stops after maxRows rows when maxRows is positive.
 * getFieldValue reads report fields from that current row. The connection, statement and result
 * set live in fields inherited from ReportDataSourceAdapter.
 */
package com.evtenia.ga.data.db.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;
import com.evtenia.ga.ui.core.securemail.PackageUI;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMailActivityReportData extends ReportDataSourceAdapter {

	private static final Logger LOGGER = LoggerFactory.getLogger(SecureMailActivityReportData.class);

	private PackageUI row = null;
	private int maxRows = 0;
	private Timestamp startDate = null;
	private Timestamp endDate = null;
	private String[] statuses = null;
	/**
	 * One-based number of the next row to read; it starts at 1 so the limit check in next allows
	 * exactly maxRows rows.
	 */
	private int currentRow = 0;
	private List<DomainVO> domains = null;

	public SecureMailActivityReportData(Timestamp startDate, Timestamp endDate, String[] statuses, int maxRows, List<DomainVO> domains) {

		this.maxRows = maxRows;

		this.startDate = startDate;
		this.endDate = endDate;
		this.statuses = statuses;
		this.domains = domains;
		this.currentRow = 1;
	}

	public Object getFieldValue(JRField field) throws JRException {

		if (field.getName().equals("user"))
			return row.getUser();
		else if (field.getName().equals("toAddress")) {
			// Each address field that StringUtilities.isEmpty reports empty is returned as an
			// empty string instead of its raw value; the same holds for Cc and Bcc below.
			if (StringUtilities.isEmpty(row.getToAddress()))
				return "";
			else
				return row.getToAddress();
		} else if (field.getName().equals("status"))
			return row.getStatus();
		else if (field.getName().equals("modifiedOn"))
			return row.getDisplayModifiedOn();
		else if (field.getName().equals("ccAddress")) {
			if (StringUtilities.isEmpty(row.getCcAddress()))
				return "";
			else
				return row.getCcAddress();
		} else if (field.getName().equals("bccAddress")) {
			if (StringUtilities.isEmpty(row.getBccAddress()))
				return "";
			else
				return row.getBccAddress();
		} else {
			// Unknown field names yield null.
			return null;
		}
	}

	public boolean next() throws JRException {

		try {

			// With maxRows 2, rows 1 and 2 are read and currentRow becomes 3, so the third call
			// returns false; zero or negative maxRows means no limit.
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

			// The date range is half-open: the start is included and the end is excluded.
			String sql = "select package_id, package_status, to_address_abbr, created_by, modified_on, cc_address_abbr, bcc_address_abbr from dpa_package where modified_on >= ? and modified_on < ? and package_status in (";

			// Adds one placeholder per status, e.g. three statuses give "in (?,?,?)"; the binding
			// below must follow the same order.
			for (int i = 0; i < statuses.length; i++) {
				if (i > 0)
					sql += ",";
				sql += "?";
			}

			sql += ") ";
			sql += RDBMSUtilities.getDomainWhereClause(domains, true, true);

			sql += "order by modified_on desc";

			stmt = con.prepareStatement(sql);

			// Parameters are bound in query order: start, end, statuses, then domain values; index
			// ends at the last position bound and is passed to addDomainParameters.
			int index = 0;
			stmt.setTimestamp(++index, startDate);
			stmt.setTimestamp(++index, endDate);

			for (String status : statuses)
				stmt.setString(++index, status);

			RDBMSUtilities.addDomainParameters(index, stmt, domains);

			resultSet = stmt.executeQuery();
		} catch (Throwable ex) {
			throw new DAOException(ex.getMessage(), ex);
		}
	}

	private void getNextRecord() throws SQLException {

		PackageVO vo = new PackageVO();

		int index = 0;

		// Column positions follow the select list in connect.
		vo.setId(resultSet.getString(++index));
		vo.setStatus(PackageStatus.parse(resultSet.getString(++index)));
		vo.setToAddressAbbr(resultSet.getString(++index));
		vo.setCreatedBy(resultSet.getString(++index));
		vo.setModifiedOn(resultSet.getTimestamp(++index));
		vo.setCcAddressAbbr(resultSet.getString(++index));
		vo.setBccAddressAbbr(resultSet.getString(++index));

		this.row = new PackageUI(DPASettings.getCurrentSettings().getSystemLogLocale(), vo);
	}
}

/*
 * Feeds a Jasper report with blacklisted IP rows created within a time window. connect must run
 * first: it opens a connection, binds the window and runs the query into the con, stmt and
 * resultSet fields inherited from the adapter. Jasper then alternates between next, which advances
 * the cursor and copies the current row into a SystemBlacklistVO, and getFieldValue, which reads
 * that cached row by field name.
 */
package com.evtenia.ga.data.db.blacklist;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;

import java.sql.SQLException;
import java.sql.Timestamp;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistedIPReportData extends ReportDataSourceAdapter {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BlacklistedIPReportData.class);
	private SystemBlacklistVO row = null;
	private Timestamp fromDate = null;
	private Timestamp toDate= null;
	private int maxRows = 0;
	private int currentRow = 0;

	public BlacklistedIPReportData(Timestamp from, Timestamp to,
			int maxRows) {
		this.fromDate = from;
		this.toDate= to;
		this.maxRows = maxRows;
		currentRow= 1;
	}

	/**
	 * Valid only after next has returned true, since row stays null until then; an unrecognised
	 * field name gives null.
	 */
	public Object getFieldValue(JRField field) throws JRException {
		if (field.getName().equals("address")) {
			return row.getAddress();
		} else if (field.getName().equals("remarks")) {
			return row.getRemarks();
		} else if (field.getName().equals("createdOn")) {
			return row.getCreatedOn();
		}
		return null;
	}

	/**
	 * currentRow starts at 1 and grows by one per row read, so with maxRows 3 the fourth call sees
	 * 4 > 3 and stops; a maxRows of 0 or less means no limit.
	 */
	public boolean next() throws JRException {
		try {
			if (maxRows > 0 && currentRow > maxRows) {
				return false;
			}
			if (resultSet.next()) {
				getNextRecord();
				currentRow++;
				return true;
			}
			return false;
		} catch (SQLException ex) {
			LOGGER.error(ex.getMessage(),ex);
			throw new JRException(ex.getMessage(),ex);
		}
	}

	@Override
	public void connect() throws DAOException {
		try {
			con = RDBMSDataSource.getConnection();
			// The window is half-open, with from inclusive and to exclusive, and rows come newest
			// first.
			stmt = con
					.prepareStatement("select ip_address, reason_code, remarks, created_on, expires_on from dpa_system_blacklist where created_on >= ? and created_on < ? order by created_on desc");
			int c= 0;
			stmt.setTimestamp(++c, fromDate);
			stmt.setTimestamp(++c, toDate);
			resultSet = stmt.executeQuery();
		} catch (Throwable ex) {
			throw new DAOException(ex.getMessage(),ex);
		}
	}

	/**
	 * Reads columns by position in select order; only the first character of reason_code is kept,
	 * and a null or empty value leaves it unset.
	 */
	private void getNextRecord() throws SQLException {
		SystemBlacklistVO vo = new SystemBlacklistVO();
		int c= 0;
		
		vo.setAddress(resultSet.getString(++c));		
		String tmp= resultSet.getString(++c);
		if (tmp != null && tmp.length() > 0)vo.setReasonCode(tmp.charAt(0));
		vo.setRemarks(resultSet.getString(++c));
		vo.setCreatedOn(resultSet.getTimestamp(++c));
		vo.setExpiresOn(resultSet.getLong(++c));
		row= vo;
	}
}

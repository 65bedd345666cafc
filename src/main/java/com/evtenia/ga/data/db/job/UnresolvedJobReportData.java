/*
 * Feeds a Jasper report with jobs whose resolved code is UNRESOLVED. connect() builds and runs one
 * parameterized query over dpa_job, filtered by an optional run user, a list of status codes, a
 * start-time window and the given domains, and stores the result set and statement in inherited
 * fields. next() moves that result set forward and getNextRecord() copies the current row into a
 * value object. getFieldValue() then serves that object's values by field name, so connect() must
 * run before the first next().
 */
package com.evtenia.ga.data.db.job;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;
import com.evtenia.ga.report.designer.ReportImages;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnresolvedJobReportData extends ReportDataSourceAdapter {
	
	private static Logger LOGGER = LoggerFactory.getLogger(UnresolvedJobReportData.class);
	private UnresolvedJobReportVO row = null;
	private Timestamp fromDate = null;
	private Timestamp toDate = null;
	private String user = null;
	private String[] status = null;
	private List<DomainVO> domains = null;
	
	public UnresolvedJobReportData(Timestamp fromDate, Timestamp toDate, String user, String[] status, List<DomainVO> domains) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.user = user;
		this.status = status;
		this.domains = domains;
	}

	/**
	 * Any name other than the five mapped ones yields null; row stays null until next() has
	 * returned true once.
	 */
	public Object getFieldValue(JRField jrField) throws JRException {
		if (jrField.getName().equals("id")) {
			return row.getId();
		} else if (jrField.getName().equals("projectName")) {
			return row.getProjectName();
		} else if (jrField.getName().equals("runUser")) {
			return row.getRunUser();
		} else if (jrField.getName().equals("statusIcon")) {
			return row.getStatusIcon();
		} else if (jrField.getName().equals("endTime")) {
			return row.getEndTime();
		} 
		
		return null;
	}

	public boolean next() throws JRException {
		try {
			// At the end of the rows row is left unchanged, so it still holds the last record.
			if (!resultSet.next()) {
				return false;
			}
		
			getNextRecord();
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
			throw new JRException(e.getMessage(), e);
		}
		
		return true;
	}
	
	@Override
	public void connect() throws DAOException {
		try {
			con = RDBMSDataSource.getConnection();
			
			String sql = "select job_id, proj_name, run_user, status, end_time from dpa_job";

			// tracks whether the where keyword has already been added
			boolean c = false;
	
			if (!StringUtilities.isEmpty(user)) {
				if (!c) {
					sql = sql + " where";
					c = true;
				} else {
					sql = sql + " and";
				}
	
				sql = sql + " run_user = ?";
			}

			// The status clause is always added, joined with "where" or "and" depending on whether
			// the user clause came first.
			if (!c) {
				sql = sql + " where";
				c = true;
			} else {
				sql = sql + " and";
			}

			sql = sql + " status in(";

			// One placeholder per status code, e.g. three codes give " status in(?, ?, ?)".
			for (int i = 0; i < status.length; i += 1) {
				sql = sql + "?";
				if (i < status.length - 1) {
					sql = sql + ", ";
				}
			}

			sql = sql + ")";

			if (!c) {
				sql = sql + " where";
				c = true;
			} else {
				sql = sql + " and";
			}

			// The window includes fromDate and excludes toDate.
			sql = sql + " start_time>=? and start_time<?";

			// The resolved code is inlined as a literal, so it takes no parameter index.
			sql = sql + " and resolved = '" + ResolvedStatus.UNRESOLVED.getCode() + "'";
			
			// c is always true by this point because the status clause set it.
			sql = sql + RDBMSUtilities.getDomainWhereClause(domains, c, true);
			
			sql = sql + " order by job_id desc";		
			stmt = con.prepareStatement(sql);
		
			// Values are bound in placeholder order. For example, with a user and two status
			// codes, the user is 1, the statuses are 2 and 3, fromDate is 4 and toDate is 5, and
			// the domain parameters follow after idx.
			int idx = 0;
			
			// This is the same emptiness test used when the SQL was built, so the count of
			// placeholders and of bound values agree.
			if (!StringUtilities.isEmpty(user)) {
				stmt.setString(++idx, user);
			}

			for (String s : status) {
				stmt.setString(++idx, s);
			}
			   
			stmt.setTimestamp(++idx, fromDate);
			stmt.setTimestamp(++idx, toDate);
			
			RDBMSUtilities.addDomainParameters(idx, stmt, domains);
			resultSet = stmt.executeQuery();
		} catch (Throwable t) {
			// Catching Throwable means unchecked errors also reach callers as DAOException.
			throw new DAOException(t.getMessage(), t);
		}
	} 
	
	private void getNextRecord() throws SQLException {
		UnresolvedJobReportVO vo = new UnresolvedJobReportVO();
		
		int idx = 0;
		vo.setId(resultSet.getLong(++idx));
		vo.setProjectName(resultSet.getString(++idx));
		vo.setRunUser(resultSet.getString(++idx));
		
		String status = resultSet.getString(++idx);
		// Any status other than C or F leaves the status icon unset.
		if ("C".equalsIgnoreCase(status)) {
			vo.setStatusIcon(ReportImages.CANCELED.getRenderer());
		} else if ("F".equalsIgnoreCase(status)) {
			vo.setStatusIcon(ReportImages.FAILED.getRenderer());
		}
		
		Timestamp t = resultSet.getTimestamp(++idx);
		// A null end time becomes an empty string; otherwise it is formatted with the current
		// settings' timestamp format.
		if (t != null) {
			vo.setEndTime(DPASettings.getCurrentSettings().getTimestampFormat().format(t));
		} else {
			vo.setEndTime("");
		}
		
		this.row = vo;
	}
}

/*
 * Feeds a JasperReports data source with per-user disk usage totals. connect() runs one grouped
 * query that sums current_file_size per user over the given domains, largest total first. next()
 * advances that result set, builds the current row through getNextRecord, and stops once maxRows
 * rows are read when maxRows is positive. getFieldValue answers from that row. connect must run
 * before next, and getFieldValue only after a next that returned true, because row starts null.
 */
package com.evtenia.ga.data.db.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.report.ReportDataSourceAdapter;
import com.evtenia.ga.ui.core.godrive.GoDriveDiskUsageUI;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveDiskUsageReportData extends ReportDataSourceAdapter {
	
	private static final Logger LOGGER =
			LoggerFactory.getLogger(GoDriveDiskUsageReportData.class);
	
	/**
	 * Record built by the latest successful next(); getFieldValue reads only this.
	 */
	private GoDriveDiskUsageUI row = null;
	private int maxRows = 0;
	/**
	 * One-based number of the row the next call to next() would produce; the constructor sets it
	 * to 1.
	 */
	private int currentRow = 0;
	private List<DomainVO> domains = null;
	
	public GoDriveDiskUsageReportData(int maxRows, List<DomainVO> domains){
		this.maxRows = maxRows;
		this.domains = domains;
		this.currentRow = 1;
	};

	public Object getFieldValue(JRField jrfield) throws JRException {
		
		// Field names are matched exactly; any other name yields null at the end rather than an
		// error.
		if(jrfield.getName().equals("userName")){
			return row.getUserName();
		}else if(jrfield.getName().equals("firstName")){
			return row.getFirstName();
		}else if(jrfield.getName().equals("lastName")){
			return row.getLastName();
		}else if(jrfield.getName().equals("diskUsage")){
			return row.getVo().getDiskUsage();
		}
		
		return null;
	}

	public boolean next() throws JRException {
		try {
			// A maxRows of zero or less means no limit. With maxRows 3, rows 1 to 3 are returned,
			// currentRow reaches 4, and the fourth call returns false without touching the result
			// set.
			if(maxRows>0 && currentRow>maxRows)
				return false;
			
			if(resultSet.next()){
				// The record is built before the counter moves, so a SQLException while reading
				// leaves currentRow unchanged.
				getNextRecord();
				currentRow++;
				return true;
			}
			else
				return false;
			
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
			throw new JRException(e.getMessage(), e);
		}
	}
	
	@Override
	public void connect() throws DAOException {
		try{
			con = RDBMSDataSource.getConnection();
			// Only shared items that are not pending, of type 'F', with a known size count; users
			// whose sum is zero are dropped by the having clause.
			String query = "select dpa_gdi_user.user_id, sum(current_file_size) disk_usage " + 
				"from dpa_gdi_user " +
				"inner join dpa_gd_item on item_id=gdi_id " +
				"inner join dpa_web_user on dpa_gdi_user.user_id = dpa_web_user.user_id " +
				"where share_pending='0' and gdi_type='F' and current_file_size is not null"
				+ RDBMSUtilities.getDomainWhereClause(domains, true, true)
				+ " group by dpa_gdi_user.user_id " +
				"having sum(current_file_size) > 0 " +
				"order by disk_usage desc";
			stmt = con.prepareStatement(query);
			
			// The query has no placeholders of its own, so the domain parameters are bound
			// starting from offset 0.
			RDBMSUtilities.addDomainParameters(0, stmt, domains);
			resultSet = stmt.executeQuery();
			
		} catch (Throwable t) {
			throw new DAOException(t.getMessage(), t);
		}
	}
	
	private void getNextRecord() throws SQLException {
		
		GoDriveDiskUsageVO vo = new GoDriveDiskUsageVO();
		
		int countQ = 0;
		
		// Column 1 is user_id and column 2 is the disk_usage sum, in select-list order.
		vo.setUserId(resultSet.getInt(++countQ));
		vo.setDiskUsage(resultSet.getLong(++countQ));
		
		// This local shadows the field; the field is replaced only once the names are filled in.
		GoDriveDiskUsageUI row = new GoDriveDiskUsageUI(Locale.ENGLISH, vo);
		// One profile-cache lookup is made per report row to add the user name and first and last
		// names.
		WebUserProfile wup = WebUserProfileCache.getInstance().getProfile(row.getUserId());
		row.setUserName(wup.getUserName());
		row.setFirstName(wup.getFirstName());
		row.setLastName(wup.getLastName());
		
		this.row = row;
	}
}

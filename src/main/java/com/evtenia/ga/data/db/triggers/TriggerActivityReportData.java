/*
 * Supplies trigger log rows to a JasperReports fill for an activity report. connect opens a
 * connection and runs a query filtered by a time window, a set of status codes and the caller's
 * domains, and next then steps through the result set. Each step copies the current row into a
 * fresh TriggerLogVO that getFieldValue reads by field name, so connect must run before next, and
 * next before any field is read. The connection, statement and result set are fields inherited
 * from ReportDataSourceAdapter.
 */
package com.evtenia.ga.data.db.triggers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.TriggerLogVO;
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

public class TriggerActivityReportData extends ReportDataSourceAdapter {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerActivityReportData.class);

	private TriggerLogVO row = null;
	/**
	 * Zero or a negative value means no row limit.
	 */
	private int maxRows = 0;
	private Timestamp startDate = null;
	private Timestamp endDate = null;
	private String[] statuses = null;
	private int currentRow = 0;
	private List<DomainVO> domains = null;
	
	public TriggerActivityReportData(Timestamp startDate, Timestamp endDate, String[] statuses,
			int maxRows, List<DomainVO> domains) {
		super();
		this.maxRows = maxRows;
		this.startDate = startDate;
		this.endDate = endDate;
		this.statuses = statuses;
		this.domains = domains;
		// currentRow is the number of the next row to deliver; with maxRows 2, rows 1 and 2 are
		// delivered, then the third call sees 3 > 2 and stops.
		currentRow = 1;
	}

	public Object getFieldValue(JRField field) throws JRException {
		 // Only these four field names are served and any other field gets null; startTime.time is
		 // the start Timestamp as epoch milliseconds.
		 if(field.getName().equals("triggerName")){
	    	 return this.row.getTriggerName();
	     }else if(field.getName().equals("eventTypeLabel")){
	    	 return this.row.getEventTypeLabel();
	     }else if(field.getName().equals("startTime.time")){
	    	 return this.row.getStartTime().getTime();
	     }else if(field.getName().equals("statusIcon")){
	    	 return this.row.getStatusIcon();    	 
	     }
	     return null;
	}

	public boolean next() throws JRException {
		try{
	    	 // The limit is checked before the cursor advances, so the result set never moves past
	    	 // the last permitted row.
	    	 if(maxRows > 0 && currentRow > maxRows){
				return false;
			}
			
			boolean hasAnotherRow = this.resultSet.next();
			if(hasAnotherRow){
				getNextRecord();
				currentRow++;
			}
	        return hasAnotherRow;
	    } catch (SQLException e) {
	         // SQL errors are logged and rethrown as JRException, the exception type next may
	         // throw.
	         LOGGER.error(e.getMessage(), e);
	         throw new JRException(e.getMessage(),e);
	    }
	}
	
	private void getNextRecord() throws SQLException{
		row = new TriggerLogVO();
		int index = 0;
		// Columns are read in the order of connect's select: name, event type, start time, status.
		row.setTriggerName(this.resultSet.getString(++index));
		row.setEventTypeId(this.resultSet.getInt(++index));
		row.setStartTime(this.resultSet.getTimestamp(++index));
		String status = this.resultSet.getString(++index);
		// A, S and F map to the active, successful and failed icons; any other status leaves the
		// icon unset.
		if("A".equals(status)){
			row.setStatusIcon(ReportImages.ACTIVE.getRenderer());
		}else if("S".equals(status)){
			row.setStatusIcon(ReportImages.SUCCESSFUL.getRenderer());
		}else if("F".equals(status)){
			row.setStatusIcon(ReportImages.FAILED.getRenderer());
		}
	}
	
	/**
	 * Initializes the Trigger Activity report.
	 */
	@Override
	public void connect() throws DAOException
	{
		try
	    {
			con = RDBMSDataSource.getConnection();
	        // Start is inclusive and end exclusive; one placeholder is added per status, so three
	        // statuses give in (?,?,?).
	        String sqlPre = "SELECT trg_name, event_type_id, start_time, status  from dpa_trigger_log where start_time >= ? and start_time < ? and status in (";
	        for(int x=0; x<this.statuses.length; x++){
	        	if(x>0){
	        		sqlPre += ",";
	        	}
	        	sqlPre += "?";
	        }
	        sqlPre += ") ";
	    	sqlPre += RDBMSUtilities.getDomainWhereClause(domains, true, true);
	    	sqlPre +="order by start_time desc";
	        stmt = con.prepareStatement(sqlPre);
	        int i = 0;
	        stmt.setTimestamp(++i, startDate);
	        stmt.setTimestamp(++i, endDate);
	        for(String status : statuses){
	        	stmt.setString(++i, status);
	        }
	        // Domain parameters are bound after index i, so their placeholders must come after the
	        // status list, which is where the domain clause is appended.
	        RDBMSUtilities.addDomainParameters(i, stmt, domains);
	        resultSet = stmt.executeQuery();
	    }
	    catch(Throwable e)
	    {
	        // Any failure, runtime errors included, becomes a DAOException.
	        throw new DAOException(e.getMessage(),e);   
	    }
	}
}

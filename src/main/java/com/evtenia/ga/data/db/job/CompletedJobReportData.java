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

/**
 * Jasper report data source wrapper for retrieving completed job data.
 * Data will be retrieved from the live database.
 * 
 */
public class CompletedJobReportData extends ReportDataSourceAdapter
{
  private static Logger LOGGER = LoggerFactory.getLogger(CompletedJobReportData.class);

  /** Retrieved data will be stored in row. */
  private CompletedJobReportVO row = null;

  /** Jobs will be selected between this timestamp and... */
  private Timestamp fromDate = null;

  /** This timestamp. */
  private Timestamp toDate = null;

  /** Optional user property for filtering jobs. */
  private String user = null;

  /** Show only jobs with these final statuses */
  private String[] status = null;

  /** Limit query to these domains. */
  private List<DomainVO> domains = null;

  /**
   * Constructor. Creates a report instance, specifying the values for
   * filtering the report data.
   * 
   * @param fromDate
   *            starting date
   * @param toDate
   *            ending date
   * @param user
   *            optional user
   * @param status
   *            final status code(s)
   * @param domains
   *            domains to limit the query to
   */
  public CompletedJobReportData(Timestamp fromDate, Timestamp toDate, String user, String[] status,
      List<DomainVO> domains)
  {
    this.fromDate = fromDate;
    this.toDate = toDate;
    this.user = user;
    this.status = status;
    this.domains = domains;
  }

  /**
   * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue
   *      (net.sf.jasperreports.engine.JRField)
   */
  public Object getFieldValue(JRField jrField) throws JRException
  {
    if (jrField.getName().equals("id"))
    {
      return row.getId();
    }
    if (jrField.getName().equals("projectName"))
    {
      return row.getProjectName();
    }
    if (jrField.getName().equals("runUser"))
    {
      return row.getRunUser();
    }
    if (jrField.getName().equals("statusIcon"))
    {
      return row.getStatusIcon();
    }
    if (jrField.getName().equals("endTime"))
    {
      return row.getEndTime();
    }

    // Any field name not listed here gets a null value.
    return null;
  }

  /**
   * @see net.sf.jasperreports.engine.JRDataSource#next()
   */
  public boolean next() throws JRException
  {
    try
    {
      // getFieldValue reads row, so row holds a value only after next has returned true.
      if (!resultSet.next())
      {
        return false;
      }
      getNextRecord();
      return true;
    }
    catch (SQLException e)
    {
      LOGGER.error(e.getMessage(), e);
      throw new JRException(e.getMessage(), e);
    }
  }

  /** Connects to the database and runs the query. */
  @Override
  public void connect() throws DAOException
  {
    try
    {
      // first connect to the data base and select the list of jobs
      con = RDBMSDataSource.getConnection();
      // Only these five columns are selected, and getNextRecord reads them back by position in
      // this same order.
      String select = "select job_id, proj_name, run_user, status, end_time from dpa_job";

      boolean whereAdded = false;
      boolean filterUser = !StringUtilities.isEmpty(user);
      // The status filter is added only when fewer than three codes are given, so three or more
      // codes select every status. A null status array throws NullPointerException here.
      boolean filterStatus = (status.length < 3);
      // Each clause is opened with " where" if it is the first, otherwise with " and".
      if (filterUser)
      {
        if (!whereAdded)
        {
          select += " where";
          whereAdded = true;
        }
        else
        {
          select += " and";
        }
        select += " run_user = ?";
      }
      if (filterStatus)
      {
        if (!whereAdded)
        {
          select += " where";
          whereAdded = true;
        }
        else
        {
          select += " and";
        }
        select += " status in(";
        for (int i = 0; i < status.length; i++)
        {
          select += "?";
          if (i < status.length - 1)
          {
            select += ", ";
          }
        }
        select += ")";
      }
      if (!whereAdded)
      {
        select += " where";
        whereAdded = true;
      }
      else
      {
        select += " and";
      }
      select += " start_time>=? and start_time<?";

      // domain support
      select += RDBMSUtilities.getDomainWhereClause(domains, whereAdded, true);
      select += " order by job_id desc";
      stmt = con.prepareStatement(select);
      // The parameters are bound in the same order the placeholders were added: user, then
      // statuses, then the two dates, then domains. For example, with a user and two statuses, the
      // dates go at positions 4 and 5.
      int pos = 0;
      if (filterUser)
      {
        stmt.setString(++pos, user);
      }
      if (filterStatus)
      {
        for (int i = 0; i < status.length; i++)
        {
          stmt.setString(++pos, status[i]);
        }
      }
      stmt.setTimestamp(++pos, fromDate);
      stmt.setTimestamp(++pos, toDate);

      // set domain parameters.
      RDBMSUtilities.addDomainParameters(pos, stmt, domains);
      resultSet = stmt.executeQuery();
    }
    catch (Throwable e)
    {
      throw new DAOException(e.getMessage(), e);
    }
  }

  /** Retrieves the next record from the result set and saves it in row. */
  private void getNextRecord() throws SQLException
  {
    CompletedJobReportVO vo = new CompletedJobReportVO();

    int i = 0;
    vo.setId(resultSet.getLong(++i));
    vo.setProjectName(resultSet.getString(++i));
    vo.setRunUser(resultSet.getString(++i));
    String status = resultSet.getString(++i);
    // Only C, F and S set an icon, with case ignored; any other status leaves the icon unset.
    if ("C".equalsIgnoreCase(status))
    {
      vo.setStatusIcon(ReportImages.CANCELED.getRenderer());
    }
    else if ("F".equalsIgnoreCase(status))
    {
      vo.setStatusIcon(ReportImages.FAILED.getRenderer());
    }
    else if ("S".equalsIgnoreCase(status))
    {
      vo.setStatusIcon(ReportImages.SUCCESSFUL.getRenderer());
    }
    Timestamp date = resultSet.getTimestamp(++i);
    if (date != null)
    {
      vo.setEndTime(DPASettings.getCurrentSettings().getTimestampFormat().format(date));
    }
    else
    {
      // A null end time becomes an empty string, so the report never receives null for this field.
      vo.setEndTime("");
    }
    row = vo;
  }
}

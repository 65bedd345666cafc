/*
 * Base class for JasperReports data sources that read report rows from a database. Subclasses
 * implement connect() to fill the shared connection, statement and result set fields. close()
 * later releases the connection and statement through RDBMSDataSource.
 */
package com.evtenia.ga.data.db.report;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.sf.jasperreports.engine.JRDataSource;

abstract public class ReportDataSourceAdapter implements JRDataSource
{
  public ResultSet resultSet;
  public Connection con;
  public PreparedStatement stmt;

  public ReportDataSourceAdapter()
  {
    resultSet=null;
    con=null;
    stmt=null;
  }

  public abstract void connect() throws DAOException;

  /**
   * Releases the connection and statement held by this data source.
   */
  public void close()
  {
    RDBMSDataSource.close(con,stmt);
  }
}

/*
 * Streams tabular data to the current JSF response as a downloadable CSV file, either straight
 * from a JDBC ResultSet or from a list of table rows holding TriggerLogVO objects. Both export
 * paths set the download headers, optionally write a heading line, write one line per record, and
 * then mark the JSF response complete so no page is rendered after the file. Field text passes
 * through qualify, which doubles quotes and wraps risky values in quotes. The row-based path first
 * sets the per-column flags in exploadColumns, and convertLogToCSV then reads them. Subclasses can
 * change how ResultSet cells become text by overriding getData.
 */
package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableRow;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TriggerCSVExporter
{
    /**
     * Characters that force a value to be wrapped in quotes; qualify looks for them with a binary
     * search.
     */
    private static char[] SPECIAL_CSV_CHARS = new char[] {'\r','\n','"',','};
    
    static
    {
        // Binary search only gives correct results on a sorted array, so the array is sorted once
        // when the class loads; without this a lookup could miss a character that is present.
        Arrays.sort(SPECIAL_CSV_CHARS);
    }

    /**
     * Column flags set by exploadColumns and read by convertLogToCSV; they stay on the instance
     * until the next row-based export sets them again.
     */
    boolean writeTriggerName = false;
    boolean writeService = false;
    boolean writeEventId = false;
    boolean writeEventType = false;
    boolean writeStatus = false;
    boolean writeStartTime = false;
    boolean writeEndTime = false;
    boolean writeTimeTaken = false;

    /**
     * Pattern with millisecond precision, used for every date, time and timestamp value; each
     * exporter gets its own formatter in the constructor.
     */
    private DateFormat df = null;

    /**
     * When true, both export methods write a heading line before the data.
     */
    private boolean includeColumnHeadings = false;

    public TriggerCSVExporter()
    {
        df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    public void setIncludeColumnHeadings(boolean includeColumnHeadings)
    {
        this.includeColumnHeadings = includeColumnHeadings;
    }

    public boolean isIncludeColumnHeadings()
    {
        return includeColumnHeadings;
    }

    /**
     * Writes every remaining row of tempData, taking headings from the JDBC column names and each
     * cell from getData. Whether or not writing succeeds, the finally block closes the writer and
     * then the statement and connection behind tempData, so the caller must not reuse the
     * ResultSet afterwards. SQL and IO errors still reach the caller after that cleanup.
     */
    public void exportResultSetToCSV(ResultSet tempData, String fileName) throws IOException,SQLException
    {
        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
        HttpServletResponse response = (HttpServletResponse) externalContext.getResponse();

        response.setHeader("Content-Type", "application/force-download");
        response.setHeader("Content-Disposition", JSFUtilities.getBrowserContentDisposition(request.getHeader("User-Agent"), "attachment", fileName));
        // The response uses the JVM default encoding from the file.encoding system property rather
        // than a fixed charset.
        response.setCharacterEncoding(System.getProperty("file.encoding"));

        PrintWriter writer = null;
        
        try
        {
            writer = response.getWriter();

            ResultSet fResultSet = tempData;
            ResultSetMetaData fResultSetMetaData = fResultSet.getMetaData();
            int numberOfColumns = fResultSetMetaData.getColumnCount();
            if(includeColumnHeadings)
            {
                for (int i = 1; i <= numberOfColumns; i++)
                {
                    writeBytes(writer, fResultSetMetaData.getColumnName(i));
                    
                    // The comma goes only between fields, so three columns give a,b,c with no
                    // trailing comma.
                    if(i < numberOfColumns)
                    {
                        writer.write(',');
                    }
                }
                writer.write('\n');
            }

            //Stream the data to the client as the csv data is being generated
            while(fResultSet.next())
            {
                for(int i=1; i <= numberOfColumns; i++)
                {
                    writeBytes(writer, getData(fResultSet, fResultSetMetaData, i));
                    
                    if(i < numberOfColumns)
                    {
                        writer.write(',');
                    }
                }
                writer.write('\n');
                // Flushing after each line sends rows to the client as they are built instead of
                // holding the whole file in the buffer.
                writer.flush();
            }
            // Tells JSF the response is finished, so no view is rendered into the same output
            // after the CSV.
            FacesContext.getCurrentInstance().responseComplete();
        }
        finally
        {
            if(writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (Throwable e1)
                {}
            }
            
            if(tempData != null)
            {
                try
                {
                    // The connection is reached through the statement that produced the ResultSet,
                    // and both are handed to RDBMSDataSource.close. Any error here is swallowed so
                    // it cannot replace an exception raised during the export.
                    Statement statement = tempData.getStatement();
                    RDBMSDataSource.close(statement.getConnection(), statement);
                }
                catch (Throwable e)
                {}
            }
        }
    }

    /**
     * DATE, TIME and TIMESTAMP columns are read as a Timestamp and formatted with df; every other
     * type comes from getString. A SQL NULL gives null, which writeBytes turns into an empty
     * field.
     */
    public String getData(ResultSet resultSet, ResultSetMetaData resultSetMetaData, int pColIndex) throws SQLException
    {
        int fColType = resultSetMetaData.getColumnType(pColIndex);
        Object fColData = null;
        
        String data = null;
        
        if(Types.DATE == fColType || Types.TIME == fColType || Types.TIMESTAMP == fColType)
        {
            Timestamp timestamp = resultSet.getTimestamp(pColIndex);
            data = timestamp == null ? null : df.format(timestamp);
        }
        else
        {
            data = resultSet.getString(pColIndex);
        }
        return data;
    }
    
    /**
     * Each TableRow must hold a TriggerLogVO as its row data. Headings are the given column names
     * in upper case. exploadColumns must run before any row is converted, because convertLogToCSV
     * only reads the flags it sets. Any failure after the writer is obtained, a failed cast
     * included, is printed and swallowed, so the caller is not told of it.
     */
    public void exportTriggerLogVOToCSV(List<TableRow> rows, List<String> columns, String fileName) throws IOException
    {
        ExternalContext extContext = FacesContext.getCurrentInstance().getExternalContext();
        HttpServletRequest request = (HttpServletRequest) extContext.getRequest();
        HttpServletResponse response = (HttpServletResponse) extContext.getResponse();

        response.setHeader("Content-Type", "application/force-download");
        response.setHeader("Content-Disposition", JSFUtilities.getBrowserContentDisposition(request.getHeader("User-Agent"), "attachment", fileName));
        response.setCharacterEncoding(System.getProperty("file.encoding"));
        
        exploadColumns(columns);

        PrintWriter writer = null;
        
        try
        {
            writer = response.getWriter();

            if(includeColumnHeadings)
            {
                for (int i=0; i < columns.size(); i++)
                {
                    writeBytes(writer, columns.get(i).toUpperCase());
                    
                    if(i+1 < columns.size())
                    {
                        writer.write(",");
                    }
                }
                writer.write("\n");
            }

            //Stream the data to the client as the csv data is being generated
            for(TableRow tr: rows)
            {
                TriggerLogVO vo = (TriggerLogVO)tr.getRowData();
                String str = convertLogToCSV(vo);
                writer.write(str+"\n");
            }
            FacesContext.getCurrentInstance().responseComplete();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(writer != null)
            {
                writer.close();
            }
        }
    }
    
    /**
     * A null value writes nothing, which leaves an empty field between the commas.
     */
    private void writeBytes(PrintWriter writer, String p_data) throws IOException
    {
        if(p_data == null)
            return;

        writer.write(qualify(p_data));
    }

    /**
     * Doubles each double quote, then wraps the whole value in quotes if it holds a comma, quote,
     * carriage return or line feed. Example: a"b becomes a""b, and because that contains a quote
     * the result is "a""b". Plain abc comes back unchanged, and null gives the empty string.
     */
    private String qualify(String s)
    {
        if(s == null)
            return "";
        
        char[] chars = s.replaceAll("\"", "\"\"").toCharArray();

        boolean mustQualify = false;
        
        for (char aChar : chars)
        {
            if (Arrays.binarySearch(SPECIAL_CSV_CHARS, aChar) >= 0)
            {
                mustQualify = true;
            }
        }

        if (mustQualify)
        {
            return "\"" + String.valueOf(chars) + "\"";
        }
        else
        {
            return String.valueOf(chars);
        }
    }
    
    /**
     * Each flag is true only if the list holds that exact, case-sensitive column constant; any
     * column missing from the list is left out of every row.
     */
    private void exploadColumns(List<String> columns)
    {
        writeTriggerName = columns.contains(TriggerLogConstants.COLUMN_TRIGGER_NAME);
        writeService = columns.contains(TriggerLogConstants.COLUMN_SERVICE);
        writeEventId  = columns.contains(TriggerLogConstants.COLUMN_EVENT_ID); 
        writeEventType = columns.contains(TriggerLogConstants.COLUMN_EVENT_TYPE);
        writeStatus = columns.contains(TriggerLogConstants.COLUMN_STATUS);
        writeStartTime = columns.contains(TriggerLogConstants.COLUMN_START_TIME);
        writeEndTime = columns.contains(TriggerLogConstants.COLUMN_END_TIME); 
        writeTimeTaken = columns.contains(TriggerLogConstants.COLUMN_TIME_TAKEN);
    }
    
    /**
     * Appends each selected field followed by a comma, in a fixed order, then cuts the string at
     * the last comma to drop the trailing one. Example: with only trigger name T1 and status S
     * selected, T1,S, becomes T1,S. Service, event type and the two times go through qualify; the
     * other fields are appended as they are.
     */
    private String convertLogToCSV(TriggerLogVO vo)
    {
        String csv = "";
        
        if(writeTriggerName)
        {
            csv +=vo.getTriggerName()+",";
        }
        
        if(writeService)
        {
            csv +=qualify(vo.getServiceLabel())+",";
        }
        
        if(writeEventId)
        {
            csv +=vo.getEventId()+",";
        }
        
        if(writeEventType)
        {
            csv +=qualify(vo.getEventTypeLabel())+",";
        }
        
        if(writeStatus)
        {
            csv +=vo.getStatus()+",";
        }
        
        if(writeStartTime)
        {
            csv +=qualify(df.format(vo.getStartTime()))+",";
        }
        
        if(writeEndTime)
        {
            // A trigger that is still running has no end time yet
            csv +=qualify(vo.getEndTime() == null ? null : df.format(vo.getEndTime()))+",";
        }
        
        if(writeTimeTaken)
        {
            csv +=vo.getTimeTaken()+",";
        }
        
        return csv.substring(0, csv.lastIndexOf(","));
    }
}

/*
 * Writes audit log data as CSV, either from a JDBC result set or from a list of audit log value
 * objects. Result sets go to the JSF HTTP response or to a file, and each cell passes through
 * getData, which subclasses override to rewrite values. Value-object lists go only to the
 * response: exploadColumns first sets one write flag per selected column, then convertLogToCSV
 * builds each row from those flags. Every written value goes through qualify for CSV quoting, and
 * the instance holds the flags and a SimpleDateFormat between calls, so one instance should not be
 * shared across threads.
 */
package com.evtenia.dpa.j2ee.forms.auditlogs;

import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.ghttps.as.DigestAlgorithm;
import com.evtenia.dpa.ghttps.as.EncryptionAlgorithm;
import com.evtenia.dpa.ghttps.as.MdnType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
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

/**
 * Base exporter; its public getData is the hook that AuditLogCSVExporter overrides to change cell
 * text.
 */
public class CSVExporter {

	/**
	 * Characters that force a value to be wrapped in quotes by qualify.
	 */
	private static char[] SPECIAL_CSV_CHARS = { '\r','\n','"',',' };
	static {
		// Arrays.binarySearch in qualify needs a sorted array; without this sort, lookups can miss
		// characters that are present.
		Arrays.sort(SPECIAL_CSV_CHARS);
	}

	/**
	 * Optional column list
	 */
	private boolean writeSeverity = false;
	/**
	 * Write flags, all reset by exploadColumns on each call of exportAuditLogVOToCSV and read only
	 * by convertLogToCSV.
	 */
	private boolean writeEventId = false;
	private boolean writeStartTime = false;
	private boolean writeEndTime = false;
	private boolean writeCommand = false;
	private boolean writeEventType = false;
	private boolean writeLocalIp = false;
	private boolean writeLocalPort = false;
	private boolean writeRemoteIp = false;
	private boolean writeRemotePort = false;
	private boolean writeSessionId = false;
	private boolean writeUser = false;
	private boolean writeTimeTaken = false;
	private boolean writeFilePath = false;
	private boolean writeVirtualPath = false;
	private boolean writeFileSize = false;
	private boolean writeRemarks = false;
	private boolean writeMessageId = false;
	private boolean writeSubject = false;
	private boolean writeFromId = false;
	private boolean writeToId = false;
	private boolean writeEncryptionAlgorithm = false;
	private boolean writeSignatureAlgorithm = false;
	private boolean writeCompressed = false;
	private boolean writeMdnType = false;
	private boolean writeMdnSigned = false;
	private boolean writeMdnSent = false;
	private boolean writeMic = false;
	private boolean writeMicAlgorithm = false;
	private boolean writeSystem = false;

	private boolean writePackageID = false;
	private boolean writePayloadID = false;
	private boolean writeRecipientEmail = false;

	/**
	 * SimpleDateFormat keeps mutable state, which is why concurrent exports on one instance are
	 * unsafe.
	 */
	private DateFormat df=null;

	private boolean includeColumnHeadings = false;

	public CSVExporter() {
		// Dates come out as year-month-day hour:minute:second.millisecond in the JVM's default
		// time zone.
		this.df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	}

	public void setIncludeColumnHeadings(boolean includeColumnHeadings) {
		this.includeColumnHeadings = includeColumnHeadings;
	}

	public boolean isIncludeColumnHeadings() {
		return includeColumnHeadings;
	}

	/**
	 * Streams every remaining row of rs to the current JSF response as a download, then closes the
	 * writer, the statement and its connection.
	 */
	public void exportResultSetToCSVResponse(ResultSet rs, String filename) throws IOException, SQLException {

		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();

		HttpServletRequest hsr = (HttpServletRequest) ec.getRequest();
		HttpServletResponse hsr2 = (HttpServletResponse) ec.getResponse();

		// Headers
		hsr2.setHeader("Content-Type", "application/force-download");
		// The Content-Disposition value is built from the browser's User-Agent header, so the file
		// name is encoded in a form that browser accepts.
		hsr2.setHeader("Content-Disposition", JSFUtilities.getBrowserContentDisposition(hsr.getHeader("User-Agent"), "attachment", filename));
		// The response uses the JVM default file encoding, so the CSV bytes depend on the server's
		// settings.
		hsr2.setCharacterEncoding(System.getProperty("file.encoding"));

		PrintWriter _out = null;
		try {
			_out = hsr2.getWriter();
			exportResultSetToCSV(rs, _out);
			// Tells JSF to skip rendering the view, so no page markup is appended after the CSV
			// body.
			FacesContext.getCurrentInstance().responseComplete();
		}
		finally {
			if (_out!=null) {
				try { _out.close(); } catch (Throwable t) { ; }
			}
			// Closing happens even after a failure, and any error is swallowed; the caller must
			// not use rs or its connection afterwards.
			if (rs!=null) {
				try {
					Statement s = rs.getStatement();
					RDBMSDataSource.close(s.getConnection(), s);
				} catch (Throwable t) { ; }
			}
		}
	}

	/**
	 * Returns false and creates no file when rs has no rows; otherwise it writes the file and
	 * returns true.
	 */
	public boolean exportResultSetToCSVFile(ResultSet rs, File f) throws SQLException, IOException {

		BufferedWriter out=null;
		try {

			// This call consumes the first row, which is why exportLoadedResultSetToCSV loops with
			// do-while.
			if (rs.next()) {
				// Missing parent directories are created before the file is opened.
				f.getParentFile().mkdirs();
				out = new BufferedWriter(new FileWriter(f));
				exportLoadedResultSetToCSV(rs, out);
				return true;
			}

			return false;
		}
		finally {
			if (out!=null) {
				try { out.close(); } catch (Throwable t) { ; }
			}
		}
	}

	/**
	 * rs must be positioned before its first row; each row is flushed as soon as it is written.
	 */
	private void exportResultSetToCSV(ResultSet rs, Writer out) throws IOException, SQLException {

		ResultSetMetaData rsmd = rs.getMetaData();

		if (includeColumnHeadings) {
			includeColumnHeadings(rsmd, out);
		}

		int cc = rsmd.getColumnCount();

		while (rs.next()) {

			for (int i = 1; i <= cc; i++) {
				// A null cell writes nothing, so the values a, null and b give the line a,,b.
				this.writeBytes(out, getData(rs,rsmd,i));

				if (i < cc) {
					out.write(',');
				}
			}
			out.write('\n');
			out.flush();
		}
	}

	/**
	 * Writes the result set, which must already be positioned on its first row.
	 */
	private void exportLoadedResultSetToCSV(ResultSet rs, Writer out) throws IOException, SQLException {

		ResultSetMetaData rsmd = rs.getMetaData();
		if (includeColumnHeadings) {
			includeColumnHeadings(rsmd, out);
		}
		final int cc = rsmd.getColumnCount();

		// The loop body runs first because the caller has already advanced to row one.
		do {

			for (int i=1;i<=cc;i++) {
				this.writeBytes(out, getData(rs,rsmd,i));

				if (i < cc)
					out.write(',');
			}

			out.write('\n');
			out.flush();
		}
		while (rs.next());
	}

	private void includeColumnHeadings(ResultSetMetaData rsmd, Writer out) throws SQLException, IOException {

		int cc = rsmd.getColumnCount();
		for (int i = 1; i <= cc; i++) {

			String data = rsmd.getColumnName(i);
			if (data.equalsIgnoreCase("domain_id")) {
				data = "DOMAIN";
			}

			this.writeBytes(out, data);

			if (i < cc) {
				out.write(',');
			}
		}
		out.write('\n');
	}

	/**
	 * Returns null for SQL NULL in both branches; writeBytes then leaves that field empty.
	 */
	public String getData(ResultSet rs, ResultSetMetaData rsmd, int i) throws SQLException {

		String o = null;
		int type = rsmd.getColumnType(i);

		// TIME and DATE columns are also read as Timestamp, so they get the full date-and-time
		// pattern.
		if ((Types.TIMESTAMP == type) || (Types.TIME == type) || (Types.DATE == type)) {
			// A null date value gives an empty field.
			Timestamp ts = rs.getTimestamp(i);
			o = (ts == null) ? null : df.format(ts);
		}
		else {
			o=rs.getString(i);
		}

		return o;
	}

	/**
	 * @param event_id the names of the columns to write
	 */
	public <T extends AuditLogVO> void exportAuditLogVOToCSV(List<T> logs, List<String> event_id , String filename)
			throws IOException {


		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();

		HttpServletRequest hsr = (HttpServletRequest) ec.getRequest();
		HttpServletResponse hsr2 = (HttpServletResponse) ec.getResponse();

		// Headers
		hsr2.setHeader("Content-Type", "application/force-download");
		hsr2.setHeader("Content-Disposition", JSFUtilities.getBrowserContentDisposition(hsr.getHeader("User-Agent"), "attachment", filename));
		hsr2.setCharacterEncoding(System.getProperty("file.encoding"));

		// Must run before any row is converted, because convertLogToCSV reads only the flags set
		// here.
		exploadColumns(event_id);

		PrintWriter _out = null;
		try {

			_out = hsr2.getWriter();
			
			if (includeColumnHeadings) {
				for (int i=0;i<event_id.size();i++) {
					writeBytes(_out, event_id.get(i).toUpperCase());
					if (i+1 < event_id.size())
						_out.write(",");
				}
				_out.write('\n');
			}

			for (AuditLogVO vo : logs) {
				_out.write(convertLogToCSV(vo)+"\n");
			}
			FacesContext.getCurrentInstance().responseComplete();
		}
		catch (Throwable t) {
			// Logs the error and rethrows it; precise rethrow lets the Throwable pass through a
			// method that declares only IOException.
			t.printStackTrace();
			throw t;
		}
		finally {
			if (_out!=null) {
				_out.close();
			}
		}
	}

	/**
	 * Null values write nothing, which leaves an empty field.
	 */
	private void writeBytes(Writer out, String t) throws IOException {

		if (t == null) {
			return;
		}

		out.write(qualify(t));
	}

	/**
	 * Escapes quotes and wraps the value in quotes when it contains a special CSV character.
	 */
	private String qualify(String s) {

		if (s == null) {
			return "";
		}

		// Quotes are doubled first and then the whole value is wrapped: He said "hi" becomes "He
		// said ""hi""", a,b becomes "a,b", and abc is left unchanged.
		char[] chars = s.replaceAll("\"", "\"\"").toCharArray();

		boolean bQualify = false;
		for (char c : chars) {
			if (Arrays.binarySearch(SPECIAL_CSV_CHARS, c) >= 0) {
				bQualify = true;
			}
		}

		if (bQualify) {
			return '"' + String.valueOf(chars) + '"';
		}

		return String.valueOf(chars);
	}

	/**
	 * If a column is listed then it will write that column
	 *
	 */
	private void exploadColumns(List<String> cols) {

		// Names must match the constants exactly, including case; any name without a flag here is
		// ignored.
		writeEventId = cols.contains(AuditLogConstants.COLUMN_EVENT_ID);
		writeSystem = cols.contains(AuditLogConstants.COLUMN_SYSTEM_NAME);
		writeStartTime = cols.contains(AuditLogConstants.COLUMN_START_TIME);
		writeEndTime = cols.contains(AuditLogConstants.COLUMN_END_TIME);
		writeTimeTaken = cols.contains(AuditLogConstants.COLUMN_TIME_TAKEN);
		writeCommand = cols.contains(AuditLogConstants.COLUMN_COMMAND);
		writeEventType = cols.contains(AuditLogConstants.COLUMN_EVENT_TYPE);
		writeSeverity = cols.contains(AuditLogConstants.COLUMN_SEVERITY);
		writeLocalIp = cols.contains(AuditLogConstants.COLUMN_LOCAL_IP);
		writeLocalPort = cols.contains(AuditLogConstants.COLUMN_LOCAL_PORT);
		writeRemoteIp = cols.contains(AuditLogConstants.COLUMN_REMOTE_IP);
		writeRemotePort = cols.contains(AuditLogConstants.COLUMN_REMOTE_PORT);
		writeSessionId = cols.contains(AuditLogConstants.COLUMN_SESSION_ID);

		writeUser = cols.contains(AuditLogConstants.COLUMN_USER);
		writeFilePath = cols.contains(AuditLogConstants.COLUMN_FILE_PATH);
		writeVirtualPath = cols.contains(AuditLogConstants.COLUMN_VIRTUAL_PATH);
		writeFileSize = cols.contains(AuditLogConstants.COLUMN_FILE_SIZE);
		writeRemarks = cols.contains(AuditLogConstants.COLUMN_REMARKS);

		writeMessageId = cols.contains(AuditLogConstants.COLUMN_MESSAGE_ID);
		writeSubject = cols.contains(AuditLogConstants.COLUMN_SUBJECT);
		writeFromId = cols.contains(AuditLogConstants.COLUMN_FROM_ID);
		writeToId = cols.contains(AuditLogConstants.COLUMN_TO_ID);
		writeEncryptionAlgorithm = cols.contains(AuditLogConstants.COLUMN_ENCRYPTION_ALGORITHM);
		writeSignatureAlgorithm = cols.contains(AuditLogConstants.COLUMN_SIGNATURE_ALGORITHM);
		writeCompressed = cols.contains(AuditLogConstants.COLUMN_COMPRESSED);
		writeMdnType = cols.contains(AuditLogConstants.COLUMN_MDN_TYPE);
		writeMdnSigned = cols.contains(AuditLogConstants.COLUMN_MDN_SIGNED);
		writeMdnSent = cols.contains(AuditLogConstants.COLUMN_MDN_SENT);
		writeMic = cols.contains(AuditLogConstants.COLUMN_MIC);
		writeMicAlgorithm = cols.contains(AuditLogConstants.COLUMN_MIC_ALGORITHM);

		this.writePackageID = cols.contains(AuditLogConstants.COLUMN_PACKAGE_ID);
		this.writePayloadID = cols.contains(AuditLogConstants.COLUMN_PAYLOAD_ID);
		this.writeRecipientEmail = cols.contains(AuditLogConstants.COLUMN_RECIPIENT_EMAIL);
	}

	/**
	 * Every selected field is followed by a comma and the last comma is cut off at the end;
	 * numbers and the AS2 flag values are written without qualify.
	 */
	private String convertLogToCSV(AuditLogVO l) {

		String csv = "";

		if (this.writeEventId) {
			csv += l.getEventId() + ",";
		}

		if (this.writeSystem) {
			csv += qualify(l.getSystemName()) + ",";
		}

		if (this.writeStartTime) {
			csv += qualify(this.df.format(l.getStartTime())) + ",";
		}

		if (this.writeEndTime) {
			csv += qualify(this.df.format(l.getEndTime())) + ",";
		}

		if (this.writeTimeTaken) {
			csv += l.getTimeTaken()+",";
		}

		if (this.writeCommand) {
			csv += qualify(l.getCommandLabel())+",";
		}

		if (this.writeEventType) {
			csv += qualify(l.getEventTypeLabel())+",";
		}

		if (this.writeSeverity) {
			csv += l.getSeverity()+",";
		}

		if (this.writeLocalIp) {
			csv += qualify(l.getLocalIPAddress()) + ",";
		}

		if (this.writeLocalPort) {
			csv += l.getLocalPort() + ",";
		}

		if (this.writeRemoteIp) {
			csv += qualify(l.getRemoteIPAddress()) + ",";
		}

		if (this.writeRemotePort) {
			csv += l.getRemotePort() + ",";
		}

		if (this.writeSessionId) {
			csv += qualify(l.getTrackingId())+",";
		}

		if (this.writeUser) {
			csv += qualify(l.getUser()) + ",";
		}

		if (this.writeFilePath) {
			csv += qualify(l.getFilePath()) + ",";
		}

		if (this.writeVirtualPath) {
			csv += qualify(l.getVirtualPath()) + ",";
		}

		if (this.writeFileSize) {
			csv += l.getFileSize() + ",";
		}

		// AS2 and GHTTPS fields are only added for their own record types, so for any other type
		// those selected columns are left out of the row.
		if (l instanceof AS2AuditLogVO) {
			AS2AuditLogVO as2 = (AS2AuditLogVO)l;

			if (this.writeMessageId) {
				csv += qualify(as2.getMessageId()) + ",";
			}

			if (this.writeSubject) {
				csv += qualify(as2.getSubject()) + ",";
			}

			if (this.writeFromId) {
				csv += qualify(as2.getFromId()) + ",";
			}

			if (this.writeToId) {
				csv += qualify(as2.getToId()) + ",";
			}

			if (this.writeEncryptionAlgorithm) {
				EncryptionAlgorithm ea = as2.getEncryptionAlgorithm();
				if (ea!=null) {
					csv += ea.toString()+",";
				}
				else {
					csv += ",";
				}
			}

			if (this.writeSignatureAlgorithm) {
				DigestAlgorithm da = as2.getSignatureAlgorithm();
				if (da!=null) {
					csv += da.toString()+",";
				}
				else {
					csv += ",";
				}
			}

			if (this.writeCompressed) {
				// Booleans are written as 1 or 0.
				if (as2.isCompressed()) {
					csv += "1,";
				}
				else {
					csv += "0,";
				}
			}

			if (this.writeMdnType) {
				MdnType type = as2.getMdnType();
				if (type!=null) {
					csv += type.getCode()+",";
				}
				else {
					csv += ",";
				}
			}

			if (this.writeMdnSigned) {
				if (as2.isMdnSigned()) {
					csv += "1,";
				}
				else {
					csv += "0,";
				}
			}

			if (this.writeMdnSent) {
				if (as2.isMdnSent()) {
					csv += "1,";
				}
				else {
					csv += "0,";
				}
			}

			if (this.writeMic) {
				csv += qualify(as2.getMic()) + ",";
			}

			if (this.writeMicAlgorithm) {
				String s = as2.getMicAlgorithm();
				if (s!=null) {
					csv += s+",";
				}
				else {
					csv += ",";
				}
			}
		}
		else if (l instanceof GHTTPSAuditLogVO) {
			GHTTPSAuditLogVO ghttp = (GHTTPSAuditLogVO)l;

			if (this.writePackageID) {
				csv += qualify(ghttp.getPackageId()) + ",";
			}

			if (this.writePayloadID) {
				csv += qualify(ghttp.getPayloadId()) + ",";
			}

			if (this.writeRecipientEmail) {
				csv += qualify(ghttp.getRecipientEmail()) + ",";
			}
		}

		if (writeRemarks) {
			csv += qualify(l.getRemarks()) + ",";
		}

		// At least one column must be selected: with none, lastIndexOf gives -1 and substring
		// throws. With event id 42 and user bob, the row 42,bob, becomes 42,bob.
		return csv.substring(0, csv.lastIndexOf(","));
	}

	
}

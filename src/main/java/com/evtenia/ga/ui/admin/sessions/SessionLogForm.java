/*
 * Loads and holds the audit log entries of one active session, choosing the log source by the
 * session's protocol and searching by its tracking id and creation time. A caller sets the
 * session, through the constructor or setSession, and then calls refresh; getRows returns null
 * until a load succeeds. Every loader asks for MAX_ROWS+1 entries from offset 0, so loadRows can
 * tell when more entries exist than are shown.
 */
package com.evtenia.ga.ui.admin.sessions;

import com.evtenia.dpa.dao.AS2AuditLogVO;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GFTPAuditLogVO;
import com.evtenia.dpa.dao.GFTPSAuditLogVO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.GSFTPAuditLogVO;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.ga.core.auditlog.AuditLogAPI;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.gofast.GoFastAuditLogAPI;
import com.evtenia.ga.data.db.auditlog.as4.AS4AuditLogVO;
import com.evtenia.ga.data.db.auditlog.pesit.PesitAuditLogVO;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class SessionLogForm 
	implements Serializable 
{
	private static final long serialVersionUID = -1982444544424565115L;
	/**
	 * Cap on displayed rows, also given to the page through getMaxRows.
	 */
	private static final int MAX_ROWS = 100;
	
	private ActiveSession session = null;
	private List<TableRow> rows = null;
	/**
	 * True when the last successful load found more than MAX_ROWS entries.
	 */
	private boolean rowLimitReached = false;
	private Formatter timestampFormater = new Formatter();
		
	public SessionLogForm() {}
	
	public SessionLogForm(ActiveSession session) {
		this.session = session;
	}
	
	public ActiveSession getSession() {
		return this.session;
	}
	
	public void setSession(ActiveSession session) {
		this.session = session;
	}
	
	public boolean isRowLimitReached() {
		return this.rowLimitReached;
	}
	
	public int getMaxRows() {	
		return MAX_ROWS;
	}
	
	public List<TableRow> getRows() {
		return this.rows;
	}
	
	public void refresh() {
		loadRows();
	}
	
	/**
	 * Dispatches on the exact, case-sensitive protocol string, with ftp and ftpes sharing the GFTP
	 * log. An unknown protocol only adds an error and leaves rows and rowLimitReached as they
	 * were; a null session throws from the first line, outside the try.
	 */
	private void loadRows() {
		String protocol = this.session.getProtocol();						
		List logs = null;
		
		try {
			if(protocol.equals("ftp") || protocol.equals("ftpes"))
				logs = loadFTPSessionLog();
			else if(protocol.equals("ftps"))
				logs = loadFTPSSessionLog();
			else if(protocol.equals("sftp"))
				logs = loadSFTPSessionLog();
			else if(protocol.equals("https"))
				logs = loadHTTPSSessionLog();
			else if(protocol.equals("as2"))
				logs = loadAS2SessionLog();
			else if(protocol.equals("as4"))
				logs = loadAS4SessionLog();
			else if(protocol.equals("gofast"))
				logs = loadGoFastSessionLog();
			else if(protocol.equals("pesit"))
				logs = loadPeSITSessionLog();
			else {
				UIUtilities.addError("Unknown/unimplemented protocol: " + protocol);
				return;
			}
			
			// one extra row is fetched to detect that the limit was exceeded
			if(logs.size() > MAX_ROWS) {
				// With 101 entries returned, the last is dropped, leaving exactly 100 and setting
				// the flag.
				logs.remove(logs.size()-1);
				this.rowLimitReached = true;
			} else
				this.rowLimitReached = false;
									
			// Any failure from a loader or from wrapping is shown as a UI error and leaves the
			// previous rows in place.
			this.rows = TableUtilities.wrap(logs);
		} catch (Throwable t) {
			UIUtilities.addError(t);
		}
	}
	
	/**
	 * Each loader passes the tracking id, the session creation time as a Timestamp, offset 0 and a
	 * limit of MAX_ROWS+1.
	 */
	private List<GFTPAuditLogVO> loadFTPSessionLog() throws DAOException {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGFTPAuditLogDAO().
			searchByTrackingId(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);
	}
	
	private List<GFTPSAuditLogVO> loadFTPSSessionLog() throws DAOException {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGFTPSAuditLogDAO().
			searchByTrackingId(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);		
	}
	
	private List<GSFTPAuditLogVO> loadSFTPSessionLog() throws DAOException {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGSFTPAuditLogDAO().
			searchByTrackingId(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);		
	}
	
	private List<GHTTPSAuditLogVO> loadHTTPSSessionLog() throws DAOException {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO().
			searchByTrackingId(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);		
	}
	
	private List<AS2AuditLogVO> loadAS2SessionLog() throws DAOException {
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getAS2AuditLogDAO().
			searchByTrackingId(this.session.getTrackingId(),
					new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);
	}
	
	/**
	 * AS4, PeSIT and GoFast logs come from their API classes instead of the RDBMS DAO factory,
	 * with the same arguments.
	 */
	private List<AS4AuditLogVO> loadAS4SessionLog() throws DAOException {
		return AS4AuditLogAPI.searchByTrackingId(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);
	}
	
	private List<PesitAuditLogVO> loadPeSITSessionLog() throws DAOException {
		return AuditLogAPI.getPesitAuditLogsByTrackingID(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);
	}
	
	private List<AuditLogVO> loadGoFastSessionLog() throws DAOException {
		return GoFastAuditLogAPI.searchByTrackingId(this.session.getTrackingId(),
				new Timestamp(this.session.getCreationTime()), 0, MAX_ROWS+1);
	}
	
	/**
	 * Formats the session creation time for display with the form's own Formatter.
	 */
	public String getCreationTime() {
		String txt = null;		
		txt = this.timestampFormater.formatDate(Long.valueOf(this.session.getCreationTime()));
		return txt;
	}	
}

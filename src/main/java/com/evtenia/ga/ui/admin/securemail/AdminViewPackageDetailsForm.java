/*
 * Backs an admin page that shows one package: its recipients, files, message text, timestamps,
 * download counts and audit log. The package must be set through setPkg before the view reads any
 * getter, since most getters use it directly. Table lists are built on first read and kept in
 * fields. Clicking a recipient or file row fills a download breakdown table and narrows the audit
 * log to that row, and clearSelection brings back the whole-package log. viewAuditLog loads one
 * event named by the eventId request parameter and passes a ViewAuditLogForm to the next view as a
 * request attribute.
 */
package com.evtenia.ga.ui.admin.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GHTTPSAuditLogDAO;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageDownloadsRemaining;
import com.evtenia.dpa.dao.PackageDownloadsRemainingPerFile;
import com.evtenia.dpa.dao.PackageDownloadsRemainingPerRecipient;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.TriggerLogDAO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.auditlogs.AntivirusAuditLogUIWrapper;
import com.evtenia.ga.ui.admin.auditlogs.ViewAuditLogForm;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminViewPackageDetailsForm
implements Serializable
{
	private static final long serialVersionUID = 2749673410147241253L;
	private static final Logger LOGGER = LoggerFactory.getLogger(AdminViewPackageDetailsForm.class);
	
	/**
	 * The package on display; while it is null the audit-log loaders give an empty list, but most
	 * other getters would throw.
	 */
	private PackageVO pkg = null;
	
	/**
	 * Built once on first read from the package's recipients; setPkg does not clear it, nor the
	 * file rows below.
	 */
	private List<TableRow> recipientRows = null;
	private PackageRecipientVO selectedRecipient = null;
	private List<TableRow> fileRows = null;
	/**
	 * Filled by fileRowClicked with the chosen file's downloads per recipient; null until a file
	 * row is clicked.
	 */
	private List<TableRow> downloadsRemainingPerRecipientRows = null;
	/**
	 * Filled by recipientRowClicked with the chosen recipient's downloads per file; null until a
	 * recipient row is clicked.
	 */
	private List<TableRow> downloadsRemainingPerFileRows = null;
	private List<TableRow> downloadsRemainingRows = null;
	private PackageFileVO selectedFile = null;
	/**
	 * A row click sets one of these two flags true and the other false; clearSelection sets both
	 * false.
	 */
	private boolean recipientSelected = false;
	private boolean fileSelected = false;
	private List<TableRow> auditLogRows = null;
	private String previousPage = null;
	/**
	 * Stays null when the package message is empty, so getMessageRows runs parseMessage again on
	 * each read.
	 */
	private List<String> messageRows = null;
	private int activeIndex = 0;
	
	private Formatter timestampFormater = new Formatter();
	
	/** 
	 * Returns the activeIndex. 
	 * @return int the activeIndex.
	 */
	public int getActiveIndex() {
		return activeIndex;
	}

	/** 
	 * Sets the activeIndex. 
	 * @param activeIndex The activeIndex to set.
	 */
	public void setActiveIndex(int activeIndex) {
		this.activeIndex = activeIndex;
	}
	
	
	/** 
	 * Returns the pkg. 
	 * @return PackageVO the pkg.
	 */
	public PackageVO getPkg() {
		return pkg;
	}
	/** 
	 * Sets the pkg. 
	 * @param pkg The pkg to set.
	 */
	public void setPkg(PackageVO pkg) {
		this.pkg = pkg;
	}
	
	/**
	 * Wraps the package's recipients as table rows on first call and returns the same list after
	 * that.
	 */
	public List<TableRow> getRecipientRows() {
		if (recipientRows == null) {
			recipientRows = TableUtilities.wrap(pkg.getRecipients());
		}
		return recipientRows;
	}
	public List<TableRow> getFileRows() {
		if (fileRows == null) {
			fileRows = TableUtilities.wrap(pkg.getFiles());
		}
		return fileRows;
	}
	
	
	
	/** 
	 * Returns the downloadsRemainingPerRecipientRows. 
	 * @return List<TableRow> the downloadsRemainingPerRecipientRows.
	 */
	public List<TableRow> getDownloadsRemainingPerRecipientRows() {
		// Returns null until a file row has been clicked.
		return downloadsRemainingPerRecipientRows;
	}

	/** 
	 * Returns the downloadsRemainingPerFileRows. 
	 * @return List<TableRow> the downloadsRemainingPerFileRows.
	 */
	public List<TableRow> getDownloadsRemainingPerFileRows() {
		// Returns null until a recipient row has been clicked.
		return downloadsRemainingPerFileRows;
	}

	/** 
	 * Returns the downloadsRemainingRows. 
	 * @return List<TableRow> the downloadsRemainingRows.
	 */
	public List<TableRow> getDownloadsRemainingRows() {
		// Loads on first read; after a DAO failure the field holds an empty list, so the load is
		// not tried again.
		if (downloadsRemainingRows == null) {
			loadDownloadsRemaining();
		}
		return downloadsRemainingRows;
	}

	public boolean isDeniedStatus() {
		return pkg.getStatus() == PackageStatus.DENIED;
	}
	
	public boolean isTemplateStatus() {
		return pkg.getStatus() == PackageStatus.TEMPLATE;
	}

	/** 
	 * Returns the fileSelected. 
	 * @return boolean the fileSelected.
	 */
	public boolean isFileSelected() {
		return fileSelected;
	}

	/** 
	 * Sets the fileSelected. 
	 * @param fileSelected The fileSelected to set.
	 */
	public void setFileSelected(boolean fileSelected) {
		this.fileSelected = fileSelected;
	}

	/** 
	 * Returns the recipientSelected. 
	 * @return boolean the recipientSelected.
	 */
	public boolean isRecipientSelected() {
		return recipientSelected;
	}

	/** 
	 * Sets the recipientSelected. 
	 * @param recipientSelected The recipientSelected to set.
	 */
	public void setRecipientSelected(boolean recipientSelected) {
		this.recipientSelected = recipientSelected;
	}
	
	
	
	/** 
	 * Returns the previousPage. 
	 * @return String the previousPage.
	 */
	public String getPreviousPage() {
		return previousPage;
	}

	/** 
	 * Sets the previousPage. 
	 * @param previousPage The previousPage to set.
	 */
	public void setPreviousPage(String previousPage) {
		this.previousPage = previousPage;
	}

	public List<String> getMessageRows() {
		if (messageRows == null) {
			parseMessage();
		}
		return messageRows;
	}

	/** 
	 * Sets the messageRows. 
	 * @param messageRows The messageRows to set.
	 */
	public void setMessageRows(List<String> messageRows) {
		this.messageRows = messageRows;
	}

	/**
	 * Gives the file name when a file is selected, otherwise the recipient's address, so it should
	 * only be read while a row is selected.
	 */
	public String getSelectedItemText() {
		if (isFileSelected()) {
			return selectedFile.getFileName();
		} else {
			return selectedRecipient.getEmailAddress();
		}
	}
	
	public void clearSelection(ActionEvent event) {
		setFileSelected(false);
		setRecipientSelected(false);
		selectedFile = null;
		selectedRecipient = null;
		// With no selection left, the log goes back to every entry for the package.
		loadAuditLogs();
	}
	
	public void recipientRowClicked(ActionEvent event) {
		// A null row means the event carried no selection, and nothing changes.
		TableRow selectedRow = TableUtilities.getSelectedRow(event);
		if (selectedRow != null) {
			PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
			try {
				selectedRecipient = (PackageRecipientVO) selectedRow.getRowData();
				List downloadsPerRecipient = packageDAO.getDownloadsPerRecipient(selectedRecipient);
				for (PackageDownloadsRemainingPerRecipient recipient : (List<PackageDownloadsRemainingPerRecipient>) downloadsPerRecipient) {
					// Remaining is the package maximum minus this count and is not clamped: a
					// maximum of 5 with 2 downloads gives 3, while 6 downloads would give -1.
					recipient.setDownloadsRemaining(pkg.getMaxDownloads() - recipient.getDownloadCount());
				}
				downloadsRemainingPerFileRows = TableUtilities.wrap(downloadsPerRecipient);
				setFileSelected(false);
				setRecipientSelected(true);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
			// selectedRecipient is set before the DAO call, so the log is still narrowed to the
			// clicked recipient even when the download query fails.
			loadAuditLogs(selectedRecipient);
		}
	}
	
	public void fileRowClicked(ActionEvent event) {
		TableRow selectedRow = TableUtilities.getSelectedRow(event);
		if (selectedRow != null) {
			PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
			try {
				selectedFile = (PackageFileVO) selectedRow.getRowData();
				// The file's downloads per recipient feed the per-recipient table, the reverse of
				// recipientRowClicked.
				List downloadsPerFile = packageDAO.getDownloadsPerFile(selectedFile);
				for (PackageDownloadsRemainingPerFile file : (List<PackageDownloadsRemainingPerFile>) downloadsPerFile) {
					file.setDownloadsRemaining(pkg.getMaxDownloads() - file.getDownloadCount());
				}
				downloadsRemainingPerRecipientRows = TableUtilities.wrap(downloadsPerFile);
				setFileSelected(true);
				setRecipientSelected(false);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
			loadAuditLogs(selectedFile);
		}
	}
	
	/** 
	 * Returns the auditLogRows. 
	 * @return List<TableRow> the auditLogRows.
	 */
	public List<TableRow> getAuditLogRows() {
		if (auditLogRows == null) {
			loadAuditLogs();
		}
		return auditLogRows;
	}

	/**
	 * Gives 0 until the audit log has been loaded, and does not start a load itself.
	 */
	public int getAuditLogCount() {
		if (auditLogRows != null) {
			return auditLogRows.size();
		} else {
			return 0;
		}
	}

	/**
	 * NoDataFoundException gives an empty table with no message; any other DAOException also gives
	 * an empty table but is logged and shown as a generic error. The two overloads below follow
	 * the same pattern.
	 */
	private void loadAuditLogs() {
		if (pkg != null) {
			GHTTPSAuditLogDAO ghttpsAuditLogDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
			
			List<GHTTPSAuditLogVO> logs = null;
			try {
				logs = ghttpsAuditLogDAO.searchByPackageId(pkg.getId());
				auditLogRows = TableUtilities.wrap(logs);
			} catch (NoDataFoundException e) {
				auditLogRows = Collections.emptyList();
			} catch (DAOException e) {
				auditLogRows = Collections.emptyList();
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getEnglishString("error.unknownError"));
			}
		} else {
			auditLogRows = Collections.emptyList();
		}
	}
	
	/**
	 * Narrows the package's log to entries for this file name.
	 */
	private void loadAuditLogs(PackageFileVO vo) {
		if (pkg != null) {
			GHTTPSAuditLogDAO ghttpsAuditLogDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
			
			List<GHTTPSAuditLogVO> logs = null;
			try {
				logs = ghttpsAuditLogDAO.searchByPackageIdByFile(pkg.getId(), vo.getFileName());
				auditLogRows = TableUtilities.wrap(logs);
			} catch (NoDataFoundException e) {
				auditLogRows = Collections.emptyList();
			} catch (DAOException e) {
				auditLogRows = Collections.emptyList();
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getEnglishString("error.unknownError"));
			}
		} else {
			auditLogRows = Collections.emptyList();
		}
	}
	
	/**
	 * Narrows the package's log to entries for this recipient address.
	 */
	private void loadAuditLogs(PackageRecipientVO vo) {
		if (pkg != null) {
			GHTTPSAuditLogDAO ghttpsAuditLogDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
			
			List<GHTTPSAuditLogVO> logs = null;
			try {
				logs = ghttpsAuditLogDAO.searchByPackageIdByRecipient(pkg.getId(), vo.getEmailAddress());
				auditLogRows = TableUtilities.wrap(logs);
			} catch (NoDataFoundException e) {
				auditLogRows = Collections.emptyList();
			} catch (DAOException e) {
				auditLogRows = Collections.emptyList();
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getEnglishString("error.unknownError"));
			}
		} else {
			auditLogRows = Collections.emptyList();
		}
	}
	
	private void loadDownloadsRemaining() {
		PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
		try {
			List allDownloads = packageDAO.getAllDownloads(pkg);
			for (PackageDownloadsRemaining remaining : (List<PackageDownloadsRemaining>) allDownloads) {
				// Whole-package allowance is the per-recipient maximum times the recipient count,
				// less downloads: a maximum of 3 with 4 recipients and 5 downloads gives 12 - 5 =
				// 7.
				remaining.setDownloadsRemaining((pkg.getMaxDownloads() * pkg.getRecipients().size()) - remaining.getDownloadCount());
			}
			downloadsRemainingRows = TableUtilities.wrap(allDownloads);
		} catch (DAOException e) {
			downloadsRemainingRows = Collections.emptyList();
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Splits the message on newlines and turns blank lines into a non-breaking-space entity so
	 * they still show as empty rows. For example "Hi\n\nBye" gives Hi, &nbsp;, Bye. String.split
	 * drops trailing empty strings, so trailing newlines add no rows.
	 */
	private void parseMessage() {
		if (StringUtilities.isEmpty(pkg.getMessage())) {
			return;
		}
		
		String[] ss = pkg.getMessage().split("\n");
		messageRows = new ArrayList<>();
		for (String s : ss) {
			if (!StringUtilities.isEmpty(s)) {
				messageRows.add(s);
			} else {
				messageRows.add("&nbsp;");
			}
		}
	}

	public String viewAuditLog() {
		DAOFactory instance = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		GHTTPSAuditLogDAO ghttpsAuditLogDAO = instance.getGHTTPSAuditLogDAO();
		TriggerLogDAO triggerLogDAO = instance.getTriggerLogDAO();
		GHTTPSAuditLogVO vo =null;
		List triggerLogs =null;
		List<AntivirusAuditLogUIWrapper> antivirusLogs =null;
		try {
			// Each lookup reads the eventId parameter again. If one throws, the later ones are
			// skipped and the form is built from whatever loaded, with the rest left null.
			vo = ghttpsAuditLogDAO.getDetails(getEventIdParameters());
			triggerLogs = triggerLogDAO.getDetails(getEventIdParameters());
			antivirusLogs = AntivirusAuditLogAPI.getLogs(Long.valueOf(getEventIdParameters())).
					stream().
					map(be -> new AntivirusAuditLogUIWrapper(be)).
					collect(Collectors.toList());
		} catch (DAOException e) {
			e.printStackTrace();
			UIUtilities.addError(e);
		}
		ViewAuditLogForm form = new ViewAuditLogForm(vo, triggerLogs,antivirusLogs);
		// Gives the audit-log form the view id of this page as its caller.
		form.setCallerViewId("adminViewPackageDetails");
		UIUtilities.getRequest().setAttribute("viewAuditLogForm", form);
		return "viewAuditLog";
	}
	
	 /**
	  * Takes the first eventId value and keeps only the part before its first comma, so "42,7"
	  * gives "42"; returns null when the parameter is absent.
	  */
	 private String getEventIdParameters() { 
		 String[] valueArray = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterValuesMap().get("eventId");
		 if((valueArray!=null)&&(valueArray.length>0)) {
				 String eventIdParamString = valueArray[0];
				 return eventIdParamString.split(",")[0];
			 }
	  
		return null;
	 }
	
	/**
	 * The stored previousPage is the navigation outcome; in JSF a null outcome redisplays the
	 * current view.
	 */
	public String done() {
		return previousPage;
	}
	
	public int getAuditLogTableHeight() {
		// The audit-log table gets a smaller height when the package has files.
		if (pkg.getFileCount() > 0) {
			return 162;
		} else {
			return 309;
		}
	}

	/**
	 * This timestamp getter and the four below return null when the package has no such date, and
	 * otherwise the formatted text.
	 */
	public String getPackageCreatedOn() {
		String s = null;
		if (pkg.getCreatedOn() != null) {
			s = timestampFormater.formatTimestamp(pkg.getCreatedOn());
		}
		return s;
	}
	public String getPackageModifiedOn() {
		String s = null;
		if (pkg.getModifiedOn() != null) {
			s = timestampFormater.formatTimestamp(pkg.getModifiedOn());
		}
		return s;
	}
	public String getPackageSentOn() {
		String s = null;
		if (pkg.getSentOn() != null) {
			s = timestampFormater.formatTimestamp(pkg.getSentOn());
		}
		return s;
	}
	public String getPackageInactivatedOn() {
		String s = null;
		if (pkg.getInactivatedOn() != null) {
			s = timestampFormater.formatTimestamp(pkg.getInactivatedOn());
		}
		return s;
	}
	public String getPackageExpiresOn() {
		String s = null;
		if (pkg.getExpiresOn() != null) {
			s = timestampFormater.formatTimestamp(pkg.getExpiresOn());
		}
		return s;
	}
	
	public String getAdminDisplayStatus() {
		// Unlike most getters, this one tolerates a missing package.
		if (pkg != null) {
			return pkg.getAdminDisplayStatus(AdminClientUIUtilities.getCurrentLanguage());
		} else {
			return null;
		}
	}
	
	public String getProtectionLabel() {
		// The protection level's label is a message key, translated into the admin's current
		// language.
		return SecureMailMessages.getString(pkg.getProtectionLevel().getLabel(), AdminClientUIUtilities.getCurrentLanguage());
	}
}

/*
 * Backs a package-details screen. It holds one PackageVO and builds table rows from it on the
 * first getter call: recipients, files, downloads remaining, audit log entries and message lines.
 * Clicking a recipient or file row asks the package DAO for download counts, works out the
 * downloads remaining from the package maximum, sets one of the two selection flags and narrows
 * the audit log to that row; clearSelection brings back the full log. downloadAttachment reloads
 * the package, checks the file, puts a download request in the HTTP session and redirects, firing
 * a failure event on every error path. setPkg must be called first, since most getters use pkg
 * without a null check.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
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
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.PackageDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View Package Details form back-end implementation.
 * 
 */
public class ViewPackageDetailsForm implements Serializable {
	private static final long serialVersionUID = 1820018960959419047L;
	private final static Logger LOGGER = LoggerFactory.getLogger(ViewPackageDetailsForm.class);
	/**
	 * Shared by every getter and handler; isPackageValid replaces it with a reloaded copy, while
	 * the cached row lists below keep the rows they already read from the earlier object.
	 */
	private PackageVO pkg = null;
	private List<PackageRecipientVO> recipientRows = null;	
	private PackageRecipientVO selectedRecipient = null;
	private List<PackageFileVO> fileRows = null;
	/**
	 * Filled by fileRowClicked: one row per recipient for the selected file, so the element type
	 * is the per-file class.
	 */
	private List<PackageDownloadsRemainingPerFile> downloadsRemainingPerRecipientRows = null;
	/**
	 * Filled by recipientRowClicked: one row per file for the selected recipient.
	 */
	private List<PackageDownloadsRemainingPerRecipient> downloadsRemainingPerFileRows = null;
	private List<PackageDownloadsRemaining> downloadsRemainingRows = null;
	private PackageFileVO selectedFile = null;
	private boolean recipientSelected = false;
	private boolean fileSelected = false;
	private List<GHTTPSAuditLogVO> auditLogRows = null;
	private String previousPage = null;
	private List<String> messageRows = null;
	
	/**
	 * @return Returns the pkg.
	 */
	public PackageVO getPkg() {
		return pkg;
	}

	/**
	 * @param pkg The pkg to set.
	 */
	public void setPkg(PackageVO pkg) {
		this.pkg = pkg;
	}

	/**
	 * @return Returns the recipientRows.
	 */
	public List<PackageRecipientVO> getRecipientRows() {
		// Cached on first call; later changes to pkg do not refresh it because the field is no
		// longer null.
		if (recipientRows == null)
			recipientRows = pkg.getRecipients();
		return recipientRows;
	}

	/**
	 * @return Returns the fileRows.
	 */
	public List<PackageFileVO> getFileRows() {
		if (fileRows == null)
			fileRows = pkg.getFiles();
		return fileRows;
	}
	
	/**
	 * @return Returns the downloadsRemainingPerRecipientRows.
	 */
	public List<PackageDownloadsRemainingPerFile> getDownloadsRemainingPerRecipientRows() {
		// Stays null until fileRowClicked completes a query without error.
		return downloadsRemainingPerRecipientRows;
	}

	/**
	 * @return Returns the downloadsRemainingPerFileRows.
	 */
	public List<PackageDownloadsRemainingPerRecipient> getDownloadsRemainingPerFileRows() {
		return downloadsRemainingPerFileRows;
	}

	/**
	 * @return Returns the downloadsRemainingRows.
	 */
	public List<PackageDownloadsRemaining> getDownloadsRemainingRows() {
		// Loaded once; a DAO failure stores an empty list, not null, so the load is not retried.
		if (downloadsRemainingRows == null) {
			loadDownloadsRemaining();
		}
		return downloadsRemainingRows;
	}

	/**
	 * @return the deniedStatus
	 */
	public boolean isDeniedStatus() {
		return pkg.getStatus() == PackageStatus.DENIED;
	}

	/**
	 * @return the fileSelected
	 */
	public boolean isFileSelected() {
		return fileSelected;
	}

	/**
	 * @param fileSelected the fileSelected to set
	 */
	public void setFileSelected(boolean fileSelected) {
		this.fileSelected = fileSelected;
	}

	/**
	 * @return the recipientSelected
	 */
	public boolean isRecipientSelected() {
		return recipientSelected;
	}

	/**
	 * @param recipientSelected the recipientSelected to set
	 */
	public void setRecipientSelected(boolean recipientSelected) {
		this.recipientSelected = recipientSelected;
	}
	
	/**
	 * @return Returns the previousPage.
	 */
	public String getPreviousPage() {
		return previousPage;
	}

	/**
	 * @param previousPage The previousPage to set.
	 */
	public void setPreviousPage(String previousPage) {
		this.previousPage = previousPage;
	}

	/**
	 * @return the messageRows
	 */
	public List<String> getMessageRows() {
		// parseMessage leaves messageRows null when the package message is empty, so such calls
		// re-run the parse each time and return null.
		if (messageRows == null)
			parseMessage();
		return messageRows;
	}

	/**
	 * @param messageRows the messageRows to set
	 */
	public void setMessageRows(List<String> messageRows) {
		this.messageRows = messageRows;
	}

	/**
	 * The caller must have a selection: when neither flag is set the recipient branch runs,
	 * reading selectedRecipient.
	 */
	public String getSelectedItemText() {
		if (isFileSelected())
			return selectedFile.getFileName();
		else
			return selectedRecipient.getEmailAddress();
	}
	
	/**
	 * Clears both flags and both selected objects, then reloads the whole package audit log in
	 * place of the filtered rows.
	 */
	public void clearSelection(ActionEvent event) {
		setFileSelected(false);
		setRecipientSelected(false);
		selectedFile = null;
		selectedRecipient = null;
		loadAuditLogs();
	}
	
	public void recipientRowClicked(ActionEvent event) {
		// The object comes from the clicked table row; when none is resolved, all state stays
		// unchanged.
		selectedRecipient = (PackageRecipientVO)TableUtilities.getSelectedRowObject(event);
		
		if (selectedRecipient != null) {
			PackageDAO dao = RDBMSDAOFactory.getInstance().getPackageDAO();
			
			try {
				List<PackageDownloadsRemainingPerRecipient> list = dao.getDownloadsPerRecipient(this.selectedRecipient);
				
				// Remaining is the package maximum minus this row's count, e.g. max 5 and 2
				// downloads give 3; it is not clamped, so a count above the maximum gives a
				// negative number.
				for (PackageDownloadsRemainingPerRecipient vo : list)
					vo.setDownloadsRemaining(pkg.getMaxDownloads() - vo.getDownloadCount());
				
				// Rows and flags change only when the query succeeds; after a DAOException the
				// earlier ones stay, yet the audit log below is still narrowed to this recipient.
				downloadsRemainingPerFileRows = list;
				this.setFileSelected(false);
				this.setRecipientSelected(true);
			} catch (DAOException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			
			loadAuditLogs(selectedRecipient);
		}
	}
	
	public void fileRowClicked(ActionEvent event) {
		selectedFile = (PackageFileVO)TableUtilities.getSelectedRowObject(event);
		
		if (selectedFile != null) {
			PackageDAO dao = RDBMSDAOFactory.getInstance().getPackageDAO();
			
			try {
				List<PackageDownloadsRemainingPerFile> list = dao.getDownloadsPerFile(this.selectedFile);
				
				for (PackageDownloadsRemainingPerFile vo : list)
					vo.setDownloadsRemaining(pkg.getMaxDownloads() - vo.getDownloadCount());
				
				// Same arithmetic as for recipients, stored in the per-recipient list because each
				// row is one recipient of the selected file.
				downloadsRemainingPerRecipientRows = list;
				this.setFileSelected(true);
				this.setRecipientSelected(false);
			} catch (DAOException ex) {
				LOGGER.error(ex.getMessage(), ex);
			}
			loadAuditLogs(selectedFile);
		}
	}
	
	public void downloadAttachment(ActionEvent event) {
		// Taken first so that every failure event and the download request measure from the moment
		// of the click.
		long startTime = System.currentTimeMillis();
		HttpServletRequest request = UIUtilities.getRequest();
		WebUserSession session = WebClientUIUtilities.getWebUserSession();
		ServiceFile serviceFile = null;
		EncryptionInfo encryptionInfo = null;
		// A fresh recipient that carries only the sender's address; it is passed to the download
		// request and to each failure event.
		PackageRecipientVO pkgDownloadUser = new PackageRecipientVO();
		
		try {
			// The download is recorded under the sender's email address
			pkgDownloadUser.setEmailAddress(pkg.getFromAddress());
			selectedFile = (PackageFileVO)TableUtilities.getSelectedRowObject(event);
			
			// No row resolved: returns without an error message or an event.
			if (selectedFile == null)
				return;
			try {
				// Resolves the file name inside the package folder; if that fails, serviceFile is
				// still null in the failure event.
				serviceFile = pkg.getPackageFolder().resolve(selectedFile.getFileName());
			} catch (FileSystemException ex) {
				LOGGER.error(ex.getMessage(), ex);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
						session, startTime, serviceFile, pkg, pkgDownloadUser, ex.getMessage());
				return;
			}
			// Reload the package to make sure it still exists
			if (!isPackageValid(session, startTime, serviceFile, pkgDownloadUser)) {
				return;
			}
			// isPackageValid replaced pkg, so this check and the encryption info use the reloaded
			// record; both helpers already add the error and fire the event, so these returns only
			// stop.
			if (!isFileFound(serviceFile, session, startTime, pkgDownloadUser)) {
				return;
			}
			encryptionInfo = pkg.getEncryptionInfo();
			
			PackageDownloadRequest pdr = new PackageDownloadRequest(serviceFile, startTime,
					pkg,
					pkgDownloadUser,
					encryptionInfo,
					selectedFile.getFileId());
			// The session attribute hands the request over to whatever serves the redirect target,
			// so it must be set before sendRedirect.
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(),
					pdr);
			// Tells JSF to skip rendering, since the redirect below writes the response itself.
			FacesContext.getCurrentInstance().responseComplete();
			HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();			
			String contextPath = request.getContextPath();
			
			response.sendRedirect(contextPath + "/webclient/pkgDownload");
		} catch (Throwable ex) {
			// Catching Throwable also covers failures from the redirect; it reports a generic
			// error and fires the event with whatever serviceFile was resolved so far.
			LOGGER.error(ex.getMessage(), ex);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
					session, startTime, serviceFile, pkg, pkgDownloadUser, ex.getMessage());
		}
	}
	
	/**
	 * Validates whether the selected package is valid and still present in the database.
	 */
	private boolean isPackageValid(WebUserSession session, long startTime, BaseFile serviceFile, PackageRecipientVO pkgDownloadUser) {
		try {
			// On success pkg is the fresh copy; on DAOException it keeps the old object, which is
			// then passed to the failure event.
			pkg = SecureMailAPI.getPackageDetails(pkg.getId(), true);
			return true;
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(), ex);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
					session, startTime, serviceFile, pkg, pkgDownloadUser, ex.getMessage());			
			return false;
		}
	}
	
	private boolean isFileFound(BaseFile serviceFile, WebUserSession session, long startTime, PackageRecipientVO pkgDownloadUser) {
		boolean valid = true;
		
		try {
			// A missing file and an unreadable file give the same not-found message; the user sees
			// the localized text and the event gets the English reason.
			if (!serviceFile.exists() || !serviceFile.canRead()) {
				UIUtilities.addError(MessageFormat.format(
						SecureMailMessages.getLocalizedFacesString("error.download.notFound"),
						serviceFile.getName()));
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
				session, startTime, serviceFile, pkg, pkgDownloadUser, 
						SecureMailMessages.getEnglishString("error.fileNotFound"));
				valid = false;
			}
		} catch (Exception ex) {
			valid = false;
			LOGGER.error(ex.getMessage(), ex);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), 
					session, startTime, serviceFile, pkg, pkgDownloadUser, ex.getMessage());
		}
		
		return valid;
	}
	
	public List<GHTTPSAuditLogVO> getAuditLogRows() {
		// Loads the full package log only when nothing is cached; after a row click this returns
		// the filtered rows instead.
		if (auditLogRows == null)
			loadAuditLogs();
		
		return auditLogRows;
	}
	
	/**
	 * @return Returns the number of activity items.
	 */
	public int getAuditLogCount() {
		// Does not trigger a load, so it returns 0 until the audit rows have been fetched by
		// another call.
		if (auditLogRows != null)
			return auditLogRows.size();
		else
			return 0;
	}
	
	/**
	 * Loads the the complete list of audit log rows for this package.
	 */
	private void loadAuditLogs() {
		if (pkg != null) {
			GHTTPSAuditLogDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
			List<GHTTPSAuditLogVO> list = null;
			
			try {
				list = dao.searchByPackageId(pkg.getId());
			} catch (NoDataFoundException ex) {
				list = Collections.emptyList();
			} catch (DAOException ex) {
				list = Collections.emptyList();
				LOGGER.error(ex.getMessage(), ex);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			}
			auditLogRows = list;
		} else 
			auditLogRows = Collections.emptyList();
	}
	
	/**
	 * Loads the audit log rows for the specified file.
	 * 
	 * @param vo Represents a PackageFileVO value object
	 */
	private void loadAuditLogs(PackageFileVO vo) {
		if (pkg != null) {
			GHTTPSAuditLogDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
			List<GHTTPSAuditLogVO> list = null;
			
			try {
				// Same handling as the full load, with the search narrowed to the selected file's
				// name.
				list = dao.searchByPackageIdByFile(pkg.getId(), vo.getFileName());
			} catch (NoDataFoundException ex) {
				list = Collections.emptyList();
			} catch (DAOException ex) {
				list = Collections.emptyList();
				LOGGER.error(ex.getMessage(), ex);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			}
			auditLogRows = list;
		} else 
			auditLogRows = Collections.emptyList();
	}
	
	/**
	 * Loads the audit log rows for the specified recipient.
	 * 
	 * @param vo Represents a PackageRecipientVO value object
	 */
	private void loadAuditLogs(PackageRecipientVO vo) {
		if (pkg != null) {
			GHTTPSAuditLogDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getGHTTPSAuditLogDAO();
			List<GHTTPSAuditLogVO> list = null;
			
			try {
				// Same handling, with the search narrowed to the selected recipient's email
				// address.
				list = dao.searchByPackageIdByRecipient(pkg.getId(), vo.getEmailAddress());
			} catch (NoDataFoundException ex) {
				list = Collections.emptyList();
			} catch (DAOException ex) {
				list = Collections.emptyList();
				LOGGER.error(ex.getMessage(), ex);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			}
			auditLogRows = list;
		} else 
			auditLogRows = Collections.emptyList();
	}
	
	private void loadDownloadsRemaining() {
		PackageDAO dao = RDBMSDAOFactory.getInstance().getPackageDAO();
		
		try {
			List<PackageDownloadsRemaining> list = dao.getAllDownloads(pkg);
			
			for (PackageDownloadsRemaining vo : list)
				vo.setDownloadsRemaining(
						(pkg.getMaxDownloads() * pkg.getRecipients().size()) - vo.getDownloadCount());
			downloadsRemainingRows = list;
		} catch (DAOException ex) {
			downloadsRemainingRows = Collections.emptyList();
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
	private void parseMessage() {
		if (StringUtilities.isEmpty(pkg.getMessage()))
			return;
		// Each line becomes one row; String.split drops trailing empty strings, and blank lines
		// inside the text become the entity below, so "Hi\n\nBye" gives Hi, &nbsp;, Bye.
		String[] messageLines = pkg.getMessage().split("\n");
		List<String> list = new ArrayList<String>();
		
		for (String value : messageLines) {
			if (!StringUtilities.isEmpty(value)) {
				list.add(value);
			} else
				list.add("&nbsp;");
		}
		messageRows = list;
	}
	
	public String done() {
		// The navigation outcome is the stored previous page; if none was set, the outcome is null
		// and JSF keeps the current view.
		return previousPage;
	}
	
	/**
	 * @return the auditLogTableHeight
	 */
	public int getAuditLogTableHeight() {
		// Fixed pixel heights: 135 when the package has files, 302 when it has none.
		if (pkg.getFileCount() > 0)
			return 135;
		else
			return 302;
	}
	
	public String getProtectionLabel() {
		// The protection level gives a message key, which is resolved in the browser's locale.
		return SecureMailMessages.getString(pkg.getProtectionLevel().getLabel(),
				WebClientUIUtilities.getBrowserLocale());
	}
}

/*
 * Backs the page where a recipient views a received secure-mail package, its message text and its
 * attached files. Either constructor receives the package and recipient and calls loadPackage.
 * loadPackage sends a one-time read notification, moves the recipient from UNREAD to READ, fires a
 * read-successful audit event and splits the message into display rows. A single-file download
 * requires rowClicked to have set selectedFile first. That path refreshes the package, counts the
 * download and redirects to a download URL; downloadAll zips every file still under its limit and
 * counts the downloads after sending. The same pkg, selectedRecipient, selectedFile and error
 * fields are shared by all these actions, and delete, forward, reply and sendFiles return
 * navigation outcomes.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageDownloadsRemainingPerRecipient;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientFileDownloadVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.email.mailers.PackageReadEmail;
import com.evtenia.dpa.j2ee.PackageDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageInboxStatus;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import ipworkszip.Zip;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewInboxDetailsForm implements java.io.Serializable {

	private static final long serialVersionUID = 1059601897117741940L;
	private static final Logger LOGGER = LoggerFactory.getLogger(ViewInboxDetailsForm.class);
	/**
	 * The package being viewed; isPackageValid replaces it with a freshly loaded copy, so later
	 * steps see current status and expiry.
	 */
	private com.evtenia.dpa.dao.PackageVO pkg = null;
	private com.evtenia.dpa.dao.PackageRecipientVO selectedRecipient = null;
	/**
	 * Built on first access by getFileRows; once set, even to an empty list after a DAO failure,
	 * it is not reloaded.
	 */
	private List<TableRow> fileRows = null;
	/**
	 * Set by failures in the download and validation paths; nothing here clears it except
	 * setError.
	 */
	private boolean error = false;
	/**
	 * Row chosen through rowClicked; download and acceptDownloadRequest read its file name, id,
	 * key and package id, so it must be set before they run.
	 */
	private PackageDownloadsRemainingPerRecipient selectedFile = null;
	/**
	 * Stays null when the package message is empty, which isDisplayMessage reports as false.
	 */
	private List<String> messageRows = null;

	/**
	 * Takes the package and recipient from attributes already stored in the current session; both
	 * must be present because loadPackage dereferences each one.
	 */
	public ViewInboxDetailsForm() throws DAOException, IOException {

		HttpSession session = UIUtilities.getSession(false);
		pkg = (PackageVO) session.getAttribute(SessionAttributes.PACKAGE_TO_VIEW.getAttributeKey());
		selectedRecipient = (PackageRecipientVO) session
				.getAttribute(SessionAttributes.PACKAGE_RECIPIENT_TO_VIEW.getAttributeKey());
		loadPackage();
	}

	/**
	 * Same side effects as the session-based constructor: read notification, status change and
	 * audit event happen on construction.
	 */
	public ViewInboxDetailsForm(com.evtenia.dpa.dao.PackageVO inPackage, com.evtenia.dpa.dao.PackageRecipientVO inRecipient)
			throws DAOException {
		super();
		this.pkg = inPackage;
		this.selectedRecipient = inRecipient;
		loadPackage();
	}

	public com.evtenia.dpa.dao.PackageVO getPkg() {
		return pkg;
	}

	
	public void setPkg(com.evtenia.dpa.dao.PackageVO pkg) {
		this.pkg = pkg;
	}

	/**
	 * Loads lazily so the DAO is queried only when the page actually asks for the file table.
	 */
	public List<TableRow> getFileRows() {

		if (fileRows == null) {
			loadRows();
		}

		return fileRows;
	}

	private void loadRows() {

		PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();

		try {
			List downloads = packageDAO.getDownloadsPerRecipient(selectedRecipient);
			for (Iterator it = downloads.iterator(); it.hasNext();) {
				PackageDownloadsRemainingPerRecipient pdr = (PackageDownloadsRemainingPerRecipient) it.next();
				// Remaining downloads are the package limit minus this recipient's count, e.g.
				// limit 5 with 2 done gives 3; a limit of -1, which acceptDownloadRequest treats
				// as no limit, gives a negative figure such as -3.
				pdr.setDownloadsRemaining(pkg.getMaxDownloads() - pdr.getDownloadCount());
			}
			fileRows = TableUtilities.wrap(downloads);
		} catch (DAOException e) {
			// A DAO failure leaves an empty table instead of an exception, and the error is only
			// logged.
			fileRows = Collections.emptyList();
			LOGGER.error(e.getMessage(), e);
		}
	}

	public List<String> getMessageRows() {

		if (messageRows == null) {
			parseMessage();
		}
		return messageRows;
	}

	/**
	 * Runs once per form instance, so opening the package repeats the read event and, while
	 * unread, the status update.
	 */
	private void loadPackage() throws DAOException {

		// One timestamp is shared by the notification record and every audit event fired during
		// this load.
		long dateMillis = System.currentTimeMillis();

		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		// The logged-in user's domain id is recorded with the read events.
		int domainId = WebClientUIUtilities.getCurrentUser().getDomain().getId();

		/*
		 * Send read notification if required.
		 */
		if (pkg.isNotifyWhenRead() && selectedRecipient.getReadNotificationSentOn() == null) {
			// The notification is sent only while no sent-on time is recorded; the email goes out
			// before the DAO records it, so a failure to record leaves an email sent but the
			// recipient still eligible next time.
			try {

				PackageReadEmail email = new PackageReadEmail(pkg.getFromAddress(), pkg.getSubject(),
						selectedRecipient.getEmailAddress(), pkg.getDomain().getSiteUrl());
				email.send();

				selectedRecipient.setReadNotificationSentOn(new java.sql.Timestamp(dateMillis));
				packageDAO.setReadNotificationSent(selectedRecipient);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				String message = MessageFormat.format(
						SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"),
						e.getMessage());
				GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(),
						UIUtilities.getRequest(), domainId, dateMillis, pkg, selectedRecipient, message);

				throw e;
			} catch (Throwable t) {
				String message = MessageFormat.format(
						SecureMailMessages.getEnglishString("auditRemarks.readNotificationFailed"), pkg.getFromAddress());
				LOGGER.error(message);
				LOGGER.error(t.getMessage(), t);
			}
		}

		if (PackageInboxStatus.UNREAD.equals(selectedRecipient.getInboxStatus())) {
			// The in-memory status changes before it is persisted, so if the update throws, this
			// object says READ while the store may not.
			selectedRecipient.setInboxStatus(PackageInboxStatus.READ);
			try {
				packageDAO.updateRecipientInboxStatus(selectedRecipient);
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				String message = MessageFormat.format(
						SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedUnknownError"),
						e.getMessage());
				GHTTPSEventUtilities.fireGhttpsPackageReadFailedEvent(GHTTPSService.getInstance(),
						UIUtilities.getRequest(), domainId, dateMillis, pkg, selectedRecipient, message);
				throw e;
			}
		}

		// Fires on every load that gets this far, including repeat views of an already read
		// package.
		String message = SecureMailMessages.getEnglishString("auditRemarks.packageReadSuccessful");
		GHTTPSEventUtilities.fireGhttpsPackageReadSuccessfulEvent(GHTTPSService.getInstance(), UIUtilities.getRequest(),
				domainId, dateMillis, pkg, selectedRecipient, message);
		// Parsed eagerly so isDisplayMessage is accurate before getMessageRows is ever called.
		parseMessage();
	}

	public boolean isDisplayMessage() {

		// True only when parseMessage produced at least one row.
		if (messageRows != null && messageRows.size() > 0) {
			return true;
		}
		return false;
	}

	public void setMessageRows(List<String> messageRows) {
		this.messageRows = messageRows;
	}

	private void parseMessage() {

		// An empty message leaves messageRows untouched, null for a new form.
		if (StringUtilities.isEmpty(pkg.getMessage())) {
			return;
		}

		// String.split drops trailing empty strings, so "Hi\n\nBye\n\n" yields three pieces, and a
		// "\r" before each "\n" stays on its line.
		String[] lines = pkg.getMessage().split("\n");

		messageRows = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			if (!StringUtilities.isEmpty(lines[i])) {
				messageRows.add(lines[i]);
			} else {
				// Blank lines become a non-breaking space entity so they still take up a row when
				// rendered; "Hi\n\nBye" gives Hi, &nbsp;, Bye.
				messageRows.add("&nbsp;");
			}
		}
	}

	public void download() {

		// One timestamp ties together every audit event this download fires.
		long dateMilis = System.currentTimeMillis();
		javax.servlet.http.HttpServletRequest request = UIUtilities.getRequest();
		com.evtenia.dpa.services.WebUserSession webUserSession = WebClientUIUtilities.getWebUserSession();
		com.evtenia.dpa.services.filesystem.ServiceFile file = null;

		try {
			// The file is located by the selected row's name inside the package folder; on failure
			// the event is fired with a null file.
			file = pkg.getPackageFolder()
					.resolve(selectedFile.getFileName());
		} catch (FileSystemException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
					webUserSession, dateMilis, file, pkg, selectedRecipient, e.getMessage());
			return;
		}

		// isPackageValid reports its own errors and events, so this method only stops.
		if (!isPackageValid(webUserSession, dateMilis, file)) {
			return;
		}

		try {

			if (!isFileFound(file, webUserSession, dateMilis)) {
				return;
			}

			// This call both enforces the limit and records the download, so the count rises
			// before the redirected request streams the file.
			if (!acceptDownloadRequest()) {
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
						webUserSession, dateMilis, file, pkg, selectedRecipient,
						WebClientMessages.getLocalizedFacesString("error.download.limitReached"));
				return;
			}

			StandardEncryptionInfo encryptionInfo = null;
			// Encryption info is built only when the file row carries a key; otherwise null is
			// passed on.
			if (selectedFile.getEncryptionKey() != null) {
				encryptionInfo = new StandardEncryptionInfo(selectedFile.getEncryptionKey(), selectedFile.getPackageId(),
						false);
			}

			PackageDownloadRequest iwcDownloadRequest = new PackageDownloadRequest(file, dateMilis, pkg,
					selectedRecipient, encryptionInfo, selectedFile.getFileId());

			// The request is parked in the session under WEB_CLIENT_DOWNLOAD_REQUEST so the
			// redirected request in the same session can pick it up.
			UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(),
					iwcDownloadRequest);
			// Marks the JSF response complete so no page is rendered over the redirect.
			FacesContext.getCurrentInstance().responseComplete();
			HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext()
					.getResponse();

			String contextPath = request.getContextPath();
			response.sendRedirect(contextPath + "/webclient/pkgDownload");

		} catch (Throwable t) {
			LOGGER.error(t.getMessage(), t);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
					webUserSession, dateMilis, file, pkg, selectedRecipient, t.getMessage());
		}
	}

	/**
	 * The return value indicates the status of the request (accepted or
	 * denied). Returns true if the download may proceed.
	 * 
	 * @throws DAOException
	 */
	public boolean acceptDownloadRequest() throws DAOException {
		com.evtenia.dpa.dao.PackageDAO packageDAO = DAOFactory
				.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();

		com.evtenia.dpa.dao.PackageRecipientFileDownloadVO recFileDownload = packageDAO
				.getRecipientFileDownload(selectedRecipient, selectedFile.getFileId());

		int max = pkg.getMaxDownloads();
		// A limit of -1 means unlimited; with a limit of 3 a count of 3 is refused, while a count
		// of 2 is accepted and becomes 3.
		if (max != -1 && recFileDownload.getDownloadCount() >= max) {
			return false;
		}

		recFileDownload.setDownloadCount(recFileDownload.getDownloadCount() + 1);
		packageDAO.incrementRecipientDownloadCount(recFileDownload);
		// Checked after the increment, so the download that uses up the last allowance also
		// deactivates the package.
		boolean moreAvailable = packageDAO.isMoreDownloadsAvailable(pkg);

		if (!moreAvailable) {
			pkg.setStatus(PackageStatus.INACTIVE);
			// Modified and inactivated times share one timestamp.
			java.sql.Timestamp modOn = new java.sql.Timestamp(System.currentTimeMillis());
			pkg.setModifiedOn(modOn);
			pkg.setInactivatedOn(modOn);
			packageDAO.updatePackageStatus(pkg);
		}

		return true;
	}

	public void downloadAll() {

		long dateMilis = System.currentTimeMillis();
		com.evtenia.dpa.services.WebUserSession currentUser = WebClientUIUtilities.getWebUserSession();
		// A value of 0 disables the per-zip file cap checked below.
		int maxFilesToDownload = com.evtenia.ga.core.services.ghttps.GHTTPSSettings.getCurrentSettings()
				.getMaxDownloadFileCount();
		com.evtenia.dpa.dao.PackageDAO packageDAO = DAOFactory
				.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		List downloads = null;

		// No single file is involved yet, so audit events from validation carry a null file.
		if (!isPackageValid(currentUser, dateMilis, null)) {
			return;
		}

		try {
			downloads = packageDAO.getDownloadsPerRecipient(selectedRecipient);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			error = true;
			return;
		}

		if (maxFilesToDownload != 0) {
			// The whole zip is refused, not trimmed; with a cap of 10 and 12 files nothing is
			// added.
			if (downloads.size() > maxFilesToDownload) {
				UIUtilities.addError(MessageFormat.format(
						SecureMailMessages.getLocalizedFacesString("error.maxFilesToZipDownload"),
						new Object[]{ maxFilesToDownload }));
				error = true;
				return;
			}
		}

		Zip z = ZipUtilities.createZip();
		com.evtenia.dpa.services.filesystem.ServiceFile file = null;
		// Records only the files actually added to the zip; it drives the count updates after
		// sending and the failure events.
		Map files = new HashMap<PackageDownloadsRemainingPerRecipient, com.evtenia.commons.file.BaseFile>(
				downloads.size());
		PackageRecipientFileDownloadVO recFileDownload;

		for (Iterator it = downloads.iterator(); it.hasNext();) {
			PackageDownloadsRemainingPerRecipient pdr = (PackageDownloadsRemainingPerRecipient) it.next();

			file = null;
			try {
				file = pkg.getPackageFolder()
						.resolve(pdr.getFileName());
			} catch (FileSystemException e) {
				LOGGER.error(e.getMessage(), e);
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
						currentUser, dateMilis, file, pkg, selectedRecipient, e.getMessage());
				error = true;
				return;
			}

			try {
				recFileDownload = packageDAO
						.getRecipientFileDownload(selectedRecipient, pdr.getFileId());

				/*
				 * Test if max downloads have been exceeded.
				 */
				int max = pkg.getMaxDownloads();
				// Files already at the limit are skipped silently, so the zip may hold fewer files
				// than the table shows.
				if (max != -1 && recFileDownload.getDownloadCount() >= max) {
					continue;
				}

			} catch (Exception e) {
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
						currentUser, dateMilis, file, pkg, selectedRecipient, e.getMessage());
				error = true;
				return;
			}

			// Put in the map before its stream is added; if adding fails the method returns
			// without events for files added earlier.
			files.put(pdr, file);

			try {
				InputStreamOptions options = new InputStreamOptions();
				options.setMonitored(true);
				options.setThrottled(true);
				// Transfer info and the monitored, throttled options are set before the stream is
				// opened, so they apply to the read that feeds the zip.
				file.setTransferInfo(new com.evtenia.dpa.services.filesystem.ServiceTransferInfo(file,
						1, currentUser.getUserId()));
				if (pdr.getEncryptionKey() != null) {
					options.setEncryptionInfo(
							new StandardEncryptionInfo(pdr.getEncryptionKey(), pdr.getPackageId(), false));
				}
				ZipUtilities.addFile(z, file.getInputStream(options), pdr.getFileName(),
						file.getLastModifiedMillis(), file.getSize());
			} catch (Exception e) {
				UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
						currentUser, dateMilis, file, pkg, selectedRecipient, e.getMessage());
				error = true;
				return;
			}
		}

		// The zip's download name comes from the current settings, not from the package.
		String tempPath = com.evtenia.ga.core.services.ghttps.GHTTPSSettings.getCurrentSettings().getZipFileName();
		com.evtenia.dpa.j2ee.ZipDownloadRequest downloadRequest = new com.evtenia.dpa.j2ee.ZipDownloadRequest(z,
				tempPath, null);

		try {
			UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),
					downloadRequest);
			// Counts are raised only after sendFile returns, unlike the single-file path which
			// counts before redirecting.
			com.evtenia.dpa.jsf.JSFUtilities.sendFile();

			/*
			 * Update recipient downloads and package status.
			 */
			com.evtenia.commons.file.BaseFile baseFile;
			for (Iterator it = files.keySet().iterator(); it.hasNext();) {

				PackageDownloadsRemainingPerRecipient pdr = (PackageDownloadsRemainingPerRecipient) it.next();
				baseFile = (BaseFile) files.get(pdr);
				// Each record is read again from the DAO instead of reusing the one fetched in the
				// loop above.
				recFileDownload = packageDAO
						.getRecipientFileDownload(selectedRecipient, pdr.getFileId());
				recFileDownload.setDownloadCount(recFileDownload.getDownloadCount() + 1);
				packageDAO.incrementRecipientDownloadCount(recFileDownload);
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadSuccessfulEvent(GHTTPSService.getInstance(),
						currentUser, dateMilis, baseFile, pkg, selectedRecipient,
						com.evtenia.ga.ui.wc.basicinterface.WebClientMessages.getEnglishString("log.info.fileDownloaded"));
			}

			// As in acceptDownloadRequest, the package turns inactive once no recipient file has
			// downloads left.
			boolean moreAvailable = packageDAO.isMoreDownloadsAvailable(pkg);

			if (!moreAvailable) {
				pkg.setStatus(PackageStatus.INACTIVE);
				java.sql.Timestamp modOn = new java.sql.Timestamp(System.currentTimeMillis());
				pkg.setModifiedOn(modOn);
				pkg.setInactivatedOn(modOn);
				packageDAO.updatePackageStatus(pkg);
			}
		} catch (Exception e) {
			ZipUtilities.resetZip(z);
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			// Every file in the map gets a failed event, even when the failure came partway
			// through the count loop after some counts were raised.
			for (Iterator it = files.keySet().iterator(); it.hasNext();) {

				PackageDownloadsRemainingPerRecipient pdr = (PackageDownloadsRemainingPerRecipient) it.next();
				BaseFile failedFile = (BaseFile) files.get(pdr);
				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(),
						currentUser, dateMilis, failedFile, pkg, selectedRecipient, e.getMessage());
			}
			error = true;
		}
	}

	private boolean isPackageValid(com.evtenia.dpa.services.WebUserSession session, long dateMilis,
			com.evtenia.commons.file.BaseFile file) {

		try {
			// The reload replaces pkg; if it fails, the event reports the stale copy.
			pkg = SecureMailAPI.getPackageDetails(pkg.getId(), true);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), session,
					dateMilis, file, pkg, selectedRecipient, e.getMessage());
			error = true;
			return false;
		}

		// Only an ACTIVE package that has not expired passes; any other status fires an
		// unavailable event and sets the error flag.
		if (pkg.getStatus().equals(PackageStatus.ACTIVE) && !pkg.isExpired()) {
			return true;
		}

		String message = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
		GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), session, dateMilis,
				file, pkg, selectedRecipient, message);
		UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.noRecipientFound"));
		error = true;
		return false;
	}

	private boolean isFileFound(com.evtenia.commons.file.BaseFile file, com.evtenia.dpa.services.WebUserSession session,
			long dateMilis) {
		boolean rc = true;
		try {
			// A missing or unreadable file returns false without setting the error flag; only an
			// exception from these checks sets it.
			if (!file.exists() || !file.canRead()) {
				UIUtilities.addError(MessageFormat.format(
						SecureMailMessages.getLocalizedFacesString("error.download.notFound"), file.getName()));

				GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), session,
						dateMilis, file, pkg, selectedRecipient, SecureMailMessages.getEnglishString("error.fileNotFound"));
				rc = false;
			}
		} catch (Exception e) {
			rc = false;
			error = true;
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
			GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), session,
					dateMilis, file, pkg, selectedRecipient, e.getMessage());
		}

		return rc;
	}

	public void rowClicked(javax.faces.event.ActionEvent event) {
		TableRow row = TableUtilities.getSelectedRow(event);
		// A click that yields no row keeps the previous selection.
		if (row != null) {
			selectedFile = (PackageDownloadsRemainingPerRecipient) row.getRowData();
		}
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean b) {
		error = b;
	}

	public String delete() {

		int deletedCount = 0;

		// deletedCount is 0 or 1 and only fills the info message.
		if (PackageUtilities.deletePackageFromInbox(pkg, selectedRecipient, UIUtilities.getRequest())) {
			deletedCount++;
		}

		UIUtilities.addInfo(
				MessageFormat.format(SecureMailMessages.getLocalizedFacesString("info.packageDeleted"), deletedCount));
		// Keeping flash messages lets the info survive navigation to the inbox page.
		FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
		return "inbox";
	}

	public String forward() {

		HttpServletRequest request = UIUtilities.getRequest();
		com.evtenia.dpa.services.WebUserSession webUser = WebClientUIUtilities.getWebUserSession();
		com.evtenia.dpa.services.filesystem.ServiceFile srcFolder = null, file = null;

		try {
			srcFolder = pkg.getPackageFolder();
			// Files that SecureMailAPI marks as ignored are gathered and removed from the viewed
			// package's own file list, not from a copy.
			List<PackageFileVO> ignored = new ArrayList<PackageFileVO>(pkg.getFileCount());
			for (PackageFileVO pfile : pkg.getFiles()) {
				file = srcFolder.resolve(pfile.getFileName());
				if (SecureMailAPI.isPackageFileIgnored(file, pkg)) {
					ignored.add(pfile);
				}
			}

			pkg.getFiles().removeAll(ignored);

		} catch (FileSystemException | DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			return null;
		}

		// The per-package limit is only enforced when positive, and it is checked after ignored
		// files have been dropped.
		if (SecureMailSettings.getInstance().getFileLimitPerPackage() > 0) {
			int maxFiles = SecureMailSettings.getInstance().getFileLimitPerPackage();
			if (pkg.getFileCount() > maxFiles) {
				UIUtilities.addError(MessageFormat.format(
						SecureMailMessages.getLocalizedFacesString("error.attachLimitExceeded"),
						new Object[]{ maxFiles }));
				return null;
			}
		}

		// createPackageForForwarding reports problems by adding to this list; any entry aborts the
		// forward.
		List status = new ArrayList();
		com.evtenia.dpa.dao.PackageVO newPackage = PackageUtilities.createPackageForForwarding(request,
				WebClientUIUtilities.getCurrentUser(), pkg, status);

		if (status.size() > 0) {
			UIUtilities.addMessages(status);
			return null;
		}

		status.clear();
		// Copy problems are shown but do not stop navigation to the compose page.
		PackageUtilities.copyPackageFilesForForwarding(webUser, pkg, newPackage, srcFolder, status);
		if (status.size() > 0) {
			UIUtilities.addMessages(status);
		}

		// The new package reaches the compose page through a request attribute; without a session
		// the user is sent to login.
		if (UIUtilities.getSession(false) != null) {
			ComposeForm composeForm = new ComposeForm();
			composeForm.setPkg(newPackage);
			UIUtilities.getRequest().setAttribute("composeForm", composeForm);
			return "compose";
		}

		return "login";
	}

	public String reply() {

		String replyToAddress = selectedRecipient.getEmailAddress();

		// The reply package is built for the selected recipient's own address in the current
		// user's domain; a null result returns an empty outcome.
		PackageVO newPackage = PackageUtilities.createPackageForReply(pkg, replyToAddress,
				WebClientUIUtilities.getCurrentUser().getDomain());

		if (newPackage == null) {
			return "";
		}

		if (UIUtilities.getSession(false) != null) {
			ComposeForm composeForm = new ComposeForm();
			composeForm.setPkg(newPackage);
			UIUtilities.getRequest().setAttribute("composeForm", composeForm);
			return "compose";
		}

		return "login";
	}

	public String sendFiles() {

		if (UIUtilities.getSession() == null) {
			return "login";
		}

		// The send-files form receives the recipient and package through a request attribute.
		SendFilesForm form = new SendFilesForm(selectedRecipient, pkg);
		UIUtilities.getRequest().setAttribute("sendFilesForm", form);
		return "sendFiles";
	}

	public boolean isDownloadZipEnabled() {
		return GHTTPSSettings.getCurrentSettings().isDownloadZipEnabled();
	}
	
	public String getSentOn() {
		// Formatted for the browser's locale on every call.
		return UIFormatter.formatTimestamp(WebClientUIUtilities.getBrowserLocale(), pkg.getSentOn());
	}

	public boolean isRenderedSendFiles() {
		// Delegates the permission decision for the current user and package to PackageUtilities.
		return PackageUtilities.isAllowedSendFiles(
				WebClientUIUtilities.getCurrentUser(), getPkg());
	}

}

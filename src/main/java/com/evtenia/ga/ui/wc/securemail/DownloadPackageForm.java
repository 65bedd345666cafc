/*
 * Backs the page where a package recipient reads a package's message and downloads its files,
 * either one at a time or all together as a zip. A form built from a recipient and a package loads
 * per-file download counts lazily for the table. A row click records the file that download() then
 * acts on. Both download paths first reload the package and require it to be active and unexpired.
 * They then check the per-recipient limit, raise the stored download count, and mark the package
 * inactive once no downloads remain. Failure paths report through user messages, failed-download
 * events and an error flag that isDownloadsExist and isError read.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.StandardEncryptionInfo;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageDownloadsRemainingPerRecipient;
import com.evtenia.dpa.dao.PackageRecipientFileDownloadVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.PackageDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableRow;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.services.filesystem.ServiceTransferInfo;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;
import com.evtenia.ga.ui.wc.basicinterface.WebClientMessages;

import ipworkszip.Zip;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadPackageForm implements Serializable
{
  private static final long serialVersionUID = 8891869462405828343L;
  private static final Logger LOGGER = LoggerFactory.getLogger(DownloadPackageForm.class);
  /**
   * Replaced by a freshly loaded copy whenever isPackageValid loads it successfully, so later
   * checks in the same request use the current status and limits.
   */
  private PackageVO pkg = null;
  private PackageRecipientVO recipient = null;
  /**
   * Cached after the first getRows call, including the empty list left by a failed load, so the
   * table is not queried again on each access.
   */
  private List<TableRow> rows = null;
  private int fileCount = 0;
  /**
   * Set by rowClicked and read by download and acceptDownloadRequest, so a row must be clicked
   * before either runs.
   */
  private PackageDownloadsRemainingPerRecipient selectedFile = null;
  private List<String> messageRows = null;
  /**
   * Set by the message-only constructor and by failure paths; once it is true, isDownloadsExist
   * reports false.
   */
  private boolean error = false;
  private String errorMessage = null;
  private boolean isReplyRendered = false;
  private Formatter timestampFormater = new Formatter();
  /**
   * Keeps initialize from adding the constructor's error message more than once.
   */
  private boolean initialized = false;
  
  public DownloadPackageForm(PackageRecipientVO recipient, PackageVO pkg)
  {
    this.recipient = recipient;
    this.pkg = pkg;
    // Reply is offered only when the package allows it and the address filter rule for the
    // recipient's address and the sender's address is ALLOW; any other rule leaves it false.
    if(pkg != null && pkg.isReplyAllowed()) {
      isReplyRendered = (SecureMailSettings.getInstance().getAddressFilter().getRule(recipient.getEmailAddress(), pkg.getFromAddress()) == AddressRuleVO.AddressRulePermission.ALLOW);      
    }    
  }
  
  /**
   * Builds a form that holds only an error: pkg and recipient stay null and error is true, so
   * isDownloadsExist returns false.
   */
  public DownloadPackageForm(String errorMessage) {
    this.errorMessage = errorMessage;    
    this.error = true;
  }

  public PackageVO getPkg() {
    return (pkg);
  }

  public PackageRecipientVO getRecipient() {
    return (recipient);
  }
  
  public List<String> getMessageRows() {
    return messageRows;
  }

  public void setMessageRows(List<String> messageRows) {
    this.messageRows = messageRows;
  }

  public boolean isError() {
    return error;
  }
  
  /**
   * Shows the stored error message once and then clears it; later calls do nothing.
   */
  public void initialize() {
    if (!initialized) {
      if (!StringUtilities.isEmpty(errorMessage)) {
        UIUtilities.addError(errorMessage);
        errorMessage = null;
      }
      initialized = true;
    }
  }
  
  public void buildForm() {
    parseMessage();  
  }
  
  public List<TableRow> getRows() {
    if(rows == null) {
      PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
      try {
        List<PackageDownloadsRemainingPerRecipient> downloads = packageDAO.getDownloadsPerRecipient(recipient);
        for(PackageDownloadsRemainingPerRecipient download : downloads) {  
          // Remaining is the package limit minus this recipient's count, e.g. a limit of 5 with 2
          // downloads gives 3.
          download.setDownloadsRemaining(pkg.getMaxDownloads() - download.getDownloadCount());
        }
        rows = TableUtilities.wrap(downloads);
      } 
      catch (DAOException e) {
        // An empty list rather than null, so the null check above keeps a failed load from being
        // retried for this form.
        rows = Collections.emptyList();
        
        LOGGER.error(e.getMessage(), e);
      }
    }
    return rows;
  }
  
  /**
   * A click that yields no row leaves the earlier selection in place.
   */
  public void rowClicked(ActionEvent event) {
    TableRow row = TableUtilities.getSelectedRow(event);
    if (row != null) {
      selectedFile = (PackageDownloadsRemainingPerRecipient) row.getRowData();
    }
  }

  /**
   * Hands the selected file to a separate servlet path through the session instead of writing the
   * bytes here. Steps run in order: resolve the file in the package folder, reload and check the
   * package, confirm the file exists and is readable, then count the download. Any failing step
   * ends the method.
   */
  public void download() {
    long start = System.currentTimeMillis();
    HttpServletRequest request = UIUtilities.getRequest();
    WebUserSession wus = WebClientUIUtilities.getWebUserSession();
    ServiceFile file = null;

    try 
    {
      file = pkg.getPackageFolder().resolve(selectedFile.getFileName());
    } 
    catch (FileSystemException e) 
    {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
      error = true;
      
      return;
    }

    if (!isPackageValid(wus, start, file)) {
      return;
    }

    try 
    {
      if (!isFileFound(file, wus, start)) {
        return;
      }
      // The download is counted here, before the redirect delivers the file.
      if (!acceptDownloadRequest()) 
      {
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, WebClientMessages.getEnglishString("error.download.limitReached"));
        return;
      } 
    
      StandardEncryptionInfo ei = null;
      // Encryption info is built only when the file has a stored key, from that key and the
      // package id; otherwise ei stays null.
      if (selectedFile.getEncryptionKey() != null) {
        ei = new StandardEncryptionInfo(selectedFile.getEncryptionKey(), selectedFile.getPackageId(), false);
      }
      PackageDownloadRequest pdr = new PackageDownloadRequest(file, start, pkg, recipient, ei, selectedFile.getFileId());      
      // The request travels in the session so the pkgDownload path can pick it up after the
      // redirect.
      UIUtilities.getSession().setAttribute(SessionAttributes.WEB_CLIENT_DOWNLOAD_REQUEST.getAttributeKey(), pdr);
      // Tells JSF not to render a view, because the redirect below takes over this response.
      FacesContext.getCurrentInstance().responseComplete();           
      HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
      String context = request.getContextPath();
      response.sendRedirect(context + "/webclient/pkgDownload");
    } 
    catch (Throwable e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
    }
  }
  
  /**
   * Checks and consumes one download of the selected file for this recipient. A limit of -1 means
   * unlimited. With a limit of 3, a stored count of 3 is rejected, while a count of 2 becomes 3
   * and is saved. After a counted download, the package is set inactive, with the modified and
   * inactivated times set to one instant, when the DAO reports no downloads left. DAO errors
   * propagate to the caller.
   */
  public boolean acceptDownloadRequest() throws DAOException {
    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    PackageRecipientFileDownloadVO recipientFileDownload = packageDAO.getRecipientFileDownload(recipient, selectedFile.getFileId());
    int maxDownloads = pkg.getMaxDownloads();
    if (maxDownloads != -1 && recipientFileDownload.getDownloadCount() >= maxDownloads) {
      return false;                
    }
    recipientFileDownload.setDownloadCount(recipientFileDownload.getDownloadCount() + 1);
    packageDAO.incrementRecipientDownloadCount(recipientFileDownload);
    
    // We should check if there are remaining downloads:
    if (!packageDAO.isMoreDownloadsAvailable(pkg)) {
      pkg.setStatus(PackageStatus.INACTIVE);
      Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
      pkg.setModifiedOn(currentTimestamp);
      pkg.setInactivatedOn(currentTimestamp);
      packageDAO.updatePackageStatus(pkg);
    }
    return true;
  }

  /**
   * Sends every file the recipient may still download as one zip. Files already at their limit are
   * skipped and the rest are opened and added. A failure while resolving, checking or adding any
   * file ends the whole request. Download counts rise only after the zip has been handed off.
   */
  public void downloadAll() {
    long start = System.currentTimeMillis();
    WebUserSession wus = WebClientUIUtilities.getWebUserSession();
    int maxDownloadFileCount = GHTTPSSettings.getCurrentSettings().getMaxDownloadFileCount();
    PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
    fileCount = 0;

    // No single file applies yet, so failure events from the package check carry a null file.
    if (!isPackageValid(wus, start, null)) {
      return;
    }

    List<PackageDownloadsRemainingPerRecipient> downloads = null;
    try 
    {
      downloads = packageDAO.getDownloadsPerRecipient(recipient);
    } 
    catch (Exception e) 
    {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      error = true;
      
      return;
    }

    Zip zip = ZipUtilities.createZip();
    // Remembers each added file so its count and its success or failure event can be applied after
    // sending.
    Map<PackageDownloadsRemainingPerRecipient, BaseFile> fileMap = new HashMap<PackageDownloadsRemainingPerRecipient, BaseFile>(downloads.size());
    
    for (PackageDownloadsRemainingPerRecipient download : downloads) 
    {
      ServiceFile file = null;
      try 
      {
        file = pkg.getPackageFolder().resolve(download.getFileName());
      }
      catch (FileSystemException e) 
      {
        LOGGER.error(e.getMessage(), e);
        UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
        error = true;
        
        return;
      }
      
      try {
        PackageRecipientFileDownloadVO recipientFileDownload = packageDAO.getRecipientFileDownload(recipient, download.getFileId());
        int maxDownloads = pkg.getMaxDownloads();
        if (maxDownloads != -1 && recipientFileDownload.getDownloadCount() >= maxDownloads) {
          // Exhausted files are left out of the zip without a message or event.
          continue;                
        }
      } catch (Exception e) {
        UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
        error = true;
        return;        
      }

      fileMap.put(download, file);
      // fileCount is a field, reset at the start of each call, and is checked before the current
      // file is added; a limit of 0 turns the check off. With a limit of 3 the check first fails
      // once 4 files are already in, when the fifth is reached.
      if (maxDownloadFileCount != 0 &&  fileCount > maxDownloadFileCount) {
        String message = MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.maxFilesToZipDownload"), maxDownloadFileCount);
        UIUtilities.addError(message);
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, message);
        if (zip != null) {
          try {
            zip.abort();
          } 
          catch (Throwable e) {
            LOGGER.error("Error aborting zip : ", e);
          }
        }
        error = true;
        return;   
      }

      try {
        InputStreamOptions isOptions = new InputStreamOptions();
        // Reads are monitored and throttled, and the transfer info is built with the current
        // user's id.
        isOptions.setMonitored(true);
        isOptions.setThrottled(true);
        file.setTransferInfo(new ServiceTransferInfo(file, 1, wus.getUserId()));    
        if (download.getEncryptionKey() != null) {
          isOptions.setEncryptionInfo(new StandardEncryptionInfo(download.getEncryptionKey(), download.getPackageId(), false));
        }
          
        ZipUtilities.addFile(zip, file.getInputStream(isOptions), download.getFileName(), file.getLastModifiedMillis(), file.getSize());
        // Raised only after the file is in the zip, so a failed add does not count.
        fileCount ++;
      } 
      catch (Exception e) {
        UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
        LOGGER.error(e.getMessage(), e);
        error = true;
        
        return;
      }
    }    
    String zipFileName = GHTTPSSettings.getCurrentSettings().getZipFileName();   
    ZipDownloadRequest request = new ZipDownloadRequest(zip, zipFileName, null);  
    try 
    {
      // The zip request uses a different session key than the single-file path, and is stored
      // before JSFUtilities.sendFile is called.
      UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
      JSFUtilities.sendFile();
      // Counts rise per file only once sendFile returns without an exception; the map gives no
      // particular order.
      for(PackageDownloadsRemainingPerRecipient download : fileMap.keySet()) 
      {
        BaseFile file = fileMap.get(download);
        PackageRecipientFileDownloadVO recipientFileDownload = packageDAO.getRecipientFileDownload(recipient, download.getFileId());
        recipientFileDownload.setDownloadCount(recipientFileDownload.getDownloadCount() + 1);
        packageDAO.incrementRecipientDownloadCount(recipientFileDownload);
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadSuccessfulEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, WebClientMessages.getEnglishString("log.info.fileDownloaded"));
      }
      
      // We should check if there are remaining downloads:
      if (!packageDAO.isMoreDownloadsAvailable(pkg)) {
        pkg.setStatus(PackageStatus.INACTIVE);
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        pkg.setModifiedOn(currentTimestamp);
        pkg.setInactivatedOn(currentTimestamp);
        packageDAO.updatePackageStatus(pkg);
      }
    } 
    catch (Exception e) 
    {
      // Resets the zip and fires a failure event for every file that had been added.
      ZipUtilities.resetZip(zip);
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      for(PackageDownloadsRemainingPerRecipient download : fileMap.keySet()) 
      {
        BaseFile file = fileMap.get(download);
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
      }
      error = true;
    }
  }
  
  /**
   * Reloads the package by id and accepts it only if its status is ACTIVE and it has not expired.
   * The audit event gets an English message while the user sees a localized one. A load failure
   * fires its event with the previous package. Both failure cases set the error flag and return
   * false.
   */
  private boolean isPackageValid(WebUserSession wus, long start, BaseFile file) {
    try {
      pkg = SecureMailAPI.getPackageDetails(pkg.getId(), true);
    } 
    catch (DAOException e) {
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
      error = true;
      
      return false;
    }
    
    if (!pkg.getStatus().equals(PackageStatus.ACTIVE) || pkg.isExpired()) {
      String message = SecureMailMessages.getEnglishString("auditRemarks.packageReadFailedPackageUnavailable");
      GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, message);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.noRecipientFound"));
      error = true;
      
      return false;
    }
    
    return true;
  }

  /**
   * Returns false when the file is missing or unreadable, or when checking it throws; only the
   * exception case sets the error flag.
   */
  private boolean isFileFound(BaseFile file, WebUserSession wus, long start) {
    boolean found = true;
    try 
    {
      if (!file.exists() || !file.canRead()) 
      {        
        UIUtilities.addError(MessageFormat.format(SecureMailMessages.getLocalizedFacesString("error.download.notFound"), file.getName()));
        GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, SecureMailMessages.getEnglishString("error.fileNotFound"));
        found = false;
      }
    } 
    catch (Exception e) 
    {
      found = false;
      error = true;
      LOGGER.error(e.getMessage(), e);
      UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
      GHTTPSEventUtilities.fireGhttpsAttachmentDownloadFailedEvent(GHTTPSService.getInstance(), wus, start, file, pkg, recipient, e.getMessage());
    }
    return (found);
  }  

  /**
   * Decides whether any download can still be offered. An error form, a null package or a package
   * with no files gives false. A limit of 0 or less gives true without a query. Otherwise the
   * result is true once any file is below the limit, e.g. a limit of 2 with counts 2 and 1 is true
   * at the second file. Queries on each call; a load error gives false.
   */
  public boolean isDownloadsExist() {
    boolean b = false;
    PackageDAO packageDAO = RDBMSDAOFactory.getInstance().getPackageDAO();
    if(!error && pkg != null && pkg.getFileCount() > 0) {
      if(pkg.getMaxDownloads() > 0) {
        try {
          List<PackageDownloadsRemainingPerRecipient> downloads = packageDAO.getDownloadsPerRecipient(recipient);
          for(PackageDownloadsRemainingPerRecipient download : downloads) {
            int maxDownloads = pkg.getMaxDownloads();
            if (maxDownloads == -1 || download.getDownloadCount() < maxDownloads) {
              return true;
            }
          }
        }
        catch (Exception e) {
          LOGGER.error(e.getMessage(), e);
          UIUtilities.addError(SecureMailMessages.getLocalizedFacesString("error.unknownError"));
        }
      }
      else {
        b = true;
      }
    }
    return (b);
  }

  /**
   * Splits the message on newline characters and puts a non-breaking space entity in place of each
   * blank line so it keeps its height on the page. For example, "Hi\n\nBye" yields Hi, &nbsp; and
   * Bye. Trailing blank lines are dropped by split. An empty message leaves messageRows untouched.
   */
  private void parseMessage() {
    if(StringUtilities.isEmpty(pkg.getMessage())) {
      return;      
    }
    String[] rows = pkg.getMessage().split("\n");
    messageRows = new ArrayList<String>();
    for(String row : rows) {
      if(!StringUtilities.isEmpty(row)) {
        messageRows.add(row);
      }
      else {
        messageRows.add("&nbsp;");
      }
    }
  }
  
  public boolean isReplyRendered() {
    return isReplyRendered;
  }
  
  /**
   * True only once buildForm has produced at least one message row.
   */
  public boolean isDisplayMessage() {
    if(messageRows != null && messageRows.size() > 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Null when the recipient has no sent time.
   */
  public String getSentOn() {
    String sentOn = null;
    if(recipient.getSentOn() != null) {
      sentOn = timestampFormater.formatTimestamp(recipient.getSentOn());
    }
    return sentOn;
  }
  
  public boolean isDownloadZipEnabled() {
    return GHTTPSSettings.getCurrentSettings().isDownloadZipEnabled();
  }
  
  /**
   * Passes a reply form through the request, clears the attachToPackage session attribute, and
   * returns the replyAnonymous navigation outcome.
   */
  public String reply() {
    ReplyAnonymousForm form = new ReplyAnonymousForm(recipient, pkg);
    UIUtilities.getSession().removeAttribute("attachToPackage");
    UIUtilities.getRequest().setAttribute("replyAnonymousForm", form);
    return "replyAnonymous";
  }
}

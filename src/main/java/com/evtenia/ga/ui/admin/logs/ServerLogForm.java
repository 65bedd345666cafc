/*
 * Backs an admin page that lists the server log files in the configured logs directory and lets
 * the user pick one and download it. The constructor restores the last chosen name from user
 * preferences through setSelectedLogFileName. That method checks the name against the cached list
 * from getAvailableLogFiles and falls back to the main log when the name is unknown or its file is
 * missing. It then builds a download request and stores it in the session, and exportServerLog
 * later marks that request as an attachment and sends it.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.BaseFileDownloadRequest;
import com.evtenia.dpa.j2ee.DownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.model.SelectItem;

public class ServerLogForm
{
  /**
   * find() is used, so a dot and one digit anywhere after the extension is enough: with an
   * extension of .log, the text ".3" left over from goanywhere.log.3 matches.
   */
  public static final Pattern LOG_EXTENSION_PATTERN = Pattern.compile("\\.[0-9]");

  private String selectedLogFileName = null;
  private List<SelectItem> availableLogFiles = null;
  private DownloadRequest downloadRequest = null;

  public void preRender()
  {
    AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/logs/DisplayServerLog.xhtml");
  }

  public ServerLogForm()
  {
    setSelectedLogFileName(AdminClientUIUtilities.getUserPreferences().getServerLogPreferences().getSelectedLogFileNameElement());
  }

  private void setDownloadRequest(File logFile) {
    // The content type comes from the global log extension, not from the chosen file's name, and
    // the charset comes from the server settings; the disposition stays "none" until
    // exportServerLog switches it to attachment.
    this.downloadRequest = new BaseFileDownloadRequest(new LocalFile(-1, logFile), null, Charset.forName(getCharacterEncoding()), getContentType(), "none", false);
    // The request is stored in the session again on every selection, so the session holds the
    // request for the file chosen last.
    UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), this.downloadRequest);
  }

  public File getGlobalLogLocation()
  {
    File logDirectory = LogManagerSettings.getInstance().getLogsDirectory();
    String logExtension = LogManagerSettings.getInstance().getGlobalLogExtension();
    // The path is joined as text: with an extension of .log this gives the logs directory followed
    // by goanywhere.log.
    String logName = logDirectory + File.separator + "goanywhere" + logExtension;
    return new File(logName);
  }

  public String getContentType()
  {
    String contentType = "text/plain";
    String logExtension = LogManagerSettings.getInstance().getGlobalLogExtension();
    // Only extensions ending in .htm or .html are served as HTML; every other extension is served
    // as plain text.
    if ((logExtension.endsWith(".htm")) || (logExtension.endsWith(".html"))) {
      contentType = "text/html";
    }
    return contentType;
  }

  public String getCharacterEncoding()
  {
    return DPASettings.getCurrentSettings().getCharacterEncoding();
  }

  public String exportServerLog()
  {
    // downloadRequest was set by the constructor's call to setSelectedLogFileName, so it is not
    // null here; it is stored again after the disposition change.
    this.downloadRequest.setContentDisposition("attachment");
    UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), this.downloadRequest);
    try
    {
      JSFUtilities.sendFile();
    } catch (Throwable t) {
      // Any failure while sending, including an Error, is shown as a page message, and returning
      // null keeps the current view.
      UIUtilities.addError(t);
      t.printStackTrace();
    }

    return null;
  }

  public List<SelectItem> getAvailableLogFiles()
  {
    if (this.availableLogFiles == null) {
      // The list is built only on the first call, so files added to the directory later are not
      // seen by this instance.
      this.availableLogFiles = new ArrayList();

      File logDirectory = LogManagerSettings.getInstance().getLogsDirectory();
      String logExtension = LogManagerSettings.getInstance().getGlobalLogExtension();

      File[] logFiles = logDirectory.listFiles();
      // listFiles() returns null when the directory is missing or unreadable
      if (logFiles == null) {
        return this.availableLogFiles;
      }
      // Sorted newest first by last-modified time, which gives the order shown in the list.
      Arrays.sort(logFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
      for (File logFile : logFiles)
      {
        SelectItem item;
        // Any file whose path ends with the extension is listed, not only the goanywhere log.
        if (logFile.getPath().endsWith(logExtension)) {
          item = new SelectItem(logFile.getName(), logFile.getName());
          this.availableLogFiles.add(item);
        }
        else
        {
          // rolled-over logs carry a numeric suffix after the log extension
          int idx = logFile.getPath().lastIndexOf(logExtension);
          // idx > 0 requires the extension to appear after the start of the path; for x.log.bak
          // the rest is ".bak", which does not match and is skipped.
          if (idx > 0) {
            String extensionPart = logFile.getPath().substring(idx + logExtension.length());
            Matcher m = LOG_EXTENSION_PATTERN.matcher(extensionPart);
            if (m.find()) {
              item = new SelectItem(logFile.getName(), logFile.getName());
              this.availableLogFiles.add(item);
            }
          }
        }
      }
    }
    return this.availableLogFiles;
  }

  public String getSelectedLogFileName()
  {
    return this.selectedLogFileName;
  }

  public void setSelectedLogFileName(String selectedLogFileName)
  {
    File selectedLogFile;
    boolean validName = false;
    for (SelectItem item : getAvailableLogFiles())
    {
      // equalsIgnoreCase returns false for a null name, so a missing preference falls through to
      // the main log.
      if (item.getValue().toString().equalsIgnoreCase(selectedLogFileName)) {
        validName = true;
      }
    }
    if (!validName) {
      selectedLogFile = getGlobalLogLocation();
      selectedLogFileName = selectedLogFile.getName();
    }

    File logDirectory = LogManagerSettings.getInstance().getLogsDirectory();
    // Even a listed name is checked on disk; if the main log itself is missing, its path is still
    // used for the download request.
    File logFile = new File(logDirectory, selectedLogFileName);

    if (!logFile.exists()) {
      logFile = getGlobalLogLocation();
      selectedLogFileName = logFile.getName();
    }
    this.selectedLogFileName = selectedLogFileName;
    setDownloadRequest(logFile);
    // The final name is saved so the next instance of the form opens on the same file.
    AdminClientUIUtilities.getUserPreferences().getServerLogPreferences().setSelectedLogFileNameElement(selectedLogFileName);
  }
}

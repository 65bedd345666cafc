/*
 * Backs the page that shows a single admin log entry. When tamper detection is on in the log
 * settings, building the form checks the entry's checksum and adds a page message. An empty
 * checksum gives a warning and a checksum that fails validation gives an error. done() returns to
 * the admin log list.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

public class ViewAdminLogForm implements Serializable
{
    private static final long serialVersionUID = 2711201580544676059L;

    private AdminLogUI adminLog = null;

    public static final String FORM_ID = "viewAdminLog";

    public ViewAdminLogForm(AdminLogUI log)
    {
        this.adminLog = log;
        // The setting is read when the form is built, and with detection on the log passed in must
        // not be null.
        if (LogManagerSettings.getInstance().getLogsTamperDetection())
        {
          if (StringUtilities.isEmpty(log.getChecksum()))
          {
            UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
          }
          else if (!log.isValid())
          {
            // A valid entry with a checksum adds no message.
            UIUtilities.addError(getBundleString("error.logTamperDetected"));
          }
        }
    }

    public AdminLogUI getLog()
    {
        return adminLog;
    }

    public void setLog(AdminLogUI log)
    {
        this.adminLog = log;
    }


    public String done()
    {
        return "adminLog";
    }

    private String getBundleString(String id)
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLog", AdminClientUIUtilities.getCurrentLanguage()).getString(id);
    }
}

/*
 * Backs the detail page for one service level agreement log entry, formatting its event time for
 * display. The caller sets callerViewId so that done() returns to the page that opened it, and the
 * entry itself may be null when the lookup that led here failed.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.ga.data.db.sla.log.ServiceLevelAgreementLogVO;
import com.evtenia.ga.ui.admin.format.Formatter;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

public class ViewServiceLevelAgreementLogForm implements Serializable
{
    private static final long serialVersionUID = 2773524726285523410L;

    private ServiceLevelAgreementLogVO log = null;
    /**
     * Stays null until setCallerViewId is called, and done() returns it as the navigation outcome.
     */
    private String callerViewId = null;
    private Formatter timestampFormater = new Formatter();

    public ViewServiceLevelAgreementLogForm(ServiceLevelAgreementLogVO logVO)
    {
        this.log = logVO;
    }

    public ServiceLevelAgreementLogVO getLog()
    {
        return log;
    }

    public void setLog(ServiceLevelAgreementLogVO log)
    {
        this.log = log;
    }

    public String refresh()
    {
        // Returns this page's own outcome so the detail view is shown again.
        return "viewServiceLevelAgreementLog";
    }

    public void setCallerViewId(String callerViewId)
    {
        this.callerViewId = callerViewId;
    }

    public String done()
    {
        return callerViewId;
    }

    /**
     * Does nothing; the entry shown is fixed when the form is built.
     */
    public void rowClicked(ActionEvent event)
    {
    }

    /**
     * Returns null when there is no event time. It also returns null if log itself is null, which
     * viewEventLog can pass in when the lookup fails.
     */
    public String getEventTime()
    {
        String retVal = null;

        if (log != null && log.getEventTime() != null)
        {
            retVal = timestampFormater.formatTimestamp(log.getEventTime());
        }

        return retVal;
    }
}

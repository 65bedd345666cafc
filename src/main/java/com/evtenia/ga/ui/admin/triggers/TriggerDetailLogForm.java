package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.TriggerDetailLogVO;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.io.Serializable;
import java.util.List;

/**
 * This class handles the display of Trigger detail log information
 *
 */
public class TriggerDetailLogForm implements Serializable
{
	private static final long serialVersionUID = -5897930116269006685L;

	private List<TriggerDetailLogVO> logs = null;
	private String callerViewId = null;
	private boolean logTamperDetection = false;
	
	public TriggerDetailLogForm(List<TriggerDetailLogVO> logs)
	{
		this.logs = logs;
		this.logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
	}

	public List<TriggerDetailLogVO> getLogs()
	{
		return logs;
	}
	
	/**
	 * @return the number of logs items
	 */
	public int getLogSize()
	{
		// A null list counts as empty, so the page can render with no records.
		if(logs!=null)
		{
			return logs.size();
		}
		else
		{
			return 0;
		}
	}

	/**
	 * @return true if any records found
	 */
	public boolean isRecordsFound()
	{
		if(getLogSize() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void setCallerViewId(String callerViewId)
    {
    	this.callerViewId = callerViewId;
    }

	public String refresh()
	{
		return "triggerDetailLog";
	}
	
	public String done()
	{
		return callerViewId;
	}
	/**
	 * @param log
	 * @return the css class to apply to the row based on the indicator set for that
	 * row if the tampering has occurred
	 */
	public String calculateRow(TriggerDetailLogVO log)
	{
		// With tamper detection off every row is white; when on, a missing checksum (yellow) is
		// tested before validity (red).
		if(logTamperDetection)
		{
			if(StringUtilities.isEmpty(log.getChecksum()))
			{
				return AuditLogIndicatorClassEnum.YELLOW.getClassName();
			}
			else if(!log.isValid())
			{
				return AuditLogIndicatorClassEnum.RED.getClassName();
			}
		}
		return AuditLogIndicatorClassEnum.WHITE.getClassName();
	}

	/**
	 * This method returns the eventId formatted for display on the page
	 * @param log
	 */
	public String getDisplayEventId(TriggerDetailLogVO log)
	{
		return AdminClientUIUtilities.formatEventId(log.getEventId());
	}
}

package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.prefs.GoDriveAuditLogPreferences;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;
import com.evtenia.ga.ui.core.util.SortOrder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle the GoDrive audit log list: a search by phrase, or by user and file name, within a date
 * range, and the details of an entry.
 */
public class GoDriveAuditLogForm implements Serializable
{
	private static final long serialVersionUID = 3167248803514307241L;
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveAuditLogForm.class);

	private GoDriveAuditLogPreferences preferences = null;
	private GoDriveAuditLogDataModel auditLogDataModel = null;
	private AuditLogUI selectedLog = null;
	private Date fromDate = null;
	private Date toDate = null;
	private String searchPhrase = null;
	private String user = null;
	private String fileName = null;

	/**
	 * The log manager's default date range, which the first render searches.
	 */
	public GoDriveAuditLogForm()
	{
		preferences = AdminClientUIUtilities.getUserPreferences().getGoDriveAuditLogPreferences();
		// The range is computed once, so later searches in this form keep these dates until the
		// user changes them.
		DateRange range = new DateRange(LogManagerSettings.getInstance().getDefaultDateRange());
		fromDate = range.getStartDate();
		toDate = range.getEndDate();
		AdminClientUIUtilities.getUserPreferences().getAuditLogPreferences().setCurrentPageElement("/logs/auditlogs/GoDriveAuditLog.xhtml");
	}

	/**
	 * Searches the phrase in every field of the entries.
	 */
	public void search()
	{
		// A new model is built for each search, so the next page load runs the query with the
		// current fields.
		auditLogDataModel = new GoDriveAuditLogDataModel(fromDate, toDate, searchPhrase);
	}

	/**
	 * Searches the entries whose user name contains the user and whose file name is the file name.
	 */
	public void advancedSearch()
	{
		// Empty user or file name fields are passed as null. The user name is matched with
		// CONTAINS.
		auditLogDataModel = new GoDriveAuditLogDataModel(null, fromDate, toDate, StringUtilities.isEmpty(user) ? null : user,
			RDBMSUtilities.SQLOperator.CONTAINS.getLabel(), null, null, null, null, null, null,
			StringUtilities.isEmpty(fileName) ? null : fileName);
	}

	public GoDriveAuditLogDataModel getAuditLogDataModel()
	{
		// On the first render no search has run yet, so the phrase search runs with the default
		// dates and an empty phrase.
		if (auditLogDataModel == null)
		{
			search();
		}
		return auditLogDataModel;
	}

	/**
	 * Presents the details page of the selected entry, with its content scans.
	 *
	 * @return <code>String</code> with the jsf navigation rule.
	 */
	public String viewAuditLog()
	{
		List<AntivirusAuditLogUIWrapper> contentScans = null;
		try
		{
			// selectedLog must be set by the table selection before this action runs.
			contentScans = AntivirusAuditLogAPI.getLogs(selectedLog.getEventId()).stream()
				.map(be -> new AntivirusAuditLogUIWrapper(be)).collect(Collectors.toList());
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
			return null;
		}
		// The details page reads its form from this request attribute.
		UIUtilities.getRequest().setAttribute("viewGoDriveAuditLogForm", new ViewGoDriveAuditLogForm(selectedLog, contentScans));
		return "viewGoDriveAuditLog";
	}

	public String getPageSizes()
	{
		return preferences.getAllowedPageSizesCommaSeparated();
	}

	public int getCurrentPageSize()
	{
		return preferences.getPageSizeElement();
	}

	public String getSortColumn()
	{
		return preferences.getSortColumnElement();
	}

	public String getSortOrder()
	{
		return SortOrder.parse(preferences.getSortOrderElement()).getLongCode();
	}

	public AuditLogUI getSelectedLog()
	{
		return selectedLog;
	}

	public void setSelectedLog(AuditLogUI selectedLog)
	{
		this.selectedLog = selectedLog;
	}

	public Date getFromDate()
	{
		return fromDate;
	}

	public void setFromDate(Date fromDate)
	{
		this.fromDate = fromDate;
	}

	public Date getToDate()
	{
		return toDate;
	}

	public void setToDate(Date toDate)
	{
		this.toDate = toDate;
	}

	public String getSearchPhrase()
	{
		return searchPhrase;
	}

	public void setSearchPhrase(String searchPhrase)
	{
		this.searchPhrase = searchPhrase;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
}

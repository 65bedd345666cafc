/*
 * Feeds a PrimeFaces lazy table with GoDrive audit log entries, fetched one page at a time. Each
 * constructor fixes the search criteria: the first takes a single basic search phrase, and the
 * second takes a set of advanced field filters. On each page request, load saves the sort column,
 * sort direction and page size to the user's preferences. It then runs the matching search for
 * that page, wraps each returned entry for display, and sets the table's row count from the
 * search's total.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.dpa.prefs.GoDriveAuditLogPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.auditlog.godrive.AdvancedSearchConfig;
import com.evtenia.ga.core.auditlog.godrive.BasicSearchConfig;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogSearchResult;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoDriveAuditLogDataModel extends LazyDataModel<AuditLogUI> {

	private static final long serialVersionUID = -7307782953775562435L;
	private final static Logger LOGGER = LoggerFactory.getLogger(GoDriveAuditLogDataModel.class);

	protected String eventType = null;
	protected Boolean success = null;
	protected Date fromDate = null;
	protected Date toDate = null;
	protected String systemName = null;
	protected String fileName = null;
	protected String sessionId = null;
	protected String deviceId = null;

	protected String user = null;
	protected String userOperator = null;

	protected String localIp = null;
	protected String remoteIp = null;
	protected int totalRecords = 0;

	protected boolean basicSearch = false;
	protected String basicSearchPhrase = null;
	/**
	 * Only the advanced constructor sets this, so a basic search never filters by event id.
	 */
	private Long eventId = null;
	private List<DomainVO> domains = null;

	public GoDriveAuditLogDataModel(Date fromDate, Date toDate, String basicSearchPhrase) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.basicSearchPhrase = basicSearchPhrase;
		this.basicSearch = true;
		// The search covers the admin's selected domains plus the agnostic domain, and this list
		// is passed unchanged to every page query.
		domains = AdminClientUIUtilities.getSelectedDomains();
		domains.add(DomainAPI.getAgnosticDomain());
	}

	public GoDriveAuditLogDataModel(Long eventId, Date fromDate, Date toDate, String user, String userOperator,
			Boolean success, String eventType, String localIp, String remoteIp, String sessionId, String systemName,
			String fileName) {
		this.eventId = eventId;
		this.eventType = eventType;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.user = user;
		this.success = success;
		this.systemName = systemName;
		this.fileName = fileName;
		this.sessionId = sessionId;
		// This model never sets a device id, so the advanced search is never narrowed by device.
		this.deviceId = null;
		this.localIp = localIp;
		this.remoteIp = remoteIp;
		this.userOperator = userOperator;
		this.basicSearch = false;
		domains = AdminClientUIUtilities.getSelectedDomains();
		domains.add(DomainAPI.getAgnosticDomain());
	}

	@Override
	public AuditLogUI getRowData(String rowKey) {
		return null;
	}

	@Override
	public Object getRowKey(AuditLogUI ui) {
		// The event id serves as the row key, so the table tells rows apart by event.
		return ui.getEventId();
	}

	public List<AuditLogUI> load(int first, int pageSize, String sortField, SortOrder sortOrder,
			Map<String, Object> filters) {

		GoDriveAuditLogPreferences pref = AdminClientUIUtilities.getUserPreferences().getGoDriveAuditLogPreferences();

		// the table's placeholder column stands for the one saved in the preferences
		if ("sortColumn".equals(sortField)) {
			sortField = pref.getSortColumnElement();
		}
		// The resolved column is written back, so a later request that again sends the placeholder
		// reuses this same column.
		pref.setSortColumnElement(sortField);
		boolean descending = false;

		// Every order other than DESCENDING, including UNSORTED or null, results in an ascending
		// sort.
		if (SortOrder.DESCENDING.equals(sortOrder)) {
			descending = true;
		}

		String sortOrderString = descending ? "desc" : "asc";
		pref.setSortOrderElement(sortOrderString);
		pref.setPageSizeElement(pageSize);

		List<AuditLogUI> uis = null;
		int totalResults = 0;

		try {

			if (basicSearch) {
				// first is the row offset and pageSize the row limit, so first=40 with pageSize=20
				// asks for rows 40 to 59 of the full result.
				BasicSearchConfig config = new BasicSearchConfig(fromDate, toDate, sortField, descending,
						basicSearchPhrase, first, pageSize, domains);
				GoDriveAuditLogSearchResult result = GoDriveAuditLogAPI.basicSearch(config, true);
				uis = new ArrayList<AuditLogUI>(result.getResults().size());

				for (GoDriveAuditLogVO vo : result.getResults()) {
					AuditLogUI ui = new AuditLogUI(vo, -1, SystemInfo.getAdminInterfaceLocale());
					uis.add(ui);
				}

				// This is the count of all matching entries, not just this page, and the table
				// uses it to work out how many pages exist.
				totalResults = result.getTotalResultCount();
			} else {
				AdvancedSearchConfig config = new AdvancedSearchConfig(fromDate, toDate, sortField, descending, eventId,
						eventType, user, userOperator, success, systemName, fileName, sessionId, deviceId, localIp,
						remoteIp, first, pageSize, domains);

				GoDriveAuditLogSearchResult result = GoDriveAuditLogAPI.advancedSearch(config, true);
				uis = new ArrayList<AuditLogUI>(result.getResults().size());

				for (GoDriveAuditLogVO vo : result.getResults()) {
					AuditLogUI ui = new AuditLogUI(vo, -1, SystemInfo.getAdminInterfaceLocale());
					uis.add(ui);
				}
				totalResults = result.getTotalResultCount();
			}
		} catch (Throwable e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
			uis = new ArrayList<AuditLogUI>();
		}
		setRowCount(totalResults);
		return uis;
	}
}

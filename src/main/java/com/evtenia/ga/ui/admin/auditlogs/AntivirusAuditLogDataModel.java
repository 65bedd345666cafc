package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.filters.BaseFilter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.GenericSearchResults;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.common.FilterRequest;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.datamodel.FilterDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages antivirus scan records into the antivirus audit log table. Like the other audit logs it
 * searches the selected domains and the domain-agnostic sources. A row is keyed by event id and
 * file id, since one event may scan several files.
 */
public class AntivirusAuditLogDataModel extends FilterDataModel<AntivirusAuditLogUIWrapper> {
	private static final long serialVersionUID = 5839046284411703379L;

	public AntivirusAuditLogDataModel(List<BaseFilter> filters, List<DomainVO> selectedDomains) {
		super(filters, AdminClientUIUtilities.getUserPreferences().getContentScanAuditLogPreferences());
		// The caller's list is copied, so adding the agnostic domain leaves it unchanged.
		List<DomainVO> list = new ArrayList<DomainVO>(selectedDomains);
		list.add(DomainAPI.getAgnosticDomain());
		this.domains = list;
	}

	@Override
	public Object getRowKey(AntivirusAuditLogUIWrapper log) {
		// Event 42 with file 3 gives the key "42_3". The event id alone would repeat for every
		// file scanned in one event.
		return log.getEventId() + "_" + log.getFileId();
	}

	@Override
	protected GenericSearchResults<AntivirusAuditLogUIWrapper> search(FilterRequest request) throws DAOException {
		return convert(AntivirusAuditLogAPI.getAuditLogs(request), be -> new AntivirusAuditLogUIWrapper(be));
	}

	@Override
	protected Object convertRowKey(String rowKey) {
		// The composite key stays a string; getRowKey produces the same form.
		return rowKey;
	}
}

/*
 * Pairs a list of audit log records with a separate total count. The count is stored as given and
 * is not derived from the list's size.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;

import java.util.List;

public class GoDriveAuditLogSearchResult
{
	private List<GoDriveAuditLogVO> results = null;
	private int totalResultCount = 0;

	public GoDriveAuditLogSearchResult(List<GoDriveAuditLogVO> results,	int totalResultCount)
	{
		this.results = results;
		this.totalResultCount = totalResultCount;
	}

	public List<GoDriveAuditLogVO> getResults()
	{
		return results;
	}

	public int getTotalResultCount()
	{
		return totalResultCount;
	}
}

/*
 * Static entry point for the GoDrive audit log. Each method passes its arguments unchanged to the
 * matching GoDriveAuditLogController method and returns or rethrows whatever that method gives, so
 * callers need no controller reference. The operations cover inserting an event, indexing records,
 * purging or archiving by a cutoff timestamp, basic and advanced search, and an activity stream
 * over a UTC time range with paging.
 */
package com.evtenia.ga.core.auditlog.godrive;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.godrive.event.GoDriveEvent;

import java.io.File;
import java.sql.Timestamp;

public class GoDriveAuditLogAPI
{
	public static void insertEvent(GoDriveEvent event) throws DAOException
	{
		GoDriveAuditLogController.insertEvent(event);
	}

	public static int indexRecords() throws DAOException
	{
		return GoDriveAuditLogController.indexRecords();
	}

	public static int purge(Timestamp cutOffDate) throws DAOException
	{
		return GoDriveAuditLogController.purge(cutOffDate);
	}

	public static File archive(Timestamp cutOffDate) throws DAOException
	{
		return GoDriveAuditLogController.archive(cutOffDate);
	}

	/**
	 * The single-argument search overloads call the two-argument form with findAssociated false.
	 */
	public static GoDriveAuditLogSearchResult advancedSearch(AdvancedSearchConfig searchParameters) throws DAOException
	{
		return advancedSearch(searchParameters, false);
	}

	public static GoDriveAuditLogSearchResult advancedSearch(AdvancedSearchConfig searchParameters,	boolean findAssociated) throws DAOException
	{
		return GoDriveAuditLogController.advancedSearch(searchParameters, findAssociated);
	}

	public static GoDriveAuditLogSearchResult basicSearch(BasicSearchConfig searchParameters) throws DAOException
	{
		return basicSearch(searchParameters, false);
	}

	public static GoDriveAuditLogSearchResult basicSearch(BasicSearchConfig searchParameters,	boolean findAssociated) throws DAOException
	{
		return GoDriveAuditLogController.basicSearch(searchParameters, findAssociated);
	}

	/**
	 * The range bounds are passed as raw long values, unlike the Timestamp cutoffs of purge and
	 * archive. offset and limit go to the controller as given.
	 */
	public static GoDriveAuditLogSearchResult getActivityStream(long startUtcTime, long endUtcTime, WebUserVO user, String[] eventTypeCodes,
		int offset, int limit)	throws DAOException
	{
		return GoDriveAuditLogController.getActivityStream(startUtcTime, endUtcTime, user, eventTypeCodes, offset, limit);
	}
}

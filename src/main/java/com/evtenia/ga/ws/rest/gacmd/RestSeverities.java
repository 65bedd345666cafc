/*
 * Decodes a REST severity bitmask into GlobalIndexSeverity values, or returns all four severities.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;

import java.util.ArrayList;
import java.util.List;

public enum RestSeverities
{
	/**
	 * Bits start at 2, so bit 1 matches nothing: bitmask 1 yields an empty list, while 12 yields
	 * [FAILED, WARNING].
	 */
	SUCCESS(2, GlobalIndexSeverity.SUCCESS),
	FAILED(4, GlobalIndexSeverity.FAILED),
	WARNING(8, GlobalIndexSeverity.WARNING),
	UNKNOWN(16, GlobalIndexSeverity.UNKNOWN);
	
	private int bit = -1;
	private GlobalIndexSeverity severity = null;
	
	RestSeverities(int bit, GlobalIndexSeverity severity)
	{
		this.bit = bit;
		this.severity = severity;
	}
	
	public static List<GlobalIndexSeverity> getGlobalIndexSeverity(int bitmask)
	{
		List<GlobalIndexSeverity> list = new ArrayList<GlobalIndexSeverity>(4);
		for (RestSeverities severity: RestSeverities.values())
			if ((bitmask & severity.bit) > 0)
				list.add(severity.severity);
		
		return list;
	}
	
	public static List<GlobalIndexSeverity> getAllSeverities()
	{
		// The list is sized 10 but only ever holds the four severities, in declaration order.
		List<GlobalIndexSeverity> list = new ArrayList<GlobalIndexSeverity>(10);
		for (RestSeverities severity: RestSeverities.values())
			list.add(severity.severity);
		
		return list;
	}
}

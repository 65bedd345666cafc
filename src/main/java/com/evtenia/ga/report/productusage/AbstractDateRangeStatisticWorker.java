/*
 * Base for statistics over a time window. It keeps the start and end timestamps, unchecked and
 * possibly null, in protected fields that subclasses pass to their queries.
 */
package com.evtenia.ga.report.productusage;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Locale;

public abstract class AbstractDateRangeStatisticWorker extends AbstractStatisticWorker
{
	protected Timestamp startTime=null,endTime=null;

	public AbstractDateRangeStatisticWorker(Connection connection, Timestamp startTime, Timestamp endTime, Locale locale)
	{
		super(connection, locale);
		this.startTime=startTime;
		this.endTime=endTime;
	}
}

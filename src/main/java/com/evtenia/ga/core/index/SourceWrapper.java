package com.evtenia.ga.core.index;

import com.evtenia.ga.core.index.worker.SourceWorker;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

/**
 * POJO class to wrap a source and its data. 
 */
public class SourceWrapper
{
	/**
	 * Pairs a source worker with one row of its source data.
	 */
	private SourceWorker worker = null;
	private SourceData data = null;
	
	/**
	 * Constructor to create a new {@link SourceWrapper} instance.
	 * 
	 * @param worker the source worker.
	 * @param data the source data.
	 */
	public SourceWrapper(SourceWorker worker, SourceData data)
	{
		this.worker = worker;
		this.data = data;
	}
	
	/**
	 * Returns the source worker.
	 *
	 * @return the source worker.
	 */
	public SourceWorker getWorker()
	{
		return this.worker;
	}
	
	/**
	 * Returns the source data.
	 *
	 * @return the source data.
	 */
	public SourceData getData()
	{
		return this.data;
	}
}

/*
 * Null-tolerant bridge between JobData and bytes: null maps to null in either direction, otherwise
 * JobData's protected serializer or constructor is used.
 */
package com.evtenia.ga.data.db.job;

import java.io.IOException;

public class JobDataUtilities
{
	public static byte[] getBytes(JobData jobData)throws IOException
	{
		if (jobData == null)
			return null;
		else
			return jobData.getBytes();
	}
	
	public static JobData getJobData(byte[] value) throws IOException
	{
		if (value == null)
			return null;
		else
		 	return new JobData(value);
	}
}

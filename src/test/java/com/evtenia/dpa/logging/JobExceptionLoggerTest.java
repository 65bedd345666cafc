package com.evtenia.dpa.logging;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.projects.runtime.JobFailedException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stack traces a job's log writes to their own files.
 */
class JobExceptionLoggerTest
{
	@Test
	void writesTheTraceOfAFirstFailureWithoutAnExecutionException(@TempDir Path dir) throws Exception
	{
		File log = dir.resolve("job.log").toFile();
		JobExceptionLogger logger = new JobExceptionLogger(log, 1);
		logger.open();
		try
		{
			logger.log(new LogMessage(new JobFailedException(1, new IOException("disk full"))));
		}
		finally
		{
			logger.close();
		}
		assertTrue(new File(JobExceptionLogger.getStackTraceFilePath(log, 1)).isFile());
	}
}

package com.evtenia.dpa.scheduler;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day deletes, in each domain's web docs directory and its subfolders, the files last
 * changed longer ago than the domain's days to keep web docs files (0 or less keeps them). The
 * folders themselves stay.
 */
public class ExpiredWebDocsMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ExpiredWebDocsMonitor.class);
	private static ExpiredWebDocsMonitor instance = null;

	private ExpiredWebDocsMonitor()
	{
	}

	public static synchronized ExpiredWebDocsMonitor getInstance()
	{
		if (instance == null)
			instance = new ExpiredWebDocsMonitor();
		return instance;
	}

	public void run()
	{
		// Only the cluster master deletes files.
		if (!ClusterManager.getInstance().isMaster())
			return;

		for (DomainVO domain : DomainAPI.getDomains())
		{
			int days = domain.getExpireWebDocsFilesAfterDays();
			if (days <= 0 || domain.getWebDocsDirectory() == null)
				continue;
			// Each domain has its own try block, so one failure affects that domain only.
			try
			{
				// E.g. 7 days gives a cutoff 604,800,000 ms before now.
				long cutoff = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
				int deleted = deleteOlderFiles(domain.getWebDocsDirectory(), cutoff);
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.webDocsPurged"),
					domain.getName(), String.valueOf(deleted)));
			}
			catch (Throwable t)
			{
				LOGGER.error(t.getMessage(), t);
			}
		}
	}

	/**
	 * Deletes the files under folder last changed before the cutoff; returns how many went.
	 */
	private static int deleteOlderFiles(BaseFile folder, long cutoff) throws Exception
	{
		if (!folder.exists())
			return 0;
		BaseFile[] children = folder.listFiles();
		// A listing that cannot be read counts as an empty folder.
		if (children == null)
			return 0;

		int deleted = 0;
		for (BaseFile child : children)
		{
			if (child.isDirectory())
				deleted += deleteOlderFiles(child, cutoff);
			else if (child.getLastModifiedMillis() < cutoff && child.delete())
				deleted++;
		}
		return deleted;
	}
}

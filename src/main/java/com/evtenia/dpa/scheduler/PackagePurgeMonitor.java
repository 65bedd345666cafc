package com.evtenia.dpa.scheduler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.dpa.services.filesystem.ServiceFile;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day cleans up Secure Mail packages by the Log Manager's days to keep them: expired
 * packages become inactive; inactive and revoked packages lose their files after the days to
 * keep inactive files and their records after the days to keep inactive messages; drafts not
 * changed for the days to keep drafts and sent packages older than the days to keep active
 * messages are deleted. Days of 0 or less keep everything of that kind.
 */
public class PackagePurgeMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PackagePurgeMonitor.class);

	/**
	 * How many packages one query returns at most.
	 */
	private static final int BATCH_SIZE = 1000;

	public void run()
	{
		// Only the coordinator purges, so each package is handled once per cluster.
		if (!ClusterManager.getInstance().isMaster())
			return;

		LogManagerSettings settings = LogManagerSettings.getInstance();
		PackageDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		try
		{
			// Runs first so packages that expired since the last run are already inactive when the
			// later steps look for inactive ones.
			int inactivated = dao.inactivateExpiredPackages(new Timestamp(System.currentTimeMillis()));
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.packagesInactivated"),
				String.valueOf(inactivated)));

			if (settings.getDaysToKeepInactiveFiles() > 0)
			{
				int purged = 0;
				// One query of at most BATCH_SIZE packages per run, with the cutoff taken when the
				// query runs; further packages wait for a later run.
				for (PackageVO pkg : find(() -> dao.getFilePurgablePackages(getCutoff(settings.getDaysToKeepInactiveFiles()), BATCH_SIZE)))
				{
					// The purge status is only updated when every file and the folder are gone;
					// otherwise the package is left as it was.
					if (deleteFiles(pkg))
					{
						dao.updateFilePurgeStatus(pkg);
						purged++;
					}
				}
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.packageFilesPurged"),
					String.valueOf(purged)));
			}

			if (settings.getDaysToKeepInactiveMessages() > 0)
			{
				int deleted = 0;
				for (PackageVO pkg : find(() -> dao.getRecordPurgablePackages(getCutoff(settings.getDaysToKeepInactiveMessages()), BATCH_SIZE)))
					deleted += dao.delete(pkg);
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.packageRecordsPurged"),
					String.valueOf(deleted)));
			}

			// Drafts and active packages are not limited to BATCH_SIZE; all found are deleted in
			// one run.
			if (settings.getDaysToKeepDrafts() > 0)
				deletePackages(find(() -> dao.getPurgableDrafts(getCutoff(settings.getDaysToKeepDrafts()))), "info.draftPackagesPurged");

			if (settings.getDaysToKeepActiveMessages() > 0)
				deletePackages(find(() -> dao.getPurgableActivePackages(getCutoff(settings.getDaysToKeepActiveMessages()))),
					"info.activePackagesPurged");
		}
		catch (Throwable t)
		{
			// One exception ends the whole run, so the steps after the failing one wait for the
			// next day.
			LOGGER.error(t.getMessage(), t);
		}
	}

	private interface Finder
	{
		/**
		 * Lets find turn NoDataFoundException into an empty list the same way for every query.
		 */
		List<PackageVO> find() throws DAOException;
	}

	/**
	 * The packages a query finds; none when it finds no record.
	 */
	private static List<PackageVO> find(Finder finder) throws DAOException
	{
		try
		{
			return finder.find();
		}
		catch (NoDataFoundException e)
		{
			// The DAO signals "no record" by this exception; other DAOExceptions still propagate
			// to run.
			return Collections.emptyList();
		}
	}

	/**
	 * Deletes the files of the package's folder and the folder; false when one of them stays.
	 */
	private static boolean deleteFiles(PackageVO pkg)
	{
		try
		{
			ServiceFile folder = pkg.getPackageFolder();
			// A missing folder counts as already deleted.
			if (folder.exists())
			{
				ServiceFile[] files = folder.listFiles();
				// A null listing is treated as an empty folder.
				if (files != null)
				{
					for (ServiceFile file : files)
					{
						// Stops at the first file that stays; files already deleted remain
						// deleted.
						if (!file.delete())
							return false;
					}
				}
				return folder.delete();
			}
			return true;
		}
		catch (Exception e)
		{
			LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.packageFilesPurge"), pkg.getId()), e);
			return false;
		}
	}

	private static void deletePackages(List<PackageVO> packages, String key)
	{
		int deleted = 0;
		for (PackageVO pkg : packages)
		{
			// Only packages that deletePackage reports as deleted are counted; its messages are
			// logged as warnings.
			if (PackageUtilities.deletePackage(pkg, true, message -> LOGGER.warn(message.getSummary()), null))
				deleted++;
		}
		LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString(key), String.valueOf(deleted)));
	}

	private static Timestamp getCutoff(int days)
	{
		// days * 24L keeps the product long: 30 days reaches 2,592,000,000 ms back from now.
		return new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
	}
}

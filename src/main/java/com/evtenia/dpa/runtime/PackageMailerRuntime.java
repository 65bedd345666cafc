/*
 * Runs one process-wide scheduler that sends packages on worker threads. start creates the
 * PackageMailerService and queues the misfired packages read from the database. submitPackage
 * checks the creator's secure mail license and queues the package to run at once. shutdown logs
 * the pending workers and drops them. Calls to submitPackage before start, or after shutdown, are
 * refused with a PackageMailerException.
 */
package com.evtenia.dpa.runtime;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.packages.PackageSendStatus;
import com.evtenia.dpa.services.GHTTPSEventUtilities;
import com.evtenia.dpa.services.GHTTPSService;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.license.gen2.LicenseException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to orchestrate the spawn of package sending threads.
 * 
 */
public class PackageMailerRuntime {

	private static Logger LOGGER = LoggerFactory
			.getLogger(PackageMailerRuntime.class);

	/**
	 * Delay used both for misfired packages at start and for each retry that PackageMailerService
	 * schedules.
	 */
	public static final int RETRY_INTERVAL = 60; // seconds

	private PackageMailerService packageThreadPoolExecutor = null;

	private boolean started = false;

	private PackageMailerRuntime() {
	};

	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is built
	 * lazily and class initialization makes that single construction thread-safe.
	 */
	private static class PackageMailerRuntimeHolder {
		public final static PackageMailerRuntime INSTANCE = new PackageMailerRuntime();
	}

	public final static PackageMailerRuntime getInstance() {
		return PackageMailerRuntimeHolder.INSTANCE;
	}

	public synchronized void start() {

		// A second call returns here, so the executor is not replaced and misfired packages are
		// not queued twice.
		if (started)
			return;

		initializeExecutorService();

		// started is set before misfired packages are loaded, so a database failure there still
		// leaves the runtime running.
		this.started = true;

		loadMisfiredPackages();

	}
	
	public synchronized boolean isStarted() {
		return this.started;
	}

	private synchronized void initializeExecutorService() {

		this.packageThreadPoolExecutor = new PackageMailerService();
	}

	public synchronized void shutdown() {

		if (!started)
			return;

		// The map holds queued workers as well as running ones, because entries are removed only
		// after a run ends.
		int activeJobs = packageThreadPoolExecutor.getActiveWorkers().size();

		if (activeJobs > 0) {

			String msg = MessageFormat
					.format(PackageMailerRuntimeMessages
							.getSystemString("info.endingPackageMailerActiveJobs"),
							activeJobs);

			LOGGER.info(msg);
		}
		// shutdownNow interrupts running workers and discards queued ones, including pending
		// retries.
		packageThreadPoolExecutor.shutdownNow();

		started = false;
	}

	public void submitPackage(WebUserSession ghttpsSession, PackageVO pkg) throws PackageMailerException, DAOException, LicenseException {
		
		PackageMailerWorker worker = new PackageMailerWorker(pkg);
		
		// Packages with no creator skip the license check.
		if(StringUtilities.isNotEmpty(pkg.getCreatedBy())) {
			try {
				WebUserAPI.validateSecureMailLicenseActivation(pkg.getCreatedBy());
			} catch(Exception e) {
				
				// A rejected license marks the package FAILED, stores that status and fires a
				// failure event, then rethrows the original exception, so nothing is queued.
				pkg.setSendStatus(PackageSendStatus.FAILED);
				SecureMailAPI.updatePackageSendStatus(pkg.getId(), pkg.getSendStatus().getCode(), pkg.getSentOn());
				GHTTPSEventUtilities.fireGhttpsPackageSubmitFailedEvent(ghttpsSession, GHTTPSService.getInstance(), System.currentTimeMillis(), pkg, e.getMessage());
				
				throw e;
			}
		}
		
		// The license check comes first, so a package can be marked failed even while the runtime
		// is stopped.
		if (!started)
			throw new PackageMailerException(
					PackageMailerRuntimeMessages
							.getSystemString("error.packageMailerNotStarted"));
		
		packageThreadPoolExecutor.firePackageMailer(worker, 0,
				TimeUnit.SECONDS);
	}

	/**
	 * Called from start with the lock held. Each misfired package waits RETRY_INTERVAL, 60
	 * seconds, before its first run.
	 */
	private void loadMisfiredPackages() {
		
		PackageDAO packageDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getPackageDAO();
		
		Collection<PackageVO> pkgs;
		try {
			// An empty result arrives as NoDataFoundException, which is ignored below.
			pkgs = packageDAO.getMisfiredPackages();
			
			for(PackageVO pkg : pkgs) {
				PackageMailerWorker worker = new PackageMailerWorker(pkg);
				packageThreadPoolExecutor.firePackageMailer(worker, RETRY_INTERVAL,
						TimeUnit.SECONDS);
				
				String msg = MessageFormat
						.format(PackageMailerRuntimeMessages
								.getSystemString("info.startingPackageMailerFireJob"),
										pkg.getId());
				
				LOGGER.info(msg);
			}
		} catch(NoDataFoundException e) {
			// do nothing
		} catch (DAOException e) {
			// A DAO error is only logged, so start still completes with no misfired package
			// queued.
			LOGGER.error(e.getMessage(), e);
		}
	}
}

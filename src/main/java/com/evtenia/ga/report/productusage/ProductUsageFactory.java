/*
 * Supplies the full, ordered set of product-usage statistic workers for one report. A single
 * shared factory is reached through a lazily created holder, and getWorkers builds a fresh list on
 * each call, giving every worker the same JDBC connection and locale. Workers that count events
 * over a period also receive the start and end timestamps, while the rest take the current state.
 * The shown worker constructors only pass their arguments to super, and each figure comes from the
 * worker's run method, which returns a StatisticResult.
 */
package com.evtenia.ga.report.productusage;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductUsageFactory {

	/**
	 * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, only on the
	 * first getInstance call, and class initialization is thread-safe, so no locking is needed.
	 */
	private static class ProductUsageFactoryHolder {
		public final static ProductUsageFactory INSTANCE = new ProductUsageFactory();
	}

	/**
	 * Private, so no other code can create instances and the holder's INSTANCE stays the only one.
	 */
	private ProductUsageFactory() {
	}

	public final static ProductUsageFactory getInstance() {
		return ProductUsageFactoryHolder.INSTANCE;
	}

	/**
	 * Each call returns a new mutable list of new worker objects, so a caller may change it
	 * without affecting later calls. The connection is neither opened nor closed here and must
	 * stay usable until every worker has run. startDate and endDate go only to the period-based
	 * workers and are not checked here.
	 */
	public List<AbstractStatisticWorker> getWorkers(Connection con, Timestamp startDate, Timestamp endDate,
			Locale loc) {
		// The capacity only presizes the backing array; ArrayList grows by itself when more
		// elements are added.
		List<AbstractStatisticWorker> list = new ArrayList<>(83);

		/// version
		list.add(new MFTVersionStatisticWorker(con, loc));

		/// system
		list.add(new OperatingSystemStatisticWorker(con, loc));
		// The list keeps insertion order, so the order of these add calls is the order in which
		// callers receive the workers.
		list.add(new DatabaseTypeStatisticWorker(con, loc));
		list.add(new JavaVersionStatisticWorker(con, loc));
		list.add(new JavaVendorStatisticWorker(con, loc));
		list.add(new MaxMemoryStatisticWorker(con, loc));
		list.add(new UsedMemoryStatisticWorker(con, loc));

		/// infrastructure
		list.add(new ClusterStatisticWorker(con, loc));
		list.add(new DomainStatisticWorker(con, loc));
		list.add(new GatewayStatisticWorker(con, loc));
		list.add(new EncryptedFolderStatisticWorker(con, loc));
		list.add(new CustomTaskStatisticWorker(con, loc));
		list.add(new BrandStatisticWorker(con, loc));

		/// accounts
		list.add(new AdminUserStatisticWorker(con, loc));
		list.add(new AdminGroupStatisticWorker(con, loc));
		list.add(new AdminTemplateStatisticWorker(con, loc));
		list.add(new WebUserStatisticWorker(con, loc));
		list.add(new WebGroupStatisticWorker(con, loc));
		list.add(new WebUserTemplateStatisticWorker(con, loc));
		list.add(new WebUserDeviceStatisticWorker(con, loc));
		list.add(new GoDriveUserStatisticWorker(con, loc));

		/// account resource
		list.add(new S3ResourceStatisticWorker(con, loc));
		list.add(new AS2ResourceStatisticWorker(con, loc));
		list.add(new AS4ResourceStatisticWorker(con, loc));
		list.add(new AzureBlobResourceStatisticWorker(con, loc));
		list.add(new CloudConnectorResourceStatisticWorker(con, loc));
		list.add(new DatabaseResourceStatisticWorker(con, loc));
		list.add(new FTPResourceStatisticWorker(con, loc));
		list.add(new FTPSResourceStatisticWorker(con, loc));
		list.add(new GHTTPSResourceStatisticWorker(con, loc));
		list.add(new GAMFTResourceStatisticWorker(con, loc));
		list.add(new GoFastResourceStatisticWorker(con, loc));
		list.add(new HTTPResourceStatisticWorker(con, loc));
		list.add(new HTTPSResourceStatisticWorker(con, loc));
		list.add(new IBMiResourceStatisticWorker(con, loc));
		list.add(new ICAPResourceStatisticWorker(con, loc));
		list.add(new MailboxResourceStatisticWorker(con, loc));
		list.add(new MQResourceStatisticWorker(con, loc));
		list.add(new NetworkShareResourceStatisticWorker(con, loc));
		list.add(new PGPResourceStatisticWorker(con, loc));
		list.add(new RESTResourceStatisticWorker(con, loc));
		list.add(new SMTPResourceStatisticWorker(con, loc));
		list.add(new SNMPResourceStatisticWorker(con, loc));
		list.add(new SOAPResourceStatisticWorker(con, loc));
		list.add(new SSHResourceStatisticWorker(con, loc));
		list.add(new WebDAVResourceStatisticWorker(con, loc));

		/// task
		list.add(new ProjectStatisticWorker(con, loc));		
		list.add(new ScheduleStatisticWorker(con, loc));
		list.add(new MonitorStatisticWorker(con, loc));
		list.add(new JobQueueStatisticWorker(con, loc));
		list.add(new TriggerStatisticWorker(con, loc));
		// Trigger log, completed jobs and files touched are the first workers here that receive
		// startDate and endDate as well as the connection and locale.
		list.add(new TriggerLogStatisticWorker(con, startDate, endDate, loc));
		list.add(new CompletedJobsStatisticWorker(con, startDate, endDate, loc));
		list.add(new FilesTouchedStatisticWorker(con, startDate, endDate, loc));

		/// services
		list.add(new HTTPSServiceStatisticWorker(con, loc));
		list.add(new FTPServiceStatisticWorker(con, loc));
		list.add(new FTPSServiceStatisticWorker(con, loc));
		list.add(new SFTPServiceStatisticWorker(con, loc));
		list.add(new GoFastServiceStatisticWorker(con, loc));
		list.add(new AgentServiceStatisticWorker(con, loc));

		/// logins
		list.add(new SuccessfulAS2LoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new SuccessfulAS4LoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new SuccessfulHTTPSLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new SuccessfulFTPLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new SuccessfulFTPSLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new SuccessfulGoFastLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new SuccessfulSFTPLoginStatisticWorker(con, startDate, endDate, loc));

		// The failed-login workers follow the same protocol order as the successful ones above and
		// get the same period bounds.
		list.add(new FailedAS2LoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new FailedAS4LoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new FailedHTTPSLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new FailedFTPLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new FailedFTPSLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new FailedGoFastLoginStatisticWorker(con, startDate, endDate, loc));
		list.add(new FailedSFTPLoginStatisticWorker(con, startDate, endDate, loc));

		// file transfers
		list.add(new AS2TransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new AS4TransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new FTPTransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new FTPSTransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new GoDriveTransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new GoFastTransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new SecureFolderTransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new SFTPTransferStatisticWorker(con, startDate, endDate, loc));
		list.add(new SentPackageStatisticWorker(con, startDate, endDate, loc));
		list.add(new TotalPackageSizeStatisticWorker(con, startDate, endDate, loc));

		// secure forms
		list.add(new SecureFormStatisticWorker(con, loc));
		list.add(new SubmittedSecureFormStatisticWorker(con, startDate, endDate, loc));

		// agents
		list.add(new AgentStatisticWorker(con, loc));
		list.add(new AgentGroupStatisticWorker(con, loc));

		// sla
		list.add(new ServiceLevelAgreementStatisticWorker(con, loc));
		list.add(new ServiceLevelAgreementLogStatisticWorker(con, startDate, endDate, loc));
		// The caller owns the returned list and the workers in it.
		return list;
	}
}

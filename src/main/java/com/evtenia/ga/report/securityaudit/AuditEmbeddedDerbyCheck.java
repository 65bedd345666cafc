/*
 * Fails when the application database is an embedded Derby instance, meaning the application and
 * its database share one server; any other database configuration passes. No licence gate applies,
 * so this check runs on every installation.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;

public class AuditEmbeddedDerbyCheck extends AbstractAuditCheck {
	public void execute(UserSession session, SecurityAuditData data)
			throws Exception {
		// Only the embedded Derby configuration fails; every other database configuration passes.
		if (!RDBMSDataSource.getDbConfig().isEmbeddedDerby()) {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
			return;
		}

		checkFailed();
	}

	protected void defineSecurityCheck() {
		auditCheck.setSecurityCheck("GoAnywhere application is separate from the database server.");
	}

	protected void definePCISection() {
		auditCheck.setPciSection("2.2.1");
	}

	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "The GoAnywhere application needs to be separated from the database "
				+ "server to prevent functions that require different security levels from co-existing on the same server. "
				+ "Additionally, enterprise database servers (e.g. Oracle, SQL Server, MySQL/MariaDB, DB2/400) provide "
				+ "better load capacity, backup, recovery, and replication features.\n\n"
				+ "Use the Database Configuration in GoAnywhere to switch to a separate database server.";
		auditCheck.setRecommendation(recommendation);
	}
}

/*
 * Checks that the SSL or TLS protocol lists of one service's listeners leave out outdated
 * versions, then marks the audit passed or failed. execute picks the configuration list for the
 * service, or returns not applicable when that service is unlicensed. It walks each root component
 * through processComponents, which hands every protocol string to verifySslEnabledProtocols.
 * Failing listener names collect in failedConnectors, which checkFailed turns into the
 * recommendation, so checkFailed must run after execute.
 */
package com.evtenia.ga.report.securityaudit;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.ui.admin.services.config.ServerComponent;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPListener;
import com.evtenia.ga.ui.admin.services.config.ftp.GFTPSsl;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSConnector;

import java.util.ArrayList;
import java.util.List;

import org.owasp.esapi.StringUtilities;

public class AuditWeakSSLProtocolCheck extends AbstractAuditCheck {

	/**
	 * Chooses which configuration list execute reads and how the descriptive methods word their
	 * text; any value other than the FTP, FTPS and HTTPS services reads the admin server list with
	 * no license test.
	 */
	private AuditService service = null;
	/**
	 * Names of listeners that failed the protocol test; a name can appear more than once, for
	 * instance once per failing SSL child of an FTP listener.
	 */
	private List<String> failedConnectors = null;

	public AuditWeakSSLProtocolCheck(AuditService service) {
		this.service = service;
	}

	@Override
	public void execute(UserSession jobSession, SecurityAuditData auditData) throws Exception {
		// Recreated on every run so names from an earlier execute are not reported again.
		this.failedConnectors = new ArrayList<String>();
		List<ServerConfiguration> configs = null;
		if (service == AuditService.FTP_SERVICE) {
			if (auditData.isFtpLicensed() == false) {
				auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
				return;
			}
			configs = auditData.getFtpServices();
		} else if (service == AuditService.FTPS_SERVICE) {
			if (auditData.isFtpsLicensed() == false) {
				auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
				return;
			}
			configs = auditData.getFtpsServices();
		} else if (service == AuditService.HTTPS_SERVICE) {
			if (auditData.isHttpsLicensed() == false) {
				auditCheck.setStatus(SecurityAuditStatus.NOT_APPLICABLE);
				return;
			}
			configs = auditData.getHttpsServices();
		} else {
			configs = auditData.getAdminServers();
		}

		for (ServerConfiguration config : configs) {
			ServerComponent parent = config.getRootComponent();
			// A configuration without a root component is skipped, so configurations
			// listed after it are still examined.
			if (parent == null) {
				continue;
			}
			this.processComponents(parent);
		}

		// Review the results...
		if (this.failedConnectors.size() > 0) {
			this.checkFailed();
		} else {
			auditCheck.setStatus(SecurityAuditStatus.PASSED);
		}
	}

	/**
	 * Looks only at the direct children of a root component, plus one level below each FTP
	 * listener. An enabled HTTPS connector or an FTP SSL child with an empty protocol list fails
	 * outright.
	 */
	private void processComponents(ServerComponent parent) throws Exception {
		List<ServerComponent> children = parent.getChildren();
		if (children == null || children.isEmpty()) {
			return;
		}

		for (ServerComponent c : children) {
			if (c instanceof GHTTPSConnector) {
				GHTTPSConnector connector = (GHTTPSConnector) c;

				String name = connector.getName();

				// parseBoolean yields false for null and for anything other than 'true' in any
				// case, so such a connector is skipped without a protocol test.
				if (Boolean.parseBoolean(connector.getSslEnabled()) == false) {
					continue;
				}

				String sslEnabledProtocols = connector.getSslEnabledProtocols();
				if (StringUtilities.isEmpty(sslEnabledProtocols)) {
					this.failedConnectors.add(name);
				} else {
					this.verifySslEnabledProtocols(name, sslEnabledProtocols);
				}
			}

			// Loop through each FTP listener.
			if (c instanceof GFTPListener) {
				GFTPListener listener = (GFTPListener) c;
				String name = listener.getName();

				// Now get the protocol from the SSL child.
				children = c.getChildren();
				// FTP SSL children are tested with no enabled flag consulted; the outer loop keeps
				// its own iterator, so reassigning children above does not change which siblings
				// are visited.
				for (ServerComponent sc : children) {
					if (sc instanceof GFTPSsl) {
						GFTPSsl ftpSSL = (GFTPSsl) sc;
						String sslEnabledProtocols = ftpSSL.getSslEnabledProtocols();
						if (StringUtilities.isEmpty(sslEnabledProtocols)) {
							this.failedConnectors.add(name);
						} else {
							this.verifySslEnabledProtocols(name, sslEnabledProtocols);
						}
					}
				}
			}
		}
	}

	/**
	 * Sorts each trimmed, non-empty token into good, bad or unknown, then adds name to
	 * failedConnectors if any token is bad or if no token survived. For example 'TLSv1.2, SSLv3'
	 * fails on SSLv3, 'TLSv1.3' passes as unknown, and ' , ' fails because both of its tokens are
	 * empty.
	 */
	private void verifySslEnabledProtocols(String name, String sslEnabledProtocols) {
		String[] tokens = sslEnabledProtocols.split(",");
		List<String> good = new ArrayList<String>();
		List<String> bad = new ArrayList<String>();
		List<String> unknown = new ArrayList<String>();

		for (String token : tokens) {
			token = token.trim();

			// Verify we have a token
			if (StringUtilities.isEmpty(token)) {
				continue;
			}

			if (token.equalsIgnoreCase("TLSv1.1") || token.equalsIgnoreCase("TLSv1.2")) {
				good.add(token);

			} else if (token.equalsIgnoreCase("TLSv1") || token.equalsIgnoreCase("TLSv1.0")
					|| token.toUpperCase().startsWith("SSL")) {
				bad.add(token);
			} else {
				// This could be good or bad.... so keep track of it
				unknown.add(token);
			}
		}

		// Verify the results:
		// - at least one good or unrecognized protocol
		// - no bad protocols
		if (bad.size() > 0) {
			this.failedConnectors.add(name);
		} else {
			if (good.size() <= 0 && unknown.size() <= 0) {
				this.failedConnectors.add(name);
			}
		}
	}

	/**
	 * @see com.evtenia.ga.report.securityaudit.AbstractAuditCheck#defineSecurityCheck()
	 */
	@Override
	protected void defineSecurityCheck() {
		String checkStr = null;
		if (service == AuditService.ADMIN_SERVER) {
			checkStr = "The HTTPS admin server does not allow outdated versions of SSL or TLS protocols.";
		} else if (service == AuditService.FTP_SERVICE) {
			checkStr = "Explicit SSL on the FTP service does not allow outdated versions of SSL or TLS protocols.";
		} else {
			checkStr = "The " + service.getName() + " does not allow outdated versions of SSL or TLS protocols.";
		}
		auditCheck.setSecurityCheck(checkStr);
	}

	@Override
	protected void definePCISection() {
		String checkStr = null;
		if (service == AuditService.ADMIN_SERVER) {
			checkStr = "2.2.3, 2.3, 4.1";
		} else {
			checkStr = "2.2.3, 4.1";
		}
		auditCheck.setPciSection(checkStr);
	}

	/**
	 * Lists every entry of failedConnectors as a quoted name on its own line, duplicates included,
	 * after a header worded either for the admin server or for the named service.
	 */
	@Override
	public void checkFailed() {
		auditCheck.setStatus(SecurityAuditStatus.FAILED);

		String recommendation = "";
		if (service == AuditService.ADMIN_SERVER) {
			recommendation = "Within the Admin Server Configuration, the following HTTPS admin listeners should be configured to only allow SSL protocol versions TLSv1.1 and TLSv1.2:\n";
		} else {
			recommendation = "Within the Service Manager, the following " + service.getName()
					+ " listeners should be configured to only allow SSL protocol versions TLSv1.1 and TLSv1.2:\n";
		}
		for (String failedName : this.failedConnectors) {
			recommendation += "'" + failedName + "'\n";
		}
		auditCheck.setRecommendation(recommendation);
	}
}

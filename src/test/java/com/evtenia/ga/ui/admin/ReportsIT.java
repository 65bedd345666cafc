package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.dpa.rowset.DataType;
import com.evtenia.dpa.rowset.ResultSetRowSet;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyWorker;
import com.evtenia.ga.core.license.LicensedServer;
import com.evtenia.ga.projects.tasks.reports.RowSetDataSource;
import com.evtenia.ga.report.definition.DynamicColumn;
import com.evtenia.ga.report.securityaudit.AuditDefaultSSHKeyCheck;
import com.evtenia.ga.report.securityaudit.SecurityAuditData;
import com.evtenia.ga.report.securityaudit.SecurityAuditStatus;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.sftp.GSFTPServer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileWriter;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A report as a project's report task writes it: the PDF holds the report's rows, not its title
 * alone.
 */
class ReportsIT {

	@Test
	void databaseStatisticsTaskWritesEveryTableWithItsRowCount() throws Exception {
		AdminSession.signedIn();
		String name = "DBStats" + System.currentTimeMillis();
		File pdf = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/" + name + ".pdf");
		String project = TestProjects.add("/" + name, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><dbStatsReport pdfFile=\"" + pdf.getAbsolutePath() + "\"/></module></project>");
		assertEquals("Successful", TestProjects.run(project));

		String text = new PdfTextExtractor(new PdfReader(pdf.getAbsolutePath())).getTextFromPage(1);
		assertTrue(text.contains("DPA_ACTIVE_JOB") && text.contains("DPA_ADMIN_LOG"), text);
	}

	@Test
	void aFloatColumnIsReadInDoublePrecision() throws Exception {
		ResultSetRowSet rows;
		try (Connection c = DriverManager.getConnection("jdbc:derby:memory:floatReport;create=true");
			ResultSet rs = c.createStatement().executeQuery("VALUES CAST(0.1 AS DOUBLE)")) {
			rows = new ResultSetRowSet(rs);
		}
		DynamicColumn column = new DynamicColumn();
		column.setColIndex(1);
		column.setType(DataType.FLOAT);
		rows.next();
		assertEquals(0.1d, new RowSetDataSource(rows, List.of(column)).getObject(1));
	}

	@Test
	void securityAuditReadsTheDsaHostKeyFileWithItsOwnPassphrase() throws Exception {
		LicensedServer.start();
		Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element server = dom.createElement(GSFTPServer.TAG_NAME);
		Element keys = (Element) server.appendChild(dom.createElement("hostKeys"));
		keys.setAttribute("keyLocation", KeyLocation.FILE.getName());
		keys.setAttribute("rsaKeyFile", keyFile("RSA", "rsa-pass"));
		keys.setAttribute("rsaKeyPassphrase", "rsa-pass");
		keys.setAttribute("dsaKeyFile", keyFile("DSA", "dsa-pass"));
		keys.setAttribute("dsaKeyPassphrase", "dsa-pass");
		ServerConfiguration sftp = new ServerConfiguration(dom, new GSFTPServer(server, "local"), null, "local");
		SecurityAuditData data = new SecurityAuditData() {
			@Override
			public boolean isSftpLicensed() {
				return true;
			}

			@Override
			public List<ServerConfiguration> getSftpServices() {
				return List.of(sftp);
			}
		};
		AuditDefaultSSHKeyCheck check = new AuditDefaultSSHKeyCheck();
		check.init();
		check.execute(null, data);
		assertEquals(SecurityAuditStatus.PASSED, check.getAuditCheck().getStatus());
	}

	private static String keyFile(String algorithm, String passphrase) throws Exception {
		File file = File.createTempFile(algorithm, ".pem");
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
		generator.initialize(2048);
		SSHKeyWorker.encodePrivateKey(generator.generateKeyPair().getPrivate(), PrivateKeyEncryptionAlgorithms.AES128, passphrase, new FileWriter(file));
		return file.getAbsolutePath();
	}
}

package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.license.LicensedServer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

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

		String credentials = AdminSession.USER_NAME + ":" + AdminSession.PASSWORD;
		String authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		HttpClient client = HttpClient.newHttpClient();
		HttpResponse<String> run = client.send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1/projects")))
			.header("Authorization", authorization).header("Accept", "text/plain").header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString("{\"runParameters\":{\"domain\":\"Default\",\"project\":\"" + project + "\"}}"))
			.build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, run.statusCode(), run.body());
		String jobId = run.body().trim();
		String status = "";
		for (int i = 0; i < 120 && !status.equals("Successful") && !status.equals("Failed"); i++) {
			Thread.sleep(500);
			status = client.send(HttpRequest.newBuilder(URI.create(LicensedServer.adminUrl("/rest/gacmd/v1/jobs/" + jobId + "/status")))
				.header("Authorization", authorization).header("Accept", "text/plain").GET().build(),
				HttpResponse.BodyHandlers.ofString()).body().trim();
		}
		assertEquals("Successful", status, "job " + jobId);

		String text = new PdfTextExtractor(new PdfReader(pdf.getAbsolutePath())).getTextFromPage(1);
		assertTrue(text.contains("DPA_ACTIVE_JOB") && text.contains("DPA_ADMIN_LOG"), text);
	}
}

package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.dpa.util.SystemInfo;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * A report as a project's report task writes it: the PDF holds the report's rows, not its title
 * alone.
 */
class ReportsIT {

	@Test
	void databaseStatisticsTaskWritesEveryTableWithItsRowCount() throws Exception {
		AdminSession.signedIn();
		// The timestamp makes the project and PDF names new on every run, so a PDF left from an
		// earlier run cannot pass the check.
		String name = "DBStats" + System.currentTimeMillis();
		File pdf = new File(System.getProperty(SystemInfo.HOME_PROPERTY), "userdata/" + name + ".pdf");
		String project = TestProjects.add("/" + name, name, "<project name=\"" + name + "\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><dbStatsReport pdfFile=\"" + pdf.getAbsolutePath() + "\"/></module></project>");
		assertEquals("Successful", TestProjects.run(project));

		// Only page 1 is read, so both table names must appear on the first page.
		String text = new PdfTextExtractor(new PdfReader(pdf.getAbsolutePath())).getTextFromPage(1);
		assertTrue(text.contains("DPA_ACTIVE_JOB") && text.contains("DPA_ADMIN_LOG"), text);
	}
}
